package com.ft.cloudsign.api.impl;

import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.api.ICloudSignService;
import com.ft.cloudsign.code.ResultCode;
import com.ft.cloudsign.code.SDKParm;
import com.ft.cloudsign.http.HttpUtil;
import com.ft.cloudsign.util.DataConvertUtil;
import com.ft.cloudsign.util.DataServApi;
import com.ft.cloudsign.util.DateTool;
import com.ft.cloudsign.util.ImgUtil;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.SDKObject;
import com.ft.cloudsign.util.StrTool;
import com.ft.cloudsign.util.entity.ImgReqObject;
import com.ft.cloudsign.util.entity.SignImgInfo;
import com.ft.cloudsign.util.entity.SignImgObject;
import com.ft.cloudsign.util.entity.SignaturePDFObject;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.MakeSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** 
 * Description: 接口实现类(声明周期为init连接云签、unInit断开云签) <br/> 
 * 业务异常全部都是整型数字
 */
public class CloudSignServiceImpl extends BaseServiceImpl implements ICloudSignService {

	/**
	 * Caps the total number of sends in loopRequest and loopRequestByProtocol, with the first
	 * attempt included. With 3, a request goes out at most three times.
	 */
	public static final int DEFAULT_LOOP_CNT = 3;	// 循环发送接口默认的循环次数
	
	/**
	 * Order matters here. Key and secret are trimmed, the version parameter is added to the URL,
	 * and the BouncyCastle provider is registered so that the "BC" provider named in sign can be
	 * found. Only then is the configuration stored. Security.addProvider does nothing and returns
	 * -1 when a provider of the same name is already installed, so calling init again does not
	 * stack providers.
	 */
	@Override
	public int init(String urlFromCS, String apiKey, String apiSecret) {
		// A null key or secret is passed on to setConfValue as null; trimming runs only on
		// non-null values.
		if (null != apiKey) {
			apiKey = apiKey.trim();
		}
		if (null != apiSecret) {
			apiSecret = apiSecret.trim();
		}
		// VERSION is joined with "?" when the URL has no query yet and with "&" otherwise. A URL
		// ending in /api gets "?version=", and one ending in /api?a=1 gets "&version=". A null URL
		// stays null.
		if (null != urlFromCS) {
			if (urlFromCS.indexOf("?") == -1) {
				urlFromCS += "?version=" + VERSION;
			} else {
				urlFromCS += "&version=" + VERSION;
			}
		}
		// 注册BouncyCastle安全提供者
		Security.addProvider(new BouncyCastleProvider());
		// The return value from setConfValue is the init result code. Trimming the apiKey and
		// apiSecret first keeps stray spaces out of the stored config.
		return setConfValue(urlFromCS, apiKey, apiSecret);
	}

	@Override
	public void unInit() {
		// Blanks the shared configuration and both tokens to empty strings rather than null. A
		// later checkAccessToken then sees an empty token and goes straight to getAccessToken.
		// EXPIRES_IN and ACCESS_TOKEN_TIME are left as they were.
		CONF_URL = "";
		CONF_APIKEY = "";
		CONF_APISECRET = "";
		CONF_REDIRECTURI = "";
		ACCESS_TOKEN = "";
		REFRESH_TOKEN = "";
	}

	/**
	 * Requests a token by sending the stored refresh token with the API key as a plain form body,
	 * with no business data or MAC attached. The reply is decrypted with the configured API
	 * secret, because decResponseDeal gets null here. It is then run through responseDec2 with the
	 * caller's sdkPram, which is null when called from checkAccessToken.
	 */
	public String getAccessToken(SDKParm sdkPram) {
		StringBuilder paramsBuilder = new StringBuilder();
		// 接口名字
		paramsBuilder.append("reqtype=").append(METHOD_ACCESS_TOKEN);
		// 公钥
		paramsBuilder.append("&apikey=").append(CONF_APIKEY);
		// 刷新令牌
		paramsBuilder.append("&refreshtoken=").append(REFRESH_TOKEN);
		// 请求随机数
		SDKParm requestParm = getSdkPram(null);
		// A fresh SDKParm supplies the 8-character state for this call; it is separate from the
		// sdkPram argument, which only goes to responseDec2.
		paramsBuilder.append("&state=").append(requestParm.getState());
		// A single send with no retry loop.
		String response = HttpUtil.request(CONF_URL, POST, paramsBuilder.toString());
		response = decResponseDeal(response, null);
		response = responseDec2(response, sdkPram);
		return response;
	}

	/**
	 * 
	 * Description: 检测访问令牌是否为空，或者已过期，如果过期，则直接访问去获取新的令牌并返回其结果；未过期时返回null <br/> 
	 */
	@Override
	public synchronized String checkAccessToken() {
		//访问令牌为空，或过期
		if (!StrTool.strNotNull(ACCESS_TOKEN)) {
			// The token counts as missing here (empty after unInit, or never fetched), so a new
			// one is requested at once and that result is returned.
			return getAccessToken(null);
		}
		// Both times are ints in the unit of DateTool.dateToInt, and the token ends at
		// ACCESS_TOKEN_TIME plus EXPIRES_IN. Example: fetched at 1000 with a lifetime of 7200, it
		// ends at 8200. At now = 8150 only 50 remain, which is under the margin of 60, so the
		// token is refreshed early.
		int nowDate = DateTool.dateToInt();
		int expiresIn = Integer.parseInt(EXPIRES_IN);
		// 若在1分钟内，则同样为过期
		if (((ACCESS_TOKEN_TIME + expiresIn) - nowDate) < 60) {
			return getAccessToken(null);
		}
		// Null means the current token is still usable; callers tell a refresh apart by a non-null
		// return. The method is synchronized, so only one thread at a time runs this check and any
		// refresh it triggers.
		return null;
	}

	/**
	 * 
	 * Description: 解密服务端返回的数据  <br/>
	 */
	private String decResponseDeal(String responseJson, SDKParm sdkPram) {
		// The per-call app secret from sdkPram wins when present and non-empty; otherwise the
		// configured API secret is the decryption key. A null sdkPram, as passed from
		// getAccessToken, always falls back to CONF_APISECRET.
		String decKey= CONF_APISECRET;
		if (StrTool.objNotNull(sdkPram) && StrTool.strNotNull(sdkPram.getAppSecret())) {
			decKey = sdkPram.getAppSecret();
		}
		return JsonHelper.decResJson(responseJson, decKey);
	}
	
//	--------------------------------------------------------------模板相关接口------------------------------------------------------------------------
	
	@Override
	public String addHtmlTemplate(String templateName, String htmlTemplateBodyStr) {
		// Same pipeline as every loopRequest call below: fresh state, field map, getdata wrapping,
		// encryption with CONF_APISECRET, and a MAC built from the ciphertext rather than the
		// plain JSON. The request is then posted as a form and resent on connection-level
		// failures. The MAC step has to follow encryption because it takes encJsonDataStr as
		// input.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);
		dataMap.put("html", htmlTemplateBodyStr);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_ADDHTMLTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		// A null or empty reply is turned into a local SDK_RQUEST_EXCEPTION JSON instead of being
		// decrypted. This includes the case where every retry came back empty.
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		// Decryption comes first, then responseDec2 with the same sdkPram, so the caller receives
		// the processed JSON string and not the raw server body.
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String editHtmlTemplate(String templateName, String htmlTemplateBodyStr) {
		// Same fields and flow as addHtmlTemplate; only the request type METHOD_EDITHTMLTEMPLATE
		// differs.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);
		dataMap.put("html", htmlTemplateBodyStr);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_EDITHTMLTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
	@Override
	public String addWordTemplate(String templateName, byte[] wordTemplateBytes) {
		// Only the template name is encrypted and covered by the MAC; the Word file itself travels
		// as a separate part next to the protocol fields.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// genProtocolParams yields the same six fields that outputParam would put into a form
		// string, as a map that requestByProtocol sends together with the file map.
		Map<String, String> protocolMap = genProtocolParams(METHOD_ADDWORDTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState());
		Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
		// The bytes go under the part name uploadFile, and the request is sent once without the
		// retry loop.
		fileMap.put("uploadFile", wordTemplateBytes);
		// 输入业务参数，发送接口请求
		String responseBody = HttpUtil.requestByProtocol(CONF_URL, POST, protocolMap, fileMap);
		
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String editWordTemplate(String templateName, byte[] wordTemplateBytes) {
		// Mirrors addWordTemplate with METHOD_EDITWORDTEMPLATE: the template name is encrypted,
		// the file goes under uploadFile, and there is one send.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		Map<String, String> protocolMap = genProtocolParams(METHOD_EDITWORDTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState());
		Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
		fileMap.put("uploadFile", wordTemplateBytes);
		// 输入业务参数，发送接口请求
		String responseBody = HttpUtil.requestByProtocol(CONF_URL, POST, protocolMap, fileMap);
		
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
	@Override
	public String createContractByWordTemplate(String templateName, String replaceVal, String contractInfo) {
		// Builds a contract from a stored Word template. replaceVal and contractInfo are passed
		// through as strings, so any structure inside them is encoded by the caller.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);
		dataMap.put("replaceVal", replaceVal);
		dataMap.put("contractInfo", contractInfo);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseJson = HttpUtil.request(CONF_URL, POST, outputParam(METHOD_CREATECONTRACTBYWORDTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState())); // 该接口不循环调用
		
		// This call is sent exactly once, so a timeout shows up here as an empty reply and is
		// returned as SDK_RQUEST_EXCEPTION without a resend.
		if (!StrTool.strNotNull(responseJson)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseJson = decResponseDeal(responseJson, sdkPram);
		return responseDec2(responseJson, sdkPram);
	}

	@Override
	public String delTemplate(String templateName) {
		// Deletes by name using the METHOD_DELHTMLTEMPLATE request type; the payload carries only
		// templateName.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_DELHTMLTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String createContractByTemplate(String templateName, String replaceVal, String contractNum, boolean isWatermark) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);
		dataMap.put("replaceVal", replaceVal);
		dataMap.put("contractNum", contractNum);
		// The flag is sent as the string "true" or "false", like every other value put into these
		// maps, which are all strings.
		dataMap.put("isWatermark", isWatermark + "");

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseJson = HttpUtil.request(CONF_URL, POST, outputParam(METHOD_CREATECONTRACTBYTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState())); // 该接口不循环调用
		// One send only, with the same empty-reply handling as the Word variant.
		if (!StrTool.strNotNull(responseJson)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseJson = decResponseDeal(responseJson, sdkPram);
		return responseDec2(responseJson, sdkPram);
	}

	@Override
	public String createContractByTemplate(String templateName, String replaceVal, String contractInfo) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("templateName", templateName);
		dataMap.put("replaceVal", replaceVal);
		// This overload sends contractInfo where the other sends contractNum and isWatermark,
		// under the same METHOD_CREATECONTRACTBYTEMPLATE request type.
		dataMap.put("contractInfo", contractInfo);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseJson = HttpUtil.request(CONF_URL, POST, outputParam(METHOD_CREATECONTRACTBYTEMPLATE, encJsonDataStr, requestMac, sdkPram.getState())); // 该接口不循环调用
		if (!StrTool.strNotNull(responseJson)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseJson = decResponseDeal(responseJson, sdkPram);
		return responseDec2(responseJson, sdkPram);
	}
	
//	--------------------------------------------------------------合同相关接口------------------------------------------------------------------------
	
	@Override
	public String uploadContract(byte[] contractFile, String fileType, String contractInfo) {
		// fileType goes into the encrypted payload as "type". The file bytes are sent separately
		// and are tied to the request by filemac.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("type", fileType);
		dataMap.put("contractInfo", contractInfo);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		Map<String, String> protocolMap = genProtocolParams(METHOD_UPLOADCONTRACT, encJsonDataStr, requestMac, sdkPram.getState());
		Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
		// filemac is the MAC of the file's hex text, which has two characters per byte, so a 1 MB
		// contract is first expanded to a 2-million-character string. The map from
		// genProtocolParams is a new HashMap, so it can take this extra entry.
		fileMap.put("uploadFile", contractFile);
		// 添加外部文件校验mac
		protocolMap.put("filemac", DataServApi.genSDKDataMac(DataConvertUtil.bytes2HexString(contractFile), CONF_APISECRET));
		// 输入业务参数，发送接口请求
		String responseBody = HttpUtil.requestByProtocol(CONF_URL, POST, protocolMap, fileMap);
		
		// Sent once; an empty reply becomes SDK_RQUEST_EXCEPTION.
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String applyCert(String certInfoStr) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The whole certificate request travels as one opaque string under "info" and is not
		// checked here.
		dataMap.put("info", certInfoStr);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_APPLYCERT, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String editApplyCertInfo(String applyId, String newCertInfoStr) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// applyId is sent under oldInfo and the replacement details under newInfo.
		dataMap.put("oldInfo", applyId);
		dataMap.put("newInfo", newCertInfoStr);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_EDITAPPLYCERTINFO, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
	@Override
	public String sendApplyVerifyInfo(String applyId, String referrer, String contactInfo) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("signer", applyId);
		dataMap.put("contractnum", referrer);
		dataMap.put("type", contactInfo);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_SENDAPPLYVERIFYINFO, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
	@Override
	public String manuallySign(String contractNum, String signerInfo, String position, String verifyCode) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("signerInfo", signerInfo);
		dataMap.put("contractnum", contractNum);
		dataMap.put("callUrl", position);
		dataMap.put("backUrl", verifyCode);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_MANUALLYSIGN, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);

		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
	@Override
	public String autoSign(String contractNum, String signerInfo, String keyword) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("signerInfo", signerInfo);
		dataMap.put("contractnum", contractNum);
		dataMap.put("callUrl", keyword);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_AUTOSIGN, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);

		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
	@Override
	public String downloadContract(String contractNum, String verifyUrl) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("contractnum", contractNum);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_DOWNLOADCONTRACT, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String verifyContract(byte[] fileBuff) {
		SDKParm sdkPram = getSdkPram(null);

		// 组装协议参数，业务数据与MAC为空
		Map<String, String> paramMap = genProtocolParams(METHOD_VERIFYCONTRACT, "", "", sdkPram.getState());
		Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
		// The file part is named verifyFile here, not uploadFile as in the upload calls.
		fileMap.put("verifyFile", fileBuff);
		// 添加外部文件校验mac
		paramMap.put("filemac", DataServApi.genSDKDataMac(DataConvertUtil.bytes2HexString(fileBuff), CONF_APISECRET));
		// 输入业务参数，发送接口请求
		String responseBody = loopRequestByProtocol(paramMap, fileMap, CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String contractList(int startIndex, int pageSize, int rDetail) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The integers become decimal strings: startIndex 0, pageSize 20 and rDetail 1 are sent as
		// "0", "20" and "1". No range check is done on the client.
		dataMap.put("startIndex", Integer.toString(startIndex));
		dataMap.put("pageSize", Integer.toString(pageSize));
		dataMap.put("rDetail", Integer.toString(rDetail));

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_CONTRACTLIST, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String templateList(int startIndex, int pageSize, int rDetail) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("startIndex", Integer.toString(startIndex));
		dataMap.put("pageSize", Integer.toString(pageSize));
		dataMap.put("rDetail", Integer.toString(rDetail));

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_TEMPLATELIST, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String accountUseInfomation() {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		// The empty map still goes through getdata, encryption and MAC, so the server receives an
		// encrypted, MAC'd payload with no business fields.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_ACCOUNTUSEINFO, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String contractDetails(String contractNum) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Only the contract number is sent; the details come back in the decrypted reply.
		dataMap.put("contractnum", contractNum);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_CONTRACT_DETAILS, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
//	--------------------------------------------------------------个人用户图片相关接口------------------------------------------------------------------------
	
	@Override
	public String setSignImg(String signerInfo, String imgHex) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		// 校验图片
		String isValdate = ImgUtil.checkImgType(imgHex);
		if (StrTool.strEquals(isValdate, "0")) {
			return JsonHelper.getSdkJson(ResultCode.SDK_INVALID_IMGDATA);
		}
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("signer", signerInfo);
		dataMap.put("img", imgHex);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_SET_SIGNIMG, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String setStampImg(String signerInfo, String imgHex) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		// 校验图片
		String isValdate = ImgUtil.checkImgType(imgHex);
		// Same image gate as setSignImg, so a rejected image never reaches the server.
		if (StrTool.strEquals(isValdate, "0")) {
			return JsonHelper.getSdkJson(ResultCode.SDK_INVALID_IMGDATA);
		}
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("signer", signerInfo);
		dataMap.put("img", imgHex);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_SET_STAMPIMG, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String setWatermark(String imgHex, String watermarkSetInfo) {
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		// 校验图片
		String isValdate = ImgUtil.checkImgType(imgHex);
		// The watermark image is checked the same way before it is sent with its settings string.
		if (StrTool.strEquals(isValdate, "0")) {
			return JsonHelper.getSdkJson(ResultCode.SDK_INVALID_IMGDATA);
		}
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("watermarkset", watermarkSetInfo);
		dataMap.put("img", imgHex);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_SET_WATERMARK, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}
	
	/**
	 * Returns the object it was given, or a new one for null, with a new 8-character state that
	 * overwrites any earlier one. Every call site passes null, so each request gets its own
	 * SDKParm.
	 */
	private SDKParm getSdkPram(SDKParm sdkPram) {
		if (sdkPram == null) {
			sdkPram = new SDKParm();
		}
		String state = StrTool.getFixLenthString(8); // 8位请求随机数
        sdkPram.setState(state);
		return sdkPram;
	}
	
	/**
	 * Sends the same form string until the parsed result is not a connection-level code. Trace:
	 * attempt 1 has no pause. On a retryable code the loop sleeps 100 ms and sends attempt 2, then
	 * sleeps and sends attempt 3. If that too is retryable, it sleeps once more, sees the count at
	 * 3 and returns the last reply. Callers therefore wait at most three sends plus three pauses
	 * and may get a failure reply back rather than null.
	 */
	private String loopRequest(String params, String secretKey) {
		int i = 0;	// 当前循环的次数
		// -1 stands for "not parsed yet"; a parseResult of -1 is also treated as retryable by the
		// loop condition.
		int resultCode = -1;
		String response = null;
		do {
			if (0 < i) {
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {
					// The interrupt flag is set again so callers can see it. With the flag set,
					// later TimeUnit.sleep calls throw at once, so the remaining retries go out
					// without a pause.
					System.out.println(e.getMessage());
					Thread.currentThread().interrupt();
				}
			}
			// The cap check sits after the pause, so the final pause happens even though no
			// further send follows it.
			if (DEFAULT_LOOP_CNT <= i) {	// 最多发送3次
				return response;
			}
			response = HttpUtil.request(CONF_URL, POST, params);
			// parseResult decides on a retry from the raw reply using secretKey. That same raw
			// string is what is returned, and it is decrypted later by decResponseDeal.
			resultCode = JsonHelper.parseResult(response, secretKey);
			i++;
		} while ((ResultCode.SDK_CONNECT_TIMEOUT == resultCode) 	// 需要循环发送的接口
					|| (ResultCode.SDK_UN_CONNECT == resultCode) 
					|| (ResultCode.SDK_RQUEST_EXCEPTION == resultCode) 
					|| (-1 == resultCode));
		return response;
	}
	
	/**
	 * Multipart counterpart of loopRequest, with the same three-send cap and the same retryable
	 * codes; paramMap and fileMap are reused as they are for each attempt.
	 */
	private String loopRequestByProtocol(Map<String, String> paramMap, Map<String, byte[]> fileMap, String secretKey) {
		int i = 0;	// 当前循环的次数
		int resultCode = -1;
		String response = null;
		do {
			if (0 < i) {
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {
					System.out.println(e.getMessage());
					Thread.currentThread().interrupt();
				}
			}
			if (DEFAULT_LOOP_CNT <= i) {	// 最多发送3次
				return response;
			}
			response = HttpUtil.requestByProtocol(CONF_URL, POST, paramMap, fileMap);
			resultCode = JsonHelper.parseResult(response, secretKey);
			i++;
		} while ((ResultCode.SDK_CONNECT_TIMEOUT == resultCode) 	// 需要循环发送的接口
					|| (ResultCode.SDK_UN_CONNECT == resultCode) 
					|| (ResultCode.SDK_RQUEST_EXCEPTION == resultCode) 
					|| (-1 == resultCode));
		return response;
	}
	
	@Override
	public SignImgObject signImgGenerator(String signName, ImgReqObject imgReq, boolean isStamp) {
		// Builds a signature image locally. No server call is made, and a thrown exception is
		// returned as a SignImgObject rather than passed on.
		try {
			// 判断是否含有不支持转换的生僻字
			String noSupportNames = ImgUtil.noSupportSignName(signName);
			// A non-empty result lists the characters ImgUtil cannot render. They are echoed in
			// the PARAM_ERROR message so the caller sees which ones failed.
			if (StrTool.strNotNull(noSupportNames)) {
				return new SignImgObject(ResultCode.PARAM_ERROR, "生僻字‘" + noSupportNames + "’无法识别");
			}
			
			byte[] smallImg = null;
			//产生签名图后再生成云签数字签名图
			if(isStamp){
				// For a stamp, the name image is drawn without imgReq settings and then wrapped by
				// genCloudDigitSignPng using the title and sn from imgReq, so imgReq must be
				// non-null on this branch. The plain branch hands imgReq to genSignPng as it is.
				byte[] sealImg = ImgUtil.genSignPng(signName, null);
				smallImg = ImgUtil.genCloudDigitSignPng(imgReq.getTitle(), imgReq.getSn(), sealImg);
			}else{
				//产生图签
				smallImg = ImgUtil.genSignPng(signName, imgReq);
			}
			// Result 0 with an empty message marks success and carries the PNG bytes.
			return new SignImgObject(0, "", smallImg);
		} catch (Exception e) {	// 生成失败
			// Any exception, including a null imgReq on the stamp branch, ends as PROCESS_FAIL
			// with the exception's message.
			System.out.println(e.getMessage());
			return new SignImgObject(ResultCode.PROCESS_FAIL, e.getMessage());
		}
	}

	// 云签flat系列SDK对接------------------------------------------------------------------------------------------------------------
	@Override
	public String signflat_contractSign(byte[] localSignImgBytes, byte[] localSealImgBytes, byte[] pagingSealImgBytes, 
											String companyName, int contractid, int addresseeid, int accountid) {
		// Sends the signature images as hex strings inside the encrypted payload and goes through
		// the retry loop.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数
		
		// 组装业务参数
		String signImgHexStr = DataConvertUtil.bytes2HexString(localSignImgBytes);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("signimg", signImgHexStr);
		// The signature image is always included. The seal image, paging seal and company are
		// added only when non-empty, so the server finds those keys absent rather than blank.
		if (StrTool.byteNotNull(localSealImgBytes)) {
			dataMap.put("sealimg", DataConvertUtil.bytes2HexString(localSealImgBytes));
		}
		if (StrTool.byteNotNull(pagingSealImgBytes)) {
			dataMap.put("pagingsealimg", DataConvertUtil.bytes2HexString(pagingSealImgBytes));
		}
		if (StrTool.strNotNull(companyName)) {
			dataMap.put("company", companyName);
		}
		// The three ids are sent as decimal strings; contractid 42 becomes "42".
		dataMap.put("contractId", contractid + "");
		dataMap.put("addresseeId", addresseeid + "");
		dataMap.put("accountid", accountid + "");
		
		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_SIGNFLAT_SIGN, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	// 创建合同
	@Override
	public String createContractForSDKSign(String contractJsonStr) {
		// Creates a contract for the local PDF signing path from a JSON string built by the
		// caller. Like the other contract-creation calls, it is sent once.
		SDKParm sdkPram = getSdkPram(null);

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("contractInfo", contractJsonStr);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseJson = HttpUtil.request(CONF_URL, POST, outputParam(METHOD_CREATECONTRACT_FOR_SDKSIGN, encJsonDataStr, requestMac, sdkPram.getState())); // 该接口不循环调用
		
		if (!StrTool.strNotNull(responseJson)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		
		// 解密数据
		responseJson = decResponseDeal(responseJson, sdkPram);
		return responseDec2(responseJson, sdkPram);
	}
	
	// pdf文件流进行签署并获取最新pdf文件流
	@Override
	public SignaturePDFObject sign(String contractNum, JSONObject signerJson, byte[] pdfBytes, SignImgInfo signImgInfo) throws Exception {
		// 准备生成pdf文档的Stream
		ByteArrayInputStream is = new ByteArrayInputStream(pdfBytes);
		// Input and output both live in memory: pdfBytes is read through a byte stream and the
		// signed result is collected in os.
		PdfReader reader = new PdfReader(is);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		// The '\0' argument keeps the document's PDF version. The null temp file means the signed
		// output is built in memory into os.
		PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0', null, true);	// 追加方式签名，保留已有签名
		
		// The page size is read from page 1 and used for the coordinate flip, whichever page
		// pageIndex names.
		float pdfPageWidth = reader.getPageSize(1).getWidth(); // PDF首页宽度
		float pdfPageHeight = reader.getPageSize(1).getHeight(); // PDF首页高度
		
		PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
		
		// 设定PDF上的签名Rectangle
		Rectangle imageRectangle = null;
		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		// Defaults apply when no signature image is given: a zero-size box at (0, 0) on page 1,
		// which genRectangle turns into a zero-area field at the top-left corner.
		int pageIndex = 1;
		Image signImg = null;
		
		// 校验签名坐标信息位是否存在
		if (StrTool.objNotNull(signImgInfo) && StrTool.byteNotNull(signImgInfo.getSignImg())) {
			// The image bytes also decide the field size below, since width and height come from
			// the image rather than from signImgInfo.
			signImg = Image.getInstance(signImgInfo.getSignImg());
			if (null == signImg) {
				return new SignaturePDFObject(ResultCode.PROCESS_FAIL, "无效的图片格式！");
			}
			left = signImgInfo.getLeft();
			top = signImgInfo.getTop();
			// Width and height are the image's own dimensions truncated to int, so an image 150.7
			// wide gives a box 150 wide.
			width = (int) signImg.getWidth();
			height = (int) signImg.getHeight();
			pageIndex = signImgInfo.getPageIndex();
		}
		// The box is built in top-left terms. Left 50, top 700 and a 200 by 100 image give (50,
		// 700, 250, 800), which genRectangle maps on an 842-high page to y values 142 and 42.
		imageRectangle = new Rectangle(left, top, left + width, top + height);
		Rectangle reRectangle = genRectangle(pdfPageWidth, pdfPageHeight, imageRectangle);
		// 防止重复签名，扩展signURN
		String idCardNum = signerJson.getString("idcardnum");
		// The field name joins idcardnum, the page and the next signature number. Two earlier
		// signatures with pageIndex 3 give ID_3_3, so the name changes with each added signature.
		int signTotal = reader.getAcroFields().getSignatureNames().size();	// 已签名的数量
		appearance.setVisibleSignature(reRectangle, pageIndex, idCardNum + "_" + pageIndex + "_" + (signTotal + 1));

		// 设置印章
		if (null != signImg) {
			// The image is the only visible content, since the rendering mode below is GRAPHIC.
			appearance.setSignatureGraphic(signImg);
		}
		// GRAPHIC shows the image alone, without the text description that iText would otherwise
		// draw.
		appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
		
		// Document digests are computed locally with BouncyCastle, while the signature value
		// itself is produced by CloudSignSignature.
		ExternalDigest digest = new BouncyCastleDigest();
		// 获取数字证书链
		Map<String, Integer> map = new HashMap<>();
		// The chain comes from the server for this contract and signer. The map is an
		// out-parameter that receives result_code when the server reports a non-zero result.
		Certificate[] certChain = getCertChain(contractNum, signerJson.toJSONString(), map);
		// Without a chain nothing is signed: the PDF stays untouched and whatever result_code was
		// recorded is returned.
		if (null == certChain) {
			return new SignaturePDFObject(map.get("result_code"), "未获取到当前用户的证书链！");
		}
		
		// 调用SDK接口的公钥证书签名
		CloudSignSignature cloudSignSignature = new CloudSignSignature("SHA-256", "BC", contractNum, signerJson.toJSONString(), certChain[0]);

		try {
			// The signer's certificate is certChain[0]. No CRL, OCSP or timestamp is used, and an
			// estimated size of 0 lets iText choose its default space for the CMS container.
			// signDetached closes the stamper, which writes the finished PDF into os.
			MakeSignature.signDetached(appearance, digest, cloudSignSignature, certChain, null, null, null, 0, MakeSignature.CryptoStandard.CMS);
		} catch (Exception e) {	// 签名出现异常
			// The failure code and message are read from cloudSignSignature rather than from the
			// caught exception.
			return new SignaturePDFObject(cloudSignSignature.getResult(), cloudSignSignature.getMessage());
		}

		// os holds the signed file only after signDetached has returned, which is why it is read
		// here and not earlier.
		byte[] signBytes = os.toByteArray();
		if (!StrTool.byteNotNull(signBytes)) {
			return new SignaturePDFObject(ResultCode.SIGN_FAIL, "未获取到最终的签名PDF文件！");
		}
		return new SignaturePDFObject(signBytes);
	}
	
	/**
	 * Fetches the signer's certificate chain through the retry loop, runs the reply through the
	 * usual decryption steps and reads the chain out of the resulting SDKObject.
	 */
	private Certificate[] getCertChain(String contractNum, String signer, Map<String, Integer> map) {
		SDKParm sdkPram = getSdkPram(null);

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("contractnum", contractNum);
		dataMap.put("signerInfo", signer);
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);
		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 循环请求，获取最新数据
		String responseJson = loopRequest(outputParam(METHOD_GET_CERTCHAIN, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		// An empty reply returns null without writing result_code.
		if (!StrTool.strNotNull(responseJson)) {
			return null;
		}
		// 解密数据
		responseJson = decResponseDeal(responseJson, sdkPram);
		responseJson = responseDec2(responseJson, sdkPram);
		// getSDKObject turns the processed JSON into an SDKObject, where a zero result means
		// success.
		SDKObject sdkObject = JsonHelper.getSDKObject(responseJson);
		// result_code is recorded only for non-zero results. On success the map stays empty, and
		// sign reads it only when the chain is null.
		if (0 != sdkObject.getResult()) {
			map.put("result_code", sdkObject.getResult());
		}
		// The chain is returned whatever the result code; sign treats only a null chain as
		// failure.
		return sdkObject.getCertChain();
	}

	@Override
	public String applyGetCert(String certRequest) {
		// Sends a certificate request string under certRequest and returns the processed server
		// reply.
		SDKParm sdkPram = getSdkPram(null);    // 接口请求随机数

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("certRequest", certRequest);

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_APPLY_GET_CERT, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}

		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	@Override
	public String revokeCert(String sn, int revokeReason) {
		// The reason code is sent as a decimal string next to the serial number; reason 1 becomes
		// "1".
		SDKParm sdkPram = getSdkPram(null);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("sn", sn);
		dataMap.put("revokeReason", Integer.toString(revokeReason));

		// 加密业务参数
		String encJsonDataStr = DataServApi.encrypSDKData(getdata(dataMap).toJSONString(), CONF_APISECRET);

		// 生成业务参数MAC
		String requestMac = DataServApi.genSDKDataMac(encJsonDataStr, CONF_APISECRET);

		// 输入业务参数，发送接口请求
		String responseBody = loopRequest(outputParam(METHOD_REVOKE_CERT, encJsonDataStr, requestMac, sdkPram.getState()), CONF_APISECRET);
		if (!StrTool.strNotNull(responseBody)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_RQUEST_EXCEPTION);
		}
		// 解密数据
		responseBody = decResponseDeal(responseBody, sdkPram);
		return responseDec2(responseBody, sdkPram);
	}

	/**
	 * Converts a top-left-origin box into PDF bottom-left coordinates by flipping y against the
	 * page height. The incoming box holds left, top, right and bottom in the llx, lly, urx, ury
	 * slots. Example: page height 842 and (100, 200, 250, 280) give (100, 642, 250, 562).
	 */
	private static Rectangle genRectangle(float pdfPageWidth, float pdfPageHeight, Rectangle rectangle) {
		// The x values pass through unchanged; only y is flipped, because PDF y grows upward from
		// the page bottom.
		float newX1 = rectangle.getLeft();
		float newX2 = rectangle.getRight();
		// The lower edge of the box in top-left terms becomes the larger PDF y, so the returned
		// rectangle has its second y value below its first.
		float newY1 = pdfPageHeight - rectangle.getBottom();
		float newY2 = pdfPageHeight - rectangle.getTop();
		return new Rectangle(newX1, newY1, newX2, newY2);
	}
	
	/**
	 * Builds the form body for HttpUtil.request by joining reqtype, accesstoken, data, mac, state
	 * and version with "&"; each value is appended as it is.
	 */
	private String outputParam(String methodName, String encJsonDataStr, String requestMac, String requestNum) {
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append("reqtype=").append(methodName);
		// ACCESS_TOKEN is read when the string is built, and loopRequest resends that same string,
		// so a token refreshed during the retries does not reach it.
		paramsBuilder.append("&accesstoken=").append(ACCESS_TOKEN);
		paramsBuilder.append("&data=").append(encJsonDataStr);
		paramsBuilder.append("&mac=").append(requestMac);
        paramsBuilder.append("&state=").append(requestNum);
        // VERSION is sent here as well as in the query string that init added to CONF_URL.
        paramsBuilder.append("&version=").append(VERSION);
		return paramsBuilder.toString();
	}
	
	/**
	 * Map form of outputParam with the same six keys, used by the multipart calls. It returns a
	 * new HashMap so callers can add filemac.
	 */
	private Map<String, String> genProtocolParams (String methodName, String encJsonDataStr, String requestMac, String requestNum) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("reqtype", methodName);
		paramMap.put("accesstoken", ACCESS_TOKEN);
		paramMap.put("data", encJsonDataStr);
		paramMap.put("mac", requestMac);
		paramMap.put("state", requestNum);
		paramMap.put("version", VERSION);
		return paramMap;
	}
	
}
