/*
 * trim() also strips tabs and newlines, so "\t\n" counts as empty too.
 */
package com.cyvolio.common.util;

public class StringTools {

	/**
	 * 判断字符串是否为空：null或去掉首尾空格后为空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
