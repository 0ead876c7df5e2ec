/*
 * Plain holder for one family member tied to a house: holder id, house id, member id, mobile,
 * remark name, inviter, name and relation type. inviter, name and relType have setters only, so
 * values set there are never read back through this class. The rest have plain getters and setters
 * with no checks.
 */
package com.sf.myhome.bean;

/**
 * 家庭成员
 */
public class FamilyMember {
	private String holderId;
	private String houseId;
	private String inviter;
	private String memberId;
	private String mobile;
	private String name;
	private String relType;
	private String rmkName;

	public String getHolderId() {
		return holderId;
	}

	public void setHolderId(String holderId) {
		this.holderId = holderId;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRelType(String relType) {
		this.relType = relType;
	}

	public String getRmkName() {
		return rmkName;
	}

	public void setRmkName(String rmkName) {
		this.rmkName = rmkName;
	}
}
