/*
 * A plain holder for one subsidy log entry, with date, amount, remark and mobile number, each kept
 * as a String with a getter and setter.
 */
package com.sf.myhome.bean;

public class WltblsLog {
	private String change_date;// 补贴日期
	/**
	 * The amount is kept as text, so any arithmetic must parse it first.
	 */
	private String change_money;// 补贴金额
	private String remark;// 补贴流量记录
	private String mobile;// 手机号

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getChange_date() {
		return change_date;
	}

	public void setChange_date(String change_date) {
		this.change_date = change_date;
	}

	public String getChange_money() {
		return change_money;
	}

	public void setChange_money(String change_money) {
		this.change_money = change_money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
