/*
 * Checks signature image generation: the captioned default image, custom canvas sizes with a
 * transparent background, and refusal of characters the font lacks or of out-of-range parameters.
 */
package com.ft.cloudsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ft.cloudsign.util.entity.ImgReqObject;
import com.ft.cloudsign.util.entity.SignImgObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SignImgGeneratorTest {

	static BufferedImage png(SignImgObject obj) throws Exception {
		// Fails with the answer's own message unless the result is 0, then decodes the PNG bytes.
		assertEquals(obj.getMessage(), 0, obj.getResult());
		return ImageIO.read(new ByteArrayInputStream(obj.getSignImg()));
	}

	@Test
	public void defaultImageHoldsSealAndTextBelow() throws Exception {
		ImgReqObject req = new ImgReqObject();
		req.setTitle("电子签名");
		req.setSn("SN0001");
		BufferedImage img = png(CloudsignApi.defaultSignImgGenerator("张三", req));
		// The title and serial text below the seal make the image taller than 200.
		assertTrue(img.getWidth() >= 200);
		assertTrue(img.getHeight() > 200);
	}

	@Test
	public void customImageHasCanvasSize() throws Exception {
		ImgReqObject req = new ImgReqObject();
		req.setImgWidth(300);
		req.setImgHeight(120);
		req.setFontWidth(80);
		req.setFontHeight(100);
		req.setLeft(10);
		req.setTop(10);
		BufferedImage img = png(CloudsignApi.customSignImgGenerator("李四", req));
		assertEquals(300, img.getWidth());
		assertEquals(120, img.getHeight());
		// Alpha is the top byte of getRGB; 0 at the far corner means nothing was painted there.
		assertEquals(0, img.getRGB(299, 119) >>> 24);	// 透明背景
		assertEquals(200, png(CloudsignApi.customSignImgGenerator("李四", null)).getWidth());
	}

	@Test
	public void rareCharacterAndBadParamsAreRefused() {
		// U+20000 is expected to be missing from the font, so generation fails with 1 and names
		// the character.
		String rare = new String(Character.toChars(0x20000));
		SignImgObject obj = CloudsignApi.customSignImgGenerator("王" + rare, null);
		assertEquals(1, obj.getResult());
		assertTrue(obj.getMessage().contains(rare));
		ImgReqObject req = new ImgReqObject();
		// An 11-character title is refused with 1001.
		req.setTitle("12345678901");
		req.setSn("SN");
		assertEquals(1001, CloudsignApi.defaultSignImgGenerator("张三", req).getResult());
		// Canvas width 1001 is refused with 1001.
		req.setImgWidth(1001);
		assertEquals(1001, CloudsignApi.customSignImgGenerator("张三", req).getResult());
	}
}
