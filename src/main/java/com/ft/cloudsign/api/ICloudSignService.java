package com.ft.cloudsign.api;

import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.util.entity.ImgReqObject;
import com.ft.cloudsign.util.entity.SignImgInfo;
import com.ft.cloudsign.util.entity.SignImgObject;
import com.ft.cloudsign.util.entity.SignaturePDFObject;

/**
 * Every method here except init, unInit and signImgGenerator is preceded by a token check when
 * reached through the proxy from ServiceFactory. The same happens unless the last argument is an
 * SDKParm.
 */
public interface ICloudSignService {

	/**
	 * Returns 0 when all three values pass the checks in BaseServiceImpl.setConfValue and 1001
	 * when any is null, empty, or the URL lacks an http/https scheme.
	 */
	int init(final String confUrl, final String apiKey, final String apiSecret);
	
	void unInit();

	/**
	 * Returns the result code as a string. The proxy treats any non-empty result other than "0" as
	 * a failure and returns it to the caller in place of the real call.
	 */
	String checkAccessToken();

	/**
	 * ******************************************************************************************************************
	 * 四. HTML模板管理类接口
	 * ******************************************************************************************************************
	 */
	/**
	 * 添加html模板类接口
	 * @param templateName 模板名称
	 * @param htmlModel 模板内容
	 * @return 结果
	 */
	String addHtmlTemplate(String templateName, String htmlModel);
	/**
	 * 修改html模板类接口
	 * @param templateID 模板ID
	 * @param htmlModel 模板内容
	 * @return 结果
	 */
	String editHtmlTemplate(String templateID, String htmlModel);

	/**
	 * 添加word模板类接口
	 * @param template_name 模板名称
	 * @param docFile 模板内容
	 * @return 结果
	 */
	String addWordTemplate(String template_name, byte[] docFile);

	/**
	 * 修改word模板类接口
	 * @param template_id 模板ID
	 * @param docFile 模板内容
	 * @return 结果
	 */
	String editWordTemplate(String template_id, byte[] docFile);

	/**
	 * 生成合同(Word模板)
	 * @param template_id 模板编号
	 * @param replace_val 数据
	 * @param contract_name 合同名称
	 * @return 结果
	 */
	String createContractByWordTemplate(String template_id, String replace_val, String contract_name);

	/**
	 * 删除模板接口
	 * @param template_id 模板ID
	 * @return 结果
	 */
	String delTemplate(String template_id);

	/**
	 * ******************************************************************************************************************
	 * 五. 合同模板管理类接口
	 * ******************************************************************************************************************
	 */
	/**
	 * 生成合同(Html模板)
	 * @param template_id 模板编号
	 * @param replace_val 数据
	 * @param contract_name 合同名称
	 * @param isWatermark 是否加水印(false:不添加，true:添加)
	 * @return 结果
	 */
	String createContractByTemplate(String template_id, String replace_val, String contract_name, boolean isWatermark);

	/**
	 * 生成合同(Html模板)
	 * @param template_id 模板编号
	 * @param replace_val 数据
	 * @param contract_name 合同名称
	 * @return 结果
	 */
	String createContractByTemplate(String template_id, String replace_val, String contract_name);
	/**
	 * 上传合同类接口
	 * @param contractBinary 合同二进制
	 * @param fileType 文件格式
	 * @param paramOfExts 扩展参数(JSon格式)
	 * @return 结果
	 */
	String uploadContract(byte[] contractBinary, String fileType, String paramOfExts);


	/**
	 * ******************************************************************************************************************
	 * 七. 数字证书服务类接口
	 * ******************************************************************************************************************
	 */
	/**
	 * 申请证书类接口
	 * @param data 数据
	 * @return 结果
	 */
	String applyCert(String data);
	/**
	 * 修改申请证书信息类接口
	 * @param applyID 申请ID
	 * @param data 数据
	 * @return 结果
	 */
	String editApplyCertInfo(String applyID, String data);
	/**
	 * 发送申请证书验证信息类接口
	 * @param applyID 申请ID
	 * @param referrer 推荐人
	 * @param contactInfo 联系方式
	 * @return 结果
	 */
	String sendApplyVerifyInfo(String applyID, String referrer, String contactInfo);


	/**
	 * ******************************************************************************************************************
	 * 八. 签名签章类接口
	 * ******************************************************************************************************************
	 */
	/**
	 * 手动签署类接口
	 * @param contractNum 合同编号
	 * @param signerInfo 签署方信息
	 * @param position 签署位置
	 * @param verifyCode 验证码
	 * @return 结果
	 */
	String manuallySign(String contractNum, String signerInfo, String position, String verifyCode);
	/**
	 * 自动签署类接口
	 * @param contractNum 合同编号
	 * @param signerInfo 签署方信息
	 * @param keyword 关键字
	 * @return 结果
	 */
	String autoSign(String contractNum, String signerInfo, String keyword);


	/**
	 * ******************************************************************************************************************
	 * 九. 抽象签类接口
	 * ******************************************************************************************************************
	 */

	/**
	 * 获取特定ID的合同文件数据类接口(即下载合同)
	 * @param contractNum 合同编号
	 * @param orgtype 请求类型
	 * @return 结果
	 */
	String downloadContract(String contractNum, String orgtype);
	/**
	 * 合同验证类接口
	 * @param contractDoc 合同二进制
	 * @return 结果
	 */
	String verifyContract(byte[] contractDoc);
	/**
	 * 获取账户合同列表(分页加载)
	 * @param pageIndex 第几页
	 * @param pageSize 每页数量
	 * @param contractType 合同类型
	 * @return 结果
	 */
	String contractList(int pageIndex, int pageSize, int contractType);
	/**
	 * 获取账户合同模板列表(分页加载)
	 * @param pageIndex 第几页
	 * @param pageSize 每页数量
	 * @param templateType 模板类型
	 * @return 结果
	 */
	String templateList(int pageIndex, int pageSize, int templateType);
	/**
	 * 获取账户信息/资源使用情况
	 * @return 结果
	 */
	String accountUseInfomation();
	/**
	 * 默认签章盖章图片生成器
	 * @param signName 签名文字
	 * @param signContent 签署内容
	 * @param isStamp 是否是印章
	 * @return 结果
	 */
	SignImgObject signImgGenerator(String signName, ImgReqObject signContent, boolean isStamp);
	/**
	 * 获取合同详情接口
	 * @param contractNum 合同编号
	 * @return 结果
	 */
	String contractDetails(String contractNum);

	/**
	 * ******************************************************************************************************************
	 * 盖章设置
	 * ******************************************************************************************************************
	 */
	/**
	 * 设置签字图片
	 * @param signerInfo 用户编号
	 * @param imgHex 图片内容
	 * @return 结果
	 */
	String setSignImg(String signerInfo, String imgHex);
	/**
	 * 设置印章图片
	 * @param signerInfo 用户编号
	 * @param imgHex 图片内容
	 * @return 结果
	 */
	String setStampImg(String signerInfo, String imgHex);
	/**
	 * 设置盖章图片
	 * @param imgHex 水印图片
	 * @param watermarkSetInfo 水印设置
	 * @return 结果
	 */
	String setWatermark(String imgHex, String watermarkSetInfo);

	/**
	 * ******************************************************************************************************************
	 * 签署PDF
	 * ******************************************************************************************************************
	 */
	/**
	 * 签名服务设定
	 * @param localSignImgBytes
	 * @param localSealImgBytes
	 * @param pagingSealImgBytes
	 * @param companyName
	 * @param contractid
	 * @param addresseeid
	 * @param accountid
	 * @return
	 */
	String signflat_contractSign(byte[] localSignImgBytes, byte[] localSealImgBytes, byte[] pagingSealImgBytes, String companyName, int contractid, int addresseeid, int accountid);

	/**
	 * 签名服务设定
	 * @param contractNum
	 * @param signerJson
	 * @param pdfBytes
	 * @param signImgInfo
	 * @return
	 * @throws Exception
	 */
	SignaturePDFObject sign(String contractNum, JSONObject signerJson, byte[] pdfBytes, SignImgInfo signImgInfo) throws Exception;

	/**
	 * 插入自定义签字接口
	 * @return 结果
	 */
	String createContractForSDKSign(String contractInfo);
	/**
	 * 下载证书接口
	 * @param applyID 申请ID
	 * @return 结果
	 */
	String applyGetCert(String applyID);
	/**
	 * 注销/废止证书接口
	 * @param cert_serial_number 证书序列号
	 * @param cert_reason 注销原因
	 * @return 结果
	 */
	String revokeCert(String cert_serial_number, int cert_reason);
}
