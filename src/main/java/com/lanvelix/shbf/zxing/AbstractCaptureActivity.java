/*
 * Scanning screen whose camera lifetime follows the preview surface: the camera opens and starts
 * in surfaceCreated and is stopped and released in surfaceDestroyed. onPreviewFrame tries zxing on
 * each frame, and the first hit clears the preview callback and goes to handleDecode. The
 * InactivityTimer started in onCreate is cancelled in onDestroy.
 */
package com.lanvelix.shbf.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanvelix.shbf.R;

import java.io.IOException;

/**
 * 扫码画面：在SurfaceView上打开摄像头，逐帧用zxing解码，读到第一个码就交给handleDecode。
 */
public abstract class AbstractCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public InactivityTimer inactivityTimer;
	Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		inactivityTimer = new InactivityTimer(this);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opened here, so preview frames are delivered to this thread's looper, the main thread.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the callback before release keeps frames from reaching a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Reads only the first width x height bytes, the luminance plane of the default NV21
		// frame, over the full frame with no crop.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return; // 这一帧没有码，继续扫描
		}
		// Stops further frames, so handleDecode runs once per preview start.
		camera.setPreviewCallback(null);
		Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		// scaleFactor is the thumbnail width over the frame width, which relates thumbnail points
		// to frame points.
		handleDecode(result, barcode, (float) source.getThumbnailWidth() / source.getWidth());
	}

	public abstract void handleDecode(Result obj, Bitmap barcode, float scaleFactor);

	public abstract void btnBillOnClick(View v);

	public abstract void btnInputOnClick(View v);
}
