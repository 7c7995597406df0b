/*
 * Robolectric smoke run that starts the launcher WebViewActivity and prints the loaded URL, the
 * registered JavaScript bridge names in sorted order, and any dialog that shows.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.lanvelix.shbf.R;
import com.lanvelix.shbf.view.WebViewActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * The start: runs the stub server, launches the app's launcher activity under Robolectric and
 * prints what its screen shows. Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		HttpServer server = StubServer.start(0);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView x5 = activity.findViewById(R.id.tbsContent);
		// getView gives the platform WebView behind the SDK view, which Robolectric shadows.
		ShadowWebView web = shadowOf((android.webkit.WebView) x5.getView());
		// The shadow keeps added JavaScript interfaces in a private map that is read by
		// reflection. Its keys are the names that pages call.
		Map<String, Object> bridges = ReflectionHelpers.getField(web, "javascriptInterfaces");
		System.out.println("X5 WebView loaded: " + web.getLastLoadedUrl());
		System.out.println("JavaScript bridges (" + bridges.size() + "): " + new TreeSet<>(bridges.keySet()));
		// the update check of onStart answers from another thread
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Having no dialog after the wait is not a failure; nothing is printed.
		if (dialog != null) {
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
		server.stop(0);
	}
}
