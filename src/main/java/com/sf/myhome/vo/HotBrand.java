/*
 * Holds a pair of Brand objects, b1 and b2, both null until set.
 */
package com.sf.myhome.vo;

public class HotBrand {
	private Brand b1;
	private Brand b2;
	
	public Brand getB1() {
		return b1;
	}
	public void setB1(Brand b1) {
		this.b1 = b1;
	}
	public Brand getB2() {
		return b2;
	}
	public void setB2(Brand b2) {
		this.b2 = b2;
	}
	
	
}
