/*
 * Serializable record for one house, with id, name, path, member count and a selection flag.
 */
package com.sf.myhome.vo;

import java.io.Serializable;

public class Room implements Serializable{
	/**
	 * houseid and housename start as empty strings, while pathName and memberNum start as null.
	 */
	private String houseid = "";
	private String housename = "";
	private String pathName;
	private String memberNum; //小区人数
	private boolean isSelect;
	
	public String getHouseid() {
		return houseid;
	}
	public void setHouseid(String houseid) {
		this.houseid = houseid;
	}
	public String getHousename() {
		return housename;
	}
	public void setHousename(String housename) {
		this.housename = housename;
	}
	public String getPathName() {
		return pathName;
	}
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
	public String getMemberNum() {
		return memberNum;
	}
	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}
	/**
	 * The accessors isSelect and setSelect make the bean property name select, not isSelect.
	 */
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	
	
}
