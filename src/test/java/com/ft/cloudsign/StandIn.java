package com.ft.cloudsign;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.pdf.PdfSignUtil;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** 测试用：每个测试在进程内启动新的替身服务；解析应答 */
public abstract class StandIn {

	public static final String SECRET = StandInServer.DEFAULT_APP_SECRET;
	/**
	 * Rewritten by every start, so it always names the newest server.
	 */
	public static String url;
	private StandInServer server;

	@Before
	public void startStandIn() throws Exception {
		server = start(7200);
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** 在空闲的回环端口上启动新的替身服务，并以其默认应用初始化SDK */
	public static StandInServer start(int tokenLife) throws Exception {
		StandInServer server = new StandInServer(StandInServer.DEFAULT_API_KEY, SECRET, 100, "1.00", tokenLife);
		// Port 0 asks for any free port, and start returns the one bound.
		url = "http://127.0.0.1:" + server.start(0) + "/";
		// Clears any earlier initialisation before binding the SDK to this server's URL.
		CloudsignApi.unInit();
		assertEquals(0, CloudsignApi.init(StandInServer.DEFAULT_API_KEY, SECRET, url));
		return server;
	}

	public static int result(String answer) {
		return JsonHelper.parseResult(answer, null);
	}

	/** 成功应答的data结点 */
	public static JSONObject ok(String answer) {
		JSONObject json = JSON.parseObject(answer);
		// res may arrive as a nested object or as a JSON string, so both forms are parsed.
		JSONObject res = json.get("res") instanceof JSONObject ? json.getJSONObject("res") : JSON.parseObject(json.getString("res"));
		// Fails the test, with the whole answer as message, unless result is 0.
		assertEquals(answer, 0, res.getIntValue("result"));
		return res.getJSONObject("data");
	}

	public static String contractnum(String answer) {
		return ok(answer).getString("contractnum");
	}

	public static byte[] download(String contractnum) throws Exception {
		File file = File.createTempFile("contract", ".pdf");
		// Deleted at once so the download writes the file itself; only the unique path is kept.
		file.delete();
		ok(CloudsignApi.downloadContract(contractnum, file.getPath()));
		byte[] pdf = PdfSignUtil.readFile(file);
		file.delete();
		return pdf;
	}

	public static String pdfText(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		StringBuilder text = new StringBuilder();
		// iText numbers pages from 1.
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
		}
		return text.toString();
	}
}
