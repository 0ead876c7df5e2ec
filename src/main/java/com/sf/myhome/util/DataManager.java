/*
 * SQLite helper for a version 1 database holding the collects and imagetext tables, offering raw
 * SQL execution, a multi-row query into JSONObjects and a single-value query, all through raw SQL
 * strings built by callers.
 */
package com.sf.myhome.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 本地数据库：收藏表 collects 与图文表 imagetext
 */
public class DataManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "myhome.db";

	public DataManager(Context context) {
		// Version 1 with a null cursor factory; raising this number makes SQLite call onUpgrade
		// instead of onCreate for existing databases.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the only typed key; every other column is text, so query returns them as strings.
		db.execSQL("create table collects (id integer primary key autoincrement, title text, time text, img_url text, content_url text, telephone text, type text, user_id text)");
		db.execSQL("create table imagetext (itemid text, category text, group_type text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第 1 版，无需升级
	}

	/** 执行一条不返回结果的语句 */
	public void execSql(String sql) {
		// No bind arguments are passed, so any values must already be quoted and escaped inside
		// the string.
		getWritableDatabase().execSQL(sql);
	}

	public void execute(String sql) {
		execSql(sql);
	}

	public void executeUpdate(String sql) {
		execSql(sql);
	}

	/** 查询结果逐行以列名为键放入 out */
	public void query(ArrayList<JSONObject> out, String sql) {
		// The read side of the helper returns the same database as the write side unless opening
		// for writing fails.
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// INTEGER columns become Long and all others become strings; a NULL column
					// gives a null string, and JSONObject.put drops the key, so that column is
					// absent from the row.
					row.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER
							? (Object) cursor.getLong(i) : cursor.getString(i));
				}
				out.add(row);
			}
		} catch (JSONException e) {
			// put only throws for an invalid name or number, so this wraps a case column names do
			// not raise.
			throw new IllegalStateException(e);
		} finally {
			// Closed in finally so the cursor is released even when put throws.
			cursor.close();
		}
	}

	public void queryList(ArrayList<JSONObject> out, String sql) {
		query(out, sql);
	}

	/** 第一行第一列的值，无结果时为空串 */
	public String queryString(String sql) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		try {
			// An empty result and a NULL first column both give "", so callers cannot tell them
			// apart.
			return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public String query(String sql) {
		return queryString(sql);
	}

	public String executeQuery(String sql) {
		return queryString(sql);
	}
}
