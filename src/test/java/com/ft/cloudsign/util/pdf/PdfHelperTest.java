package com.ft.cloudsign.util.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.ft.cloudsign.CloudsignApi;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PdfHelperTest {

	/** 生成页数为pages的A4 PDF */
	public static byte[] makePdf(int pages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		for (int i = 1; i <= pages; i++) {
			document.newPage();
			document.add(new Paragraph("page " + i));
		}
		document.close();
		return out.toByteArray();
	}

	@Test
	public void contractNumberOnEveryPage() throws Exception {
		PdfReader reader = new PdfReader(PdfHelper.addContractNumberToPDF(makePdf(2), "HT-001", "no", 595, 842));
		assertEquals("HT-001", reader.getAcroFields().getField("no_1"));
		assertEquals("HT-001", reader.getAcroFields().getField("no_2"));
		assertNull(reader.getPageN(2).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
	}

	@Test
	public void watermarkOnEveryPage() throws Exception {
		byte[] logo = CloudsignApi.customSignImgGenerator("水印", null).getSignImg();
		PdfReader reader = new PdfReader(PdfHelper.addContractNumberAndWatermarkToPDF(makePdf(2), "HT-002", "no", 595, 842,
				JSON.parseObject("{\"opacity\":40,\"position\":{\"center\":true,\"topleft\":false}}"), new Object[] {logo, 100, 100}));
		for (int i = 1; i <= 2; i++) {
			assertEquals("HT-002", reader.getAcroFields().getField("no_" + i));
			assertNotNull(reader.getPageN(i).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
		}
	}
}
