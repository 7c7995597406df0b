/*
 * Starts the gallery or the camera for a picture, then offers steps that read its EXIF rotation,
 * decode it downscaled and turned, shrink it by JPEG quality and encode it as Base64. Results come
 * back to the calling activity's onActivityResult under request codes 5001 and 5002. The static
 * fileFullName is shared state that takePhoto fills before the camera starts, so the result
 * handler can find the shot.
 */
package com.lanvelix.shbf.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Picks or shoots the picture that H5 uploads, and reads, scales and encodes it.
 */
public class ImageUtils {
	/** The picture in hand: the shot's file, the picked file, or its Base64 text. */
	public static String fileFullName = "";

	/** Opens the gallery; the pick comes back for request 5002. */
	public static void pickPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 5002);
	}

	/** Opens the camera, which writes the shot to fileName; it comes back for request 5001. */
	public static void takePhoto(Activity activity, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, fileName);
		// Stored before the camera opens, and a later takePhoto overwrites it.
		fileFullName = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 5001);
	}

	/** The rotation the picture's EXIF data asks for, in degrees. */
	public static int getExifOrientation(String path) {
		try {
			// -1 is the default for a missing tag. It, every orientation other than the three
			// rotations, and an unreadable file all fall through to 0 below.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Decodes the file scaled down to about width x height, turned by degree. */
	public static Bitmap convertToBitmap(String path, int width, int height, int degree) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Integer ratio of real size to wanted size: a 4000x3000 file asked for at 800x600 gives
		// 5. A width or height of 0 throws ArithmeticException. An undecodable file leaves
		// outWidth at -1, which gives 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Lowers the JPEG quality until the picture is under 100 KB. */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// size/1024 rounds down, so up to 103423 bytes passes. Quality stops at 10, after at most
		// nine re-encodes.
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		// Decoding the JPEG bytes returns a bitmap that carries the lossy quality, not the input's
		// pixels.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The picture as Base64 JPEG text. */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// NO_WRAP leaves out line breaks, giving one unbroken string.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
