/*
 * Reads and writes strings in the private preferences file named shbf.
 */
package com.lanvelix.shbf.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's user data, such as the login info from H5, in SharedPreferences.
 */
public class SharedPrefsService {
	private SharedPreferences prefs;

	public SharedPrefsService(Context context) {
		prefs = context.getSharedPreferences("shbf", Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// commit() writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		prefs.edit().putString(key, value).commit();
	}

	/** Null when nothing was saved under the key. */
	public String getString(String key) {
		return prefs.getString(key, null);
	}
}
