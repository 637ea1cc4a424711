/*
 * Gives Unix time in whole seconds, truncated to int.
 */
package com.ft.cloudsign.util;

/**
 * 时间工具类
 */
public class DateTool {

	/**
	 * 当前时间，单位秒(与服务端返回的expires_in一致)
	 */
	public static int dateToInt() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
