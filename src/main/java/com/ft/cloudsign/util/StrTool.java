/*
 * Provides null-and-empty checks for strings, byte arrays and maps, a null-safe string comparison,
 * and random digit strings drawn from one shared SecureRandom.
 */
package com.ft.cloudsign.util;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 字符串、对象判空工具类
 */
public class StrTool {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean strNotNull(String str) {
		return null != str && str.length() > 0;
	}

	public static boolean objNotNull(Object obj) {
		return null != obj;
	}

	public static boolean arrNotNull(byte[] arr) {
		return null != arr && arr.length > 0;
	}

	public static boolean byteNotNull(byte[] bytes) {
		// Same test as arrNotNull: null and zero-length arrays both fail.
		return arrNotNull(bytes);
	}

	public static boolean mapNotNull(Map<?, ?> map) {
		return null != map && !map.isEmpty();
	}

	public static boolean strEquals(String str1, String str2) {
		// Two nulls count as equal, and null never equals a non-null string.
		return null == str1 ? null == str2 : str1.equals(str2);
	}

	/**
	 * 生成固定长度的随机数字串
	 * @param length 位数
	 */
	public static String getFixLenthString(int length) {
		StringBuilder sb = new StringBuilder();
		// Zero or negative length gives an empty string; leading zeros are kept, as in "0472".
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
