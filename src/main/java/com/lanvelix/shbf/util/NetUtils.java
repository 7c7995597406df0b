/*
 * Classifies the active network connection as none, mobile or WiFi using ConnectivityManager.
 */
package com.lanvelix.shbf.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	/**
	 * 0 when offline, 1 on the mobile network (GPRS), 2 on WiFi.
	 */
	@SuppressWarnings("deprecation")
	public static int isGprsOrWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not WiFi, Ethernet included, returns 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}
}
