package com.ft.cloudsign.api.impl;

import static com.ft.cloudsign.StandIn.ok;
import static com.ft.cloudsign.StandIn.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ft.cloudsign.CloudsignApi;
import com.ft.cloudsign.StandIn;
import com.ft.cloudsign.http.HttpUtil;
import com.ft.cloudsign.util.DataServApi;
import com.ft.cloudsign.util.DateTool;
import com.ft.cloudsign.util.pdf.PdfHelperTest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import standin.StandInServer;

public class TokenTest {

	@Test
	public void unknownAndExpiredTokensAreRefused() throws Exception {
		StandInServer server = StandIn.start(1);
		ok(CloudsignApi.templateList(0, 10, 0));
		// SDK认为令牌仍有效，服务端令牌已过期
		BaseServiceImpl.EXPIRES_IN = "7200";
		BaseServiceImpl.ACCESS_TOKEN_TIME = DateTool.dateToInt();
		Thread.sleep(1100);
		assertEquals(6, result(CloudsignApi.templateList(0, 10, 0)));
		BaseServiceImpl.ACCESS_TOKEN = "00000000";
		assertEquals(5, result(CloudsignApi.templateList(0, 10, 0)));
		server.stop();
	}

	@Test
	public void tokenIsRenewedWithinAMinuteOfExpiry() throws Exception {
		StandInServer server = StandIn.start(7200);
		ok(CloudsignApi.templateList(0, 10, 0));
		String token = BaseServiceImpl.ACCESS_TOKEN;
		ok(CloudsignApi.templateList(0, 10, 0));
		assertEquals(token, BaseServiceImpl.ACCESS_TOKEN);
		server.stop();
		server = StandIn.start(30);
		ok(CloudsignApi.templateList(0, 10, 0));
		token = BaseServiceImpl.ACCESS_TOKEN;
		ok(CloudsignApi.templateList(0, 10, 0));
		assertNotEquals(token, BaseServiceImpl.ACCESS_TOKEN);
		server.stop();
	}

	@Test
	public void wrongFileMacIsRefused() throws Exception {
		StandInServer server = StandIn.start(7200);
		ok(CloudsignApi.templateList(0, 10, 0));
		String data = DataServApi.encrypSDKData("{\"type\":\"pdf\",\"contractInfo\":\"{}\"}", StandIn.SECRET);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("reqtype", BaseServiceImpl.METHOD_UPLOADCONTRACT);
		fields.put("accesstoken", BaseServiceImpl.ACCESS_TOKEN);
		fields.put("data", data);
		fields.put("mac", DataServApi.genSDKDataMac(data, StandIn.SECRET));
		fields.put("filemac", DataServApi.genSDKDataMac("00", StandIn.SECRET));
		String answer = HttpUtil.requestByProtocol(StandIn.url, "POST", fields, Collections.singletonMap("uploadFile", "%PDF-1.4".getBytes()));
		assertEquals(54, result(answer));
		server.stop();
	}

	@Test
	public void tokenAnswerWithoutResultIsAFailure() throws Exception {
		StandInServer server = StandIn.start(7200);
		ok(CloudsignApi.templateList(0, 10, 0));
		server.stop();
		CloudsignApi.unInit();
		HttpServer empty = answering("{}");
		assertEquals(-1, result(CloudsignApi.templateList(0, 10, 0)));
		empty.stop(0);
	}

	@Test
	public void signResultWithoutCodeIsASignatureObject() throws Exception {
		StandInServer server = StandIn.start(7200);
		ok(CloudsignApi.templateList(0, 10, 0));
		server.stop();
		HttpServer noCode = answering("{\"res\":{\"result\":-1,\"data\":{}}}");
		assertEquals(1006, CloudsignApi.sign("1", "{\"idcardnum\":\"1\"}", PdfHelperTest.makePdf(1), null).getResult());
		noCode.stop(0);
	}

	/** 回环端口上对每个请求都给出同一应答的服务，SDK改指向它（已有的令牌保留） */
	private static HttpServer answering(String answer) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, answer.length());
			exchange.getResponseBody().write(answer.getBytes());
			exchange.close();
		});
		server.start();
		CloudsignApi.init(StandInServer.DEFAULT_API_KEY, StandIn.SECRET, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	@Test
	public void streamRequestWithoutBodyIsSent() throws Exception {
		StandInServer server = StandIn.start(7200);
		assertEquals(5, result(HttpUtil.requestByInputStream(StandIn.url, "GET", null)));
		server.stop();
	}
}
