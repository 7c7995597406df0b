/*
 * Shows Android toasts of short or long duration from either text or a string resource id, with
 * every call gated by one static switch.
 */
package cn.mirero.processor;

import android.content.Context;
import android.widget.Toast;

/**
 * <h1>Toast 工具类</h1>
 *
 */
public final class ToastUtil {

  /**
   * Checked by every show method; while it is false, each call returns without showing anything.
   */
  private static boolean enabled = true;

  /**
   * Throws so that even reflective construction fails; the class is meant to be used only through
   * its static methods.
   */
  private ToastUtil() {
    throw new UnsupportedOperationException("cannot be instantiated");
  }


  public static void showShort(Context context, CharSequence message) {
    if (enabled) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * The int overloads pass a resource id, which Toast.makeText resolves through the given
   * context's resources.
   */
  private static void showShort(Context context, int message) {
    if (enabled) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT)
          .show();
    }
  }

  public static void showLong(Context context, CharSequence message) {
    if (enabled) {
      Toast.makeText(context, message, Toast.LENGTH_LONG)
          .show();
    }
  }

  private static void showLong(Context context, int message) {
    if (enabled) {
      Toast.makeText(context, message, Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * Accepts any duration value, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
   */
  private static void showToast(Context context, CharSequence message, int duration) {
    if (enabled) {
      Toast.makeText(context, message, duration)
          .show();
    }
  }

  private static void showToast(Context context, int message, int duration) {
    if (enabled) {
      Toast.makeText(context, message, duration)
          .show();
    }
  }

}
