/*
 * Stand-in for ShareSDK's entry class (share and sign-in service, not served by any registry).
 * It hands out platforms that authorize nobody.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** Nothing to set up: the stand-in talks to no service. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
