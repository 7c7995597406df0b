/*
 * Immutable pair of a numeric result code and its message text.
 */
package cn.mirero.lianpay;

/**
 * 支付结果：结果码和信息
 */
public class LPPayResult {
	/** 结果码 */
	public final int code;
	/** 信息 */
	public final String message;

	public LPPayResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
