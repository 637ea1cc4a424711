package com.ft.cloudsign;

import static com.ft.cloudsign.StandIn.contractnum;
import static com.ft.cloudsign.StandIn.ok;
import static com.ft.cloudsign.StandIn.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ft.cloudsign.util.entity.SignImgInfo;
import com.ft.cloudsign.util.entity.SignaturePDFObject;
import com.ft.cloudsign.util.pdf.PdfHelperTest;
import com.ft.cloudsign.util.pdf.PdfSignUtil;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** 在SDK中签署，私钥留在服务端 */
public class SignTest extends StandIn {

	private static final String INFO = "{\"name\":\"张三\",\"idcardnum\":\"110101199001011234\",\"phone\":\"13800000000\"}";
	private static final String USER = "{\"idcardnum\":\"110101199001011234\"}";

	private static SignImgInfo image(int pageIndex, int left, int top) {
		SignImgInfo info = new SignImgInfo();
		// Each call renders a fresh image of the same name.
		info.setSignImg(CloudsignApi.customSignImgGenerator("张三", null).getSignImg());	// 200x200
		info.setPageIndex(pageIndex);
		info.setLeft(left);
		info.setTop(top);
		return info;
	}

	private static byte[] signed(SignaturePDFObject obj) {
		assertEquals(obj.getMessage(), 0, obj.getResult());
		return obj.getPdfData();
	}

	@Test
	public void applyForCertificateThenSign() throws Exception {
		String applyid = ok(CloudsignApi.applyCert(INFO)).getString("applyid");
		ok(CloudsignApi.editApplyCertInfo(applyid, INFO.replace("13800000000", "13900000000")));
		ok(CloudsignApi.sendApplyVerifyInfo(applyid, "referrer", "13900000000"));
		assertEquals(1, result(CloudsignApi.sendApplyVerifyInfo("unknown", "referrer", "13900000000")));
		String sn = ok(CloudsignApi.applyGetCert(applyid)).getString("sn");
		// Fetching again returns the same serial for the same application.
		assertEquals(sn, ok(CloudsignApi.applyGetCert(applyid)).getString("sn"));

		byte[] first = signed(CloudsignApi.sign(sn, USER, PdfHelperTest.makePdf(2), image(2, 100, 200)));
		assertTrue(PdfSignUtil.hasSignatures(first));
		assertEquals("张三", ok(CloudsignApi.verifyContract(first)).getJSONArray("signatures").getJSONObject(0).getString("signer"));
		AcroFields fields = new PdfReader(first).getAcroFields();
		AcroFields.FieldPosition position = fields.getFieldPositions(fields.getSignatureNames().get(0)).get(0);
		Rectangle box = position.position;
		assertEquals(2, position.page);
		assertEquals(100, box.getLeft(), 0.01);
		// Top 200 from the page top becomes PDF y 642 on an 842-point page, and the box is as wide
		// as the 200-pixel image.
		assertEquals(842 - 200, box.getTop(), 0.01);
		assertEquals(200, box.getWidth(), 0.01);

		// Signing an already signed PDF adds a second signature, and both verify.
		byte[] second = signed(CloudsignApi.sign(sn, USER, first, image(1, 300, 300)));
		assertEquals(2, ok(CloudsignApi.verifyContract(second)).getJSONArray("signatures").size());

		byte[] tampered = first.clone();
		// Flips the low bit of the digit right after "(D:20", the start of a PDF date string, so
		// verification returns 4.
		tampered[new String(first, StandardCharsets.ISO_8859_1).indexOf("(D:20") + 5] ^= 1;
		assertEquals(4, result(CloudsignApi.verifyContract(tampered)));
		// A PDF with no signature also gives 4.
		assertEquals(4, result(CloudsignApi.verifyContract(PdfHelperTest.makePdf(1))));

		ok(CloudsignApi.revokeCert(sn, 1));
		// After revocation the serial no longer signs, and the result is 29.
		assertEquals(29, CloudsignApi.sign(sn, USER, PdfHelperTest.makePdf(1), null).getResult());
	}

	@Test
	public void signContractMadeForSdkSign() throws Exception {
		String num = contractnum(CloudsignApi.createContractForSDKSign("{\"contractname\":\"采购合同\"}"));
		// Here the contract number takes the place of a certificate serial as the first argument.
		ok(CloudsignApi.verifyContract(signed(CloudsignApi.sign(num, USER, PdfHelperTest.makePdf(1), image(1, 0, 0)))));
		// An unknown number gives result 1.
		assertEquals(1, CloudsignApi.sign("404", USER, PdfHelperTest.makePdf(1), null).getResult());
	}
}
