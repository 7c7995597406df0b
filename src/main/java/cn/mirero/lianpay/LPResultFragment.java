/*
 * Shows the final pay outcome as 支付成功 or 支付失败, taken from the payStatus boolean argument, and
 * tells the host through onFinishClick(true) when the back button is tapped; with no listener set,
 * the tap does nothing.
 */
package cn.mirero.lianpay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.mirero.processor.ResUtil;

/**
 * 返回支付结果Fragment
 */
class LPResultFragment extends Fragment {
	
	private LPFragmentActivity activity;
	
	private View view;
	private Button resBackBtn;
	private TextView resTitleTv;
	private TextView resInfoTv;
	
	/**
	 * Stays false until onCreateView reads the argument.
	 */
	private Boolean result = false;
	private LPResultBtnClickListener clickListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (LPFragmentActivity) getActivity();
		// Arguments must be set before the fragment is created; a missing payStatus key reads as
		// false, which shows failure.
		result = getArguments().getBoolean("payStatus");
		int layoutId = ResUtil.getLayoutId(activity, "lp_results_fragment");
		view = inflater.inflate(layoutId, container,  false);
		if (view != null) {
			initView();
		}
		return view;
	}
	
	/**
	 * 初始化页面资源
	 */
	private void initView() {
		resBackBtn = view.findViewById(ResUtil.getViewId(activity, "btn_result_back"));
		resTitleTv = view.findViewById(ResUtil.getViewId(activity, "tv_result_title"));
		resInfoTv = view.findViewById(ResUtil.getViewId(activity, "tv_result_info"));
		
		resBackBtn.setOnClickListener(resListener);
		
		// Only the info text changes; the title view is looked up but keeps whatever the layout
		// sets.
		if (result) {
			resInfoTv.setText("支付成功");
		} else {
			resInfoTv.setText("支付失败");
		}
		
	}
	
	/** 完成事件处理器*/
	View.OnClickListener resListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onFinishClick(true);
			}
		}
	};
	
	// 设置按钮的点击事件
	public void setClickListener(LPResultBtnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	interface LPResultBtnClickListener {
		public void onFinishClick(boolean flag);
	}
	
}
