/*
 * Carries the values that JsonHelper.getSDKObject reads from a response's data node, with field
 * names matching the JSON keys. Plain getters and setters store the values as given, except
 * setCertChain, which turns a hex-encoded PKCS7 string into an array of certificates. The int
 * fields default to 0 when their keys were absent, so a caller cannot tell a missing count from a
 * real 0. Fields that were never set stay null.
 */
package com.ft.cloudsign.util;

import com.ft.cloudsign.util.alg.AlgConvert;
import com.ft.cloudsign.util.entity.ContractDetails;
import com.ft.cloudsign.util.entity.TemplateDetails;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import oracle.security.crypto.cert.PKCS7;
import oracle.security.crypto.cert.X509;

/**
 * 返回物件
 * 注意：变量名称按照响应JSON命名
 */
public class SDKObject {

	/** 执行结果值 */
	private int result;
	/** 执行结果描述 */
	private String message;
	/** 合同编码 */
	private String contractnum;
	/** 链接地址 */
	private String url;
	
	/** 剩余次数 */
	private int surpluscnt;
	/** 当前价格 */
	private String contractprice;
	
	/** 用户所有合同总数 */
	private int contractCnt;
	/** 合同的详情 */
	private ContractDetails contractDetails;
	/** 合同列表信息 */
	private List<ContractDetails> contractList;
	/** 用户所有模板总数 */
	private int templateCnt;
	/** 模板列表信息 */
	private List<TemplateDetails> templateList;
	

	/** 证书链 */
	private Certificate[] certChain;
	/** 签名数据 */
	private String signdata;
	/** 证书 */
	private String cert;
	
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getContractnum() {
		return contractnum;
	}
	public void setContractnum(String contractnum) {
		this.contractnum = contractnum;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getSurpluscnt() {
		return surpluscnt;
	}
	public void setSurpluscnt(int surpluscnt) {
		this.surpluscnt = surpluscnt;
	}
	public String getContractprice() {
		return contractprice;
	}
	public void setContractprice(String contractprice) {
		this.contractprice = contractprice;
	}
	
	public int getContractCnt() {
		return contractCnt;
	}
	public void setContractCnt(int contractCnt) {
		this.contractCnt = contractCnt;
	}
	public ContractDetails getContractDetails() {
		return contractDetails;
	}
	public void setContractDetails(ContractDetails contractDetails) {
		this.contractDetails = contractDetails;
	}
	public List<ContractDetails> getContractList() {
		return contractList;
	}
	public void setContractList(List<ContractDetails> contractList) {
		this.contractList = contractList;
	}
	public int getTemplateCnt() {
		return templateCnt;
	}
	public void setTemplateCnt(int templateCnt) {
		this.templateCnt = templateCnt;
	}
	public List<TemplateDetails> getTemplateList() {
		return templateList;
	}
	public void setTemplateList(List<TemplateDetails> templateList) {
		this.templateList = templateList;
	}
	
	/**
	 * Returns null until a call to setCertChain succeeds, and the array itself, not a copy.
	 */
	public Certificate[] getCertChain() {
		return certChain;
	}
	/**
	 * 由十六进制的PKCS7数据解析证书链
	 * @param certChain 十六进制的PKCS7数据
	 */
	public void setCertChain(String certChain) {
		try
	    {
	      // The hex text is turned into bytes and read as a PKCS7 structure, whose embedded
	      // certificates are listed.
	      ByteArrayInputStream p7n = new ByteArrayInputStream(AlgConvert.hexString2Byte(certChain));
	      PKCS7 pkcs7 = new PKCS7(p7n);
	      ArrayList<X509> certs = pkcs7.getCertificatesAsList();
	      Certificate[] temps = new Certificate[certs.size()];
	      // Each certificate is re-encoded and regenerated through the factory of the provider
	      // registered as "BC", so that provider must be installed before the call or the catch
	      // below fires.
	      CertificateFactory cf = CertificateFactory.getInstance("X509", "BC");
	      for (int i = 0; i < certs.size(); ++i) {
	        X509 cert = certs.get(i);
	        ByteArrayInputStream bIn = new ByteArrayInputStream(cert.toX509Certificate().getEncoded());
	        temps[i] = cf.generateCertificate(bIn);
	        bIn.close();
	      }
	      // The field is assigned only after every certificate has converted, so a failure never
	      // leaves a partly filled array.
	      this.certChain = temps;
	    } catch (Exception e) {
	      // On any failure the trace is printed and certChain keeps its earlier value.
	      e.printStackTrace();
	    }
		
	}
	public String getSigndata() {
		return signdata;
	}
	public void setSigndata(String signdata) {
		this.signdata = signdata;
	}
	public String getCert() {
		return cert;
	}
	public void setCert(String cert) {
		this.cert = cert;
	}
	
}
