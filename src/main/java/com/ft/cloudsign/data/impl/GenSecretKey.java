/*
 * Turns a byte seed into a fixed-size AES key.
 */
package com.ft.cloudsign.data.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 由密钥种子生成16字节AES密钥：种子SHA-256摘要的前16字节
 */
public class GenSecretKey {

	public static byte[] genSecretKey(byte[] factor) {
		try {
			// Keeping 16 of the 32 digest bytes gives an AES-128 key, and the same seed always
			// yields the same key.
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(factor), 16);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so callers are spared the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
