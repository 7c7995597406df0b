/*
 * Static int codes kept in one place so callers compare against the same values.
 */
package com.lanvelix.shbf.util;

public class Unified {
	public static final int PAYRESULT = 1;
	public static final int GETURLSUCCESS = 0;
	public static final int CAPTURE_RESULT = 1001;
	public static final int CAPTURE_REQUEST = 5003;
}
