/*
 * Renders signature images with Java2D and encodes them as PNG. One path draws red text on a
 * transparent ARGB canvas. Another stacks a seal image above a centred title line and serial line.
 * The class also lists characters the logical font cannot show and reads an image's format from
 * its leading magic bytes. All drawing goes through createGraphics, which sets antialiasing and
 * red ink, and all output goes through toPng.
 */
package com.ft.cloudsign.util;

import com.ft.cloudsign.constant.SignConstant;
import com.ft.cloudsign.util.entity.ImgReqObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * 签名图片工具类(字体为逻辑字体SansSerif，由fontconfig映射到已安装的中文字体)
 */
public class ImgUtil {

	private static final String FONT_NAME = "SansSerif";
	private static final int TEXT_FONT_SIZE = 16;	// 标题、编号的字号

	/**
	 * 签名字体无法显示的字符
	 * @return 无法显示的字符，全部可显示时为空串
	 */
	public static String noSupportSignName(String signName) {
		Font font = new Font(FONT_NAME, Font.PLAIN, TEXT_FONT_SIZE);
		StringBuilder sb = new StringBuilder();
		// Walks code points rather than chars, so a supplementary character such as U+20000 is
		// tested and reported whole instead of as two surrogates.
		for (int codePoint : signName.codePoints().toArray()) {
			if (!font.canDisplay(codePoint)) {
				sb.appendCodePoint(codePoint);
			}
		}
		return sb.toString();
	}

	/**
	 * 生成透明背景的签名图
	 * @param imgReq 为空时使用默认印章尺寸，否则按画布尺寸、单字尺寸及起始位置绘制
	 */
	public static byte[] genSignPng(String signName, ImgReqObject imgReq) throws Exception {
		int[] codePoints = signName.codePoints().toArray();
		int count = codePoints.length;
		int imgWidth = SignConstant.MAX_SEAL_IMAGE_WIDTH;
		int imgHeight = SignConstant.MAX_SEAL_IMAGE_HEIGHT;
		// Default cells are square, sized so every character fits across without exceeding the
		// height; a 200x200 canvas with two characters gives 100-pixel cells, left (200-200)/2=0
		// and top (200-100)/2=50. An empty name makes count zero, and the division throws
		// ArithmeticException.
		int fontWidth = Math.min(imgWidth / count, imgHeight);
		int fontHeight = fontWidth;
		int left = (imgWidth - fontWidth * count) / 2;
		int top = (imgHeight - fontHeight) / 2;
		// A request replaces all six layout values at once, and any it leaves unset are zero.
		if (null != imgReq) {
			imgWidth = imgReq.getImgWidth();
			imgHeight = imgReq.getImgHeight();
			fontWidth = imgReq.getFontWidth();
			fontHeight = imgReq.getFontHeight();
			left = imgReq.getLeft();
			top = imgReq.getTop();
		}
		BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = createGraphics(image);
		// 字号取单字高度，横向按单字宽度缩放
		Font font = new Font(FONT_NAME, Font.PLAIN, fontHeight)
				.deriveFont(AffineTransform.getScaleInstance((double) fontWidth / fontHeight, 1));
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		// Centres the font's line height inside the cell, then adds the ascent to turn that top
		// edge into a baseline.
		int baseLine = top + (fontHeight - metrics.getHeight()) / 2 + metrics.getAscent();
		int x = left;
		for (int codePoint : codePoints) {
			g.drawString(new String(Character.toChars(codePoint)), x, baseLine);
			// Advances by the cell width rather than the measured glyph width, so every character
			// gets an equal slot.
			x += fontWidth;
		}
		g.dispose();
		return toPng(image);
	}

	/**
	 * 生成云签数字签名图：印章图下方依次写标题与编号
	 */
	public static byte[] genCloudDigitSignPng(String title, String sn, byte[] sealImg) throws Exception {
		BufferedImage seal = ImageIO.read(new ByteArrayInputStream(sealImg));
		Font font = new Font(FONT_NAME, Font.PLAIN, TEXT_FONT_SIZE);
		// Metrics are taken from a graphics on the seal itself, because the output canvas size
		// depends on them and does not exist yet.
		FontMetrics metrics = createGraphics(seal).getFontMetrics(font);
		int lineHeight = metrics.getHeight();
		// The canvas is as wide as the widest of seal, title and serial, and exactly two text
		// lines taller than the seal.
		int width = Math.max(seal.getWidth(), Math.max(metrics.stringWidth(title), metrics.stringWidth(sn)));
		BufferedImage image = new BufferedImage(width, seal.getHeight() + 2 * lineHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = createGraphics(image);
		g.drawImage(seal, (width - seal.getWidth()) / 2, 0, null);
		g.setFont(font);
		// The title's baseline sits one ascent below the seal's bottom edge; the serial goes one
		// full line height lower.
		g.drawString(title, (width - metrics.stringWidth(title)) / 2, seal.getHeight() + metrics.getAscent());
		g.drawString(sn, (width - metrics.stringWidth(sn)) / 2, seal.getHeight() + lineHeight + metrics.getAscent());
		g.dispose();
		return toPng(image);
	}

	/**
	 * 校验图片类型
	 * @param imgHex 图片字节流转成的Hex
	 * @return png、jpg、gif、bmp，不是这些图片时为"0"
	 */
	public static String checkImgType(String imgHex) {
		byte[] img = DataConvertUtil.hexString2Bytes(imgHex);
		// Fewer than four bytes cannot match the PNG or GIF checks, so "0" is returned before
		// indexing.
		if (null == img || img.length < 4) {
			return "0";
		}
		// 0x89 and 0xFF lie outside Java's signed byte range, hence the & 0xFF before comparing.
		if ((img[0] & 0xFF) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G') {
			return "png";
		}
		// JPEG is recognised from three bytes and BMP from two, so the four-byte length check is
		// stricter than these need.
		if ((img[0] & 0xFF) == 0xFF && (img[1] & 0xFF) == 0xD8 && (img[2] & 0xFF) == 0xFF) {
			return "jpg";
		}
		if (img[0] == 'G' && img[1] == 'I' && img[2] == 'F' && img[3] == '8') {
			return "gif";
		}
		if (img[0] == 'B' && img[1] == 'M') {
			return "bmp";
		}
		return "0";
	}

	private static Graphics2D createGraphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Red is the ink for every glyph; the background stays transparent because nothing fills
		// it.
		g.setColor(Color.RED);
		return g;
	}

	private static byte[] toPng(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
