/*
 * Stand-in for ShareSDK's authorize page adapter. The page shows its logo until it is hidden.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
	public boolean logoShown;

	public void onCreate() {
		logoShown = true;
	}

	public void hideShareSDKLogo() {
		logoShown = false;
	}
}
