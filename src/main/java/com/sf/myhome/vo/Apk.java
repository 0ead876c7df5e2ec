/*
 * Subclass of Resp that adds a single public string field, qrcode, and nothing else.
 */
package com.sf.myhome.vo;

public class Apk extends Resp{
	
	public String qrcode; //二维码地址
 
}
