/*
 * Mutable request bean for signature images. Title and serial feed the captioned image, while
 * canvas size, cell size and offsets, all in pixels, drive custom layout. All int fields default
 * to zero. Whenever a request is passed, ImgUtil.genSignPng copies all six layout values from it.
 */
package com.ft.cloudsign.util.entity;

/**
 * 签名图生成请求：标题、编号、画布尺寸、单字尺寸及起始位置
 */
public class ImgReqObject {
	private String title;	// 标题
	private String sn;	// 编号
	private int imgWidth;	// 图片宽度
	private int imgHeight;	// 图片高度
	/**
	 * Glyphs are scaled horizontally by fontWidth/fontHeight, so 80 over 100 narrows each to 0.8
	 * of its height.
	 */
	private int fontWidth;	// 单字宽度
	private int fontHeight;	// 单字高度
	private int left;	// 起始左边距
	private int top;	// 起始上边距

	public ImgReqObject() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public int getFontWidth() {
		return fontWidth;
	}

	public void setFontWidth(int fontWidth) {
		this.fontWidth = fontWidth;
	}

	public int getFontHeight() {
		return fontHeight;
	}

	public void setFontHeight(int fontHeight) {
		this.fontHeight = fontHeight;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
}
