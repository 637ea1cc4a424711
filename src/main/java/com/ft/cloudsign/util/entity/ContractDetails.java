/*
 * Mutable bean bundling one contract's number, its creation time as text and its preview address
 * with a list of Addressee recipients and a list of Contractlog entries, each behind a plain
 * getter and setter.
 */
package com.ft.cloudsign.util.entity;

import java.util.List;

//合同详细信息
public class ContractDetails {
	private String contractnumber;	//合同编号
	private String createtime;	//创建时间
	private String previewurl; //文档预览地址
	private List<Addressee> addresseeList; // 收件人列表
	private List<Contractlog> contractlogList; // 合同日志列表

	public ContractDetails() {
	}

	public String getContractnumber() {
		return contractnumber;
	}

	public void setContractnumber(String contractnumber) {
		this.contractnumber = contractnumber;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getPreviewurl() {
		return previewurl;
	}

	public void setPreviewurl(String previewurl) {
		this.previewurl = previewurl;
	}

	public List<Addressee> getAddresseeList() {
		return addresseeList;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through
	 * getAddresseeList; both lists stay null until set.
	 */
	public void setAddresseeList(List<Addressee> addresseeList) {
		this.addresseeList = addresseeList;
	}

	public List<Contractlog> getContractlogList() {
		return contractlogList;
	}

	public void setContractlogList(List<Contractlog> contractlogList) {
		this.contractlogList = contractlogList;
	}
}
