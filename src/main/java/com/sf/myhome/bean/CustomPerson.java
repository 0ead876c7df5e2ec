/*
 * Plain holder for one property service staff member: icon, mobile, user name, staff id and a
 * rating. Every field is set and read through plain accessors with no checks. The rating is a
 * float and the other fields are strings.
 */
package com.sf.myhome.bean;

/**
 * 物业服务人员
 */
public class CustomPerson {
	private String icon;
	private String mobile;
	private String userName;
	private String wyPersonId;
	private float rating;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWyPersonId() {
		return wyPersonId;
	}

	public void setWyPersonId(String wyPersonId) {
		this.wyPersonId = wyPersonId;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
}
