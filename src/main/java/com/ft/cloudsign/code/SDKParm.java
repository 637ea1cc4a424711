/*
 * Carries one request's random state string and an optional secret for decrypting its data.
 */
package com.ft.cloudsign.code;

/**
 * 接口请求参数：每次请求的随机数(state)，以及可选的解密密钥(appSecret)
 */
public class SDKParm {
	private String state;		// 请求随机数
	private String appSecret;	// 解密密钥，为空时使用配置的密钥

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
