package cn.wd.checkout.processor;

import android.util.Log;

/**
 * Untagged calls log under TAG. Every method does nothing unless enabled is true. enabled copies
 * debugEnabled once, when this class loads, so later changes to debugEnabled have no effect;
 * assign enabled directly instead. Loading this class creates the session if absent, and a null
 * debugEnabled fails during unboxing.
 */
public class CheckoutLog {

    private static final String TAG = "Checkout SDK";
    /**
     * Blocks instantiation, including via reflection.
     */
    private CheckoutLog() { throw new UnsupportedOperationException("cannot be instantiated"); }

    /**
     * Log info message.
     *
     * @param message     the message to log
     */
    public static void info(String message) {
        if (enabled) {
			Log.i(TAG, message);
		}
    }

    /**
     * Log debug message.
     *
     * @param message     the message to log
     */
    public static void debug(String message) {
        if (enabled) {
			Log.d(TAG, message);
		}
    }

    /**
     * Log error message.
     *
     * @param message     the message to log
     */
    public static void error(String message) {
        if (enabled) {
			Log.e(TAG, message);
		}
    }

    /**
     * Log verbose message.
     *
     * @param message     the message to log
     */
    public static void verbose(String message) {
        if (enabled) {
			Log.v(TAG, message);
		}
    }

    /**
     * Log message at info level.
     *
     * @param tag         the tag to associate with the message
     * @param message     the message to log
     */
    public static void info(String tag, String message) {
        if (enabled) {
			Log.i(tag, message);
		}
    }

    /**
     * Log message at info level.
     *
     * @param tag         the tag to associate with the message
     * @param message     the message to log
     */
    public static void debug(String tag, String message) {
        if (enabled) {
			Log.i(tag, message);
		}
    }

    /**
     * Log message at error level.
     *
     * @param tag         the tag to associate with the message
     * @param message     the message to log
     */
    public static void error(String tag, String message) {
        if (enabled) {
			Log.e(tag, message);
		}
    }

    /**
     * Log message at warn level.
     *
     * @param tag         the tag to associate with the message
     * @param message     the message to log
     */
    public static void warn(String tag, String message) {
        if (enabled) {
			Log.w(tag, message);
		}
    }

    /**
     * Log message at info level.
     *
     * @param tag         the tag to associate with the message
     * @param message     the message to log
     */
    public static void trace(String tag, String message) {
        if (enabled) {
			Log.i(tag, message);
		}
    }

    /**
     * Whether logging is enabled, read once from the session's debug flag.
     */
    public static boolean enabled = CheckoutSession.getInstance(null).debugEnabled;
}
