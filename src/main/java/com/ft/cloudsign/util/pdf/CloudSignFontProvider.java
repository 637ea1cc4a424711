/*
 * Creates the itext-asian STSong-Light font with UCS-2 horizontal encoding, not embedded in
 * output.
 */
package com.ft.cloudsign.util.pdf;

import com.itextpdf.text.pdf.BaseFont;

/**
 * PDF中文字体(itext-asian的宋体)
 */
public class CloudSignFontProvider {

	public BaseFont getBaseFont() throws Exception {
		return BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
	}
}
