/*
 * Encrypt, decrypt and MAC operations for mobile data, which takes no key argument, and for SDK
 * data, keyed by a caller's access token.
 */
package com.ft.cloudsign.data;

/*
* 接口数据服务，辅助生成接口
* 数据加密的mac、加解密服务
*/
public interface IDataServ {

	public String encrypMobileData(String data);
	
	public String decipherMobileData(String data);
	
	public String encrypSDKData(String data, String accessToken);
	
	public String decipherSDKData(String data, String accessToken);
	
	public String genSDKDataMac(String data, String accessToken);
	
	public String genMobileDataMac(String data);
}
