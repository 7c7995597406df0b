package cn.mirero.processor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付结果
 */
public class PayResult {
	private String tag;
	/** 代码 */
	public String code;
	/** 信息 */
	public String message;
	/** 数据 */
	public JSONObject data;
	/** 数组类型的数据 */
	public JSONArray dataArray;
	
	/**
	 * This is the only way to create a result; code and message are stored as given.
	 * LPOrderFragment treats code "99999999" as success.
	 */
	public PayResult(String code, String message) {
		this.code = code;
		this.message = message;
	}
	/**
	 * 不允许一个空构造完成对象的创建
	 */
	private PayResult() {
		// Throws even when reached through reflection, so every instance comes from the
		// two-argument constructor.
		throw new AssertionError();
	}
	/**
     * Check if the array of a given generic type is empty.
     * 
     * @param sourceArray  The given container array.
     * @param <V> The specified generic type.
     * @return True if the container array is null or its length is 0, otherwise false.
     */
	public static <V> boolean isEmpty(V[] sourceArray) {
		// Null and zero length are treated the same, so callers need no separate null check.
		return sourceArray == null || sourceArray.length == 0;
	}
	/**
     * Returns the specified element that is previous (refer to the list structure) of the selected one.
     *
     * @param sourceArray The container array.
     * @param selectedValue  The specified selected value in the array.
     * @param defaultValue The value returned if the selected value can't be found, or if it is
     *                             the first element and isCircle is false.
     * @param isCircle Whether the last element counts as previous to the first one.
     * @param <V> The specified type.
     * @return The specified element that is previous to the selected one, or the default value.
     */
    private static <V> V findPrevious (V[] sourceArray, V selectedValue, V defaultValue, boolean isCircle) {
        if (!isEmpty(sourceArray)) {
            // -1 marks "not found". The loop stops at the first match, so with duplicate values
            // the neighbour of the earliest one is returned.
            int position = -1;
            for (int i = 0; i < sourceArray.length; i++) {
                if (ArrayUtil.isEquals(selectedValue, sourceArray[i])) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                if (position == 0) {
                    // With {a, b, c} and a selected, isCircle gives c; without it the default is
                    // returned.
                    return isCircle ? sourceArray[sourceArray.length - 1] : defaultValue;
                } else {
                    return sourceArray[position - 1];
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns the specified element that is next (refer to the list structure) of the selected one.
     *
     * @param sourceArray The container array.
     * @param selectedValue  The specified selected value in the array.
     * @param defaultValue The value returned if the selected value can't be found, or if it is
     *                             the last element and isCircle is false.
     * @param isCircle Whether the first element counts as next to the last one.
     * @param <V> The specified type.
     * @return The specified element that is next to the selected one, or the default value.
     */
    private static <V> V findNext (V[] sourceArray, V selectedValue, V defaultValue, boolean isCircle) {
        if (!isEmpty(sourceArray)) {
            // Same first-match search as findPrevious.
            int position = -1;
            for (int i = 0; i < sourceArray.length; i++) {
                if (ArrayUtil.isEquals(selectedValue, sourceArray[i])) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                if (position == sourceArray.length - 1) { // The last one.
                    // With {1, 2, 3} and 3 selected, isCircle gives 1, otherwise the default.
                    // Selecting 2 gives 3, and a value not present gives the default.
                    return isCircle ? sourceArray[0] : defaultValue;
                } else {
                    return sourceArray[position + 1];
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns the specified element that is previous (refer to the list structure) of the selected one.
     * <p>If the selected one is the first element in the array and isCircle is false, the result is null.</p>
     *
     * @param sourceArray The source where this method will find from.
     * @param selectedValue  The specified selected value.
     * @param isCircle Whether the last element counts as previous to the first one.
     * @param <V> The specified type.
     * @return The element that is previous to the selected one or <tt>null</tt> if the given array
     *              is null or empty or there is no value can be found.
     */
    private static <V> V findPrevious (V[] sourceArray, V selectedValue, boolean isCircle) {
        // A null default marks "no neighbour", which cannot be told apart from a real null element
        // in the array.
        return findPrevious(sourceArray, selectedValue, null, isCircle);
    }

    /**
     * Returns the specified element that is next (refer to the list structure) of the selected one.
     * <p>If the selected one is the last element in the array and isCircle is false, the result is null.</p>
     *
     * @param sourceArray The source where this method will find from.
     * @param selectedValue  The specified selected value.
     * @param isCircle Whether the first element counts as next to the last one.
     * @param <V> The specified type.
     * @return The element that is next to the selected one or <tt>null</tt> if the given array
     *              is null or empty or there is no value can be found.
     */
    private static <V> V findNext (V[] sourceArray, V selectedValue, boolean isCircle) {
        return findNext(sourceArray, selectedValue, null, isCircle);
    }

    /**
     * Returns the long that is previous (refer to the list structure) of the selected one.
     *
     * @throws IllegalArgumentException if the array is empty.
     */
    static private long findPrevious (long[] sourceArray, long selectedValue, long defaultValue, boolean isCircle) {
        // Unlike the generic version, an empty array is rejected instead of returning the default.
        // A null array throws NullPointerException on the length read.
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        // Boxes the values so the generic search does the work; the result is unboxed back to
        // long.
        return findPrevious(ArrayUtil.toObjectArray(sourceArray), selectedValue, defaultValue, isCircle);
    }

    /**
     * Returns the long that is next (refer to the list structure) of the selected one.
     *
     * @throws IllegalArgumentException if the array is empty.
     */
    static private long findNext (long[] sourceArray, long selectedValue, long defaultValue, boolean isCircle) {
        // Same empty-array rule as the long findPrevious.
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return findNext(ArrayUtil.toObjectArray(sourceArray), selectedValue, defaultValue, isCircle);
    }

    /**
     * Returns the int that is previous (refer to the list structure) of the selected one.
     *
     * @throws IllegalArgumentException if the array is empty.
     */
    static private int findPrevious (int[] sourceArray, int selectedValue, int defaultValue, boolean isCircle) {
        // Same empty-array rule as the long overloads.
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return findPrevious(ArrayUtil.toObjectArray(sourceArray), selectedValue, defaultValue, isCircle);
    }

    /**
     * Returns the int that is next (refer to the list structure) of the selected one.
     *
     * @throws IllegalArgumentException if the array is empty.
     */
    static private int findNext (int[] sourceArray, int selectedValue, int defaultValue, boolean isCircle) {
        // Same empty-array rule as the long overloads.
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return findNext(ArrayUtil.toObjectArray(sourceArray), selectedValue, defaultValue, isCircle);
    }
}
