/*
 * Multiplies doubles exactly in decimal.
 */
package com.sf.myhome.h5;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class ArithUtil {

	/** 两数相乘，按十进制精确计算 */
	public static Double multiply(double a, double b) {
		// Going through Double.toString keeps the short decimal form of each value. For example,
		// 0.1 times 3 gives 0.3 instead of 0.30000000000000004.
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
	}
}
