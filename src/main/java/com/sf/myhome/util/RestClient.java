/*
 * Static wrapper around one shared async HTTP client that logs each request's parameters, sets a
 * timeout and sends a GET, POST, PUT or DELETE with the caller's response handler. Results arrive
 * only through that handler, such as a DataResponseHandler subclass. getAbsoluteUrl returns its
 * argument unchanged, so callers pass complete URLs.
 */
package com.sf.myhome.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class RestClient {
	public static final String TAG = "MgqRestClient";
	private static final String BASE_URL = "";

	// Each request gets its own HTTP context: in the client's one shared context, a request running
	// beside another read the other's connection, and failed once that one was released.
	private static AsyncHttpClient httpClient = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Parameters are logged only when present; a null params still sends the request.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			LogUtil.info(TAG, "get url:" + url + "    " + params.toString());
		}
		// The timeout is set on the shared client before each send: 30 seconds for GET, 60 seconds
		// for the other methods.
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
		// Sent with no Android context and no extra headers; params are passed the same way as for
		// the other methods.
		httpClient.delete(null, getAbsoluteUrl(url), null, params, responseHandler);
	}

	/**
	 * The URL is returned as given, with no base prepended.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return relativeUrl;
	}
}
