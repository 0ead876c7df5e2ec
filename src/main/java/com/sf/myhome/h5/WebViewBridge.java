/*
 * Connects JavaScript running in a WebView to native Android actions and lets native code call
 * back into the page. A page calls send with a JSON string whose "fid" names an action. That
 * message is posted to a Handler, which checks that the current page comes from the API server and
 * then runs the matching private action method. Native code reaches the page by loading
 * "javascript:" URLs from loadJs, from the page-finished callback set by loadUrl, and from HTTP
 * responses in requestData. These paths share state: pageUrl is set when a page starts,
 * pendingCallback fires once a page finishes, filterCallbacks and jsCallbacks are keyed by name,
 * and after destroy the webView reference is null, so most view work is skipped.
 */
package com.sf.myhome.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * WebViewBridge,js访问Android底层原生方法集合
 */

@SuppressLint("NewApi")
public class WebViewBridge {
	/**
	 * Scripts reach this object under this global name, for example _lzseller.send("{...}").
	 */
	public static final String INTERFACE_NAME = "_lzseller";
	private DemoApp app = null;
	private Activity activity = null;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	/** 当前页面的地址 */
	private String pageUrl = null;

	/**
	 * Set by either loadUrl overload and run from onPageFinished with the finished URL; the
	 * wrapper clears itself after running, so it fires only once, and a second loadUrl before the
	 * first page finishes replaces it.
	 */
	private Callback<String> pendingCallback = null;
	/**
	 * Keyed by the "callback" name of a doLoadData message; when a key is present, the response
	 * goes to the native callback instead of to the page.
	 */
	private HashMap<String, Callback<String>> filterCallbacks = new HashMap<String, Callback<String>>();
	/**
	 * Keyed by the JS function name given to loadJs; holds one callback per name, and an entry is
	 * removed after the first "callback" message carrying that name.
	 */
	private HashMap<String, Callback<String>> jsCallbacks = new HashMap<String, Callback<String>>();
	private ShareHelper shareHelper = null;

	private Callback<JSONObject> updateTitleListener = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the bridge;
	 * JavascriptInterface methods are called on a WebView background thread, so send posts here
	 * and all dialogs, intents and view calls run on this Handler's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject json = null;
			switch (msg.what) {
			// what 0 is the only message code; send always sets it.
			case 0:
				// 只响应本应用服务器上的页面
				if (pageUrl == null || !pageUrl.startsWith(ApiConfig.ServerConfig.getApiBaseUrl())) {
					break;
				}
				// A missing "fid", or a missing key read by an action method, throws
				// JSONException; it is logged and nothing reaches the page. An unknown fid is
				// silently ignored.
				try {
					String jsonStr = (String) msg.obj;
					json = new JSONObject(jsonStr);
					String fid = json.getString("fid");
					if (fid.equals("toUI")) {
						openNativePage(json);
					} else if (fid.equals("doLoadData")) {
						requestData(json);
					} else if (fid.equals("doAlert")) {
						showAlert(json);
					} else if (fid.equals("doRefresh")) {
						refreshPage(json);
					} else if (fid.equals("getLocation")) {
						queryRecords(json);
					} else if (fid.equals("showMessage")) {
						showToast(json);
					} else if (fid.equals("callback")) {
						invokeCallback(json);
					} else if (fid.equals("callPhone")) {
						dialPhone(json);
					} else if (fid.equals("share")) {
						shareContent(json);
					} else if (fid.equals("finish")) {
						finishWithResult(json);
					} else if (fid.equals("updateTitle")) {
						notifyTitleUpdate(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				break;
			}
		}

	};

	/**
	 * The constructor exposes this object to scripts, installs the page and chrome clients, and
	 * enables JavaScript, DOM storage, file access and an app cache in the activity's cache
	 * directory.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewBridge(Activity activity, WebView webView, ProgressBar progress) {
		this.activity = activity;
		this.webView = webView;
		this.progressBar = progress;
		this.app = (DemoApp) this.activity.getApplication();

		webView.addJavascriptInterface(this, INTERFACE_NAME);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
				// 证书无效时拒绝加载
				handler.cancel();
			}

			// Recording the URL at page start means the Handler's origin check applies to the page
			// now loading, including each new URL a redirect starts.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
			}

			// Runs the pending load callback before hiding the progress bar; the webView null
			// check makes this a no-op after destroy.
			public void onPageFinished(WebView view, String url) {
				if (WebViewBridge.this.webView != null) {
					if (pendingCallback != null) {
						pendingCallback.onResult(url);
					}
					progressBar.setVisibility(View.GONE);
					Toast.makeText(WebViewBridge.this.activity, view.getHeight() + "", Toast.LENGTH_LONG);
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (WebViewBridge.this.webView != null) {
					if (view.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
						progressBar.postInvalidate();
						// At 100 the bar is hidden again. While the WebView is not visible, the
						// bar stays hidden whatever the progress.
						if (newProgress >= 100) {
							progressBar.setVisibility(View.GONE);
						}
						super.onProgressChanged(view, newProgress);
					} else {
						progressBar.setVisibility(View.GONE);
					}
				}
			}

			// Returning true tells WebView the app shows the dialog itself; the script stays
			// blocked until result.confirm is called, and making the dialog non-cancelable leaves
			// OK as the only way out.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				final View dialogView = LayoutInflater.from(activity).inflate(R.layout.prom_dialog, null);
				((TextView) dialogView.findViewById(R.id.TextView_PROM)).setText(defaultValue);
				((EditText) dialogView.findViewById(R.id.EditText_PROM)).setText(defaultValue);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(dialogView);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = ((EditText) dialogView.findViewById(R.id.EditText_PROM)).getText().toString();
						result.confirm(value);
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
				return true;
			}
		});
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// 开启 DOM storage API 功能
		webSetting.setDomStorageEnabled(true);

		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache limit.
		webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
		webSetting.setAppCachePath(activity.getCacheDir().getAbsolutePath());
		webSetting.setAllowFileAccess(true);
		webSetting.setAppCacheEnabled(true);
	}

	/**
	 * Single-argument form for scripts that pass no callback name.
	 */
	@JavascriptInterface
	public void send(String jsonStr) {
		send(jsonStr, "");
	}

	/**
	 * 传入的是个json对象字符串
	 * 
	 * @param jsonStr
	 *            json串
	 */
	@JavascriptInterface
	public void send(String jsonStr, String callback) {
		// Only the raw string crosses threads; parsing happens inside the Handler, so malformed
		// JSON fails there and is only logged.
		Message message = new Message();
		message.obj = jsonStr;
		message.what = 0;
		handler.sendMessage(message);
	}

	/**
	 * 调用js方法
	 * 
	 * @param name
	 * @param params
	 */
	public void loadJs(String name, String params) {
		// Convenience form without a native callback.
		loadJs(name, params, null);
	}

	/**
	 * Builds a call such as name "initPage" with params {"a":1} into javascript:initPage({"a":1});
	 * null params produce initPage(). A non-null callback waits in jsCallbacks until the page
	 * sends fid "callback" with the same name; a null one leaves any earlier entry in place.
	 */
	public void loadJs(String name, String params, Callback<String> callbck) {
		if (callbck != null) {
			jsCallbacks.put(name, callbck);
		}
		if (params == null) {
			params = "";
		}
		if (webView != null) {
			webView.loadUrl("javascript:" + name + "(" + params + ");");
		}
	}

	/**
	 * 内部使用，加载已经可用的url
	 * 
	 * @param url
	 */
	public void loadUrl(String url, final Callback<String> callback) {
		// The wrapper runs the given callback with the finished URL and then clears
		// pendingCallback; callback must be non-null.
		pendingCallback = new Callback<String>() {
			@Override
			public void onResult(String obj) {
				callback.onResult(obj);
				pendingCallback = null;
			}
		};
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 内部使用，加载已经可用的url
	 * 
	 * @param url
	 */
	public void loadUrl(String url, final String callback, final String paras) {
		// After the page finishes, this calls the named JS function with paras plus a "userid"
		// field. Example: callback "", paras {"id":5} and a stored user_id of "42" give
		// javascript:initPage({"id":5,"userid":"42"}). With no stored user_id, userid is "". If
		// paras is not valid JSON, the exception is logged, no JS runs, and pendingCallback is
		// still cleared.
		pendingCallback = new Callback<String>() {

			@Override
			public void onResult(String obj) {
				String _callback = callback;
				if (callback == null || callback.equals("")) {
					_callback = "initPage";
				}
				try {
					JSONObject json;
					if (paras == null || paras.equals("")) {
						json = new JSONObject();
					} else {
						json = new JSONObject(paras);
					}
					String user_id = PrefsUtil.getString(app, "user_id");
					if (user_id == null) {
						json.put("userid", "");
					} else {
						json.put("userid", user_id);
					}

					// "_" 表示不回调JS
					if (webView != null && !"_".equals(callback)) {
						webView.loadUrl("javascript:" + _callback + "(" + json.toString() + ");");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				pendingCallback = null;
			}
		};
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	// fid 接口 id

	/**
	 * 请求数据
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void requestData(JSONObject json) throws Exception {
		// Requires "server", "ptype", an object "paras" and "callback"; if any is missing, the
		// method throws before a request is sent. Lowercasing lets "GET" or "Post" match, and any
		// other verb sends nothing.
		String server = json.getString("server");
		final String ptype = json.getString("ptype").toLowerCase();
		JSONObject paras = json.getJSONObject("paras");
		final String callback = json.getString("callback");
		RequestParams params = new RequestParams();
		// Copies each top-level key of paras into the request parameters, using the value as
		// JSONObject returns it.
		Iterator<String> iterator = paras.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			params.put(key, paras.get(key));
		}
		
		DataResponseHandler mgqDataHandler = new DataResponseHandler(activity, false, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				// The filter is looked up when the response arrives, so a filter added after the
				// request but before the reply still takes it.
				if (filterCallbacks.containsKey(callback)) {
					filterCallbacks.get(callback).onResult(response);
				} else {
					if (webView != null) {
						// The response text is placed as-is as the JS argument; a body of
						// {"code":0} becomes javascript:cb({"code":0});.
						webView.loadUrl("javascript:" + callback + "(" + response + ");");
					}
				}
			}

		};

		if (ptype.equals("get")) {
			RestClient.get(server,params, mgqDataHandler);
		} else if (ptype.equals("post")) {
			RestClient.post(server, params, mgqDataHandler);
		} else if (ptype.equals("put")) {
			RestClient.put(server, params, mgqDataHandler);
		} else if (ptype.equals("delete")) {
			RestClient.delete(server, params, mgqDataHandler);
		}

	}

	/**
	 * 显示提示框
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void showAlert(JSONObject json) throws Exception {
		// "type" must be an integer and "callback" must be present, otherwise the method throws
		// and no dialog is shown; only "text" appears in the dialog.
		int type = json.getInt("type");
		String text = json.getString("text");
		String callback = json.getString("callback");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("");
		builder.setMessage(text);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 刷新页面
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void refreshPage(JSONObject json) throws Exception {
		// "paras" must be a JSON object; it is passed as a string and parsed again by loadUrl once
		// the page at url finishes, then handed to the named callback with userid added.
		String url = json.getString("url");
		String paras = json.getJSONObject("paras").toString();
		String callback = json.getString("callback");
		loadUrl(url, callback, paras);
	}

	/**
	 * 查询记录
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void queryRecords(JSONObject json) throws Exception {
		// Every key read here must be present, otherwise the read throws and the Handler logs it.
		String funid = json.getString("funid");
		JSONObject paras = json.getJSONObject("paras");
		String sdate = paras.getString("sdate");
		String edate = paras.getString("edate");
		String srow = paras.getString("srow");
		String erow = paras.getString("erow");
		String retfun = json.getString("retfun");

		if (funid.equals("0")) {

		}
	}

	/**
	 * 短暂显示消息体
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void showToast(JSONObject json) throws Exception {
		// "type" must be present as an integer even though only "text" is shown.
		int type = json.getInt("type");
		String text = json.getString("text");
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 调用JS回调函数
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void invokeCallback(JSONObject json) throws Exception {
		// Hands the whole message, serialized, to the callback registered by loadJs and then
		// removes it, so a repeated message with the same name is ignored.
		String name = json.getString("name");
		if (jsCallbacks.containsKey(name)) {
			Callback<String> c = jsCallbacks.get(name);
			c.onResult(json.toString());
			jsCallbacks.remove(name);
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void dialPhone(JSONObject json) throws Exception {
		String phone = json.getString("phone");
		// Hyphens are removed, so "010-1234-5678" becomes tel:01012345678; ACTION_DIAL opens the
		// dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replaceAll("-", "")));
		activity.startActivity(intent);
	}

	/**
	 * 关闭活动页
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void finishWithResult(JSONObject json) throws Exception {
		// When present, "ret" must be a JSON object; it is returned as a string extra with
		// RESULT_OK. Without it the activity finishes without setting a result, so the caller gets
		// RESULT_CANCELED.
		if (json.has("ret")) {
			Intent intent = new Intent();
			intent.putExtra("ret", json.getJSONObject("ret").toString());
			activity.setResult(activity.RESULT_OK, intent);
		}
		activity.finish();
	}

	/**
	 * 刷新标题栏
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void notifyTitleUpdate(JSONObject json) throws Exception {
		// Passes the whole message to the listener; if none is set, the message is dropped.
		if (updateTitleListener != null) {
			updateTitleListener.onResult(json);
		}
	}

	/**
	 * 消息分享
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void shareContent(JSONObject json) throws Exception {
		// Created on first use and reused for later shares from this bridge.
		if (shareHelper == null) {
			shareHelper = new ShareHelper(activity, false);
		}
		// shareType defaults to 0 when the key is absent or JSON null; the three string keys below
		// must exist or getString throws before sharing.
		int shareType = 0;
		if (!json.isNull("shareType")) {
			shareType = json.getInt("shareType");
		}
		String shareHttpUrl = json.getString("shareHttpUrl");
		String shareMessage = json.getString("shareMessage");
		String shareImgUrl = json.getString("shareImgUrl");
		if (shareHttpUrl != null) {
			shareHelper.setShareSiteUrl(shareHttpUrl);
		}
		if (shareImgUrl != null) {
			shareHelper.setShareImageUrl(shareImgUrl);
		}
		if (shareMessage != null) {
			shareHelper.setShareSinaText(shareMessage);
		}
		shareHelper.share(shareType);
	}

	/**
	 * Loads a blank page, releases the WebView, then nulls the reference so the null checks in the
	 * clients, loadJs and loadUrl skip their view work from then on.
	 */
	public void destroy() {
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Opens another H5Activity for the given url and passes callback, paras and title settings as
	 * extras; "ui", "url", "callback" and "paras" must all be present. The title falls back to a
	 * fixed default, and both right-title values fall back to "". The request code is 0.
	 */
	private void openNativePage(JSONObject json) throws Exception {
		String ui = json.getString("ui");// 原生页面
		String url = json.getString("url");// 资源地址
		String callback = json.getString("callback");
		String paras = json.getString("paras");
		Intent intent = new Intent();
		String title = "订单详情";
		String rightTitle = "";
		String rightTitleClick = "";
		if (json.has("title")) {
			title = json.getString("title");
		}
		if (json.has("rightTitle")) {
			rightTitle = json.getString("rightTitle");
		}
		if (json.has("rightTitleClick")) {
			rightTitleClick = json.getString("rightTitleClick");
		}
		intent.putExtra("title", title);
		intent.putExtra("rightTitle", rightTitle);
		intent.putExtra("rightTitleClick", rightTitleClick);
		intent.putExtra("url", url);
		intent.putExtra("callback", callback);
		intent.putExtra("paras", paras);
		intent.setClass(activity, H5Activity.class);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * One filter per name; adding the same name again replaces the earlier filter.
	 */
	public void addFilter(String name, Callback<String> callback) {
		filterCallbacks.put(name, callback);
	}

	public void removeFilter(String name) {
		filterCallbacks.remove(name);
	}

	public Callback<JSONObject> getUpdateTitleListener() {
		return updateTitleListener;
	}

	/**
	 * The listener receives the full JSON of each "updateTitle" message.
	 */
	public void setUpdateTitleListener(Callback<JSONObject> updateTitleListener) {
		this.updateTitleListener = updateTitleListener;
	}

	static {// WebView
		// Runs once when the class loads and turns off remote debugging of WebView content for the
		// whole process on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(false);
		}
	}

}
