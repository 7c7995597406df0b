/*
 * Callback contract that hands the caller one payment result object.
 */
package cn.mirero.lianpay;

/**
 * 支付结果回调
 */
public interface LPCallBack {
	void done(LPPayResult result);
}
