/*
 * Parses and prepares the JSON responses of the SDK's service calls. decResJson checks a
 * response's mac against one regenerated from res with the secret key and, on a match, replaces
 * res with its deciphered text; getSDKObject then unwraps res and its data node into an SDKObject,
 * and hands nested contract and template arrays to the private parse helpers. getSdkJson builds a
 * local error in the same {"res":{"result","data"}} shape as a server reply. parseResult reads
 * only res.result, and deciphers res itself when a key is given. Nested objects and arrays may
 * arrive either as parsed nodes or as JSON strings, and the parsers accept both.
 */
package com.ft.cloudsign.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.code.ResultCode;
import com.ft.cloudsign.util.entity.Addressee;
import com.ft.cloudsign.util.entity.ContractDetails;
import com.ft.cloudsign.util.entity.Contractlog;
import com.ft.cloudsign.util.entity.SignaturePDFObject;
import com.ft.cloudsign.util.entity.TemplateDetails;

import java.util.ArrayList;
import java.util.List;

public class JsonHelper {

	/**
	 * 获取SDK接口数据对象
	 * @param json 接口返回数据
	 * @return SDKObject，解析失败或无data结点时为null
	 */
	public static SDKObject getSDKObject(String json){
		SDKObject obj = null;
		JSONObject resJson = null;
		JSONObject dataJson = null;
		try{
			JSONObject fullJson = JSON.parseObject(json);
			if(null != fullJson){
				// 有res结点时取res结点，否则直接使用整个JSON
				resJson = fullJson;
				// When there is no res key, the top-level object is searched for data and result
				// instead, so both wrapped and unwrapped responses parse.
				if(fullJson.containsKey("res")){
					if(fullJson.get("res") instanceof JSONObject){
						resJson = (JSONObject) fullJson.get("res");
					}else{
						// A string res, such as the deciphered text that decResJson stores, is
						// parsed again here into an object.
						resJson = JSON.parseObject(fullJson.getString("res"));
					}
				}
				// Without a data node dataJson stays null and the method returns null, even when a
				// result value is present.
				if(resJson.containsKey("data")){
					if(resJson.get("data") instanceof JSONObject){
						dataJson = (JSONObject) resJson.get("data");
					}else{
						dataJson = JSON.parseObject(resJson.getString("data"));
					}
				}
			}
		}catch(Exception e){
			// Any parse failure up to this point is only printed, and the caller gets null.
			System.out.println(e.getMessage());
			return obj;
		}
		// Each field below is copied only when its key exists with a non-null value, so absent
		// keys leave the SDKObject defaults: 0 for the int fields and null for the others.
		if (StrTool.objNotNull(dataJson)) {
			obj = new SDKObject();
			// result sits in res beside data, not inside data, so it is read from resJson.
			if (resJson.containsKey("result")
					&& StrTool.objNotNull(resJson.get("result"))) {
				// The cast needs a value parsed as Integer; a string or Long here throws
				// ClassCastException, which reaches the caller because this part is outside any
				// try.
				obj.setResult((Integer) resJson.get("result"));
			}

			if (dataJson.containsKey("message")
					&& StrTool.objNotNull(dataJson.get("message"))) {
				obj.setMessage((String) dataJson.get("message"));
			}
			
			if (dataJson.containsKey("contractnum")
					&& StrTool.objNotNull(dataJson.get("contractnum"))) {
				obj.setContractnum((String) dataJson.get("contractnum"));
			}
			
			if (dataJson.containsKey("url")
					&& StrTool.objNotNull(dataJson.get("url"))) {
				obj.setUrl((String) dataJson.get("url"));
			}
			
			if (dataJson.containsKey("info")
					&& StrTool.objNotNull(dataJson.get("info"))) {
				JSONObject infoJson = null;
				// info has its own try, so a malformed info node only loses surpluscnt and
				// contractprice and the remaining fields are still read.
				try{
					if(dataJson.get("info") instanceof JSONObject){
						infoJson = (JSONObject) dataJson.get("info");
					}else{
						infoJson = JSON.parseObject(dataJson.getString("info"));
					}
					if (infoJson.containsKey("surpluscnt")
							&& StrTool.objNotNull(infoJson.get("surpluscnt"))) {
						obj.setSurpluscnt((Integer) infoJson.get("surpluscnt"));
					}
					if (infoJson.containsKey("contractprice")
							&& StrTool.objNotNull(infoJson.get("contractprice"))) {
						obj.setContractprice((String) infoJson.get("contractprice"));
					}
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
			
			if (dataJson.containsKey("contractCnt")
					&& StrTool.objNotNull(dataJson.get("contractCnt"))) {
				obj.setContractCnt((Integer) dataJson.get("contractCnt"));
			}
			
			if (dataJson.containsKey("templateCnt")
					&& StrTool.objNotNull(dataJson.get("templateCnt"))) {
				obj.setTemplateCnt((Integer) dataJson.get("templateCnt"));
			}
			
			if (dataJson.containsKey("contractList")
					&& StrTool.objNotNull(dataJson.get("contractList"))) {
				// parseContractList catches its own errors and returns the entries parsed before
				// any failure, so a bad element shortens the list instead of failing this call.
				obj.setContractList(parseContractList(dataJson.get("contractList")));
			}
			
			if (dataJson.containsKey("contractDetails")
					&& StrTool.objNotNull(dataJson.get("contractDetails"))) {
				// parseContractDetails declares Exception; a failure here leaves contractDetails
				// null while the other fields are still filled.
				try{
					obj.setContractDetails(parseContractDetails(dataJson.get("contractDetails")));
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
			
			if (dataJson.containsKey("templateList")
					&& StrTool.objNotNull(dataJson.get("templateList"))) {
				obj.setTemplateList(parseTemplateList(dataJson.get("templateList")));
			}
			
			if (dataJson.containsKey("certchain")
					&& StrTool.objNotNull(dataJson.get("certchain"))) {
				// The raw string goes to SDKObject.setCertChain, which decodes it as hex PKCS7
				// into certificate objects.
				obj.setCertChain(dataJson.getString("certchain"));
			}
			
			if (dataJson.containsKey("signdata")
					&& StrTool.objNotNull(dataJson.get("signdata"))) {
				obj.setSigndata(dataJson.getString("signdata"));
			}
			
			if (dataJson.containsKey("cert")
					&& StrTool.objNotNull(dataJson.get("cert"))) {
				obj.setCert(dataJson.getString("cert"));
			}
		}
		return obj;
	}
	/**
	 * 解析接口返回数据中[模板信息]
	 * @param obj 模板列表数据
	 * @return 模板信息列表
	 */
	private static List<TemplateDetails> parseTemplateList(Object obj){
		// The list is created before the try, so a failure part way through returns the templates
		// already added, and an unparseable input returns an empty list rather than null.
		JSONArray jsonArray = null;
		List<TemplateDetails> list = new ArrayList<TemplateDetails>();
		try{
			if(obj instanceof JSONArray){
				jsonArray = (JSONArray) obj;
			}else{
				// A non-array value is turned into text and parsed, which covers a JSON array
				// delivered as a string.
				jsonArray = JSON.parseArray(obj.toString());
			}
			if(null != jsonArray){
				for(int i = 0; i < jsonArray.size(); ++ i){
					JSONObject json = null;
					if(jsonArray.get(i) instanceof JSONObject){
						json = (JSONObject) jsonArray.get(i);
					}else{
						// Each element may itself be a JSON string of an object.
						json = JSON.parseObject(jsonArray.get(i).toString());
					}
					TemplateDetails details = new TemplateDetails();
					if (json.containsKey("templatename")
							&& StrTool.objNotNull(json.get("templatename"))) {
						details.setTemplatename((String) json.get("templatename"));
					}
					if (json.containsKey("createtime")
							&& StrTool.objNotNull(json.get("createtime"))) {
						details.setCreatetime((String) json.get("createtime"));
					}
					list.add(details);
				}
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		return list;
	}
	/**
	 * 解析接口返回数据中[合同列表]
	 * @param obj 合同列表数据
	 * @return 合同详情列表
	 */
	private static List<ContractDetails> parseContractList(Object obj){
		JSONArray jsonArray = null;
		List<ContractDetails> list = new ArrayList<ContractDetails>();
		try{
			if(obj instanceof JSONArray){
				jsonArray = (JSONArray) obj;
			}else{
				jsonArray = JSON.parseArray(obj.toString());
			}
			if(null != jsonArray){
				for(int i = 0; i < jsonArray.size(); ++ i){
					// One failing element throws out of the loop, so the list keeps only the
					// elements before it.
					list.add(parseContractDetails(jsonArray.get(i)));
				}
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		return list;
	}
	/**
	 * 解析接口返回数据中[合同详情]
	 * @param obj 合同详情数据
	 * @return 合同详情
	 */
	private static ContractDetails parseContractDetails(Object obj)	throws Exception {
		// Nothing is caught here; callers choose whether a failure loses the whole response or
		// only this part.
		JSONObject dataJson = null;
		if (obj instanceof JSONObject) {
			dataJson = (JSONObject) obj;
		} else {
			dataJson = JSON.parseObject(obj.toString());
		}
		ContractDetails details = new ContractDetails();
		if (dataJson.containsKey("contractnumber")
				&& StrTool.objNotNull(dataJson.get("contractnumber"))) {
			details.setContractnumber((String) dataJson.get("contractnumber"));
		}
		if (dataJson.containsKey("createtime")
				&& StrTool.objNotNull(dataJson.get("createtime"))) {
			details.setCreatetime((String) dataJson.get("createtime"));
		}
		if (dataJson.containsKey("addressee")
				&& StrTool.objNotNull(dataJson.get("addressee"))) {
			JSONArray jsonArray = null;
			// The addressee list is set only when an addressee array is present, so a missing key
			// leaves the list null, not empty.
			if (dataJson.get("addressee") instanceof JSONArray) {
				jsonArray = (JSONArray) dataJson.get("addressee");
			} else {
				jsonArray = JSON.parseArray(dataJson.get("addressee").toString());
			}
			if (null != jsonArray) {
				List<Addressee> list = new ArrayList<Addressee>();
				for (int i = 0; i < jsonArray.size(); ++i) {
					JSONObject json = null;
					if (jsonArray.get(i) instanceof JSONObject) {
						json = (JSONObject) jsonArray.get(i);
					} else {
						json = JSON.parseObject(jsonArray.get(i).toString());
					}
					Addressee addressee = new Addressee();
					if (json.containsKey("idcardnum")
							&& StrTool.objNotNull(json.get("idcardnum"))) {
						addressee.setIdcardnum((String) json.get("idcardnum"));
					}
					if (json.containsKey("realname")
							&& StrTool.objNotNull(json.get("realname"))) {
						addressee.setRealname((String) json.get("realname"));
					}
					if (json.containsKey("phonesn")
							&& StrTool.objNotNull(json.get("phonesn"))) {
						addressee.setPhonesn((String) json.get("phonesn"));
					}
					if (json.containsKey("authtype")
							&& StrTool.objNotNull(json.get("authtype"))) {
						addressee.setAuthtype((Integer) json.get("authtype"));
					}
					if (json.containsKey("signstate")
							&& StrTool.objNotNull(json.get("signstate"))) {
						addressee.setSignstate((Integer) json.get("signstate"));
					}
					list.add(addressee);
				}
				details.setAddresseeList(list);
			}
		}
		if (dataJson.containsKey("contractlog")
				&& StrTool.objNotNull(dataJson.get("contractlog"))) {
			JSONArray jsonArray = null;
			// contractlog follows the same rules as addressee: array or JSON string, and entries
			// built only from keys with non-null values.
			if (dataJson.get("contractlog") instanceof JSONArray) {
				jsonArray = (JSONArray) dataJson.get("contractlog");
			} else {
				jsonArray = JSON.parseArray(dataJson.get("contractlog").toString());
			}
			if (null != jsonArray) {
				List<Contractlog> list = new ArrayList<Contractlog>();
				for (int i = 0; i < jsonArray.size(); ++i) {
					JSONObject json = null;
					if (jsonArray.get(i) instanceof JSONObject) {
						json = (JSONObject) jsonArray.get(i);
					} else {
						json = JSON.parseObject(jsonArray.get(i).toString());
					}
					Contractlog log = new Contractlog();
					if (json.containsKey("operator")
							&& StrTool.objNotNull(json.get("operator"))) {
						log.setOperator((String) json.get("operator"));
					}
					if (json.containsKey("realname")
							&& StrTool.objNotNull(json.get("realname"))) {
						log.setRealname((String) json.get("realname"));
					}
					if (json.containsKey("logtime")
							&& StrTool.objNotNull(json.get("logtime"))) {
						log.setLogtime((String) json.get("logtime"));
					}
					if (json.containsKey("logtype")
							&& StrTool.objNotNull(json.get("logtype"))) {
						log.setLogtype((Integer) json.get("logtype"));
					}
					if (json.containsKey("description")
							&& StrTool.objNotNull(json.get("description"))) {
						log.setDescription((String) json.get("description"));
					}
					list.add(log);
				}
				details.setContractlogList(list);
			}
		}
		return details;
	}
	/**
	 * 接口响应的JSON进行分析
	 * <p>有mac的：对res的内容值进行解密
	 * <p>无mac的：直接把json字符串转成json存入res结点后返回
	 * @param responseJsonStr 请求结果
	 * @param secretKey 解密密钥
	 * @return 业务数据解密后的内容
	 */
	public static String decResJson(String responseJsonStr, String secretKey) {
		try {
			JSONObject resJson = JSON.parseObject(responseJsonStr);
			if (resJson == null) {
				// Input that fastjson cannot turn into an object returns the JSON-error reply
				// instead of null.
				return getSdkJson(ResultCode.SDK_JOSON_ERROR);
			}
			// 有mac的结果，需要解密
			if (resJson.containsKey("mac")) {
				// A mac key with an empty value returns the original text unchanged, skipping both
				// the check and deciphering.
				if(!StrTool.strNotNull(resJson.getString("mac"))) {
					return responseJsonStr;
				}
				String res = resJson.getString("res");
				String mac = resJson.getString("mac");
				// The mac is regenerated over the still-enciphered res text; on a mismatch the
				// SDK_DEC_ERROR reply is returned and res is never deciphered.
				String genmac = DataServApi.genSDKDataMac(res, secretKey);
				if (!StrTool.strEquals(genmac, mac)) {
					return getSdkJson(ResultCode.SDK_DEC_ERROR);
				}
				String decRes = DataServApi.decipherSDKData(res, secretKey);
				resJson.remove("res");
				// The deciphered res is stored as a string, and getSDKObject parses it later.
				resJson.put("res", decRes);
				return resJson.toJSONString();
			}
			// 无mac且无res结点的结果，把原始字符串存入res
			if (!resJson.containsKey("res")) {
				// A response with neither mac nor res gets its whole original text copied into
				// res; for example {"data":{}} becomes an object holding both data and
				// res:"{\"data\":{}}".
				resJson.put("res", responseJsonStr);
			}
			return resJson.toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether in parsing, the mac or deciphering, gives the JSON-error reply.
			return getSdkJson(ResultCode.SDK_JOSON_ERROR);
		}
	}
	/**
	 * 获取SDK执行结果的JSON数据,用于直接返回
	 * <p>返回格式:{"res": {"result": 1,"data": {}}}
	 * @param resultCode SDK的执行代码
	 * @return SDK执行结果的JSON数据
	 */
	public static String getSdkJson(int resultCode) {
		// Codes without a case keep this empty text, so msg is "".
		String info = "";
		switch (resultCode) {
		case ResultCode.SDK_PARAM_ERROR:
			info = "SDK client parameters incorrect.";
			break;
		case ResultCode.SDK_RQUEST_EXCEPTION:
			info = "SDK client http request exception.";
			break;
		case ResultCode.SDK_UNINIT:
			info = "SDK client uninitialized.";
			break;
		case ResultCode.SDK_DEC_ERROR:
			info = "SDK client decrypt data failure.";
			break;
		case ResultCode.SDK_JOSON_ERROR:
			info = "SDK client json data treatment failure.";
			break;
		case ResultCode.SDK_UN_CONNECT:
			info = "SDK client connect exception.";
			break;
		case ResultCode.SDK_CONNECT_TIMEOUT:
			info = "SDK client socket timeout exception.";
			break;
		case ResultCode.SDK_INVALID_STATE:
			info = "Request response abnormal state.";
			break;
		case ResultCode.SDK_INVALID_IMGDATA:
			info = "SDK client invalid image data.";
			break;
		default:
			break;
		}
		StringBuffer sb = new StringBuffer();
		// For example, SDK_DEC_ERROR yields {"res":{"result": code,"data":{"code":code,"msg":"SDK
		// client decrypt data failure."}}}, with result and code both set to the given value; msg
		// is inserted without escaping, so only the fixed texts above are written into it.
		sb.append("{\"").append("res").append("\":").append("{");
		sb.append("\"result\": ").append(resultCode).append(",");
		sb.append("\"data\":{");
		sb.append("\"code\":").append(resultCode).append(",");
		sb.append("\"msg\":\"").append(info).append("\"");
		sb.append("}}}");
		return sb.toString();
	}
	/**
	 * 解析响应结果的res.result部分
	 * @param obj 待解析的返回结果
	 * @param key 解密用KEY
	 * @return -1：解析异常
	 */
	public static int parseResult(Object obj, String key) {
		if (obj instanceof SignaturePDFObject) {
			// Objects of this type carry the result already, so no JSON parsing or key is needed.
			return ((SignaturePDFObject) obj).getResult();
		}
		int result = -1;
		JSONObject resJson = null;
		try {
			// Any other object must be a String; other types fail the cast, and the catch returns
			// -1.
			JSONObject reqJson = JSON.parseObject((String)obj);
			if(null != reqJson){
				if (reqJson.get("res") instanceof JSONObject) {
					resJson = reqJson.getJSONObject("res");
				} else {
					String resStr = reqJson.getString("res");
					// A string res is deciphered only for a non-empty key, so pass an empty key
					// for text already processed by decResJson.
					if (StrTool.strNotNull(key)) {
						resStr = DataServApi.decipherSDKData(resStr, key);
					}
					resJson = JSON.parseObject(resStr);
				}
			}
			if(null != resJson && null != resJson.get("result")){
				// Appending "" lets an Integer, Long or numeric string all parse; a missing result
				// keeps -1.
				result = Integer.parseInt(resJson.get("result") + "");
			}
		} catch (Exception e) {
			return -1;
		}
		return result;
	}

}
