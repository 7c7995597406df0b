/*
 * Fetches a URL with GET and parses the whole UTF-8 body as a JSON array.
 */
package com.lanvelix.shbf.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class JsonHttpClient {
	/**
	 * GETs the version list; a failed request or an answer that is no JSON array throws.
	 */
	public JSONArray getJSONversion(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect wait is bounded, at 20 seconds, and an error status makes
		// getInputStream throw.
		conn.setConnectTimeout(20000);
		try {
			InputStream is = conn.getInputStream();
			return new JSONArray(new String(HttpDownloader.readInputStream(is), "UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
