/*
 * Forwards hex-to-byte decoding as a static alias, keeping null and odd-length behaviour
 * unchanged.
 */
package com.ft.cloudsign.util.alg;

import com.ft.cloudsign.util.DataConvertUtil;

/**
 * 算法数据转换，十六进制转换交由DataConvertUtil
 */
public class AlgConvert {

	public static byte[] hexString2Byte(String hex) {
		return DataConvertUtil.hexString2Bytes(hex);
	}
}
