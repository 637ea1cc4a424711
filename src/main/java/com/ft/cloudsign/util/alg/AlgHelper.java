/*
 * Forwards both hex directions as static aliases, so uppercase output and null handling match
 * DataConvertUtil exactly.
 */
package com.ft.cloudsign.util.alg;

import com.ft.cloudsign.util.DataConvertUtil;

/**
 * 算法辅助类，十六进制转换交由DataConvertUtil
 */
public class AlgHelper {

	public static byte[] hexStringToBytes(String hex) {
		return DataConvertUtil.hexString2Bytes(hex);
	}

	public static String bytes2HexString(byte[] bytes) {
		return DataConvertUtil.bytes2HexString(bytes);
	}
}
