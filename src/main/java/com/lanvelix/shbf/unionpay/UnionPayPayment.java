/*
 * Reads the "tn" value from a JSON payment reply and passes it, with the caller's mode, to
 * UPPayAssistEx.startPay on the given activity.
 */
package com.lanvelix.shbf.unionpay;

import android.app.Activity;

import com.lanvelix.shbf.util.MyLog;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayPayment {
	MyLog mylog = new MyLog("UnionPayPayment");
	
	public void setUnionPay(String data, Activity activity, String mode) {
		try {
			// If data is not valid JSON or lacks "tn", the exception is only printed and startPay
			// is never reached.
			JSONObject obj = new JSONObject(data);
			//流水号
			String tn = obj.getString("tn");
			mylog.d("流水号：" + tn);
			//银联后台环境标识
			mylog.d("银联后台环境标识：" + mode);
			//调用支付方法
			UPPayAssistEx.startPay(activity, null, null, tn, mode);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
