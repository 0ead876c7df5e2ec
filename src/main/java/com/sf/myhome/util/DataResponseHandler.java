/*
 * Wraps the async HTTP library's callbacks so a request can show a spinning wait dialog, report
 * failures with toasts and hand the body to subclasses as a UTF-8 string. onStart checks
 * connectivity and, when showDialog is set, builds and shows the dialog. onSuccess decodes the
 * bytes and calls handleResponse, while onFailure shows a toast and then calls logFailure and
 * onFailed. onFinish and onCancel both reach dismissDialog, so the dialog opened in onStart is
 * closed once the library reports the request finished or cancelled. Subclasses override
 * handleResponse and onFailed to receive results.
 */
package com.sf.myhome.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sf.myhome.R;

import org.apache.http.Header;

public class DataResponseHandler extends AsyncHttpResponseHandler {

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * Read again in handleResponse, onFailure and dismissDialog, so it must stay unchanged between
	 * onStart and onFinish for the dialog to be dismissed.
	 */
	private boolean showDialog;
	public static final String LOG_TAG = "MgqDataHandler";
	private boolean needsRetry;
	/**
	 * Only read through its getter here; the toasts in onFailure depend on showDialog, not on this
	 * flag.
	 */
	private boolean showError = true;

	public boolean isShowError() {
		return showError;
	}

	public void setShowError(boolean showError) {
		this.showError = showError;
	}

	private Context context;

	private ImageView progressView;

	private Dialog progressDialog;

	/**
	 * ctx builds the dialog, shows toasts and reaches the connectivity service, so it must stay
	 * valid for the whole request.
	 */
	public DataResponseHandler(Context ctx, boolean showDialog, boolean clearCookie) {
		context = ctx;
		this.showDialog = showDialog;
	}

	/**
	 * Hook called last from onFailure, after the toast and logFailure; it only logs here and is
	 * meant to be overridden.
	 */
	public void onFailed(Throwable error) {
		LogUtil.info(LOG_TAG, "===in  onFailed==");

	}

	@Override
	public void onStart() {
		LogUtil.info(LOG_TAG, "===in  onStart==");
		// 判断网络是否可用。
		if (isNetworkAvailable()) {

			if (showDialog) {
				// Any exception while building or showing the dialog is swallowed, so the request
				// goes on without a dialog.
				try {
					progressDialog = new Dialog(context, R.style.dialog);
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
					progressDialog.setContentView(view);
					progressView = (ImageView) view.findViewById(R.id.progress);
					Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.progress);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					progressView.startAnimation(operatingAnim);
					// Cancelling closes only the dialog; nothing here cancels the HTTP request
					// itself.
					progressDialog.setCancelable(true);
					progressDialog.show();
				} catch (Exception e) {
				}
			}

		} else {
			LogUtil.info(LOG_TAG, "===in  onStart== net work  is  error====");
			// Only a toast is shown; nothing here stops the request, and super.onStart still runs.
			Toast.makeText(context, "网络连接不可用", 1500).show();
		}
		super.onStart();
	}

	public void logFailure(Throwable error) {
		LogUtil.info(LOG_TAG, "===in  onFailure==" + error.getMessage());

	}

	/**
	 * Called from onSuccess with the decoded body; the base version logs it and closes the dialog
	 * ahead of onFinish, so overrides that skip super leave closing to onFinish.
	 */
	public void handleResponse(String response) {
		LogUtil.debug("json str", response);
		LogUtil.info(LOG_TAG, "===in  onSuccess==");

		if (showDialog) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network info is null when no default network exists, which counts as offline.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) {
			return false;
		} else {
			return info.isConnected();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		LogUtil.debug(LOG_TAG, "http request success");
		String response;
		// Catches encoding errors and any exception thrown by a subclass's handleResponse; these
		// are printed and never reach onFailure.
		try {
			response = new String(responseBody, "UTF-8");

			LogUtil.debug("response json:", response);

			this.handleResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogUtil.debug(LOG_TAG, "http request failed");
		// Toasts appear only for requests that showed a dialog, and the message depends on whether
		// any network is still connected, separating a failed request from a lost connection.
		if (showDialog) {
			if (NetworkUtils.isNetworkConnected(context)) {
				Toast.makeText(context, "数据请求异常,请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "网络连接不可用", Toast.LENGTH_SHORT).show();
			}
		}
		this.logFailure(error);
		this.onFailed(error);
	}

	@Override
	public void onCancel() {
		super.onCancel();
		LogUtil.debug(LOG_TAG, "http request canceled");
		this.dismissDialog();
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		LogUtil.debug(LOG_TAG, "http request onProgress");
	}

	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		LogUtil.debug(LOG_TAG, "http request retry");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		LogUtil.debug(LOG_TAG, "http request finished");
		this.dismissDialog();
	}

	private void dismissDialog() {
		try {
			if (showDialog) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("hy", "context--" + (Activity) context);
		}

	}

}
