/*
 * Mutable bean for one contract recipient, pairing identity fields with two integer codes: one for
 * how the person is authenticated and one for where their signing stands. ContractDetails keeps a
 * list of these.
 */
package com.ft.cloudsign.util.entity;

public class Addressee {
	private String idcardnum;// 身份证号码
	private String realname; // 姓名
	private String phonesn; // 手机号
	private int authtype;	// 认证方式

	/**
	 * 签署状态
	 */
	private int signstate;

	/**
	 * Leaves both int codes at 0 and the strings null until the setters run.
	 */
	public Addressee() {
	}

	public String getIdcardnum() {
		return idcardnum;
	}

	public void setIdcardnum(String idcardnum) {
		this.idcardnum = idcardnum;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhonesn() {
		return phonesn;
	}

	public void setPhonesn(String phonesn) {
		this.phonesn = phonesn;
	}

	public int getAuthtype() {
		return authtype;
	}

	public void setAuthtype(int authtype) {
		this.authtype = authtype;
	}

	public int getSignstate() {
		return signstate;
	}

	public void setSignstate(int signstate) {
		this.signstate = signstate;
	}
}
