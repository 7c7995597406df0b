/*
 * Null-or-empty string test, in which whitespace counts as content.
 */
package cn.mirero.processor;

/**
 * 字符串工具类
 */
public final class StringUtil {
	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
