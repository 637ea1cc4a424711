/*
 * Integer status codes: 0 is success, the SDK_-prefixed codes include the 1000-range client
 * failures plus 87 and 93, and the unprefixed small codes cover parameter, AT, signing and
 * decryption outcomes. HttpUtil returns 1051, 1052 or 1053 through JsonHelper.getSdkJson when a
 * request times out, cannot connect or fails otherwise.
 */
package com.ft.cloudsign.code;

public class ResultCode {

	public static final int SUCCESS					= 0;		//成功

	public static final int SDK_PARAM_ERROR			= 1001;		//API参数错误
	public static final int SDK_UNINIT				= 1002;		//SDK未初始化
	public static final int SDK_DEC_ERROR			= 1005;		//解密数据失败
	public static final int SDK_JOSON_ERROR			= 1006;		//JSON格式错误
	public static final int SDK_INVALID_QRCODE		= 1007;		//无效的二维码
	public static final int SDK_INVALID_STATE		= 1008;		//无效的状态
	public static final int SDK_CONNECT_TIMEOUT		= 1051;		//网络连接超时
	public static final int SDK_UN_CONNECT			= 1052;		//网络无法连接
	public static final int SDK_RQUEST_EXCEPTION	= 1053;		//请求异常
	/**
	 * Same meaning as SDK_INVALID_IMGDATA but a different value, 1054 against 87, so a check
	 * against one never matches the other.
	 */
	@Deprecated
	public static final int SDK_INVALID_IMGDATA_old	= 1054;		//无效图像数据
    public static final int SDK_INVALID_IMGDATA		= 87;		//无效图像数据
	public static final int SDK_DATA_SIZE_TOOLONG	= 93;		//数据过长

	public static final int PARAM_ERROR				= 1;		//参数错误:AT无效、应用标识无效、参数无效
	public static final int DATA_FORMAT_ERROR		= 3;		//数据格式错误
	public static final int PROCESS_FAIL			= 4;		//处理失败
	public static final int INVALID_AT				= 5;		//登录已失效(AT失效)
	public static final int AT_EXPIRY				= 6;		//AT过期
	public static final int SIGN_FAIL				= 29;		//签署失败
	public static final int NOT_ADMIN_ACCOUNT		= 50;		//非企业管理员账号
    public static final int FAILED_DECRYPT_DATA     = 54;       //解密数据失败
    public static final int FILE_TYPE_DIFF          = 92;       //文件名的后缀和文件列表里的后缀不一致
}
