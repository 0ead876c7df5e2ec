package com.sf.myhome.vo;

/**
 * Plain holder with public fields and no accessors; unset fields stay null.
 */
public class Homepic {
	
	public String jumpurl;		//网址
	public String brandid;
	public String brandname;	//品牌名
	public String telephone;	//手机号码
	public String picname;		//图片名
	public String picurl;		//图片网址
}
