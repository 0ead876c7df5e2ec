/*
 * Static helpers used across the app: an initial-letter index key from pinyin4j, an MD5 hex digest
 * that encrypt reuses, price formatting passed through to MoneyUtil, an 11-digit mobile check
 * shared by three aliases, an installed-package probe and soft-keyboard show/hide.
 */
package com.sf.myhome.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 杂项工具：拼音首字母、密码摘要、金额格式、手机号校验、应用检测、软键盘
 */
public class PinyinUtil {

	/** 名称的拼音首字母（大写），用于字母索引 */
	public static String getPinyin(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		// Only the first character counts, e.g. a name beginning with the character for "Zhang"
		// yields "Z".
		char first = name.charAt(0);
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			// Multi-reading characters return several spellings and the first is taken; characters
			// that are not Chinese give null and fall through.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first, format);
			if (pinyin != null && pinyin.length > 0) {
				return pinyin[0].substring(0, 1);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The case and tone settings above are fixed, so this wraps an exception that valid
			// settings do not raise.
			throw new IllegalStateException(e);
		}
		// Used for letters, digits and symbols, e.g. "abc" gives "A" and "9x" gives "9".
		return String.valueOf(first).toUpperCase();
	}

	/** 密码摘要：MD5，32 位小写十六进制 */
	public static String md5(String text) {
		try {
			// A null text throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so each byte gives exactly two
				// digits, e.g. -1 prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 与 md5 相同：钱包密码设置与校验须用同一摘要 */
	public static String encrypt(String text) {
		// Values stored by older code and values checked now must pass through the same digest, so
		// this must stay identical to md5.
		return md5(text);
	}

	public static String formatAmount(long yuan) {
		return MoneyUtil.formatAmount(yuan);
	}

	/** 以分计的价格显示为元 */
	public static String formatPrice(String fen) {
		return MoneyUtil.formatAmount(fen);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details; only the lookup's success matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException means no package by that name is visible to this app.
			return false;
		}
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isMobileNumber(String phone) {
		// matches needs the whole string to fit, so "+86" prefixes, spaces and dashes all fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isValidMobile(String phone) {
		return isMobileNumber(phone);
	}

	public static boolean isValidPhone(String phone) {
		return isMobileNumber(phone);
	}

	public static void showSoftInput(EditText editText) {
		// Focus is taken first so the input method has a focused view to attach to; SHOW_IMPLICIT
		// marks the request as not asked for directly by the user.
		editText.requestFocus();
		((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hiding goes through the view's window token, so the view must be attached to a window.
	 */
	public static void hideSoftInput(EditText editText) {
		((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
