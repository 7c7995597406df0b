/*
 * Resolves resource ids by name and type within the app's own package. getIdentifier returns 0
 * when no resource matches, so callers must check for 0.
 */
package cn.mirero.processor;

import android.content.Context;

/**
 * 按名称取应用包中的资源 id
 */
public final class ResUtil {
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	/**
	 * Same lookup as getId, since both use the type "id".
	 */
	public static int getViewId(Context context, String name) {
		return get(context, name, "id");
	}
}
