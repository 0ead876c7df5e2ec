/*
 * Plain holder for one property fee payment record: the billing period, the amount ordered and the
 * amount actually paid, all strings stored as set with no parsing.
 */
package com.sf.myhome.bean;

/**
 * 物业费缴费记录
 */
public class PayHistoryInfo {
	private String period;
	private String orderAmount;
	private String paymentAmount;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
}
