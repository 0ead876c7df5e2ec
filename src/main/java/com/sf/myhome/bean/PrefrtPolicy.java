/*
 * Serializable container for three untyped lists, coupons, preferential items and subsidies, plus
 * a current count kept as a string. The lists are stored as Object, so callers must cast or parse
 * them before use.
 */
package com.sf.myhome.bean;

import java.io.Serializable;

public class PrefrtPolicy implements Serializable {
	
	private Object couponList;
	private Object preferentialList;
	private Object subsidyList;
	private String currentCount;
	
	public String getCurrentCount() {
		return currentCount;
	}
	public void setCurrentCount(String currentCount) {
		this.currentCount = currentCount;
	}
	public Object getSubsidyList() {
		return subsidyList;
	}
	public void setSubsidyList(Object subsidyList) {
		this.subsidyList = subsidyList;
	}
	public Object getPreferentialList() {
		return preferentialList;
	}
	public void setPreferentialList(Object preferentialList) {
		this.preferentialList = preferentialList;
	}
	public Object getCouponList() {
		return couponList;
	}
	public void setCouponList(Object couponList) {
		this.couponList = couponList;
	}

	
}
