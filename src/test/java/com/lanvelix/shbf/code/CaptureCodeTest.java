/*
 * Follows one scan from the page bridge to the page screen. Calling code.capture starts
 * CaptureCode for request 5003. The test creates the preview surface by hand, feeds a flat grey
 * frame that must not end the scan, and then a frame with a real QR code drawn into it. The result
 * intent is passed back to WebViewActivity, which is expected to log the decoded text.
 */
package com.lanvelix.shbf.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvelix.shbf.R;
import com.lanvelix.shbf.view.WebViewActivity;
import com.lanvelix.shbf.view.WebViewActivityTest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureCodeTest {
	// code.capture() opens CaptureCode; a blank frame keeps scanning, a QR frame returns its text (1001) to the page screen.
	@Test
	public void scanFromBridgeReturnsText() throws Exception {
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebViewActivityTest.call(w.findViewById(R.id.tbsContent), "code", "capture");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult r = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(5003, r.requestCode);
		CaptureCode a = Robolectric.buildActivity(CaptureCode.class, r.intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The fake surface holder does not fire its callbacks by itself; surfaceCreated is what
		// opens the camera and starts the preview.
		for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
		// The camera is read from CaptureCode's private field by reflection so its shadow can
		// deliver frames.
		ShadowCamera cam = shadowOf((Camera) ReflectionHelpers.getField(a, "camera"));
		assertTrue(cam.isPreviewing());
		// 640 * 480 * 3 / 2 = 460800 bytes, the size of a 640x480 YUV 4:2:0 frame. Filling it with
		// 128 gives a uniform grey image with no code in it.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, (byte) 128);
		cam.invokePreviewCallback(f);
		assertFalse(a.isFinishing());
		BitMatrix m = new QRCodeWriter().encode("shbf:order=42", BarcodeFormat.QR_CODE, 400, 400);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				// The 400x400 code is drawn at offset (120, 40) into the luminance plane only,
				// with black modules as 0 and everything else as 255; the chroma bytes keep 128.
				int mx = x - 120, my = y - 40;
				f[y * 640 + x] = (byte) (mx >= 0 && my >= 0 && mx < 400 && my < 400 && m.get(mx, my) ? 0 : 255);
			}
		cam.invokePreviewCallback(f);
		assertTrue(a.isFinishing());
		// 1001 is the result code carrying the decoded text.
		assertEquals(1001, shadowOf(a).getResultCode());
		shadowOf(w).receiveResult(r.intent, 1001, shadowOf(a).getResultIntent());
		assertTrue(ShadowLog.getLogsForTag("WebViewActivity").stream().anyMatch(l -> l.msg.equals("扫码结果:shbf:order=42")));
	}
}
