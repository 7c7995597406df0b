/*
 * Guards card data before a payment and writes debug lines under one fixed log tag.
 */
package cn.mirero.processor;

import android.util.Log;

/**
 * 银行卡检查与日志
 */
public final class CardChecker {
	private static final String TAG = "LianPay";

	/** Refuses a card without a bank name before any pay request is built. */
	public static void check(String bankName) {
		// A name made only of spaces has nonzero length, so it passes.
		if (StringUtil.isEmpty(bankName)) {
			throw new IllegalArgumentException("银行卡信息有误");
		}
	}

	public static void log(String text) {
		Log.d(TAG, text);
	}
}
