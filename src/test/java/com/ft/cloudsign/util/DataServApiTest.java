package com.ft.cloudsign.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataServApiTest {

	private static final String KEY = "0123456789ABCDEF0123456789ABCDEF";

	@Test
	public void encryptDecryptAndMac() {
		String json = "{\"templateName\":\"合同\"}";
		String enc = DataServApi.encrypSDKData(json, KEY);
		assertTrue(enc.matches("[0-9A-F]+"));
		assertEquals(json, DataServApi.decipherSDKData(enc, KEY));
		assertNull(DataServApi.decipherSDKData(enc, "FF" + KEY.substring(2)));
		String mac = DataServApi.genSDKDataMac(enc, KEY);
		assertEquals(mac, DataServApi.genSDKDataMac(enc, KEY));
		assertNotEquals(mac, DataServApi.genSDKDataMac(enc + "00", KEY));
		assertNotEquals(mac, DataServApi.genSDKDataMac(enc, "FF" + KEY.substring(2)));
	}

	@Test
	public void decResJsonChecksMac() {
		String res = DataServApi.encrypSDKData("{\"result\":0,\"data\":{}}", KEY);
		String mac = DataServApi.genSDKDataMac(res, KEY);
		String good = JsonHelper.decResJson("{\"res\":\"" + res + "\",\"mac\":\"" + mac + "\"}", KEY);
		assertEquals(0, JsonHelper.parseResult(good, null));
		String bad = JsonHelper.decResJson("{\"res\":\"" + res + "\",\"mac\":\"00" + mac.substring(2) + "\"}", KEY);
		assertEquals(1005, JsonHelper.parseResult(bad, null));
	}
}
