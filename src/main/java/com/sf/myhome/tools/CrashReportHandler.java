/*
 * Installs as the thread's uncaught-exception handler for one Activity. If that activity's private
 * preference "send_crash" is on (default true), it captures the stack trace as text and passes it
 * to CrashReporter with app version and device info. It also fills a SEND intent with the same
 * text, then kills the process. Otherwise it hands the exception to the handler that was the
 * default when forActivity ran, so forActivity must be called before this handler is installed.
 */
package com.sf.myhome.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import unnamed.CrashReporter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private Activity activity = null;
	// 安装前的默认异常处理器
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	public static CrashReportHandler forActivity(Activity activity) {
		CrashReportHandler handler = new CrashReportHandler();
		handler.activity = activity;
		// This captures whatever default handler exists right now, which is the one to chain to
		// after this handler replaces it.
		handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		return handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// getPreferences reads this activity's own preference file, and a missing key counts as
		// true, so reporting is on until it is explicitly disabled.
		boolean send_crash = activity.getPreferences(Context.MODE_PRIVATE)
				.getBoolean("send_crash", true);
		if (send_crash) {
			try {
				// The stack trace is written into a StringWriter so it can be sent as plain text.
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				Intent transmitIntent = new Intent("android.intent.action.SEND");
				transmitIntent.setType("plain/text");
				String[] strEmailReciver = new String[] { "crash-reports@mail.example" };
				String strEmailBody = writer.toString();
				// code stays 0 if the package lookup fails, and the email subject still uses it.
				int code = 0;
				// A failure in the version lookup or the report is only printed, so the process
				// still gets killed below.
				try {
					PackageInfo info = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0);
					String versionName = info.versionName;
					code = info.versionCode;
					String phoneversion = Build.VERSION.RELEASE;
					// Brand and model are joined with no separator.
					String phoneMode = Build.BRAND + Build.MODEL;
					CrashReporter.reportError(activity, versionName, code+"", strEmailBody, activity.getClass().getName(), phoneversion, phoneMode);
				} catch (Exception e) {
					e.printStackTrace();
				}

				transmitIntent.putExtra(Intent.EXTRA_EMAIL, strEmailReciver);
				transmitIntent.putExtra(Intent.EXTRA_SUBJECT, "乐住 crashed "
						+ code + "  " + (int) (Math.random() * 100000));// 标题
				transmitIntent.putExtra(Intent.EXTRA_TEXT, strEmailBody);
				// Once the process is killed, this path never reaches defaultHandler.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);

	}
}
