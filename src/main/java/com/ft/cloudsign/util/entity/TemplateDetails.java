/*
 * Mutable bean holding a template's name and its creation time as text, both null until set.
 */
package com.ft.cloudsign.util.entity;

/**
 * 模板详细信息
 */
public class TemplateDetails {
	private String templatename; // 模板名称
	private String createtime; // 创建时间

	public String getTemplatename() {
		return templatename;
	}

	public void setTemplatename(String templatename) {
		this.templatename = templatename;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
