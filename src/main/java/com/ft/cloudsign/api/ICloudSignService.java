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
	 * @param contract_name 合同名称
	 * @param data 数据
	 * @return 结果
	 */
	String createContractByWordTemplate(String template_id, String contract_name, String data);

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
	 * @param contract_name 合同名称
	 * @param data 数据
	 * @param state html模板的隐藏域中是否显示页码(false:不添加，true:添加)
	 * @return 结果
	 */
	String createContractByTemplate(String template_id, String contract_name, String data, boolean state);

	/**
	 * 生成合同(Html模板)
	 * @param template_id 模板编号
	 * @param contract_name 合同名称
	 * @param data 数据
	 * @return 结果
	 */
	String createContractByTemplate(String template_id, String contract_name, String data);
	/**
	 * 上传合同类接口
	 * @param contractBinary 合同二进制
	 * @param contract_name 合同名称
	 * @param fileType 文件格式
	 * @return 结果
	 */
	String uploadContract(byte[] contractBinary, String contract_name, String fileType);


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
	 * @param verifyInfo 验证信息
	 * @param verifyType 验证类型
	 * @return 结果
	 */
	String sendApplyVerifyInfo(String applyID, String verifyInfo, String verifyType);


	/**
	 * ******************************************************************************************************************
	 * 八. 签名签章类接口
	 * ******************************************************************************************************************
	 */
	/**
	 * 手动签署类接口
	 * @param contractNum 合同编号
	 * @param signerInfo 签署方信息
	 * @param data 数据
	 * @param imgBase64 签章图片base64
	 * @return 结果
	 */
	String manuallySign(String contractNum, String signerInfo, String data, String imgBase64);
	/**
	 * 自动签署类接口
	 * @param contractNum 合同编号
	 * @param signerInfo 签署方信息
	 * @param data 数据
	 * @return 结果
	 */
	String autoSign(String contractNum, String signerInfo, String data);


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
	 * @param order 请求类型
	 * @return 结果
	 */
	String contractList(int pageIndex, int pageSize, int order);
	/**
	 * 获取账户合同模板列表(分页加载)
	 * @param pageIndex 第几页
	 * @param pageSize 每页数量
	 * @param order 排序类型
	 * @return 结果
	 */
	String templateList(int pageIndex, int pageSize, int order);
	/**
	 * 获取账户信息/资源使用情况
	 * @return 结果
	 */
	String accountUseInfomation();
	/**
	 * 默认签章盖章图片生成器
	 * @param customImgNamePre 文件名前缀
	 * @param signContent 签署内容
	 * @param isStamp 是否是印章
	 * @return 结果
	 */
	SignImgObject signImgGenerator(String customImgNamePre, ImgReqObject signContent, boolean isStamp);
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
	 * @param fileName 文件名称
	 * @param imgBase64 图片内容
	 * @return 结果
	 */
	String setSignImg(String fileName, String imgBase64);
	/**
	 * 设置印章图片
	 * @param fileName 文件名称
	 * @param imgBase64 图片内容
	 * @return 结果
	 */
	String setStampImg(String fileName, String imgBase64);
	/**
	 * 设置盖章图片
	 * @param contractNum 合同编号
	 * @param data 数据
	 * @return 结果
	 */
	String setWatermark(String contractNum, String data);

	/**
	 * ******************************************************************************************************************
	 * 签署PDF
	 * ******************************************************************************************************************
	 */
	/**
	 * 签名服务设定
	 * @param pdfbinary
	 * @param signimage
	 * @param stampimage
	 * @param signlocation
	 * @param width
	 * @param height
	 * @param page
	 * @return
	 */
	String signflat_contractSign(byte[] pdfbinary, byte[] signimage, byte[] stampimage, String signlocation, int width, int height, int page);

	/**
	 * 签名服务设定
	 * @param fileUrl
	 * @param pdfsignatureobject
	 * @param pdfbinary
	 * @param imgObj
	 * @return
	 * @throws Exception
	 */
	SignaturePDFObject sign(String fileUrl, JSONObject pdfsignatureobject, byte[] pdfbinary, SignImgInfo imgObj) throws Exception;

	/**
	 * 插入自定义签字接口
	 * @return 结果
	 */
	String createContractForSDKSign(String contractName);
	/**
	 * 下载证书接口
	 * @param data 数据
	 * @return 结果
	 */
	String applyGetCert(String data);
	/**
	 * 注销/废止证书接口
	 * @param cert_serial_number 证书序列号
	 * @param cert_reason 注销原因
	 * @return 结果
	 */
	String revokeCert(String cert_serial_number, int cert_reason);
}
