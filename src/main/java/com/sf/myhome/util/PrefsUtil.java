/*
 * Reads and writes one private SharedPreferences file, with many alias names that all go through
 * the same getters and setters, so a key written by any alias is readable by all.
 */
package com.sf.myhome.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用偏好设置：全应用共用一个文件，各别名读写同一份数据
 */
public class PrefsUtil {
	/**
	 * Every method uses this one file; changing the name leaves earlier values behind in the old
	 * file.
	 */
	private static final String PREFS_NAME = "myhome";

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// An absent key gives null; reading a key stored as another type throws
		// ClassCastException.
		return prefs(context).getString(key, null);
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static String getStringOrDefault(Context context, String key, String def) {
		return getString(context, key, def);
	}

	public static String get(Context context, String key) {
		return getString(context, key);
	}

	public static String getPref(Context context, String key) {
		return getString(context, key);
	}

	public static boolean getBoolean(Context context, String key) {
		// An absent key reads as false.
		return prefs(context).getBoolean(key, false);
	}

	public static int getInt(Context context, String key) {
		// An absent key reads as 0, the same as a stored 0.
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes to disk synchronously on the calling thread, and its success result is
		// discarded.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void put(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void save(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void saveString(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void setPref(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void putPref(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// The boolean overload of save ends here, not at putString.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void save(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void clearAll(Context context) {
		// Removes every key in the file, whatever alias wrote it.
		prefs(context).edit().clear().commit();
	}
}
