/*
 * Immutable signing result. The PDF constructor leaves result 0 and message null, and the error
 * constructor leaves the PDF null, so result 0 marks success.
 */
package com.ft.cloudsign.util.entity;

/**
 * 签署结果：执行结果及签署后的PDF
 */
public class SignaturePDFObject {
	private int result;	// 执行结果值
	private String message;	// 执行结果描述
	private byte[] pdfData;	// 签署后的PDF

	public SignaturePDFObject(int result, String message) {
		this.result = result;
		this.message = message;
	}

	public SignaturePDFObject(byte[] pdfData) {
		this.pdfData = pdfData;
	}

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getPdfData() {
		return pdfData;
	}
}
