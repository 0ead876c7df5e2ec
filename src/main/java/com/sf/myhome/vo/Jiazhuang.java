/*
 * Holds two strings, infoid and contenturl, for one item that JzPage collects into its data list.
 */
package com.sf.myhome.vo;

public class Jiazhuang {

	private String infoid;
	private String contenturl;

	public String getContenturl() {
		return contenturl;
	}
	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	
	
	
}
