/*
 * Shows a fixed label followed by the time left until an end moment, formatted by formatRemaining
 * and refreshed by a Runnable posted to the view itself.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 倒计时文本控件
 *
 */
public class CountDownText extends TextView {
	private String endTime;
	private Runnable ticker;
	
	public CountDownText(Context context) {
		super(context);
	}

	public CountDownText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 开始计时
	 */
	public void setTime(String time, final String text) {
		// Shows the text at once, then re-posts itself every second, reading endTime each time.
		// The ticker of an earlier call is removed first, so one runs at a time.
		endTime = time;
		setText(text + formatRemaining(time));
		removeCallbacks(ticker);
		ticker = new Runnable() {
			public void run() {
				setText(text + formatRemaining(endTime));
				postDelayed(this, 1000);
			}
		};
		postDelayed(ticker, 1000);
	}
	
	/**
	 * 格式化时间
	 * @param time
	 * @return
	 */
	private static String formatRemaining(String time) {
		// The end time must match this pattern and is read in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String text = "";
		int day;
		int hour;
		int minu;
		int sec;
		try {
			Date date = sdf.parse(time);
			long mss = date.getTime() - System.currentTimeMillis();
			// Once the end time passes, the text shows 00:00:00 while the ticker keeps re-posting.
			if (mss < 0) {
				text = "00:00:00";
			} else {
				// Example: 90,061,000 ms left is 1 day, 1 h, 1 min and 1 s, shown as 01天 01:01:01.
				day = (int) (mss / (24 * 60 * 60 * 1000));
				hour = (int) ((mss - (day * 24 * 3600 * 1000L)) / (60 * 60 * 1000));
				minu = (int) ((mss - (day * 24 * 3600 * 1000L + hour * 60 * 60 * 1000L)) / (60 * 1000));
				sec = (int) ((mss - (day * 24 * 3600 * 1000L + hour * 60 * 60 * 1000L + minu * 60 * 1000L)) / 1000);
				if (day > 0) {
					text = padTwo(day) + "天 " + padTwo(hour) + ":" + padTwo(minu) + ":" + padTwo(sec);
				} else {
					text = padTwo(hour) + ":" + padTwo(minu) + ":" + padTwo(sec);
				}
			}
		} catch (ParseException e) {
			// A time that fails to parse yields an empty string, so only the label shows.
			e.printStackTrace();
		}
		return text;
	}

	private static String padTwo(int number) {
		// Pads 0–9 to two digits; larger values, such as 120 days, print in full.
		return number >= 10 ? number + "" : "0" + number;
	}
}
