/*
 * Shows the user's cards from the UserInfo singleton in a list backed by LPMethodAdapter. Tapping
 * a row stores that card's pay method in PayPrefs under "pay_method", sets it as UserInfo.card,
 * and then notifies the listener. The back button only notifies the listener, and the host reopens
 * the order screen in both cases.
 */
package cn.mirero.lianpay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.processor.PayPrefs;
import cn.mirero.processor.ResUtil;
import cn.mirero.support.BankCard;
import cn.mirero.support.UserInfo;

import java.util.ArrayList;

class LPMethodFragment extends Fragment {
	private ArrayList<BankCard> cardList;
	private LPFragmentActivity activity;
	private Button metBackBtn;
	private ListView metMethodLv;
	private TextView metTitleTv;
	private LPMethodAdapter adapter;
	private UserInfo userBean;
	private LPMethodBtnClickListener clickListener;
	private View view;

	/**
	 * 设置点击事件接口
	 * 
	 * @param listener
	 */
	public void setClickListener(LPMethodBtnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (LPFragmentActivity) getActivity();
		int layout = ResUtil.getLayoutId(activity, "lp_order_pay_method_fragment");
		view = inflater.inflate(layout, container, false);
		userBean = UserInfo.getInstance();

		if (view != null) {
			initView();
		}
		return view;
	}

	private void initView() {
		metBackBtn = view.findViewById(ResUtil.getId(activity,
				"btn_method_back"));
		metTitleTv = view.findViewById(ResUtil.getId(activity,
				"tv_method_title"));
		metMethodLv = view.findViewById(ResUtil.getId(activity,
				"lv_method_list"));

		// The adapter and the click handler share this one list object, so a clicked position
		// indexes the same card that row displays.
		cardList = userBean.cards;

		adapter = new LPMethodAdapter(cardList, activity);
		metMethodLv.setAdapter(adapter);

		metBackBtn.setOnClickListener(backListener);
		metMethodLv.setOnItemClickListener(itemListener);
	}

	interface LPMethodBtnClickListener {
		void onSelectClick(String... sCardName);

		void onBackClick(boolean isback);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onBackClick(true);
			}
		}
	};

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// This assumes UserInfo.cards is not null whenever a row exists, which holds because a
			// null list shows no rows.
			BankCard card = cardList.get(position);
			// The choice is saved before the listener runs, so it is already stored when the host
			// rebuilds the order screen.
			PayPrefs.putString(activity, "pay_method",
					card.getPayMethod());
			userBean.card = card;
			if (clickListener != null) {
				clickListener.onSelectClick(card.getPayMethod());
			}
		}

	};
}
