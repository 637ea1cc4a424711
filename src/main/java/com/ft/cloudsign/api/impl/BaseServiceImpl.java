/*
 * Keeps the SDK's configuration and session state in static fields and gives subclasses helpers to
 * check settings, build request JSON, hash bytes and read replies. The static initializer loads
 * the version from a properties resource and resets every field to its default. setConfValue
 * stores the server address and credentials, and responseDec2 records the result code of a plain
 * reply and, on success, the token fields and when they were read. Because the fields are static,
 * all instances and subclasses in a process share one configuration and one token.
 */
package com.ft.cloudsign.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.code.ResultCode;
import com.ft.cloudsign.code.SDKParm;
import com.ft.cloudsign.util.DateTool;
import com.ft.cloudsign.util.StrTool;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;

public class BaseServiceImpl {
	/**
	 * Stays null when the properties resource or its "version" key is absent.
	 */
	static String VERSION;// 版本，解析version_conf.properties获取版本号

	protected static String CONF_URL;
	protected static String CONF_APIKEY;
	protected static String CONF_APISECRET;
	protected static String CONF_REDIRECTURI;
	/**
	 * Defaults to 4 and changes only through setConfAppType.
	 */
	protected static int CONF_APPTYPE;

	/**
	 * Holds the last parsed result code, or -1 when the last response had none.
	 */
	protected static int RESPONSE_CODE;
	protected static String RESPONSE_MSG;
	
	/**
	 * ACCESS_TOKEN, REFRESH_TOKEN and EXPIRES_IN are overwritten by responseDec2 only when a
	 * reply's result is 0 and its data carries the key.
	 */
	protected static String ACCESS_TOKEN;
	protected static String REFRESH_TOKEN;
	protected static String EXPIRES_IN;
	protected static String STATE;
	protected static String RESPONSE_TYPE;
	/**
	 * Holds DateTool.dateToInt() from the last successful parse; 0 until then.
	 */
	protected static int ACCESS_TOKEN_TIME;

	protected static String GET;
	protected static String POST;

	/**
	 * Request type codes sent as reqtype; the static block below assigns them the same values
	 * again.
	 */
	protected static String METHOD_ACCESS_TOKEN = "0";
	protected static String METHOD_ADDHTMLTEMPLATE = "1";
	protected static String METHOD_EDITHTMLTEMPLATE = "2";
	protected static String METHOD_DELHTMLTEMPLATE = "3";
	protected static String METHOD_CREATECONTRACTBYTEMPLATE = "4";
	protected static String METHOD_UPLOADCONTRACT = "5";
	protected static String METHOD_APPLYCERT = "6";
	protected static String METHOD_EDITAPPLYCERTINFO = "7";
	protected static String METHOD_SENDAPPLYVERIFYINFO = "8";
	protected static String METHOD_MANUALLYSIGN = "9";
	protected static String METHOD_AUTOSIGN = "10";	
	protected static String METHOD_DOWNLOADCONTRACT = "11";
	protected static String METHOD_VERIFYCONTRACT = "12";
	protected static String METHOD_CONTRACTLIST = "13";
	protected static String METHOD_TEMPLATELIST = "14";
	protected static String METHOD_ACCOUNTUSEINFO = "15";
	protected static String METHOD_CONTRACT_DETAILS = "16";
	protected static String METHOD_SET_SIGNIMG = "17";
	protected static String METHOD_SET_STAMPIMG = "18";
	protected static String METHOD_SET_WATERMARK = "19";
	protected static String METHOD_SIGNFLAT_SIGN = "20";
	protected static String METHOD_ADDWORDTEMPLATE = "24";
	protected static String METHOD_EDITWORDTEMPLATE = "25";
	protected static String METHOD_CREATECONTRACTBYWORDTEMPLATE = "26";
	protected static String METHOD_CREATECONTRACT_FOR_SDKSIGN = "21";
	protected static String METHOD_GET_CERTCHAIN = "22";
	protected static String METHOD_SIGN_DATA = "23";
	protected static String METHOD_APPLY_GET_CERT = "100";
	protected static String METHOD_REVOKE_CERT = "101";
	
	static{
		Properties prop = new Properties();
	    // The name is relative to this class's package. A missing resource gives a null stream, so
	    // load throws, the message is printed and VERSION stays null.
	    try (InputStream in = BaseServiceImpl.class.getResourceAsStream("version_conf.properties")) {
			prop.load(in);
		} catch (Exception e) {
			System.out.println("load version config failed...");
		}
	    
	    VERSION = prop.getProperty("version");

		CONF_URL = "";
		CONF_APIKEY = "";
		CONF_APISECRET = "";
		CONF_REDIRECTURI = "";
		CONF_APPTYPE = 4;
		
		// -1 marks that no result has been parsed yet.
		RESPONSE_CODE = -1;
		RESPONSE_MSG = "";

		ACCESS_TOKEN = "";
		REFRESH_TOKEN = "";
		EXPIRES_IN = "";
		STATE = "";
		RESPONSE_TYPE = "token";
		ACCESS_TOKEN_TIME = 0;

		GET = "GET";
		POST = "POST";

		METHOD_ACCESS_TOKEN = "0";
		METHOD_ADDHTMLTEMPLATE = "1";
		METHOD_EDITHTMLTEMPLATE = "2";
		METHOD_DELHTMLTEMPLATE = "3";
		METHOD_CREATECONTRACTBYTEMPLATE = "4";
		METHOD_UPLOADCONTRACT = "5";
		METHOD_APPLYCERT = "6";
		METHOD_EDITAPPLYCERTINFO = "7";
		METHOD_SENDAPPLYVERIFYINFO = "8";
		METHOD_MANUALLYSIGN = "9";
		METHOD_AUTOSIGN = "10";	
		METHOD_DOWNLOADCONTRACT = "11";
		METHOD_VERIFYCONTRACT = "12";
		METHOD_CONTRACTLIST = "13";
		METHOD_TEMPLATELIST = "14";
		METHOD_ACCOUNTUSEINFO = "15";
		METHOD_CONTRACT_DETAILS = "16";
		METHOD_SET_SIGNIMG = "17";
		METHOD_SET_STAMPIMG = "18";
		METHOD_SET_WATERMARK = "19";
		METHOD_SIGNFLAT_SIGN = "20";
		METHOD_ADDWORDTEMPLATE = "24";
		METHOD_EDITWORDTEMPLATE = "25";
		METHOD_CREATECONTRACTBYWORDTEMPLATE = "26";
		METHOD_CREATECONTRACT_FOR_SDKSIGN = "21";
		METHOD_GET_CERTCHAIN = "22";
		METHOD_SIGN_DATA = "23";
		METHOD_APPLY_GET_CERT = "100";
		METHOD_REVOKE_CERT = "101";
	}
	
	protected int setConfValue(final String confUrl, final String apiKey, final String apiSecret){

		if(null==confUrl||confUrl.length()<1)
			return ResultCode.SDK_PARAM_ERROR;
		if(null==apiKey||apiKey.length()<1)
			return ResultCode.SDK_PARAM_ERROR;
		if(null==apiSecret||apiSecret.length()<1)
			return ResultCode.SDK_PARAM_ERROR;

		if(!(confUrl.startsWith("http://")||confUrl.startsWith("https://")||
				confUrl.startsWith("HTTP://")||confUrl.startsWith("HTTPS://")))
			return ResultCode.SDK_PARAM_ERROR;
		
		CONF_URL = confUrl;
		CONF_APIKEY = apiKey;
		CONF_APISECRET = apiSecret;
		return 0;
	}
	
	//只设置服务地址，地址末尾补全"/"
	protected int setConfValue(final String confUrl){
		if(null==confUrl||confUrl.length()<1)
			return ResultCode.SDK_PARAM_ERROR;
		if(!(confUrl.startsWith("http://")||confUrl.startsWith("https://")||
				confUrl.startsWith("HTTP://")||confUrl.startsWith("HTTPS://")))
			return ResultCode.SDK_PARAM_ERROR;
		if(!confUrl.endsWith("/"))
			CONF_URL = confUrl + "/";
		else
			CONF_URL = confUrl;
		return 0;
	}
	
	protected void setConfAppType(int value){
		CONF_APPTYPE = value;
	}

	/**
	 * URL-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; if encoding fails the input comes back
	 * unchanged.
	 */
	protected String getEncodeUserid(String userid){
		try {
			userid = URLEncoder.encode(userid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return userid;
	}
	
	/**
	 * 获取请求对象
	 * @param reqType
	 * @param at
	 * @param data
	 * @return
	 */
	protected String getReq(final String reqType, final String at, final JSONObject data){
		// Produces {"reqtype":..,"at":..,"data":{..}} with data nested as an object; the String
		// overload stores data as a JSON string value instead.
		JSONObject body = new JSONObject();
		body.put("reqtype", reqType);
		body.put("at", at);
		body.put("data", data);
		return body.toJSONString();
	}
	
	protected String getReq(final String reqType, final String at, final String data)
	{
		JSONObject body = new JSONObject();
		body.put("reqtype", reqType);
		body.put("at", at);
		body.put("data", data);
		return body.toJSONString();
	}

	protected JSONObject getdata(Map<String,Object> map)
	{
		JSONObject json = new JSONObject();
		// A map that fails StrTool.mapNotNull yields an empty JSON object.
		if(StrTool.mapNotNull(map)){
			  for(Map.Entry<String, Object> item : map.entrySet()){
				  json.put(item.getKey(), item.getValue());
					}
		}
		return json;
	}
	
	protected byte[] genMac(byte[] toBeSigned){
		MessageDigest sha1 = null;
		try {
			// "SHA" names SHA-1 in the standard providers, giving a 20-byte digest; null is
			// returned if it is unavailable.
			sha1 = MessageDigest.getInstance("SHA");
			sha1.update(toBeSigned);
			return sha1.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	protected String responseDec2(final String response, SDKParm sdkParam){
		
		// Only a null sdkParam triggers parsing; the reply is read as {"res":...} where res may be
		// an object or a JSON string.
		if(null==sdkParam)//依据sdkparam是否为空来进行解析返回的json
			//未加密
		{
			JSONObject jsonResponse = null;
			// Reset first so a reply without a result reports -1 rather than the previous call's
			// code.
			RESPONSE_CODE = -1;
			JSONObject jo = JSON.parseObject(response);
			if(null!=jo){
					if(jo.get("res") instanceof JSONObject) {
						jsonResponse = jo.getJSONObject("res");
					} else {
						jsonResponse = JSON.parseObject(jo.getString("res"));
					}
				}
			if(null!=jsonResponse)
			{
				try {
					// A "result" of "0" gives 0; a value that is not an integer is ignored and
					// leaves -1.
					if(null!=jsonResponse.get("result"))
					RESPONSE_CODE = Integer.parseInt(String.valueOf(jsonResponse.get("result")));
				} catch (Exception e) {	}
				
				JSONObject data = (JSONObject)jsonResponse.get("data");

				// A non-zero code, e.g. 5, returns "5" and leaves the token fields untouched.
				if(RESPONSE_CODE!=0)
					return String.valueOf(RESPONSE_CODE);
				
				// If data is absent each lookup throws inside its own try, so the tokens keep
				// their values while the timestamp below is still refreshed.
				try {
					if(null!= data.get("at"))
						ACCESS_TOKEN = String.valueOf(data.get("at"));
					} catch (Exception e) {	}
				
				try {
					if(null!= data.get("refreshtoken"))	
						REFRESH_TOKEN = String.valueOf(data.get("refreshtoken"));
				} catch (Exception e) {	}
				
				try {
					if(null!= data.get("expires_in"))
						EXPIRES_IN = String.valueOf(data.get("expires_in"));
				} catch (Exception e) {	}
				
				// Taken on every parse with code 0, whether or not a new token arrived.
				ACCESS_TOKEN_TIME = DateTool.dateToInt();
			}
			// If the response cannot be parsed or has no result, this returns -1.
			return String.valueOf(RESPONSE_CODE);
		}
		// With an sdkParam the reply is returned as given, with no state updated.
		return response;
	}

}
