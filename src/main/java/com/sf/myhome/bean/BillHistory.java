/*
 * Plain holder for one bill payment record: user number, amount and creation time, all strings
 * stored exactly as set, with no parsing or formatting.
 */
package com.sf.myhome.bean;

/**
 * 缴费账单记录
 */
public class BillHistory {
	private String usrNum;
	private String amt;
	private String createTime;

	public String getUsrNum() {
		return usrNum;
	}

	public void setUsrNum(String usrNum) {
		this.usrNum = usrNum;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
