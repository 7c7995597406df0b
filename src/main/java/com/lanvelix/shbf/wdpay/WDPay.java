/*
 * Routes a payment request to the checkout library's WDPay singleton, mapping payType 1, 2 and 3
 * to its alipay, wepay and uppay channels. Results arrive asynchronously through the supplied
 * WDCallBack.
 */
package com.lanvelix.shbf.wdpay;

import android.content.Context;
import android.widget.Toast;

import cn.wd.checkout.api.WDCallBack;
import cn.wd.checkout.api.WDReqParams;

import com.lanvelix.shbf.util.ToastUtils;

import java.util.HashMap;

public class WDPay {
	Context context;	
	
	public WDPay(Context context) {
		this.context = context;
	}
	
	public void wPay(String billNo, String subject, String body, long totalFee, 
			String clientIp, String notifyUrl, HashMap<String, String> hmap,
			WDCallBack wd, int payType) {		
		
		// Any other payType only shows a "payment method does not exist" toast, so wd is never
		// called.
		if (payType == 1) {
			cn.wd.checkout.api.WDPay.getInstance(context).reqPayAsync(WDReqParams.WDChannelTypes.alipay, billNo, subject, body, totalFee, clientIp, notifyUrl, null, wd);
		}else if (payType == 2) {
			cn.wd.checkout.api.WDPay.getInstance(context).reqPayAsync(WDReqParams.WDChannelTypes.wepay, billNo, subject, body, totalFee, clientIp, notifyUrl, null, wd);
		}else if (payType == 3) {
			cn.wd.checkout.api.WDPay.getInstance(context).reqPayAsync(WDReqParams.WDChannelTypes.uppay, billNo, subject, body, totalFee, clientIp, notifyUrl, null, wd);
		}else {
			ToastUtils.toast(context, "不存在的支付方式", Toast.LENGTH_SHORT);
		}
	}
}
