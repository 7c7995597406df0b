/*
 * Shows an order-confirmation screen filled from the shared UserInfo, BankCard and OrderParams
 * objects, and runs the payment request. The host gets back, choose-method and pay-result events
 * through an LPPayBtnClickListener set with setClickListener; with none set, those taps do
 * nothing. Tapping pay with a card chosen opens a progress dialog and starts an LPPayTask, which
 * sends the password digest and card agreement number through ApiClient.pay off the main thread,
 * then hides the dialog and reports the outcome. initData runs again on every resume, so a card
 * picked elsewhere shows up on return.
 */
package cn.mirero.lianpay;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;
import cn.mirero.processor.CardChecker;
import cn.mirero.processor.InputValidator;
import cn.mirero.processor.PayPrefs;
import cn.mirero.processor.PayResult;
import cn.mirero.processor.ResUtil;
import cn.mirero.processor.ToastUtil;
import cn.mirero.support.ApiClient;
import cn.mirero.support.BankCard;
import cn.mirero.support.OrderParams;
import cn.mirero.support.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单界面Fragment
 */
class LPOrderFragment extends Fragment {
	
	/**
	 * Cast from getActivity(), so the fragment must be hosted by an LPFragmentActivity.
	 */
	private LPFragmentActivity activity;
	/** 实例化布局View*/
	private View view;
	/** 订单确认View*/
	private Button ordBackBtn;
	private TextView ordTitleTv;
	private TextView ordGoodsTitleTv;
	private TextView ordAccountTv;
	private RelativeLayout ordPayMethodRl;
	private TextView ordPayMethodTv;
	private TextView ordSumTv;
	private PassGuardEdit ordPayPasswordPge;
	private Button ordPayBtn;
	/** 支付进度框*/
	protected ProgressDialog progressDialog;
	/**
	 * The task started by the latest pay tap, kept so the dialog's dismiss listener and
	 * onDestroyView can cancel it; it is cleared only in onCancelled.
	 */
	protected LPPayTask payTask;
	/** 非基本数据类型*/
	private LPPayBtnClickListener clickListener;
	/**
	 * Taken from userBean in initData; while it is null the pay button only shows a toast.
	 */
	private BankCard card;
	private UserInfo userBean;
	private OrderParams reqParams;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (LPFragmentActivity) getActivity();
		int layoutId = ResUtil.getLayoutId(activity, "lp_order_fragment");
		reqParams = OrderParams.getInstance(activity);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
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
		// Ids are resolved by name through ResUtil, and each of these views must exist in the
		// layout because the listeners below are set without null checks.
		ordBackBtn = view.findViewById(ResUtil.getViewId(activity, "btn_order_back"));
		ordTitleTv = view.findViewById(ResUtil.getViewId(activity, "tv_order_title"));
		ordGoodsTitleTv = view.findViewById(ResUtil.getViewId(activity, "tv_goods_title"));
		ordAccountTv = view.findViewById(ResUtil.getViewId(activity, "tv_order_account"));
		ordPayMethodRl = view.findViewById(ResUtil.getViewId(activity, "rl_order_payment_method"));
		ordPayMethodTv = view.findViewById(ResUtil.getViewId(activity, "tv_order_payment_method"));
		ordSumTv = view.findViewById(ResUtil.getViewId(activity, "tv_order_sum"));
		ordPayPasswordPge = view.findViewById(ResUtil.getViewId(activity, "edt_passguard_pay_password"));
		ordPayBtn = view.findViewById(ResUtil.getViewId(activity, "btn_order_pay"));
		
		ordBackBtn.setOnClickListener(backListener);
		ordPayBtn.setOnClickListener(payListener);
		ordPayMethodRl.setOnClickListener(selectListener);
		
		// The password must be at least six characters of any kind; the pattern is anchored to the
		// whole input.
		InputValidator.setInputRegex(ordPayPasswordPge, "^.{6,}$");//增加对密码输入的限制
		initData();
	}
	
	/**
	 * 加载基础数据
	 */
	private void initData() {
		// The card is refreshed only when UserInfo returns an instance; with null, the card from
		// an earlier call stays.
		userBean = UserInfo.getInstance();
	    if (userBean != null) {
	    	card = userBean.card;
			String mobilePhoneNo = userBean.getMobilePhoneNo();
	    	ordTitleTv.setText(new StringBuilder().append("订单详情\n\r").append(mobilePhoneNo).toString());
			ordAccountTv.setText(mobilePhoneNo);
		}
	    // 设置卡号信息
	    if (card != null) {
	    	// Bank name plus the last four characters of the card number, e.g. a card ending 5678
	    	// gives "BankName(5678)"; the number needs at least four characters for this
	    	// substring.
	    	String cardInfo = new StringBuilder().append(card.getBankName()).append("(").
	    			append(card.getCardNo().substring(card.getCardNo().length()-4, card.getCardNo().length())).append(")").
	    			toString();
	    	ordPayMethodTv.setText(cardInfo);
	    } else {
	    	ordPayMethodTv.setText("选择支付方式");
	    }
	    // 设置订单金额信息
	    if (reqParams != null) {
	    	String goodsName =  reqParams.getGoodsName();
	    	ordGoodsTitleTv.setText(goodsName);
	    	// s_amount is in fen; it is shown in yuan with 元 appended, e.g. 4990 gives "49.9元".
	    	ordSumTv.setText(new StringBuilder().append(reqParams.getAmountYuan()).append("元").toString());
	    }
	}
	
	/** 选择支付方式事件处理器*/
	View.OnClickListener selectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Index 0 is always passed; what it selects is up to the listener.
			if (clickListener != null) {
				clickListener.onSelectMethod(0);
			}
		}
	};
	
	/** 返回事件处理器*/
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onBackClick(true);
			}
		}
	};
	
	/** 支付事件处理器*/
	View.OnClickListener payListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a chosen card, no request is sent.
			if (card == null) {
				ToastUtil.showShort(activity, "请选择支付方式");
				return;
			}
			// 显示进度ProgressDialog
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("加载");
			progressDialog.setMessage("程序正在加载，请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			// A newly built dialog is not showing, so show() runs on every tap.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
	        //为ProgressDialog设置dismiss监听动作，取消后停止掉对应的任务
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (payTask != null) {
						payTask.cancel(true);
					}
				}
			});
			// 启动异步获取服务器端数据任务
			payTask = new LPPayTask();
			payTask.execute();
		}
	};
	
	// 设置按钮的点击事件
	public void setClickListener(LPPayBtnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Callbacks to the host: onBackClick(true) from the back button, onSelectMethod(0) from the
	 * pay-method row, and onToPayClick with the success flag and a message once a request returns
	 * a result.
	 */
	interface LPPayBtnClickListener {
		public void onBackClick(boolean flag);

		public void onSelectMethod(int id);
		
		public void onToPayClick(boolean flag, String... extra);
	}
	
	/**
	 * “网络访问”辅助工具
	 */
	class LPPayTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Set when any step of doInBackground throws; onPostExecute checks it before looking at
		 * the result.
		 */
		Exception exception;
		String strError;
		private PayResult payResult;
		private boolean isPayStatus;//记录支付状态结果
		
		private LPPayTask() {}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on a background thread; CardChecker.check comes first, so if it throws no
				// request is sent and the user sees the network-error toast.
				CardChecker.check(card.getBankName());
				
				String agreementNo = card.getAgreementNo();//卡号协议号
				String loginName = userBean.getMobilePhoneNo();
				String loginType = userBean.getLoginType();
				// The request carries the PassGuard MD5 digest of the password, not the plain
				// text.
				String s_zpk_pin = ordPayPasswordPge.getMD5();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("s_gatewayjnl_no", reqParams.getSerialNumber());
				param.put("s_login_name", loginName);
				param.put("l_login_type", loginType);
				param.put("s_zpk_pin", s_zpk_pin);
				param.put("l_agrno_confirm_type", "1");
				param.put("s_kpay_agrno", agreementNo);
				param.put("s_bank_acct_no", "");
				param.put("s_cobank_code", "");
				
				payResult = ApiClient.pay(activity, param);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			// True only when ApiClient.pay returned a result; an exception leaves payResult null
			// and gives false.
			return null != payResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread; dismissing here also triggers the dismiss listener set in
			// payListener.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (exception != null) {
				ToastUtil.showLong(activity, "网络异常，请重试!");
			} else {
				if (result) {
					// The returned code must equal this exact string to count as success; any
					// other code shows the server message as a toast and reports failure with that
					// message.
					if ("99999999".equals(payResult.code)) {
						isPayStatus = true;
						strError = "支付成功";
					} else {
						isPayStatus = false;
						strError = payResult.message;
						ToastUtil.showShort(activity, strError);
					}
					if (clickListener != null) {
						clickListener.onToPayClick(isPayStatus, strError);
					}
				} else {
					ToastUtil.showLong(activity, "网络异常，请重试!");
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onCancelled() {
			// After a cancel the field is cleared, so a later dialog dismissal finds no task to
			// cancel.
			payTask = null;
			super.onCancelled();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads user, card and order data on each resume, so changes made while away appear.
		initData();
	};
	@Override
	public void onDestroyView() {
		// Drops the stored pay_method preference and cancels any running request when the view
		// goes away.
		PayPrefs.remove(activity, "pay_method");
		if (payTask != null) {
			payTask.cancel(true);
		}
		super.onDestroyView();
	}
}
