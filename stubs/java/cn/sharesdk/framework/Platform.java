/*
 * Stand-in for a ShareSDK platform (QQ, WeChat, Weibo sign-in). It authorizes nobody: showUser
 * reports an error to the listener, and there is never an account to remove.
 */
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_USER_INFOR = 1;
	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		listener.onError(this, ACTION_USER_INFOR, new Throwable(name + " authorizes nobody"));
	}

	public PlatformDb getDb() {
		return new PlatformDb();
	}

	public boolean isAuthValid() {
		return false;
	}

	public void removeAccount(boolean removeCookie) {
		throw new IllegalStateException(name + " has no authorized account");
	}
}
