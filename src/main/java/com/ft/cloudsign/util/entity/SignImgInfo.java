/*
 * Mutable bean that places a signature image on one PDF page.
 */
package com.ft.cloudsign.util.entity;

/**
 * 签署时PDF上的签名图片及其位置(左上角为原点)
 */
public class SignImgInfo {
	private byte[] signImg;	// 签名图片
	private int left;	// 左边距
	/**
	 * Measured down from the page top: the sign tests expect top 200 on an 842-point page to land
	 * at PDF y 642.
	 */
	private int top;	// 上边距
	/**
	 * The tests pass 1 and 2 for the pages of a two-page document.
	 */
	private int pageIndex;	// 页码

	public SignImgInfo() {
	}

	public byte[] getSignImg() {
		return signImg;
	}

	public void setSignImg(byte[] signImg) {
		this.signImg = signImg;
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

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
