package com.ft.cloudsign;

import static com.ft.cloudsign.StandIn.contractnum;
import static com.ft.cloudsign.StandIn.download;
import static com.ft.cloudsign.StandIn.ok;
import static com.ft.cloudsign.StandIn.pdfText;
import static com.ft.cloudsign.StandIn.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ft.cloudsign.util.DataConvertUtil;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.SDKObject;
import com.ft.cloudsign.util.entity.ContractDetails;
import com.ft.cloudsign.util.pdf.PdfHelperTest;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;

import org.junit.Test;

public class ContractTest extends StandIn {

	/**
	 * Values substituted into the ${partyA} and ${partyB} placeholders of both templates below.
	 */
	private static final String VALUES = "{\"partyA\":\"张三\",\"partyB\":\"李四\"}";

	@Test
	public void contractsFromTemplatesHoldFilledValues() throws Exception {
		ok(CloudsignApi.addHtmlTemplate("html", "<h1>合同</h1><p>甲方：${partyA}</p><p>乙方：${partyB}</p>"));
		ok(CloudsignApi.addWordTemplate("word", TemplateTest.docx("甲方：${partyA}", "乙方：${partyB}")));
		// Three creation paths: the HTML template, the same call with the extra false argument,
		// and the Word template.
		String[] nums = {
				contractnum(CloudsignApi.createContractByTemplate("html", VALUES, "合同一")),
				contractnum(CloudsignApi.createContractByTemplate("html", VALUES, "合同二", false)),
				contractnum(CloudsignApi.createContractByWordTemplate("word", VALUES, "合同三"))};
		for (String num : nums) {
			byte[] pdf = download(num);
			String text = pdfText(pdf);
			assertTrue(text.contains("甲方：张三"));
			assertTrue(text.contains("乙方：李四"));
			// Each produced PDF carries its own number in the form field contractnum_1.
			assertEquals(num, new PdfReader(pdf).getAcroFields().getField("contractnum_1"));
		}
		// A Word template through the HTML call and an unknown template name both give 1; values
		// that are not JSON give 3.
		assertEquals(1, result(CloudsignApi.createContractByTemplate("word", VALUES, "html form, word template")));
		assertEquals(1, result(CloudsignApi.createContractByWordTemplate("unknown", VALUES, "x")));
		assertEquals(3, result(CloudsignApi.createContractByTemplate("html", "not json", "x")));
	}

	@Test
	public void uploadForms() throws Exception {
		byte[] pdf = PdfHelperTest.makePdf(1);
		String hex = DataConvertUtil.bytes2HexString(pdf);
		// Upload accepts raw bytes or hex. The last argument is options JSON, or the contract
		// number itself in the four-argument form.
		String num = contractnum(CloudsignApi.uploadContract(pdf, "pdf", "{}"));
		assertTrue(pdfText(download(num)).contains("page 1"));
		assertEquals("HT-7", contractnum(CloudsignApi.uploadContract(hex, "pdf", "HT-7", false)));
		// Uploading again under HT-7 is refused with 1.
		assertEquals(1, result(CloudsignApi.uploadContract(hex, "pdf", "HT-7", false)));
		// Options with single-quoted keys are accepted, and contractnum there sets the number.
		num = contractnum(CloudsignApi.uploadContract(hex, "pdf", "{'contractnum':'HT-8'}"));
		assertEquals("HT-8", num);
		// Bytes that are not a PDF get 92 even though the type says pdf.
		assertEquals(92, result(CloudsignApi.uploadContract("not a pdf".getBytes(), "pdf", "{}")));
		// Text input is converted to PDF, and the second line survives into the extracted text.
		num = contractnum(CloudsignApi.uploadContract("第一行\n第二行".getBytes("UTF-8"), "txt", "{}"));
		assertTrue(pdfText(download(num)).contains("第二行"));
		byte[] doc = "office file".getBytes();
		// Office files come back byte for byte, unconverted.
		assertArrayEquals(doc, download(contractnum(CloudsignApi.uploadContract(doc, "docx", "{}"))));
	}

	@Test
	public void downloadToFile() throws Exception {
		File file = File.createTempFile("contract", ".pdf");
		// Removed first so the test can show that a failed download creates no file.
		file.delete();
		// An unknown number gives result 1 and leaves nothing at the path.
		assertEquals(1, result(CloudsignApi.downloadContract("404", file.getPath())));
		assertFalse(file.exists());
		String num = contractnum(CloudsignApi.uploadContract(PdfHelperTest.makePdf(2), "pdf", "{}"));
		ok(CloudsignApi.downloadContract(num, file.getPath()));
		assertEquals(2, new PdfReader(file.getPath()).getNumberOfPages());
		file.delete();
	}

	@Test
	public void listsUsageAndDetails() throws Exception {
		// Usage is read before and after three uploads; each upload takes one from the remaining
		// count.
		int surplus = JsonHelper.getSDKObject(CloudsignApi.accountUseInfomation()).getSurpluscnt();
		byte[] pdf = PdfHelperTest.makePdf(1);
		for (int i = 0; i < 3; i++) {
			CloudsignApi.uploadContract(pdf, "pdf", "{}");
		}
		SDKObject use = JsonHelper.getSDKObject(CloudsignApi.accountUseInfomation());
		assertEquals(surplus - 3, use.getSurpluscnt());
		assertEquals(3, use.getContractCnt());
		assertEquals("1.00", use.getContractprice());
		// Page 1 with size 2 over three contracts holds only the third while the count stays the
		// total 3, so pages are numbered from zero.
		SDKObject list = JsonHelper.getSDKObject(CloudsignApi.contractList(1, 2, 0));
		assertEquals(3, list.getContractCnt());
		assertEquals(1, list.getContractList().size());
		String last = list.getContractList().get(0).getContractnumber();
		// Status 1 matches all three fresh uploads and status 2 none, since nothing here is
		// signed.
		assertEquals(3, JsonHelper.getSDKObject(CloudsignApi.contractList(0, 10, 1)).getContractCnt());
		assertEquals(0, JsonHelper.getSDKObject(CloudsignApi.contractList(0, 10, 2)).getContractCnt());
		ContractDetails details = JsonHelper.getSDKObject(CloudsignApi.contractDetails(last)).getContractDetails();
		assertEquals(last, details.getContractnumber());
		// A fresh upload has one log entry and no addressees.
		assertEquals(1, details.getContractlogList().size());
		assertTrue(details.getAddresseeList().isEmpty());
		assertEquals(1, result(CloudsignApi.contractDetails("404")));
	}

	@Test
	public void imagesAndWatermark() throws Exception {
		// One generated image, hex-encoded, serves as the sign image, the stamp image and the
		// watermark.
		String png = DataConvertUtil.bytes2HexString(CloudsignApi.customSignImgGenerator("水印", null).getSignImg());
		ok(CloudsignApi.setSignImg("user1", png));
		ok(CloudsignApi.setStampImg("user1", png));
		// 87 refuses bytes that are not a recognised image, both for sign images and for
		// watermarks.
		assertEquals(87, result(CloudsignApi.setSignImg("user1", "00112233")));
		assertEquals(87, result(CloudsignApi.setWatermark("00112233", "user1")));
		byte[] pdf = PdfHelperTest.makePdf(1);
		// Uploaded before any watermark is set.
		String plain = contractnum(CloudsignApi.uploadContract(pdf, "pdf", "{}"));
		ok(CloudsignApi.setWatermark(png, "user1"));
		String marked = contractnum(CloudsignApi.uploadContract(pdf, "pdf", "{'isWatermark': true}"));
		String notMarked = contractnum(CloudsignApi.uploadContract(pdf, "pdf", "{'isWatermark': false}"));
		// A page XObject dictionary appears only when a watermark is set and the options say
		// isWatermark true.
		assertNull(xobjects(plain));
		assertNotNull(xobjects(marked));
		assertNull(xobjects(notMarked));
	}

	private static Object xobjects(String num) throws Exception {
		// Reads page 1's resources; null means no XObject such as an image was placed on that
		// page.
		return new PdfReader(download(num)).getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
	}
}
