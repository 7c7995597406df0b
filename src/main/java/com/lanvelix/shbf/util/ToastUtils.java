/*
 * Shows a toast with the given text and Toast duration in one call.
 */
package com.lanvelix.shbf.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void toast(Context context, String string, int duration) {
		Toast.makeText(context, string, duration).show();
	}
}
