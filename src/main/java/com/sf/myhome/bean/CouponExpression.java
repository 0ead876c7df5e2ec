/*
 * Serializable pair of strings read by Coupon.checkUse: payment is the minimum compared against,
 * and subsidyMoney is returned when the coupon applies.
 */
package com.sf.myhome.bean;

import java.io.Serializable;

public class CouponExpression implements Serializable {

	private String payment;
	
	private String subsidyMoney;
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public String getSubsidyMoney() {
		return subsidyMoney;
	}
	public void setSubsidyMoney(String subsidyMoney) {
		this.subsidyMoney = subsidyMoney;
	}
	
}
