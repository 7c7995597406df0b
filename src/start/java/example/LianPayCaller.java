/*
 * Demo activity that starts a payment when it is created, using a fixed parameter string, and
 * prints the callback's code and message.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import cn.mirero.lianpay.LPPayApi;

/** A merchant's screen: starts a LianPay payment and prints what the callback reports. */
public class LianPayCaller extends Activity {
	/**
	 * Fixed name=value pairs joined with &, passed as one string to LPPayApi.pay.
	 */
	static final String PARAMS = "s_mer_no=M0001&s_goods_id=G01&s_goods_name=演示商品&s_mer_order_no=O0001&s_amount=100"
			+ "&s_mer_order_date=20240101&s_char_set=UTF-8&s_period=1&s_period_unit=d&s_callback_url=callback"
			+ "&s_notify_url=notify&s_serial_number=SN0001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LPPayApi.getInstance(this).pay(PARAMS,
				result -> System.out.println("LPPayResult: code=" + result.code + ", message=" + result.message));
	}
}
