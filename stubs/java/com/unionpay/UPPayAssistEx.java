/*
 * Stand-in for the UnionPay payment plugin (billing, not served by any registry). It pays
 * nothing: startPay only keeps the trade number and mode it was handed.
 */
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {
	public static String lastTn, lastMode;

	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		lastTn = tn;
		lastMode = mode;
	}
}
