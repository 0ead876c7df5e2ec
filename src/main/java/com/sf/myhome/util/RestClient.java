package com.sf.myhome.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RestClient {
	public static final String TAG = "MgqRestClient";
	private static final String BASE_URL = "";

	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			LogUtil.info(TAG, "get url:" + url + "    " + params.toString());
		}
		httpClient.setTimeout(1000 * 30);
		httpClient.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			LogUtil.info(TAG, "posurl:" + url + "    " + params.toString());
		}
		httpClient.setTimeout(1000 * 60);
		httpClient.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			LogUtil.info(TAG, "put url:" + url + "    " + params.toString());
		}
		httpClient.setTimeout(1000 * 60);
		httpClient.put(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void delete(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			LogUtil.info(TAG, "delete url:" + url + "    " + params.toString());
		}
		httpClient.setTimeout(1000 * 60);
		httpClient.delete(null, getAbsoluteUrl(url), null, params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return relativeUrl;
	}
}
