/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks. It answers
 * only the "scan_file" call, which Android makes when an app targeting SDK < 30 hands the camera a
 * file:// output: the answer's Intent.EXTRA_STREAM is a content Uri for that file.
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

public class MediaStoreStub extends ContentProvider {
	private final Map<String, Long> ids = new HashMap<>();

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		long id = ids.computeIfAbsent(path, p -> ids.size() + 1L);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Queries and inserts (below) always give null in this stub, unlike the device's media
		// store, which answers its own Uris with a cursor or the new row's Uri.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
