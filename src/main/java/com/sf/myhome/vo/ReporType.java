/*
 * Plain holder for one repair category's code and description text.
 */
package com.sf.myhome.vo;

/**
 * 报修类别：代码与说明
 */
public class ReporType {
	private String code;
	private String codedesc;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodedesc() {
		return codedesc;
	}

	public void setCodedesc(String codedesc) {
		this.codedesc = codedesc;
	}
}
