/*
 * Supplies the rows of the bank-card list. Each row is a LinearLayout built in code that holds one
 * TextView with the card's bank name and card type.
 */
package cn.mirero.lianpay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.support.BankCard;

import java.util.ArrayList;

public class LPMethodAdapter extends BaseAdapter {
	private ArrayList<BankCard> mData;
	private Context mContext;
	LayoutInflater inflater;

	public LPMethodAdapter(ArrayList<BankCard> mData, Context mContext) {
		this.mData = mData;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for one.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is built on every call and convertView is ignored. The height of 120 is in
		// pixels.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 120);
		LinearLayout mView = new LinearLayout(mContext);
		mView.setLayoutParams(lp);
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		TextView tv = new TextView(mContext);
		tv.setLayoutParams(vlp);
		tv.setGravity(Gravity.CENTER);
		// Joins the two values with one space; for example, bank name "ABC" and card type "2" give
		// "ABC 2".
		tv.setText(mData.get(position).getBankName() + " " + mData.get(position).getCardType());
		tv.setPadding(60, 6, 12, 6);
		tv.setTextColor(Color.BLACK);

		mView.addView(tv);
		return mView;
	}
}
