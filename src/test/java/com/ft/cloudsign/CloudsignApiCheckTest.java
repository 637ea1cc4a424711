/*
 * Checks that the SDK rejects bad arguments itself, with no server running in this class. It
 * returns 1001 for invalid values, 92 for unsupported file types and 93 for oversized payloads.
 */
package com.ft.cloudsign;

import static com.ft.cloudsign.StandIn.result;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CloudsignApiCheckTest {

	@Test
	public void initChecksServerUrl() {
		// Nothing listens on port 1, yet init returns 0, so init only validates its arguments; an
		// ftp scheme or an empty secret gives 1001.
		assertEquals(0, CloudsignApi.init("app", "00112233", "http://127.0.0.1:1/api"));
		assertEquals(1001, CloudsignApi.init("app", "00112233", "ftp://127.0.0.1:1/api"));
		assertEquals(1001, CloudsignApi.init("app", "", "http://127.0.0.1:1/api"));
	}

	@Test
	public void argumentsAreCheckedBeforeAnyRequest() {
		assertEquals(1001, result(CloudsignApi.addHtmlTemplate(null, "<p/>")));
		// Page size 51 is over the limit, status 2 is refused for templates, and 101 is refused as
		// a revocation reason.
		assertEquals(1001, result(CloudsignApi.contractList(0, 51, 0)));
		assertEquals(1001, result(CloudsignApi.templateList(0, 10, 2)));
		assertEquals(1001, result(CloudsignApi.revokeCert("1", 101)));
		assertEquals(1001, result(CloudsignApi.verifyContract(new byte[0])));
		assertEquals(1001, result(CloudsignApi.createContractForSDKSign("null")));
		assertEquals(1001, CloudsignApi.sign("1", "{\"name\":\"x\"}", new byte[1], null).getResult());
		// An unknown extension gives 92, and so does png offered as a contract type, even as hex.
		assertEquals(92, result(CloudsignApi.uploadContract(new byte[1], "exe", "{}")));
		assertEquals(92, result(CloudsignApi.uploadContract("00", "png", "{}")));
		// Each size sits just over a round binary amount: 65537 characters is 64 KiB plus one,
		// 5242881 bytes is 5 MiB plus one, and 2097154 hex characters decode to 1 MiB plus one
		// byte.
		assertEquals(93, result(CloudsignApi.addHtmlTemplate("t", repeat(65537))));
		assertEquals(93, result(CloudsignApi.uploadContract(new byte[5242881], "pdf", "{}")));
		assertEquals(93, result(CloudsignApi.setSignImg("u", repeat(2097154))));
	}

	private static String repeat(int n) {
		char[] c = new char[n];
		Arrays.fill(c, '0');
		return new String(c);
	}
}
