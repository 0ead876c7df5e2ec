/*
 * Installs CrashReportHandler as the process-wide default uncaught-exception handler, only when
 * the boolean resource debug_mode is true.
 */
package com.sf.myhome.util;

import android.app.Activity;

import com.sf.myhome.R;
import com.sf.myhome.tools.CrashReportHandler;

public class CrashHandlerInstaller {
	public static void installCrashHandler(Activity activity) {
		// 仅在debug情况下自动上传日志
		if (activity.getResources().getBoolean(R.bool.debug_mode)) {
			// The handler captures the current default before it is replaced, so it can still
			// chain to it.
			CrashReportHandler handler = CrashReportHandler
					.forActivity(activity);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
