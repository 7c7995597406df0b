/*
 * Exercises OnlineUpdateManager through a started WebViewActivity, whose startup check reads the
 * stub server's version file. The stub offers a newer version, and accepting the offer downloads
 * an APK that is expected to be refused with the download error toast. Other cases replace stub
 * contexts: a download with no length, a version equal to the app's, and check-only mode. The
 * update work finishes off the main thread, so await polls while draining the main looper.
 */
package com.lanvelix.shbf.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lanvelix.shbf.R;
import com.lanvelix.shbf.view.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineUpdateManagerTest {

	/**
	 * Polls up to 100 times at 50 ms, about 5 s in all, and idles the main looper on each pass so
	 * results posted from background threads run. It fails if the condition is still false at the
	 * end.
	 */
	static void await(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndRefusedForItsSignature() throws Exception {
		HttpServer server = StubServer.start(0);
		// Starting the activity is enough to run the version check, which finds a newer version
		// and shows the offer dialog.
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.str_update_info), message(offer));
		// Accepting the offer starts the download. The refusal toast, the missing file and no
		// started installer all show that the package was not installed.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String refused = activity.getString(R.string.str_update_error_down);
		await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "shbf.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		server.stop(0);
	}

	@Test
	public void downloadWithoutLengthIsAnErrorAndNotDone() throws Exception {
		HttpServer server = StubServer.start(0);
		server.removeContext("/apk/");
		server.createContext("/apk/", ex -> {
			// A length of 0 makes HttpServer send the 100 bytes chunked, so the response carries
			// no Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		});
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String error = activity.getString(R.string.str_update_error_down);
		await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// Waiting again and counting toasts checks that the error is the only outcome and is not
		// followed by another message.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		server.stop(0);
	}

	@Test
	public void sameVersionCheckOnlyAndNoServer() throws Exception {
		HttpServer server = StubServer.start(0);
		server.removeContext("/version.json");
		server.createContext("/version.json", ex -> StubServer.sendText(ex, "application/json",
				"[{\"verCode\":\"1\",\"verName\":\"1.0\",\"apkname\":\"shbf.apk\"}]"));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// At startup an equal version shows no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An explicit check with false shows the "no update" message instead of staying silent.
		new OnlineUpdateManager(activity).checkNewVersion(false);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message(ShadowAlertDialog.getLatestAlertDialog()).equals(activity.getString(R.string.str_update_no)));

		OnlineUpdateManager checkOnly = new OnlineUpdateManager(activity);
		checkOnly.setCheckVersionOnly(true);
		// In check-only mode the result is sent as a broadcast whose ACTION_CHECK_NEW_VERSION
		// extra is expected to be 1.
		checkOnly.checkNewVersion(true);
		Application app = RuntimeEnvironment.getApplication();
		await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.get(0).getIntExtra(OnlineUpdateManager.ACTION_CHECK_NEW_VERSION, -1));

		// With the server stopped, the check cannot connect and shows the network error toast.
		server.stop(0);
		new OnlineUpdateManager(activity).checkNewVersion(false);
		String net = activity.getString(R.string.str_update_error_net);
		await(() -> net.equals(ShadowToast.getTextOfLatestToast()));
	}
}
