/*
 * Serializable holder for one bill's identifiers: a business code, a holder id, a user number with
 * its type, and an id. The getters and setters are plain, and each field stays null until it is
 * set.
 */
package com.sf.myhome.bean;

import java.io.Serializable;

public class Bill implements Serializable {

	private String bussCode;
	private String holderId;
	private String usrNum;
	private String usrNumType;
	private String id;

	public String getBussCode() {
		return bussCode;
	}

	public void setBussCode(String bussCode) {
		this.bussCode = bussCode;
	}

	public String getHolderId() {
		return holderId;
	}

	public void setHolderId(String holderId) {
		this.holderId = holderId;
	}

	public String getUsrNum() {
		return usrNum;
	}

	public void setUsrNum(String usrNum) {
		this.usrNum = usrNum;
	}

	public String getUsrNumType() {
		return usrNumType;
	}

	public void setUsrNumType(String usrNumType) {
		this.usrNumType = usrNumType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


}
