/*
 * Converts money between fen strings and whole yuan, using BigDecimal so no binary rounding enters
 * the fen-to-yuan text.
 */
package com.sf.myhome.tools;

import java.math.BigDecimal;

/**
 * 金额换算：元与分
 */
public class MoneyUtil {

	/** 分换成元，保留两位小数，如 "1234" 为 "12.34" */
	public static String formatAmount(String fen) {
		// setScale(2) has no rounding mode, so input with fractional fen throws
		// ArithmeticException, e.g. "1.5" gives 0.015. Non-numeric text throws
		// NumberFormatException.
		return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	/** 元换成分，如 12 为 "1200" */
	public static String formatAmount(long yuan) {
		return String.valueOf(yuan * 100);
	}
}
