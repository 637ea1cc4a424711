/*
 * Static front over the data service from ServFactory, so encryption, decryption and MAC
 * generation each forward data and key unchanged.
 */
package com.ft.cloudsign.util;

/**
 * SDK数据加解密与MAC，交由ServFactory提供的数据服务
 */
public class DataServApi {

	public static String encrypSDKData(String data, String key) {
		return ServFactory.getDataServ().encrypSDKData(data, key);
	}

	public static String decipherSDKData(String data, String key) {
		return ServFactory.getDataServ().decipherSDKData(data, key);
	}

	public static String genSDKDataMac(String data, String key) {
		return ServFactory.getDataServ().genSDKDataMac(data, key);
	}
}
