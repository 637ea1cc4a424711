/*
 * Mutable bean for one contract log entry, read by the tests from the contract details answer.
 * There, an upload leaves one entry, and a later signing adds a second entry whose type is 2.
 */
package com.ft.cloudsign.util.entity;

/**
 * 合同日志
 */
public class Contractlog {
	private String operator;	// 操作人
	private String realname;	// 姓名
	private String logtime;	// 日志时间
	/**
	 * A primitive, so it reads 0 when never set.
	 */
	private int logtype;	// 日志类型
	private String description;	// 描述

	public Contractlog() {
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getLogtime() {
		return logtime;
	}

	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}

	public int getLogtype() {
		return logtype;
	}

	public void setLogtype(int logtype) {
		this.logtype = logtype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
