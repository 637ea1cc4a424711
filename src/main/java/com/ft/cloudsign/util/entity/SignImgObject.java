/*
 * Immutable image-generation result holding a code, a message and PNG bytes. The bytes stay null
 * with the two-argument constructor, and tests treat result 0 as success.
 */
package com.ft.cloudsign.util.entity;

/**
 * 签名图生成结果
 */
public class SignImgObject {
	private int result;	// 执行结果值
	private String message;	// 执行结果描述
	private byte[] signImg;	// 签名图

	public SignImgObject(int result, String message) {
		this.result = result;
		this.message = message;
	}

	public SignImgObject(int result, String message, byte[] signImg) {
		this(result, message);
		this.signImg = signImg;
	}

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getSignImg() {
		return signImg;
	}
}
