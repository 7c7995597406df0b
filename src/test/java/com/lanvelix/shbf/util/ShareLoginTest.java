/*
 * Covers the share and third-party login helpers. The shares.shareAPP bridge on a live
 * WebViewActivity must copy its seven arguments, in order, into the OnekeyShare that is shown.
 * ThirdLoginUtils is expected to toast an authorisation failure for login types 1 to 3 and nothing
 * for type 4. HideLogo must leave its logo hidden after onCreate.
 */
package com.lanvelix.shbf.util;

import static org.junit.Assert.*;
import android.content.Context;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.lanvelix.shbf.R;
import com.lanvelix.shbf.view.WebViewActivity;
import com.lanvelix.shbf.view.WebViewActivityTest;
import com.tencent.smtt.sdk.WebView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {
	@Test // shares.shareAPP hands its seven values to the one-key share
	public void shareAppBridge() throws Exception {
		WebView x5 = Robolectric.setupActivity(WebViewActivity.class).findViewById(R.id.tbsContent);
		// The bridge arguments are title, title URL, text, image URL, URL, site and site URL,
		// compared field by field below.
		WebViewActivityTest.call(x5, "shares", "shareAPP", "t", "tu", "x", "i", "u", "s", "su");
		// OnekeyShare.shown holds the last share that was displayed.
		OnekeyShare s = OnekeyShare.shown;
		assertEquals(Arrays.asList("t", "tu", "x", "i", "u", "s", "su"),
				Arrays.asList(s.title, s.titleUrl, s.text, s.imageUrl, s.url, s.site, s.siteUrl));
	}

	@Test // types 1-3 toast the refusal, 4 asks nothing; logout removes nothing; HideLogo hides the logo
	public void thirdLoginAndLogo() {
		Context c = RuntimeEnvironment.getApplication();
		for (String t : new String[] {"1", "2", "3"}) {
			// Resetting toasts on each pass makes the assert see this login type's toast and not
			// one left from an earlier pass.
			ShadowToast.reset();
			new ThirdLoginUtils(c, t).loginShare();
			assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
			new ThirdLoginUtils(c, t).logoutShare();
		}
		ShadowToast.reset();
		new ThirdLoginUtils(c, "4").loginShare();
		// Type 4 is expected to show no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
		HideLogo h = new HideLogo();
		// onCreate is called directly, without the framework.
		h.onCreate();
		assertFalse(h.logoShown);
	}
}
