/*
 * Signs stored contracts on the server through four routes: manual with a position, manual with
 * defaults, automatic by keyword, and the signflat service. Each result is confirmed by verifying
 * the downloaded PDF and reading the signer and log from the contract details.
 */
package com.ft.cloudsign;

import static com.ft.cloudsign.StandIn.contractnum;
import static com.ft.cloudsign.StandIn.download;
import static com.ft.cloudsign.StandIn.ok;
import static com.ft.cloudsign.StandIn.result;
import static org.junit.Assert.assertEquals;

import com.ft.cloudsign.api.ServiceFactory;
import com.ft.cloudsign.util.DataConvertUtil;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.entity.Addressee;
import com.ft.cloudsign.util.entity.ContractDetails;
import com.ft.cloudsign.util.pdf.PdfHelperTest;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;

/** 服务端签署已存的合同 */
public class ServerSignTest extends StandIn {

	private static String upload() throws Exception {
		// Adds a fresh two-page contract and returns its number.
		return contractnum(CloudsignApi.uploadContract(PdfHelperTest.makePdf(2), "pdf", "{}"));
	}

	/** 下载的合同验证通过，账号为已签署的收件人，日志有签署记录 */
	private static void assertSignedBy(String num, String account) throws Exception {
		ok(CloudsignApi.verifyContract(download(num)));
		ContractDetails details = JsonHelper.getSDKObject(CloudsignApi.contractDetails(num)).getContractDetails();
		// Only the first addressee and the second log entry, the one after the upload entry, are
		// checked.
		Addressee addressee = details.getAddresseeList().get(0);
		assertEquals(account, addressee.getIdcardnum());
		assertEquals(1, addressee.getSignstate());
		assertEquals(2, details.getContractlogList().get(1).getLogtype());
	}

	@Test
	public void manuallySignAutoSignAndSignflat() throws Exception {
		byte[] png = CloudsignApi.customSignImgGenerator("王五", null).getSignImg();
		// Registers the generated image as user1's stamp before any signing.
		ok(CloudsignApi.setStampImg("user1", DataConvertUtil.bytes2HexString(png)));
		String[] nums = {upload(), upload(), upload(), upload()};

		// The position JSON puts the field on page 2, 50 from the left and 60 from the top.
		ok(CloudsignApi.manuallySign(nums[0], "user1", "{\"pageindex\":2,\"left\":50,\"top\":60}", "123456"));
		assertSignedBy(nums[0], "user1");
		AcroFields fields = new PdfReader(download(nums[0])).getAcroFields();
		AcroFields.FieldPosition position = fields.getFieldPositions("user1_1").get(0);
		assertEquals(2, position.page);
		assertEquals(50, position.position.getLeft(), 0.01);
		// Top is measured from the page top, so on an 842-point page the field's PDF top is 842 -
		// 60 = 782.
		assertEquals(842 - 60, position.position.getTop(), 0.01);

		ok(CloudsignApi.manuallySign(nums[1], "user2", "123456"));
		assertSignedBy(nums[1], "user2");
		ok(CloudsignApi.autoSign(nums[2], "user1", "甲方"));
		assertSignedBy(nums[2], "user1");
		// The contract number is parsed to int for this call, and the last argument, 42, becomes
		// the addressee's account.
		ok(ServiceFactory.getCloudSignService().signflat_contractSign(png, null, png, "公司", Integer.parseInt(nums[3]), 1, 42));
		assertSignedBy(nums[3], "42");

		// All four signed contracts now count under status 2.
		assertEquals(4, JsonHelper.getSDKObject(CloudsignApi.contractList(0, 10, 2)).getContractCnt());
		assertEquals(1, result(CloudsignApi.manuallySign("404", "user1", "123456")));
		// A contract made for SDK signing refuses automatic server signing with result 4.
		assertEquals(4, result(CloudsignApi.autoSign(contractnum(CloudsignApi.createContractForSDKSign("{}")), "user1", "甲方")));
	}
}
