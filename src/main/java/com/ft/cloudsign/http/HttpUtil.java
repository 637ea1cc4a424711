/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and returns the server's response body
 * as one string. Each of request, postRequest, requestByInputStream and requestByProtocol picks
 * the TLS or plain variant from the URL prefix and returns null for a null or empty URL. The
 * variants all set a 30000 ms connect timeout and a 60000 ms read timeout, optionally write a
 * body, then read the response line by line. A body goes out as raw UTF-8, as userData= followed
 * by the text AlgHelper.bytes2HexString makes of compressData's gzip output, or as
 * multipart/form-data. Exceptions inside the variants never reach the caller: they become the JSON
 * that JsonHelper.getSdkJson builds for SDK_CONNECT_TIMEOUT, SDK_UN_CONNECT or
 * SDK_RQUEST_EXCEPTION, and every TLS call first rewrites the JVM-wide https.protocols property.
 */
package com.ft.cloudsign.http;

import com.ft.cloudsign.code.ResultCode;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.alg.AlgHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtil {

	/**
	 * 请求，自动识别http和https
	 */
	
	public static String request(String url, String requestMethod, String outputStr) {
		String sdkResult = null;
		// A null or empty URL skips both branches, so the caller gets null rather than an error
		// JSON.
		if (null != url && url.length() > 0) {
			// Only the exact prefixes "https" and "HTTPS" pick the TLS path; a mixed-case scheme
			// such as "Https" goes to httpRequest.
			if (url.startsWith("https") || url.startsWith("HTTPS")) {
				// postCompress is fixed to false here, so the body is sent as plain UTF-8;
				// postRequest is the entry point that can compress.
				sdkResult = httpsRequest(url, requestMethod, outputStr, false);			
			} else {
				sdkResult = httpRequest(url, requestMethod, outputStr, false);
			}
		}
		
		return sdkResult;
	}
	
	
	/**
	 * 请求，自动识别http和https,post采用压缩数据传递
	 */
	public static String postRequest(String url, String requestMethod, String outputStr, boolean postCompress) {
		String sdkResult = null;
		if (null != url && url.length() > 0) {
			if (url.startsWith("https") || url.startsWith("HTTPS")) {
				// This is the only entry point that passes the caller's postCompress on; true
				// switches the body to the userData= hex gzip form.
				sdkResult = httpsRequest(url, requestMethod, outputStr, postCompress);			
			} else {
				sdkResult = httpRequest(url, requestMethod, outputStr, postCompress);
			}
		}
		
		return sdkResult;
	}
	
	/**
	 * 发起http请求并获取结果
	 * 
	 * @param url
	 *            请求地址
	 * @param requestMethod
	 *            请求方式（GET、POST）
	 * @param outputStr
	 *            提交的数据 
	 * @return 返回服务器响应的信息
	 */
	private static String httpRequest(String url, String requestMethod, String outputStr, boolean postCompress) {
		// The buffer is local to the call, so this static method keeps no state between requests.
		StringBuffer buffer = new StringBuffer();
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Connect waits at most 30 s and each read at most 60 s. Either limit raises
			// SocketTimeoutException and so ends as SDK_CONNECT_TIMEOUT.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// 设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);

			// GET opens the connection here; for other methods, getOutputStream or getInputStream
			// below opens it implicitly.
			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}

			// A null or empty body writes nothing. httpsRequest checks only for null, so there an
			// empty string still opens the output stream.
			if (null != outputStr && outputStr.length() > 0) {
				DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
				if (!postCompress) {
					printout.write(outputStr.getBytes("UTF-8"));
				} else {
					// Compressed mode sends the literal prefix userData= followed by
					// AlgHelper.bytes2HexString applied to the gzip of the UTF-8 body, so the
					// server receives text, not raw gzip bytes.
					printout.write("userData=".getBytes("UTF-8"));
					printout.write(AlgHelper.bytes2HexString(compressData(outputStr.getBytes("UTF-8"))).getBytes());
				}
				printout.close();
			}

			// 从输入流读取返回内容
			InputStream inputStream = conn.getInputStream();
			// The response is decoded as UTF-8 whatever charset the server declares.
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			// readLine drops line terminators, so a multi-line reply is joined with nothing
			// between lines; for example, "a\nb" comes back as "ab".
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			// 释放资源
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			conn.disconnect();

			return buffer.toString();
		} catch (SocketTimeoutException ste) {
			System.out.println(ste.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_CONNECT_TIMEOUT);
		} catch (ConnectException ce) {
			System.out.println(ce.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_UN_CONNECT);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
	}

	/**
	 * 发起https请求并获取结果
	 * 
	 * @param url
	 *            请求地址
	 * @param requestMethod
	 *            请求方式（GET、POST）
	 * @param outputStr
	 *            提交的数据
	 * @return 返回服务器响应的信息
	 */
	private static String httpsRequest(String url, String requestMethod, String outputStr, boolean postCompress) {
		StringBuffer buffer = new StringBuffer();
		try {
			//设置https protocols
			initSystemHttpsProtocols();
			
			// 创建SSLContext对象，并使用默认的信任管理器初始化
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key and trust managers make SSLContext use the JVM defaults, so the server
			// certificate is checked against the default trust store; the context is rebuilt on
			// every call.
			sslContext.init(null, null, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			URL requestUrl = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
			// The factory is set on this connection only, leaving the JVM default factory
			// unchanged.
			conn.setSSLSocketFactory(ssf);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// 设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);

			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}
			
			// 当outputStr不为null时向输出流写数据
			if (null != outputStr) {
				OutputStream outputStream = conn.getOutputStream();
				// 注意编码格式，防止中文乱码
				if (!postCompress) {
					outputStream.write(outputStr.getBytes("UTF-8"));
				} else {
					outputStream.write("userData=".getBytes("UTF-8"));
					outputStream.write(AlgHelper.bytes2HexString(compressData(outputStr.getBytes("UTF-8"))).getBytes());
				}
				outputStream.close();
			}

			// 从输入流读取返回内容
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}

			// 释放资源
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			conn.disconnect();
			return buffer.toString();
		} catch (SocketTimeoutException ste) {
			// The mapping is the same as in httpRequest, so TLS handshake failures fall through to
			// the general catch and become SDK_RQUEST_EXCEPTION.
			System.out.println(ste.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_CONNECT_TIMEOUT);
		} catch (ConnectException ce) {
			System.out.println(ce.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_UN_CONNECT);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
	}
	
	/**
	 * 设置系统变量https.protocols,以便适配支持的https安全协议
	 */
	private static void initSystemHttpsProtocols() {
		// java.version decides the value: "1.6..." gets TLSv1 only, and "1.7..." or "1.8..." get
		// TLSv1 to TLSv1.2. Values such as "11" or "17" match neither prefix and leave the
		// property untouched.
		String ver = System.getProperty("java.version");
		if (ver.startsWith("1.6")) {
			// System.setProperty is process-wide, so this also changes the setting for any other
			// HTTPS code in the same JVM, and it is rewritten on every TLS request.
			System.setProperty("https.protocols", "TLSv1");
		} else if (ver.startsWith("1.7") || ver.startsWith("1.8")) {
			System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
		}
	}
	
	//请求，接收Stream
	/**
	 * 请求，自动识别http和https，接收inputStream
	 */
	public static String requestByInputStream(String url, String requestMethod, String outputStr)  {
		String sdkResult = null;
		if (null != url && url.length() > 0) {
			if (url.startsWith("https") || url.startsWith("HTTPS")) {
				// Routing works like request with postCompress false. The variants differ from
				// httpRequest and httpsRequest only by the Content-length and octet-stream
				// Content-Type headers.
				sdkResult = httpsRequestByInputStream(url, requestMethod, outputStr, false);			
			} else {
				sdkResult = httpRequestByInputStream(url, requestMethod, outputStr, false);
			}
		}
		
		return sdkResult;
	}
	
	/**
	 * This variant is public, unlike the other plain-HTTP variants, so callers can reach it
	 * directly and pass postCompress true.
	 */
	public static String httpRequestByInputStream(String url, String requestMethod, String outputStr, boolean postCompress){
		StringBuffer buffer = new StringBuffer();
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// 设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);
			// The header value is 0 for a null body and otherwise outputStr.length(); for example,
			// "abc" gives 3.
			conn.setRequestProperty("Content-length", "" + (null == outputStr ? 0 : outputStr.length()));
			conn.setRequestProperty("Content-Type", "application/octet-stream");

			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}
			if (null != outputStr && outputStr.length() > 0) {
				OutputStream outputStream = conn.getOutputStream();
	            // 注意编码格式，防止中文乱码
				if (!postCompress) {
					outputStream.write(outputStr.getBytes("UTF-8"));
				} else {
					outputStream.write("userData=".getBytes("UTF-8"));
					outputStream.write(AlgHelper.bytes2HexString(compressData(outputStr.getBytes("UTF-8"))).getBytes());
				}
				outputStream.close();
			}

			// 从输入流读取返回内容
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			// 释放资源
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			conn.disconnect();

			return buffer.toString();
		} catch (SocketTimeoutException ste) {
			System.out.println(ste.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_CONNECT_TIMEOUT);
		} catch (ConnectException ce) {
			System.out.println(ce.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_UN_CONNECT);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
	}

	private static String httpsRequestByInputStream(String url, String requestMethod, String outputStr, boolean postCompress) {
		StringBuffer buffer = new StringBuffer();
		try {
			//设置https protocols
			initSystemHttpsProtocols();
			
			// 创建SSLContext对象，并使用默认的信任管理器初始化
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			URL requestUrl = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
			conn.setSSLSocketFactory(ssf);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// 设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);
			conn.setRequestProperty("Content-length", "" + (null == outputStr ? 0 : outputStr.length()));
			conn.setRequestProperty("Content-Type", "application/octet-stream");

			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}
			
			// 当outputStr不为null时向输出流写数据
			if (null != outputStr) {
				OutputStream outputStream = conn.getOutputStream();
				// 注意编码格式，防止中文乱码
				if (!postCompress) {
					outputStream.write(outputStr.getBytes("UTF-8"));
				} else {
					outputStream.write("userData=".getBytes("UTF-8"));
					outputStream.write(AlgHelper.bytes2HexString(compressData(outputStr.getBytes("UTF-8"))).getBytes());
				}
				outputStream.close();
			}

			// 从输入流读取返回内容
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}

			// 释放资源
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			conn.disconnect();
			return buffer.toString();
		} catch (SocketTimeoutException ste) {
			System.out.println(ste.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_CONNECT_TIMEOUT);
		} catch (ConnectException ce) {
			System.out.println(ce.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_UN_CONNECT);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
	}
    
	/**
	 * Returns null for null input; otherwise it returns the complete gzip stream with header and
	 * trailer, so even an empty array yields a non-empty result. IOException reaches the caller,
	 * and inside the request variants it ends as SDK_RQUEST_EXCEPTION.
	 */
	public static byte[] compressData(byte[] data) throws IOException {
		if (null == data) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzipStream = new GZIPOutputStream( baos );
		gzipStream.write(data);
		// close() must come before toByteArray, because it finishes deflation and writes the gzip
		// trailer; reading baos earlier would give truncated data.
		gzipStream.close();
	
		return baos.toByteArray();
	}
    
	/**
	 * 请求，自动识别http和https，表单上传模式
	 */
	public static String requestByProtocol(String url, String requestMethod, Map<String, String> propertys, Map<String, byte[]> filePropertys){
		// propertys and filePropertys must both be non-null, since the variants iterate them
		// without checks and a NullPointerException comes back as SDK_RQUEST_EXCEPTION JSON. Empty
		// maps send only the closing boundary.
		String sdkResult = null;
		if (null != url && url.length() > 0) {
			if (url.startsWith("https") || url.startsWith("HTTPS")) {
				sdkResult = httpsRequestByProtocol(url, requestMethod, propertys, filePropertys);			
			} else {
				sdkResult = httpRequestByProtocol(url, requestMethod, propertys, filePropertys);
			}
		}
		
		return sdkResult;
	}
	
	private static String httpRequestByProtocol(String url, String requestMethod, Map<String, String> propertys, Map<String, byte[]> filePropertys){
		//随机生成Boundary
		String boundaryStr = UUID.randomUUID().toString();
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// 设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);
			conn.setRequestProperty("connection","keep-alive");
			conn.setRequestProperty("Charsert","UTF-8");
			// The boundary here must match the -- delimiters written below. A fresh random UUID
			// per call keeps it unlikely to appear inside the file bytes.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundaryStr);
			// getOutputStream connects, so every setRequestProperty call must come before it;
			// setting a header afterwards throws IllegalStateException.
			DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
			StringBuilder sbPropertys = new StringBuilder();
			// 将propertys转换成表单形式输出
			for(Entry<String, String> entry : propertys.entrySet()) {
				// Each text field becomes one part. For example, test=123 yields --boundary, a
				// Content-Disposition line naming "test", the text/plain and 8bit header lines, a
				// blank line, then 123, with each line ending in CRLF.
				sbPropertys.append("--")
										.append(boundaryStr).append("\r\n")
										.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
										.append("\"\r\n")
										.append("Content-Type: text/plain; charset=UTF-8\r\n")
										.append("Content-Transfer-Encoding: 8bit\r\n")
										.append("\r\n").append(entry.getValue())
										.append("\r\n");
			}
			
			// All text parts are written as one UTF-8 block before any file part, so text fields
			// always come first in the body, in the map's iteration order.
			outputStream.write(sbPropertys.toString().getBytes("UTF-8"));
			
			//将文件byte[]转换成表单形式输出
			for(Entry<String, byte[]> entry : filePropertys.entrySet()) {
				// The map key serves as both the part name and its filename.
				StringBuilder sbFileProperty = new StringBuilder()
												.append("--")
												.append(boundaryStr).append("\r\n")
												.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"; filename=\""+ entry.getKey() +"\"\r\n")
												.append("Content-Type: application/octet-stream; charset=UTF-8\r\n")
												.append("\r\n");
				outputStream.write(sbFileProperty.toString().getBytes("UTF-8"));
				// File bytes are written as they are, with no encoding; only the CRLF after them
				// separates them from the next delimiter.
				outputStream.write(entry.getValue(), 0, entry.getValue().length);
				outputStream.write("\r\n".getBytes());
			}
			
			// The closing delimiter, the boundary followed by --, ends the multipart body; without
			// it the form is incomplete.
			outputStream.write(("--" + boundaryStr +"--\r\n").getBytes());
			
			//结束，刷新输出流
			outputStream.flush();

			// 从输入流读取返回内容
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			StringBuilder buffer = new StringBuilder();
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			// 释放资源
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			conn.disconnect();

			return buffer.toString();
		} catch (SocketTimeoutException ste) {
			System.out.println(ste.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_CONNECT_TIMEOUT);
		} catch (ConnectException ce) {
			System.out.println(ce.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_UN_CONNECT);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
				
	}
	
	private static String httpsRequestByProtocol(String url, String requestMethod, Map<String, String> propertys, Map<String, byte[]> filePropertys) {
		// Builds the same multipart body as httpRequestByProtocol, but over a TLS connection set
		// up as in httpsRequest.
		String boundaryStr = UUID.randomUUID().toString();
		try {
			//设置https protocols
			initSystemHttpsProtocols();
			
			// 创建SSLContext对象，并使用默认的信任管理器初始化
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			// 从上述SSLContext对象中得到SSLSocketFactory对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			URL requestUrl = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
			conn.setSSLSocketFactory(ssf);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// 设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);
			
			conn.setRequestProperty("connection","keep-alive");
			conn.setRequestProperty("Charsert","UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundaryStr);

			// As in the plain variant, every header above must be set before this call opens the
			// connection.
			DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
			
			StringBuilder sbPropertys = new StringBuilder();
			// 将propertys转换成表单形式输出
			for(Entry<String, String> entry : propertys.entrySet()) {
				sbPropertys.append("--")
										.append(boundaryStr).append("\r\n")
										.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
										.append("\"\r\n")
										.append("Content-Type: text/plain; charset=UTF-8\r\n")
										.append("Content-Transfer-Encoding: 8bit\r\n")
										.append("\r\n").append(entry.getValue())
										.append("\r\n");
			}
			outputStream.write(sbPropertys.toString().getBytes("UTF-8"));
			
			//将文件byte[]转换成表单形式输出
			for(Entry<String, byte[]> entry : filePropertys.entrySet()) {
				StringBuilder sbFileProperty = new StringBuilder()
												.append("--")
												.append(boundaryStr).append("\r\n")
												.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"; filename=\""+ entry.getKey() +"\"\r\n")
												.append("Content-Type: application/octet-stream; charset=UTF-8\r\n")
												.append("\r\n"); 
				outputStream.write(sbFileProperty.toString().getBytes("UTF-8"));
				outputStream.write(entry.getValue(), 0, entry.getValue().length);
				outputStream.write("\r\n".getBytes());
			}
			
			outputStream.write(("--" + boundaryStr +"--\r\n").getBytes());
			
			//结束，刷新输出流
			outputStream.flush();

			// 从输入流读取返回内容
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			StringBuilder buffer = new StringBuilder();
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			// 释放资源
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			conn.disconnect();
			return buffer.toString();
		} catch (SocketTimeoutException ste) {
			System.out.println(ste.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_CONNECT_TIMEOUT);
		} catch (ConnectException ce) {
			System.out.println(ce.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_UN_CONNECT);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		} 
	}
	
	/**
	 * Manual check: reads one local file whole and posts it as file part testfile, with text field
	 * test=1234567890, through requestByProtocol. The returned string is discarded.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> propertys = new HashMap<String, String>();
		propertys.put("test", "1234567890");
		Map<String, byte[]> filePropertys = new HashMap<String, byte[]>();
		InputStream is = new FileInputStream(new File("E:\\中文名文档.doc"));
		byte[] buf = new byte[is.available()];
		is.read(buf);
		is.close();
		filePropertys.put("testfile", buf);
		requestByProtocol("https://203.0.113.85:8443/signserver/sdkApiserver.action", "POST", propertys, filePropertys);
	}
}
