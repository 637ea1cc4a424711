/*
 * Static facade over one shared cloud-signing service. Each public method checks its arguments
 * locally and, when a check fails, returns an SDK error JSON or an error result object without
 * contacting the service; otherwise it forwards the call to the service instance taken from
 * ServiceFactory. The checks cover required strings and arrays, size limits from SignConstant
 * (measured in UTF-8 bytes, raw bytes or bytes implied by hex text), file types, and numeric
 * ranges for paging, image sizes and revoke reasons. A few methods do more than forward: one
 * uploadContract overload builds the extension parameter text, downloadContract unpacks the reply
 * and writes the decoded PDF to disk, and sign parses the user info before delegating.
 */
package com.ft.cloudsign;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.api.ICloudSignService;
import com.ft.cloudsign.api.ServiceFactory;
import com.ft.cloudsign.code.ResultCode;
import com.ft.cloudsign.constant.SignConstant;
import com.ft.cloudsign.util.DataConvertUtil;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.ParamUtil;
import com.ft.cloudsign.util.StrTool;
import com.ft.cloudsign.util.entity.ImgReqObject;
import com.ft.cloudsign.util.entity.SignImgInfo;
import com.ft.cloudsign.util.entity.SignImgObject;
import com.ft.cloudsign.util.entity.SignaturePDFObject;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class CloudsignApi {
	/**
	 * Created once when the class loads and shared by every caller. init and unInit act on this
	 * same instance that all other methods delegate to.
	 */
	private static ICloudSignService cloudSignService = ServiceFactory.getCloudSignService();
	
	/** 初始化 
	 * @param appId:应用编号
	 * @param appSecret:密钥
	 * @param serverUrl:中心服务外网地址
	 * @return 初始化结果
	 */
	public static int init(String appId, String appSecret, String serverUrl) {
		// The argument order changes here: the service takes the server URL first, then the app id
		// and the secret.
		return cloudSignService.init(serverUrl, appId, appSecret);
	}
	
	/** 反初始化 */
	public static void unInit() {
		cloudSignService.unInit();
	}
	
	public static String addHtmlTemplate(String templateName, String content){
		// Name and content must both pass strNotNull; any failure returns the parameter-error JSON
		// before the service is called.
		if(!StrTool.strNotNull(templateName)||!StrTool.strNotNull(content)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		try {
			// The limit is measured in UTF-8 bytes, not characters, so 1,000 Chinese characters
			// count as 3,000 bytes against MAX_TEMPLATE_DATA_LENGTH.
			if(content.getBytes("UTF-8").length > SignConstant.MAX_TEMPLATE_DATA_LENGTH){
				return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cloudSignService.addHtmlTemplate(templateName, content);
	}
	
	public static String editHtmlTemplate(String templateId, String content){
		if(!StrTool.strNotNull(templateId)||!StrTool.strNotNull(content)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		try {
			// This is the same UTF-8 byte limit as when adding, with the template id taking the
			// place of the name as the required key.
			if(content.getBytes("UTF-8").length > SignConstant.MAX_TEMPLATE_DATA_LENGTH){
				return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cloudSignService.editHtmlTemplate(templateId, content);
	}
	
	public static String delHtmlTemplate(String templateId){
		if(!StrTool.strNotNull(templateId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		// Both delHtmlTemplate and delTemplate forward to the service's delTemplate, so the two
		// methods behave identically.
		return cloudSignService.delTemplate(templateId);
	}
	
	public static String delTemplate(String templateId){
		if(!StrTool.strNotNull(templateId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		return cloudSignService.delTemplate(templateId);
	}
	
	public static String addWordTemplate(String templateName,byte[] data){
		// arrNotNull guards the document bytes, and the limit for these binary templates is
		// MAX_DATA_LENGTH as a raw byte count.
		if(!StrTool.strNotNull(templateName)||!StrTool.arrNotNull(data)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		try {
			if(data.length > SignConstant.MAX_DATA_LENGTH){
				return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cloudSignService.addWordTemplate(templateName, data);
	}
	
	public static String editWordTemplate(String templateId,byte[] data){
		if(!StrTool.strNotNull(templateId)||!StrTool.arrNotNull(data)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		try {
			if(data.length > SignConstant.MAX_DATA_LENGTH){
				return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cloudSignService.editWordTemplate(templateId, data);
	}


	public static String createContractByWordTemplate(String templateId,String keyValue,String contractName){
		// contractName is not checked and is passed through even when null or empty; only the
		// template id and the replacement values are required.
		if(!StrTool.strNotNull(templateId)||!StrTool.strNotNull(keyValue)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		try {
			// keyValue carries the replacement values, and its UTF-8 byte size is capped by
			// MAX_REPLACE_VAL_LENGTH.
			if(keyValue.getBytes("UTF-8").length > SignConstant.MAX_REPLACE_VAL_LENGTH){
				return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cloudSignService.createContractByWordTemplate(templateId, keyValue, contractName);
	}

	
	public static String createContractByTemplate(String templateId,String keyValue,
											   String contractName,boolean isWatermark){
		if(!StrTool.strNotNull(templateId)||!StrTool.strNotNull(keyValue)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		try {
			if(keyValue.getBytes("UTF-8").length > SignConstant.MAX_REPLACE_VAL_LENGTH){
				return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The watermark flag is forwarded unchanged; the three-argument overload below calls the
		// service's own three-argument form instead of supplying a default flag.
		return cloudSignService.createContractByTemplate(templateId, keyValue, contractName, isWatermark);
	}
	
	public static String createContractByTemplate(String templateId,String keyValue,
			String contractName){
		if(!StrTool.strNotNull(templateId)||!StrTool.strNotNull(keyValue)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		try {
			if(keyValue.getBytes("UTF-8").length > SignConstant.MAX_REPLACE_VAL_LENGTH){
				return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cloudSignService.createContractByTemplate(templateId, keyValue, contractName);
	}

	
	/** 上传合同
	 * @param data:合同字节流转成Hex
	 * @param fileType:文件类型
	 * @param contractNum::合同编号
	 * @param isWatermark::是否加水印
	 */
	public static String uploadContract(String data, String fileType, String contractNum, boolean isWatermark){
		// Presence is checked first, then the file type through ParamUtil, then size, so a bad
		// type is reported before an oversized payload.
		if (!StrTool.strNotNull(data) || !StrTool.strNotNull(fileType)) {
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		if (!ParamUtil.checkFileType(fileType)) {
			return JsonHelper.getSdkJson(ResultCode.FILE_TYPE_DIFF);
		}
		// Two hex characters encode one byte, so the byte count is half the string length: the six
		// characters 0A1B2C count as 3 bytes. Integer division drops an odd trailing character
		// from the count.
		if (data.length() / 2 > SignConstant.MAX_DATA_LENGTH){
			return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
		}
		
		// The extension parameters are built as text with single-quoted keys; for isWatermark true
		// and contract number C1 the result is {'isWatermark': true, 'contractnum': "C1"}.
		String paramOfExts = "{'isWatermark': " + Boolean.toString(isWatermark);
		
		if (StrTool.strNotNull(contractNum)){
			// JSON.toJSONString wraps the number in double quotes and escapes quotes inside it, so
			// the value cannot break the surrounding text; a null or empty number leaves the key
			// out.
			paramOfExts += ", 'contractnum': " + JSON.toJSONString(contractNum);
		}
		paramOfExts += "}";
		
		// The hex text is decoded to bytes only after every check has passed.
		return cloudSignService.uploadContract(DataConvertUtil.hexString2Bytes(data), fileType, paramOfExts);
	}
	
	/** 上传合同
	 * @param data:合同字节流转成Hex
	 * @param fileType:文件类型
	 * @param paramOfExts:扩展参数(JSon格式)
	 */
	public static String uploadContract(String data, String fileType, String paramOfExts){
		if(!StrTool.strNotNull(data)||!StrTool.strNotNull(fileType)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		if (!ParamUtil.checkFileType(fileType)) {
			return JsonHelper.getSdkJson(ResultCode.FILE_TYPE_DIFF);
		}
		if(data.length() / 2 > SignConstant.MAX_DATA_LENGTH){
			return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
		}
		// paramOfExts is forwarded as given, with no presence or format check.
		return cloudSignService.uploadContract(DataConvertUtil.hexString2Bytes(data), fileType, paramOfExts);
	}

	public static String uploadContract(byte[] data, String fileType, String paramOfExts){
		// This form measures data.length directly, with no hex halving.
		if(!StrTool.byteNotNull(data)||!StrTool.strNotNull(fileType)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		if (!ParamUtil.checkFileType(fileType)) {
			return JsonHelper.getSdkJson(ResultCode.FILE_TYPE_DIFF);
		}
		if (data.length > SignConstant.MAX_DATA_LENGTH){
			return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
		}
		return cloudSignService.uploadContract(data, fileType, paramOfExts);
	}

	
	public static String applyCert(String jsonApplyCertInfo){
		if(!StrTool.strNotNull(jsonApplyCertInfo))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		
		
		return cloudSignService.applyCert(jsonApplyCertInfo);
	}
	
	public static String editApplyCertInfo(String applyId, String jsonApplyCertInfo) {
		if(!StrTool.strNotNull(applyId) || !StrTool.strNotNull(jsonApplyCertInfo))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		return cloudSignService.editApplyCertInfo(applyId, jsonApplyCertInfo);
	}

	public static String sendApplyVerifyInfo(String applyId, String referrer, String contactInfo){
		// All three values are required.
		if(!StrTool.strNotNull(applyId)||!StrTool.strNotNull(referrer)||!StrTool.strNotNull(contactInfo))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);

		return cloudSignService.sendApplyVerifyInfo(applyId, referrer, contactInfo);
	}

	
	/**
	 * position and verifyCode are not checked here; only the contract and account ids are
	 * required.
	 */
	public static String manuallySign(String contractId, String accountId, String position, String verifyCode) {
		if(!StrTool.strNotNull(contractId)||!StrTool.strNotNull(accountId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);

		return cloudSignService.manuallySign(contractId, accountId, position, verifyCode);
	}
	
	public static String manuallySign(String contractId, String accountId, String verifyCode) {
		if(!StrTool.strNotNull(contractId)||!StrTool.strNotNull(accountId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);

		// This overload passes null for the position.
		return cloudSignService.manuallySign(contractId, accountId, null, verifyCode);
	}
	
	public static String autoSign(String contractId, String accountId, String keyword) {
		if(!StrTool.strNotNull(contractId)||!StrTool.strNotNull(accountId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);

		// keyword is forwarded without a check.
		return cloudSignService.autoSign(contractId, accountId, keyword);
	}

	
	/**
	 * 下载合同
	 * @param contractId：合同编号
	 * @param filePath：文件存放的路径。格式为：C:\\test\\ftcloudsign_jar_test.pdf
	 * @return json字符串
	 */
	public static String downloadContract(String contractId, String filePath) {
		if(!StrTool.strNotNull(contractId)||!StrTool.strNotNull(filePath)){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		OutputStream out;
		//调用下载合同
		String result = cloudSignService.downloadContract(contractId, "");
		try {
			JSONObject contractJsonObj = JSON.parseObject(result);
			//获取res信息
			JSONObject resJsonObj = null;
			// The res member may arrive either as a nested object or as a string holding JSON, so
			// both forms are accepted.
			if(contractJsonObj.get("res") instanceof JSONObject){
				resJsonObj = contractJsonObj.getJSONObject("res");
			} else {
				resJsonObj = JSON.parseObject(contractJsonObj.getString("res"));
			}
			
			// Any non-zero result is returned exactly as the service sent it, and no file is
			// created.
			if (0 != resJsonObj.getInteger("result").intValue()) {
				return result;
			}
			
			//获取data信息
			String contractHexData = resJsonObj.getJSONObject("data").getString("pdfdata");
			//在filepath中写入文件
			out = new FileOutputStream(filePath);
			try {
				out.write(DataConvertUtil.hexString2Bytes(contractHexData));
				out.flush();
			} finally {
				out.close();
			}
			// On success a fixed result-0 JSON is returned in place of the service reply.
			return "{\"res\":{\"result\":0,\"data\":{\"message\": \"成功\"}}}";
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is mapped to result 44, including an unparseable reply, a missing
			// result or data field, or an I/O error; the service's own message is not returned.
			return "{\"res\":{\"result\":44,\"data\":{\"message\": \"保存文件失败！\"}}}";
		} 
	}
	
	
	/** 验证合同是否被篡改
	 * @param data:PDF字节流
	 * @return json字符串
	 */
	public static String verifyContract(byte[] data) {
		// Null and empty arrays are rejected, and no size limit is applied here.
		if(null == data || 0 >= data.length){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}
		return cloudSignService.verifyContract(data);
	}

	public static String contractList(int pageIndex, int pageRecords, int contractType) {
		// pageIndex must not be negative, pageRecords must be 0 to 50 and contractType 0 to 2, so
		// pageRecords 51 or contractType 3 is rejected.
		if( 0 > pageIndex
			||0 > pageRecords 
			|| 50 < pageRecords
			|| 0 > contractType 
			|| 2 < contractType){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}

		return cloudSignService.contractList(pageIndex, pageRecords, contractType);
	}

	public static String templateList(int pageIndex, int pageRecords, int templateType) {
		// The paging limits match contractList, but templateType may only be 0 or 1.
		if( 0 > pageIndex
			||0 > pageRecords 
			|| 50 < pageRecords
			|| 0 > templateType 
			|| 1 < templateType){
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}

		return cloudSignService.templateList(pageIndex, pageRecords, templateType);
	}

	public static String accountUseInfomation() {

		// There are no arguments to check, so the call is forwarded directly.
		return cloudSignService.accountUseInfomation();
	}

	public static String contractDetails(String contractId) {
		if(!StrTool.strNotNull(contractId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);

		return cloudSignService.contractDetails(contractId);
	}

	/** 设置签名图片
	 * @param accountId:用户编号
	 * @param signature:图片字节流转成Hex
	 */
	public static String setSignImg(String accountId, String signature) {
		if(!StrTool.strNotNull(accountId)||!StrTool.objNotNull(signature))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		// The image is hex text, so its byte size is half its length: 2,000 hex characters count
		// as 1,000 bytes against MAX_IMG_DATA_LENGTH.
		if(signature.length() / 2 > SignConstant.MAX_IMG_DATA_LENGTH){
			return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
		}

		return cloudSignService.setSignImg(accountId, signature);
	}

	/** 设置印章图片
	 * @param accountId：用户编号
	 * @param stamp：图片字节流转成Hex
	 */
	public static String setStampImg(String accountId, String stamp) {
		if(!StrTool.strNotNull(accountId)||!StrTool.objNotNull(stamp))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		// The stamp uses the same hex-length rule as the signature image.
		if(stamp.length() / 2 > SignConstant.MAX_IMG_DATA_LENGTH){
			return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
		}	

		return cloudSignService.setStampImg(accountId, stamp);
	}

	/** 设置水印
	 * @param waterMark：水印图片
	 * @param accountId：用户编号
	 */
	public static String setWatermark(String waterMark, String accountId) {
		// The watermark image comes first and the account second here, the same order the service
		// call uses.
		if(!StrTool.objNotNull(waterMark)||!StrTool.strNotNull(accountId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		if(waterMark.length() / 2 > SignConstant.MAX_IMG_DATA_LENGTH){
			return JsonHelper.getSdkJson(ResultCode.SDK_DATA_SIZE_TOOLONG);
		}

		return cloudSignService.setWatermark(waterMark, accountId);
	}

	/**
	 * 默认签名图生成
	 * @param accountId 用户ID
	 * @param imgInfo 需要生成的签名图信息
	 * @return 签名图结果
	 */
	public static SignImgObject defaultSignImgGenerator(String accountId, ImgReqObject imgInfo){
		// The title may be at most 10 characters and the serial number at most 16. String length
		// counts UTF-16 units, so a 10-character Chinese title passes.
		if(!StrTool.strNotNull(accountId)
		    || !StrTool.objNotNull(imgInfo)
		    || !StrTool.objNotNull(imgInfo.getTitle())
		    || !StrTool.objNotNull(imgInfo.getSn())
		    || 10 < imgInfo.getTitle().length()
		    || 16 < imgInfo.getSn().length())
			return new SignImgObject(ResultCode.SDK_PARAM_ERROR, "参数错误");

		// true selects the service's default generation mode.
		return cloudSignService.signImgGenerator(accountId, imgInfo, true);
	}

	/**
	 * 自定义签名图生成
	 * @param accountId 用户ID
	 * @param imgInfo 需要生成的签名图信息
	 * @return 签名图结果
	 */
	public static SignImgObject customSignImgGenerator(String accountId, ImgReqObject imgInfo){
		if(!StrTool.strNotNull(accountId))
			return new SignImgObject(ResultCode.SDK_PARAM_ERROR, "参数错误");
		// A null imgInfo is allowed and forwarded as is; only a present object has its dimensions
		// checked.
		if(StrTool.objNotNull(imgInfo)) {
			// Width, height, font width and font height must each be 1 to 1000, and the left and
			// top offsets must not be negative, so a width of 0 or 1001 is rejected.
			if( 0 >= imgInfo.getImgWidth() || 1000 < imgInfo.getImgWidth()
				|| 0 >= imgInfo.getImgHeight() || 1000 < imgInfo.getImgHeight()
				|| 0 >= imgInfo.getFontWidth() || 1000 < imgInfo.getFontWidth()
				|| 0 >= imgInfo.getFontHeight() || 1000 < imgInfo.getFontHeight()
				|| 0 > imgInfo.getLeft() || 0 > imgInfo.getTop())
				return new SignImgObject(ResultCode.SDK_PARAM_ERROR, "参数错误");
		}
		// false selects the custom generation mode.
		return cloudSignService.signImgGenerator(accountId, imgInfo, false);
	}

	public static String createContractForSDKSign(String createContractInfo){
		// Only a non-empty string is parsed, and a parse that yields null is rejected; a null or
		// empty string skips this check and is forwarded unchanged.
		if(StrTool.strNotNull(createContractInfo)) {
			JSONObject jsonCreateContractInfo = JSON.parseObject(createContractInfo);
			if(null == jsonCreateContractInfo)
				return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		}

		return cloudSignService.createContractForSDKSign(createContractInfo);
	}

	public static SignaturePDFObject sign(String certId, String usrInfo, byte[] rawData, SignImgInfo signImgInfo){
		// Only usrInfo is required here; certId, rawData and signImgInfo reach the service without
		// checks.
		if(!StrTool.strNotNull(usrInfo))
			return new SignaturePDFObject(ResultCode.SDK_PARAM_ERROR, "用户信息参数不能为空！");
		JSONObject usrInfoJSon = JSON.parseObject(usrInfo);
		if(null == usrInfoJSon)
			return new SignaturePDFObject(ResultCode.SDK_PARAM_ERROR, "用户信息参数JSON格式未能解析成功，请检查JSON格式是否正确！");
		// The key check and the value check together reject both a missing idcardnum and one
		// explicitly set to null.
		if(!usrInfoJSon.containsKey("idcardnum")
			|| !StrTool.objNotNull(usrInfoJSon.get("idcardnum")))
			return new SignaturePDFObject(ResultCode.SDK_PARAM_ERROR, "idcardnum属性不能为空！");
		try {
			// The parsed object is passed on, not the original string, and any exception from the
			// service becomes a PROCESS_FAIL result carrying the exception message.
			return cloudSignService.sign(certId, usrInfoJSon, rawData, signImgInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return new SignaturePDFObject(ResultCode.PROCESS_FAIL, e.getMessage());
		}
	}

	/** 申请证书结果获取
	 * @param applyId：申请证书编号
	 */
	public static String applyGetCert(String applyId){
		if(!StrTool.strNotNull(applyId))
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		
		
		return cloudSignService.applyGetCert(applyId);
	}

	public static String revokeCert(String certId, int revokeReason) {
		// revokeReason must be within 0 to 100 inclusive, and the certificate id is required.
		if(!StrTool.strNotNull(certId) || 0 > revokeReason || 100 < revokeReason)
			return JsonHelper.getSdkJson(ResultCode.SDK_PARAM_ERROR);
		
		return cloudSignService.revokeCert(certId, revokeReason);
	}
}
