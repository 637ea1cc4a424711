/*
 * Implements IDataServ by deriving a key on every call with GenSecretKey.genSecretKey and passing
 * the data and that key to AesEcbUtil. The mobile methods derive the key from the bytes of
 * mobileSecretFactor, and the SDK methods derive it from AlgHelper.hexStringToBytes(accessToken).
 * Nothing is cached between calls. When the AesEcbUtil call throws, each method returns null, so
 * callers must treat null as failure.
 */
package com.ft.cloudsign.data.impl;

import com.ft.cloudsign.data.IDataServ;
import com.ft.cloudsign.util.alg.AesEcbUtil;
import com.ft.cloudsign.util.alg.AlgHelper;

/*
* 接口数据服务，辅助生接口
*/
public class DataServImpl implements IDataServ{
	
	//移动端接口使用的密钥种子
	private String mobileSecretFactor = "MOBILE_SECRET_FACTOR_PLACEHOLDER";
	
	@Override
	public String encrypMobileData(String data) {
		// getBytes() here uses the platform default charset.
		byte[] secretKey = GenSecretKey.genSecretKey(mobileSecretFactor.getBytes());
		String encrypData = null;
		try {
			encrypData = AesEcbUtil.encrypt(data, secretKey);
		} catch (Exception e) {			
		}
		return encrypData;
	}

	@Override
	public String decipherMobileData(String data) {
		byte[] secretKey = GenSecretKey.genSecretKey(mobileSecretFactor.getBytes());
		String decData = null;
		try {
			decData = AesEcbUtil.decrypt(data, secretKey);
		} catch (Exception e) {			
		}
		return decData;
	}

	@Override
	public String genMobileDataMac(String data) {
		byte[] secretKey = GenSecretKey.genSecretKey(mobileSecretFactor.getBytes());
		String macValue = null;
		try {
			macValue = AesEcbUtil.genMac(data, secretKey);
		} catch (Exception e) {			
		}
		return macValue;
	}
	
	@Override
	public String encrypSDKData(String data, String accessToken) {
		// Key derivation sees the bytes returned by AlgHelper.hexStringToBytes, not the token's
		// own characters, unlike the mobile methods.
		byte[] secretKey = GenSecretKey.genSecretKey(AlgHelper.hexStringToBytes(accessToken));
		String encrypData = null;
		try {
			encrypData = AesEcbUtil.encrypt(data, secretKey);
		} catch (Exception e) {			
		}
		return encrypData;
	}
	
	@Override
	public String decipherSDKData(String data, String accessToken) {
		// Key derivation sits outside the try, so anything GenSecretKey throws reaches the caller
		// instead of becoming null.
		byte[] secretKey = GenSecretKey.genSecretKey(AlgHelper.hexStringToBytes(accessToken));
		String decData = null;
		try {
			decData = AesEcbUtil.decrypt(data, secretKey);
		} catch (Exception e) {			
		}
		return decData;
	}
	@Override
	public String genSDKDataMac(String data, String accessToken) {
		byte[] secretKey = GenSecretKey.genSecretKey(AlgHelper.hexStringToBytes(accessToken));
		String macValue = null;
		try {
			macValue = AesEcbUtil.genMac(data, secretKey);
		} catch (Exception e) {			
		}
		return macValue;
	}
	


}
