/*
 * Checks coupon validity by date, parses amounts and dates, and stores the last lucky-draw date in
 * a private file, with the constant "error" standing for any read or write failure.
 */
package com.sf.myhome.util;

import android.content.Context;

import com.sf.myhome.bean.Coupon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 优惠券有效期、金额与日期的换算，以及抽奖日期的存取（读写失败返回 "error"）
 */
public class CouponValidator {
	/**
	 * Callers must compare returned strings against this value, because file failures are reported
	 * with it, not with exceptions.
	 */
	private static final String ERROR = "error";
	private static final String DRAW_DATE_FILE = "gift_date";

	/** 今天在券的起止日期之内（含首尾）才有效 */
	public static boolean isValid(Coupon coupon) {
		// Both dates must parse with this pattern; a missing or unparsable date makes the coupon
		// invalid.
		Date start = parseDate(coupon.getCoupon_startdate(), "yyyy-MM-dd");
		Date end = parseDate(coupon.getCoupon_enddate(), "yyyy-MM-dd");
		if (start == null || end == null) {
			return false;
		}
		// Dates are turned back into yyyy-MM-dd strings so any time of day drops out; with
		// zero-padded year-month-day text, string order matches calendar order and both ends count
		// as valid.
		String today = formatDate(new Date(), "yyyy-MM-dd");
		return today.compareTo(formatDate(start, "yyyy-MM-dd")) >= 0
				&& today.compareTo(formatDate(end, "yyyy-MM-dd")) <= 0;
	}

	public static float parseAmount(String amount) {
		// Throws NumberFormatException on text that is not a number and NullPointerException on
		// null.
		return Float.parseFloat(amount);
	}

	/** 按格式解析日期，无法解析时为 null */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// A new formatter on each call, since SimpleDateFormat instances are not thread-safe;
			// parse reads from the start and ignores trailing text.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** 读出上次抽奖的日期 */
	public static String readDrawDate(Context context) {
		File file = new File(context.getFilesDir(), DRAW_DATE_FILE);
		try (FileInputStream in = new FileInputStream(file)) {
			// The buffer is sized from the file length and filled by a single read, so an empty
			// file gives an empty string.
			byte[] data = new byte[(int) file.length()];
			int read = in.read(data);
			return new String(data, 0, Math.max(read, 0), "UTF-8");
		} catch (IOException e) {
			// A missing file, as before any draw was saved, also ends here, so the first read
			// returns "error".
			return ERROR;
		}
	}

	public static String getGiftDate(Context context) {
		return readDrawDate(context);
	}

	/** 保存抽奖日期，返回保存的日期 */
	public static String saveDrawDate(Context context, String date) {
		// FileOutputStream without append replaces the previous date.
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), DRAW_DATE_FILE))) {
			out.write(date.getBytes("UTF-8"));
			return date;
		} catch (IOException e) {
			return ERROR;
		}
	}
}
