/*
 * Sums file sizes under the cache folders and formats the total with two decimals in K, M or G.
 */
package com.lanvelix.shbf.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Measures the app's cache folders.
 */
public class DataCleanManager {

	/** The size of the internal and, when mounted, the external cache folder, as text. */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	private static long getFolderSize(File file) {
		long size = 0;
		// A null folder, such as a missing external cache dir, or an unreadable one counts as 0
		// bytes. Subfolders are summed recursively.
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	private static String getFormatSize(long size) {
		// Units are powers of 1024, so 1536 bytes gives "1.50K" and 3145728 gives "3.00M".
		// Locale.US keeps the decimal point a dot.
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fK", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
	}
}
