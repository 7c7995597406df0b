/*
 * Static helpers for null-safe equality and for boxing copies of long and int arrays, made element
 * by element.
 */
package cn.mirero.processor;

/**
 * 数组工具类
 */
public final class ArrayUtil {
	/** Null-safe equals: two nulls are equal. */
	public static boolean isEquals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * A null array throws NullPointerException, and an empty one gives an empty Long array.
	 */
	public static Long[] toObjectArray(long[] sourceArray) {
		Long[] result = new Long[sourceArray.length];
		for (int i = 0; i < sourceArray.length; i++) {
			result[i] = sourceArray[i];
		}
		return result;
	}

	public static Integer[] toObjectArray(int[] sourceArray) {
		Integer[] result = new Integer[sourceArray.length];
		for (int i = 0; i < sourceArray.length; i++) {
			result[i] = sourceArray[i];
		}
		return result;
	}
}
