/*
 * Plain data holder for one brand record: ten private String fields, each read and written only
 * through its own getter and setter, with no checks, conversion or defaults.
 */
package com.sf.myhome.vo;

public class Brand {
	/**
	 * Every field is kept as text exactly as set, including id- and flag-like ones such as brandid
	 * and hotflag, and stays null until its setter is called.
	 */
	private String telephone;
	private String jumpurl;
	private String brandid;
	private String brandinfo;
	private String brandlogourl;
	private String brandname;
	private String communityid;
	/**
	 * Nothing here interprets hotflag; any test of its value is left to the code that reads it.
	 */
	private String hotflag;
	private String vipinfo;
	private String vippicurl;
	
	
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getJumpurl() {
		return jumpurl;
	}
	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}
	public String getBrandid() {
		return brandid;
	}
	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}
	public String getBrandinfo() {
		return brandinfo;
	}
	public void setBrandinfo(String brandinfo) {
		this.brandinfo = brandinfo;
	}
	public String getBrandlogourl() {
		return brandlogourl;
	}
	public void setBrandlogourl(String brandlogourl) {
		this.brandlogourl = brandlogourl;
	}
	public String getBrandname() {
		return brandname;
	}
	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}
	public String getCommunityid() {
		return communityid;
	}
	public void setCommunityid(String communityid) {
		this.communityid = communityid;
	}
	public String getHotflag() {
		return hotflag;
	}
	public void setHotflag(String hotflag) {
		this.hotflag = hotflag;
	}
	public String getVipinfo() {
		return vipinfo;
	}
	public void setVipinfo(String vipinfo) {
		this.vipinfo = vipinfo;
	}
	public String getVippicurl() {
		return vippicurl;
	}
	public void setVippicurl(String vippicurl) {
		this.vippicurl = vippicurl;
	}
	
	
	
}
