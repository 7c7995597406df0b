/*
 * Tests the WebViewActivity shell around the X5 WebView, whose Android view is reached through
 * getView() and inspected with Robolectric's ShadowWebView. The static call() helper invokes a
 * registered JavaScript bridge the way the page would, and the other tests in this package reuse
 * it. The tests cover the home page load and the bridge count, Back handling per page URL, child
 * windows kept in webViewList, external links, WaitingDialog cancellation and the small bridges.
 */
package com.lanvelix.shbf.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.lanvelix.shbf.R;
import com.lanvelix.shbf.util.WaitingDialog;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * The home URL the activity loads on start; page paths in the Back test are built on it.
	 */
	static final String HOME = "http://djres.example";
	WebViewActivity activity;
	WebView x5;
	ShadowWebView web;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		x5 = activity.findViewById(R.id.tbsContent);
		web = shadowOf((android.webkit.WebView) x5.getView());
	}

	/** Calls a bridge method as the H5 page would. */
	public static Object call(WebView x5, String bridge, String method, Object... args) throws Exception {
		// Bridges are fetched by their registered name, and the first public method with a
		// matching name is invoked. Overloads are not told apart, and a name with no match throws
		// NoSuchMethodException.
		Object o = shadowOf((android.webkit.WebView) x5.getView()).getJavascriptInterface(bridge);
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void startLoadsHomeWithAllBridgesAndNoUpdateDialog() throws Exception {
		assertEquals(HOME, web.getLastLoadedUrl());
		// Every window is expected to register the same 16 bridges.
		Map<String, Object> bridges = ReflectionHelpers.getField(web, "javascriptInterfaces");
		assertEquals(16, bridges.size());
		// The wait and idle give a startup update check time to show a dialog, and none is
		// expected.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Presses and releases Back; true when the press was consumed. */
	boolean back() {
		// Only the down event's return value is reported, since that is where the press is
		// consumed.
		boolean consumed = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return consumed;
	}

	@Test
	public void backFollowsThePageRules() {
		// canGoBack is true throughout, so the redirects that follow come from the page rules and
		// not from history. wdfb_dfs leads to wdfb, wdfb to index, wdjz_ysc_wu to wdjz, any other
		// page uses goBack, and index finishes the activity.
		web.setCanGoBack(true);
		x5.loadUrl(HOME + "/pages/my_jz/wdfb_dfs.html?id=1");
		assertTrue(back());
		assertEquals(HOME + "/pages/my_jz/wdfb.html", web.getLastLoadedUrl());
		back();
		assertEquals(HOME + "/index.html", web.getLastLoadedUrl());
		x5.loadUrl(HOME + "/pages/my_jz/wdjz_ysc_wu.html");
		back();
		assertEquals(HOME + "/pages/my_jz/wdjz.html", web.getLastLoadedUrl());
		x5.loadUrl(HOME + "/pages/other.html");
		back();
		assertEquals(1, web.getGoBackInvocations());
		x5.loadUrl(HOME + "/index.html");
		back();
		assertTrue(activity.isFinishing());
	}

	WebView openWindow(WebView parent) {
		android.webkit.WebView view = (android.webkit.WebView) parent.getView();
		// The message carries a WebViewTransport, which onCreateWindow fills with the new child
		// window.
		Message msg = Message.obtain(new android.os.Handler(Looper.getMainLooper()), 0, view.new WebViewTransport());
		assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, msg));
		// Each new window is appended, so the newest child is the last entry of webViewList.
		return activity.webViewList.get(activity.webViewList.size() - 1);
	}

	@Test
	public void childWindowsOpenAndClose() {
		WebView child = openWindow(x5);
		WebView grandChild = openWindow(child);
		assertEquals(2, activity.webViewList.size());
		Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf((android.webkit.WebView) grandChild.getView()), "javascriptInterfaces");
		assertEquals(16, bridges.size());
		ShadowWebView grandWeb = shadowOf((android.webkit.WebView) grandChild.getView());
		// While the newest window can go back, Back goes back in that window and keeps it open.
		grandWeb.setCanGoBack(true);
		assertTrue(back());
		assertEquals(1, grandWeb.getGoBackInvocations());
		assertEquals(2, activity.webViewList.size());
		assertFalse(activity.isFinishing());
		grandWeb.setCanGoBack(false);
		// Once it cannot go back, Back closes the newest window and detaches it from its parent.
		// The next Back closes the first child the same way.
		assertTrue(back());
		assertEquals(1, activity.webViewList.size());
		assertNull(grandChild.getParent());
		assertTrue(back());
		assertTrue(activity.webViewList.isEmpty());
		assertNull(child.getParent());
		openWindow(x5);
		// onCloseWindow from the page also removes its child windows from the list.
		web.getWebChromeClient().onCloseWindow((android.webkit.WebView) x5.getView());
		assertTrue(activity.webViewList.isEmpty());
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowserFromEveryWindow() {
		android.webkit.WebView view = (android.webkit.WebView) x5.getView();
		// Links on the same site stay in the WebView (false), while other hosts are handed to an
		// external activity with the URL as its data. Child windows follow the same rule.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, HOME + "/pages/a.html"));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/x"));
		assertEquals("http://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
		android.webkit.WebView child = (android.webkit.WebView) openWindow(x5).getView();
		assertTrue(shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, "http://other.example/y"));
		assertEquals("http://other.example/y", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void cancellingAWaitingDialogCancelsItsTask() {
		WaitingDialog dialog = WaitingDialog.show(activity, 0, true);
		android.os.AsyncTask<Void, Void, Void> task = new android.os.AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		};
		dialog.setTask(task);
		// Pressing Back on the dialog must cancel the task attached with setTask.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.isCancelled());
	}

	@Test
	public void smallBridges() throws Exception {
		call(x5, "toast", "h5Toast", "你好");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		call(x5, "copy", "h5Copy", "abc");
		assertEquals("abc", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		call(x5, "open", "h5OpenWaitingDialog");
		WaitingDialog dialog = activity.mProgressBar;
		assertTrue(dialog.isShowing());
		call(x5, "close", "h5CloseWaitingDialog");
		assertFalse(dialog.isShowing());
		// getInfo returns null until saveInfo has stored a value, and then returns the same JSON
		// string.
		assertNull(call(x5, "getInfo", "h5SendSharedPrefsService"));
		call(x5, "saveInfo", "h5SaveSharedPrefsService", "{\"uid\":7}");
		assertEquals("{\"uid\":7}", call(x5, "getInfo", "h5SendSharedPrefsService"));
		assertEquals("1", call(x5, "sendVersion", "version"));
		assertEquals("1.0", call(x5, "sendVersionName", "versionName"));
		// With 2048 bytes in the cache directory the size reads "2.00K", that is 2048 / 1024 shown
		// with two decimals.
		Files.write(new File(activity.getCacheDir(), "page.bin").toPath(), new byte[2048]);
		assertEquals("2.00K", call(x5, "cache", "getCache"));
		call(x5, "CCache", "clearCaches");
		assertTrue(web.wasClearCacheCalled());
	}
}
