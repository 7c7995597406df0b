/*
 * Writes, removes and clears entries of one private preferences file. Every edit uses apply(),
 * which updates memory at once and writes to disk in the background.
 */
package cn.mirero.processor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 支付过程中的本地存储（应用的 SharedPreferences）
 */
public final class PayPrefs {
	static final String NAME = "lianpay_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	/**
	 * Removes every key in this file, not only the pay entries.
	 */
	public static void clear(Context context) {
		prefs(context).edit().clear().apply();
	}
}
