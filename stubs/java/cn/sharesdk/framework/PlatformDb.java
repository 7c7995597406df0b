/*
 * Stand-in for ShareSDK's stored platform data. Nobody is authorized, so it holds nothing.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserId() {
		return null;
	}

	public String get(String key) {
		return null;
	}
}
