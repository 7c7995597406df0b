/*
 * Entry point that keeps the caller's activity, callback and pay way in static fields and opens
 * LPFragmentActivity with the request string.
 */
package cn.mirero.lianpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LPPayApi {
	
	public static LPPayApi instance;
	/** Context Activity */
	public static Activity mContextActivity;
	/** 支付回调接口 */
	public static LPCallBack payCallback;
	/** 支付方式 */
	public static String payway;
	
	private LPPayApi() {
		
	}
	/**
	 * Every call replaces the stored activity, and the context must be an Activity; payCallback is
	 * cleared only when the instance is first created.
	 */
	public synchronized static LPPayApi getInstance(Context context) {
		mContextActivity = (Activity) context;
		if (instance == null) {
			instance = new LPPayApi();
			payCallback = null;
		}
		return instance;
	}
	static Activity getContextActivity() {
		return mContextActivity;
	}
	/**
	 * 支付方式
	 */
	public void setPayWay(String payway) {
		this.payway = payway;
	}
	/**
	 * 连连支付接口
	 * @param paramStr 请求参数
	 * @param callBack 回调结果
	 */
	public synchronized void pay(String paramStr, LPCallBack callBack) {
		// Stored statically before launch; getInstance must have run first so that
		// mContextActivity is set.
		payCallback = callBack;
		Intent intent = new Intent(mContextActivity, LPFragmentActivity.class);
		intent.putExtra("paramStr", paramStr);
		mContextActivity.startActivity(intent);
	}
}
