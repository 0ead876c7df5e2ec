/*
 * Wraps the Tencent SDK for QQ login: one shared Tencent instance is created on first use, login
 * authorizes with scope "all", and getUserInfo then reads the profile with the token that login
 * left behind; both report JSON through the same listener builder.
 */
package com.sf.myhome.util;

import android.app.Activity;
import android.widget.Toast;

import com.sf.myhome.h5.Callback;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 登录：授权取得 openid 等，再取用户资料（昵称、头像）
 */
public class QqAuthHelper {
	private static final String QQ_APP_ID = "100000000";
	/**
	 * Static, so every helper shares the first one created and its token.
	 */
	public static Tencent tencent;
	/**
	 * Replaced on each login call, so it always refers to the latest request.
	 */
	public IUiListener loginListener;
	private final Activity activity;

	public QqAuthHelper(Activity activity) {
		this.activity = activity;
		if (tencent == null) {
			// Built with the application context, so the shared instance does not hold on to the
			// first Activity.
			tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
		}
	}

	public void login(Activity activity, Callback<JSONObject> callback) {
		loginListener = listener(callback);
		tencent.login(activity, "all", loginListener);
	}

	public void getUserInfo(Callback<JSONObject> callback) {
		// Uses the token stored by the last successful login, so login must come first.
		new UserInfo(activity, tencent.getQQToken()).getUserInfo(listener(callback));
	}

	public void requestUserInfo(Callback<JSONObject> callback) {
		getUserInfo(callback);
	}

	private IUiListener listener(final Callback<JSONObject> callback) {
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// The cast assumes the SDK reports a JSONObject; any other type throws
				// ClassCastException.
				callback.onResult((JSONObject) response);
			}

			@Override
			public void onError(UiError error) {
				// Errors end in a toast only; the callback is not called.
				Toast.makeText(activity, "QQ登录失败：" + error.errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		};
	}
}
