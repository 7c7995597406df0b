/*
 * Tests the picture upload started from the page. A bridge method opens a choice dialog: item 0
 * picks from the gallery and item 1 takes a shot. The chosen file is posted to the stub server's
 * /upload, and the page is called back with javascript:wave2('<base64>', '<url>'). setUp gives
 * every test a fresh server, activity, web view shadow and small JPEG, and tearDown stops the
 * server. The upload finishes off the main thread, so awaitPage polls for the callback URL.
 */
package com.lanvelix.shbf.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanvelix.shbf.R;
import com.lanvelix.shbf.util.ImageUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.MediaStoreStub;
import stub.StubServer;
import stub.UploadStub;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	HttpServer server;
	WebViewActivity activity;
	WebView x5;
	ShadowWebView web;
	File jpeg;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		x5 = activity.findViewById(R.id.tbsContent);
		web = shadowOf((android.webkit.WebView) x5.getView());
		jpeg = writeJpeg("pic.jpg");
	}

	/**
	 * Writes a 40x30 bitmap as a quality-90 JPEG into the cache directory, giving a small, valid
	 * image to upload.
	 */
	File writeJpeg(String name) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Opens the choice through a bridge and picks the gallery, which answers the file. */
	void pick(String bridge, String method, String user) throws Exception {
		WebViewActivityTest.call(x5, bridge, method, user);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the gallery choice, which is expected to start an ACTION_PICK intent for a
		// result.
		shadowOf(dialog).clickOnItem(0);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer is the JPEG's file Uri as intent data.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
	}

	String awaitPage() throws Exception {
		// Polls up to 100 times at 50 ms until a javascript: URL has been loaded, then returns the
		// last URL either way so a failed assert shows what was loaded.
		for (int i = 0; i < 100 && !web.getLastLoadedUrl().startsWith("javascript:"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return web.getLastLoadedUrl();
	}

	@Test
	public void pickedPictureIsUploadedAndItsUrlSentToThePage() throws Exception {
		pick("demo", "revert", "u7");
		String page = awaitPage();
		// The first wave2 argument must be Base64, and the second is the stored URL under the user
		// folder u7 passed to demo.revert.
		assertTrue(page, page.matches("javascript:wave2\\('[A-Za-z0-9+/]+=*','http://img.djres.example/files/u7/pic.jpg'\\)"));
		// The stub must have stored exactly the bytes of the picked file.
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(new File(UploadStub.folder, "u7/pic.jpg").toPath()));
		// Loading a normal page resets the last URL, so the next awaitPage waits for the new
		// callback.
		x5.loadUrl("http://djres.example");
		// pictures.revertwangda is expected to ignore its user argument, so its URL has no user
		// folder.
		pick("pictures", "revertwangda", "ignored");
		assertTrue(awaitPage().endsWith("','http://img.djres.example/files/pic.jpg')"));
	}

	@Test
	public void shotIsUploadedAndSentToThePageOnOneLine() throws Exception {
		// The shot path uses a provider for the MediaStore authority, which MediaStoreStub serves
		// here.
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		WebViewActivityTest.call(x5, "pictures", "revertwangda", "u7");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		// 5001 is the request code of the camera shot.
		assertEquals(5001, shot.requestCode);
		// The shot result is read from ImageUtils.fileFullName, so the test writes the JPEG to
		// that path before answering.
		File file = new File(ImageUtils.fileFullName);
		Files.copy(jpeg.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The camera answers with no data intent; the upload must use the file at that path.
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
		String page = awaitPage();
		// The URL uses only the shot's file name, with no user folder, as for revertwangda.
		assertTrue(page, page.matches("javascript:wave2\\('[A-Za-z0-9+/]+=*','http://img.djres.example/files/" + file.getName() + "'\\)"));
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(new File(UploadStub.folder, file.getName()).toPath()));
	}

	@Test
	public void refusedOrEmptyAnswerSendsNoUrlToThePage() throws Exception {
		server.removeContext("/upload");
		// A response with rspCode 999, and at the next step an empty body, must both call wave2
		// with an empty URL.
		server.createContext("/upload", ex -> StubServer.sendText(ex, "application/json", "{\"rspCode\":\"999\"}"));
		pick("demo", "revert", "u7");
		assertTrue(awaitPage().endsWith("','')"));
		x5.loadUrl("http://djres.example");
		server.removeContext("/upload");
		server.createContext("/upload", ex -> StubServer.sendText(ex, "application/json", ""));
		pick("demo", "revert", "u7");
		assertTrue(awaitPage().endsWith("','')"));
	}

	@Test
	public void cancelTooLargeAndOffline() throws Exception {
		WebViewActivityTest.call(x5, "demo", "revert", "u7");
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the choice still calls wave2, with an empty URL as its last argument.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:wave2("));
		assertTrue(web.getLastLoadedUrl().endsWith(",'')"));

		// Appending 5300 * 1024 = 5,427,200 bytes puts the file over 5 MB (5,242,880 bytes), so
		// the size check refuses it with a toast.
		Files.write(jpeg.toPath(), new byte[5300 * 1024], java.nio.file.StandardOpenOption.APPEND);
		pick("demo", "revert", "u7");
		assertEquals("您上传的图片大于5M,无法上传", ShadowToast.getTextOfLatestToast());

		// A fresh small file passes the size check, so the toast that follows comes from the
		// missing active network.
		jpeg = writeJpeg("small.jpg");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		pick("demo", "revert", "u7");
		assertEquals(activity.getString(R.string.str_no_internet), ShadowToast.getTextOfLatestToast());
	}
}
