/*
 * Converts bytes to uppercase hex text and back, passing null through as null.
 */
package com.ft.cloudsign.util;

/**
 * 字节数组与十六进制字符串互转
 */
public class DataConvertUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] hexString2Bytes(String hex) {
		if (null == hex) {
			return null;
		}
		// Length is halved rounding down, so an odd trailing character is dropped: "ABC" gives the
		// single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return bytes;
	}

	public static String bytes2HexString(byte[] bytes) {
		if (null == bytes) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift removes sign extension: byte -1 (0xFF) becomes "FF", not an
			// index below zero.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}
