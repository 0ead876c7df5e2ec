/*
 * Thin wrappers over android.util.Log in three levels, where each alias name forwards to its
 * level's short method.
 */
package com.sf.myhome.util;

import android.util.Log;

/**
 * 日志：d/debug/log 为调试级，i/info 为信息级，e/error/logError 为错误级
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null", since Log itself refuses a null
		// message.
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	/**
	 * Errors are logged without a Throwable, so no stack trace is written.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void logError(String tag, String msg) {
		e(tag, msg);
	}
}
