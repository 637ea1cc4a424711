/*
 * Encrypts UTF-8 text with AES/ECB/PKCS5Padding into uppercase hex and decrypts that hex back to
 * text, with the same raw key bytes for cipher and MAC.
 */
package com.ft.cloudsign.util.alg;

import com.ft.cloudsign.util.DataConvertUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB加解密与MAC，密文与MAC均为十六进制字符串
 */
public class AesEcbUtil {

	public static String encrypt(String data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// Key length selects AES-128, -192 or -256, and other lengths fail at init. Padding always
		// adds bytes, so 16 bytes of text become 32 bytes, or 64 hex characters.
		return DataConvertUtil.bytes2HexString(cipher.doFinal(data.getBytes("UTF-8")));
	}

	public static String decrypt(String data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(cipher.doFinal(DataConvertUtil.hexString2Bytes(data)), "UTF-8");
	}

	/**
	 * MAC：以同一AES密钥(AES/ECB/NoPadding)加密数据的SHA-256摘要
	 */
	public static String genMac(String data, byte[] key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
		// NoPadding works because the 32-byte digest is exactly two AES blocks, giving a
		// 64-character hex MAC.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return DataConvertUtil.bytes2HexString(cipher.doFinal(hash));
	}
}
