/*
 * Adds a start time and an end time, both plain strings, to the fields inherited from
 * CouponExpression; nothing here parses or compares them.
 */
package com.sf.myhome.bean;

/**
 * 优惠规则，带起止时间
 */
public class Expression extends CouponExpression {
	private String startTime;
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
