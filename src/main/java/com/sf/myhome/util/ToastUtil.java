/*
 * Shows short toasts, using the application context from DemoApp when the caller has no Context of
 * its own.
 */
package com.sf.myhome.util;

import android.content.Context;
import android.widget.Toast;

import com.sf.myhome.sys.DemoApp;

/**
 * 提示：无 Context 的调用用应用的 Context
 */
public class ToastUtil {

	public static void show(String msg) {
		// The application context lets code with no Activity at hand, such as utilities and
		// callbacks, still show a toast.
		show(DemoApp.getContext(), msg);
	}

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}
}
