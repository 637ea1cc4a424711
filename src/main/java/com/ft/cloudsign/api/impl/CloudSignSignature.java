/*
 * Implements iText's ExternalSignature so the raw RSA operation of a PDF signature is done by the
 * remote service instead of a local private key. sign hashes the bytes iText hands over, wraps the
 * hash in a DER DigestInfo, pads it in PKCS#1 v1.5 type-1 form to the certificate's modulus length
 * and passes the block to signData. signData encrypts the request with the shared API secret from
 * CloudSignServiceImpl, posts it through loopRequest, decrypts the reply and hex-decodes the
 * returned signature. When the reply has no signature, null is returned and result and message
 * keep the server's code and text for the caller.
 */
package com.ft.cloudsign.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.code.ResultCode;
import com.ft.cloudsign.code.SDKParm;
import com.ft.cloudsign.http.HttpUtil;
import com.ft.cloudsign.util.DataConvertUtil;
import com.ft.cloudsign.util.DataServApi;
import com.ft.cloudsign.util.DateTool;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.SDKObject;
import com.ft.cloudsign.util.StrTool;
import com.ft.cloudsign.util.alg.AlgConvert;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalSignature;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.DigestInfo;

/**
 * iText签名时需要的实现
 */
public class CloudSignSignature implements ExternalSignature {
	 private String contractnum;
	 private String signerInfo;
	 /**
	  * Set only when a reply lacks signdata; otherwise they keep earlier values (0 and null at
	  * first).
	  */
	 private int result;
	 private String message;
	 
	 /**
	  * Each byte becomes two lowercase hex digits, e.g. 0x0A gives "0a" and -1 gives "ff".
	  */
	 public static String bytes2String(byte[] bs) {
	        StringBuilder sb = new StringBuilder();
	 
	        for (byte b : bs) {
	            //Java中byte的范围是-128到127，超出这个范围要转换, 0xff代表只取一个字节
	        	String stmp = Integer.toHexString(0xff&b);
	            sb.append(stmp.length()==1 ? "0" + stmp : stmp);
	        }
	 
	        return sb.toString();
	    }

    private String hashAlgorithm;
    private String encryptionAlgorithm;
    private String provider;
    private Certificate cert;

    /**
     * Creates an external signature.
     * @param hashAlgorithm name of the hash algorithm
     * @param provider the security provider
     */
    public CloudSignSignature(String hashAlgorithm, String provider,String contractnum,String signerInfo,Certificate cert) {
        // Maps the given name to its OID and back, so the stored name is iText's own spelling of
        // the digest, which MessageDigest.getInstance later receives.
        this.hashAlgorithm = DigestAlgorithms.getDigest(
        		DigestAlgorithms.getAllowedDigests(hashAlgorithm));
        
        this.encryptionAlgorithm = "RSA";
        this.provider = provider;
        this.cert = cert;
        this.contractnum = contractnum;
        this.signerInfo = signerInfo;
    }

    /**
     * @see com.itextpdf.text.pdf.security.ExternalSignature#getHashAlgorithm()
     */
    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * @see com.itextpdf.text.pdf.security.ExternalSignature#getEncryptionAlgorithm()
     */
    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * @see com.itextpdf.text.pdf.security.ExternalSignature#sign(byte[])
     */
    public byte[] sign(byte[] message) throws GeneralSecurityException {
    	// The certificate supplies only the modulus length; it must be present and hold an RSA
    	// key.
    	if(cert == null){
    		throw new GeneralSecurityException("没有证书.");
    	}
    	if(!"RSA".equals(cert.getPublicKey().getAlgorithm())){
    		throw new GeneralSecurityException("不是RSA公钥.");
    	}
    	
        int byteL = ((RSAPublicKey)cert.getPublicKey()).getModulus().bitLength();
        int real_byteL;
        // Rounds the bit length up to whole bytes: 2048 bits gives 256, 2047 bits also gives 256.
        if(byteL%8==0){
        	real_byteL = byteL/8;
        }else{
        	real_byteL = byteL/8 + 1;
        }
      
    	byte[] rawFormat = new byte[real_byteL];
    	   	
    	// Fails with a GeneralSecurityException if the named provider or digest is not available.
    	MessageDigest digest = MessageDigest.getInstance(hashAlgorithm, provider);
    	byte[] hash = digest.digest(message);
    	
    	// SHA-256 的 OID
    	ASN1ObjectID sha256 = new ASN1ObjectID("2.16.840.1.101.3.4.2.1");
		//构造DigestInfo对象   
		AlgorithmIdentifier sha256AlgorithmIdentifier = new AlgorithmIdentifier(sha256);   
		// The hash is tagged with the SHA-256 algorithm identifier and DER-encoded into tobesign.
		DigestInfo digestInfo = new DigestInfo(sha256AlgorithmIdentifier, hash);    
		//用DigestInfo的DER-encoding作为数据进行填充。   
		ByteArrayOutputStream b1 = new ByteArrayOutputStream();   
		try {
			digestInfo.output(b1);
		} catch (Exception e) {
			throw new GeneralSecurityException(e.toString());
		}   
		byte[] tobesign = b1.toByteArray();
    	
    	// Builds 00 01 FF..FF 00 DigestInfo: for a 256-byte block and an n-byte DigestInfo, the
    	// last n bytes hold it, byte 255-n is 0x00 and bytes 2 to 254-n stay 0xFF.
    	rawFormat[0] = 0x00;
    	rawFormat[1] = 0x01;
    	
    	for(int i=2;i<real_byteL;i++){
    		rawFormat[i] = (byte) 0xff;
    	}
    	
    	int j = real_byteL;
    	int k = tobesign.length;
    	while(k>0){
    		rawFormat[--j] = tobesign[--k];
    	}
    	
    	rawFormat[--j] = 0x00;
    	
        // The padded block goes out unsigned; the remote service applies the key.
        return signData(contractnum,signerInfo,rawFormat);
    }
    
    /**
     * Sends contractnum, signerInfo and the block as hex under request type METHOD_SIGN_DATA, with
     * a fresh 8-character state per call.
     */
    private byte[] signData(String contractnum,String signerInfo,byte[] toBeSigned){
		SDKParm sdkParam = getSdkPram(null);
		Map<String, String> tmp = new HashMap<String, String>();
		tmp.put("contractnum", contractnum);
		tmp.put("signerInfo", signerInfo);
		tmp.put("toSign", DataConvertUtil.bytes2HexString(toBeSigned));
		
		JSONObject dataObj = getdata(tmp);
		String json_string = dataObj.toJSONString();
		String encryptedSDKData = DataServApi.encrypSDKData(json_string,CloudSignServiceImpl.CONF_APISECRET);
		String mac = DataServApi.genSDKDataMac(encryptedSDKData, CloudSignServiceImpl.CONF_APISECRET);
		String req = outputParam(CloudSignServiceImpl.METHOD_SIGN_DATA, encryptedSDKData, mac, sdkParam.getState());
		String response = loopRequest(req, CloudSignServiceImpl.CONF_APISECRET);
		// A null or empty reply after all retries yields null without setting result or message.
		if(!StrTool.strNotNull(response))
			return null;
		String decrypt_data = decResponseDeal(response,sdkParam);//数据解密
		// sdkParam from getSdkPram is never null, so responseDec2 returns the decrypted text
		// unchanged and getSDKObject reads it directly.
		String dealResult = responseDec2(decrypt_data, sdkParam);//数据解析
		SDKObject sdkObject = JsonHelper.getSDKObject(dealResult);
		if(!StrTool.strNotNull(sdkObject.getSigndata())){//判空
			this.result = sdkObject.getResult();
			this.message = sdkObject.getMessage();
			return null;
		}

		return AlgConvert.hexString2Byte(sdkObject.getSigndata());
	}

	/**
	 * Uses the SDKParm's app secret when it has one, else the configured API secret.
	 */
	private String decResponseDeal(String response,SDKParm sdkParam){//SDK加密、解密方法
		String apiSecret = CloudSignServiceImpl.CONF_APISECRET;
		if(StrTool.objNotNull(sdkParam) && StrTool.strNotNull(sdkParam.getAppSecret()))//解密opensecret来源
			apiSecret = sdkParam.getAppSecret();

		return JsonHelper.decResJson(response,apiSecret);//用于资源型解密时，response为原始密文字符串
	}
	
	/**
	 * Writes the shared fields of CloudSignServiceImpl. Unlike BaseServiceImpl's version it does
	 * not reset RESPONSE_CODE first, so a reply without a result keeps the previous code.
	 */
	private String responseDec2(final String response, SDKParm sdkParam){//通过opensecret值解密的数据进行解析
		
		if(null!=sdkParam)
			return response;
		{
			JSONObject jsonResponse = null;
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
					if(null!=jsonResponse.get("result"))
					CloudSignServiceImpl.RESPONSE_CODE = Integer.parseInt(String.valueOf(jsonResponse.get("result")));
				} catch (Exception e) {
				}

				//----> 解析data

				JSONObject data = (JSONObject)jsonResponse.get("data");

				// A non-zero code is returned as text before any token field changes.
				if(CloudSignServiceImpl.RESPONSE_CODE!=0)
					return String.valueOf(CloudSignServiceImpl.RESPONSE_CODE);
				
				try {
					if(null!= data.get("at"))
						CloudSignServiceImpl.ACCESS_TOKEN = String.valueOf(data.get("at"));
					} catch (Exception e) {
				}
				
				try {
					if(null!= data.get("refreshtoken"))	
						CloudSignServiceImpl.REFRESH_TOKEN = String.valueOf(data.get("refreshtoken"));
				} catch (Exception e) {
				}
				
				try {
					if(null!= data.get("expires_in"))
						CloudSignServiceImpl.EXPIRES_IN = String.valueOf(data.get("expires_in"));
				} catch (Exception e) {
				}
				
				CloudSignServiceImpl.ACCESS_TOKEN_TIME = DateTool.dateToInt();
			}
			return String.valueOf(CloudSignServiceImpl.RESPONSE_CODE);
		}
	}
	
	private SDKParm getSdkPram(SDKParm sdkParam){
		if(sdkParam==null){
			sdkParam = new SDKParm();
		}
		// A new state string is drawn on every call, even when an SDKParm is passed in.
		sdkParam.setState(StrTool.getFixLenthString(8));
		return sdkParam;
	}

	private JSONObject getdata(Map<String,String> map)
	{
		JSONObject json = new JSONObject();
		if(StrTool.mapNotNull(map)){
			  for(Map.Entry<String, String> item : map.entrySet()){
				  json.put(item.getKey(), item.getValue());
					}
		}
		return json;
	}
	
	/**
	 * Builds "reqtype=..&accesstoken=..&data=..&mac=..&state=..&version=.." from the current
	 * shared token and version, with values appended as given.
	 */
	private String outputParam(String methodName, String encStr,
			String mac,  String state) {
		StringBuilder reqBuilder = new StringBuilder();
		reqBuilder.append("reqtype=").append(methodName);
		reqBuilder.append("&accesstoken=").append(CloudSignServiceImpl.ACCESS_TOKEN);
		reqBuilder.append("&data=").append(encStr);
		reqBuilder.append("&mac=").append(mac);
		reqBuilder.append("&state=").append(state);
		reqBuilder.append("&version=").append(CloudSignServiceImpl.VERSION);
		return reqBuilder.toString();
	}
	
	/**
	 * Returns the last reply, whatever its result; apiSecret is needed because
	 * JsonHelper.parseResult reads the encrypted reply.
	 */
	private String loopRequest(String reqBody,String apiSecret){

		String response = null;
		int result = -1;

		//请求失败(-1)或返回1051、1052、1053时，间隔100毫秒重试，最多请求3次
		int loopTime = 0;

		do
		{
			// The pause comes before each retry and before the limit check: with a limit of 3,
			// attempts run at loopTime 0, 1 and 2, and a third failure costs one more 100 ms pause
			// before the break.
			if(0<loopTime)
			{
				try
				{
					// An interrupt is printed and the retry continues. The thread's interrupt flag
					// is restored for the caller.
					TimeUnit.MILLISECONDS.sleep(100);
				}
				catch (InterruptedException e)
				{
					System.out.println(e.getMessage());
					Thread.currentThread().interrupt();
				}
			}

			if(loopTime>=CloudSignServiceImpl.DEFAULT_LOOP_CNT)
				break;

			// Any other parsed code, including a server error, ends the loop after this attempt.
			response = HttpUtil.request(CloudSignServiceImpl.CONF_URL, CloudSignServiceImpl.POST, reqBody);//URL路径,POST方式，数据json字符串
			result = JsonHelper.parseResult(response, apiSecret);

			loopTime++;
		}while(-1==result || ResultCode.SDK_CONNECT_TIMEOUT==result || ResultCode.SDK_UN_CONNECT==result || ResultCode.SDK_RQUEST_EXCEPTION==result);

		return response;
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
