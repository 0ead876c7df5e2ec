/*
 * Shows the service information for the license type chosen in LicenseTypeActivity and lets the
 * user download its form. On creation it posts the community id and the static selectedType to the
 * service-info endpoint. On state "1" it keeps the whole JSON reply in licenseInfo and loads
 * serviceinfo.infourl into the WebView. The next button goes on only once licenseInfo is set, and
 * the underlined link downloads serviceinfo.downloadurl on a background thread through
 * FileDownloader. That thread reports back through the activity's Handler, which closes the shared
 * loadingDialog and shows a toast.
 */
package com.sf.myhome.license;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import unnamed.JsonUtil;

public class LicenseRegionActivity extends BaseActivity implements
		View.OnClickListener {
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_region);

		TextView tv = (TextView) findViewById(R.id.link);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.setTextColor(Color.rgb(45, 113, 160));

		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：工商");

		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);

		findViewById(R.id.link).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);

		// Type 32 has no download link, so the link is hidden for it.
		if (LicenseTypeActivity.selectedType == 32) {
			findViewById(R.id.link).setVisibility(View.INVISIBLE);
		}

		loadLicenseInfo();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			// licenseInfo is set only when the service-info reply has state "1", so a failed or
			// still pending request keeps the user on this screen.
			if (licenseInfo == null) {
				showToast("数据获取失败");
				return;
			}
			Intent intent = new Intent(this, LicenseStepOneActivity.class);
			// Index 0 starts the document steps; LicenseStepOneActivity then walks the index up to
			// 5.
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		case R.id.link:
			downloadDocument();
			break;
		}
	}

	/**
	 * Stays null until loadLicenseInfo parses a successful reply; onClick and downloadDocument
	 * both read it.
	 */
	JSONObject licenseInfo = null;

	private void downloadDocument() {
		loadingDialog = new Dialog(this, R.style.dialog);
		loadingDialog.setContentView(R.layout.dialog_wait);
		loadingDialog.setCancelable(true);
		loadingDialog.show();

		// downloadFile catches its own errors, so this catch only sees failures in reading the
		// URL, such as licenseInfo still being null or serviceinfo lacking downloadurl.
		new Thread() {
			@Override
			public void run() {
				try {
					FileDownloader down = new FileDownloader();
					// The empty path means path + fileName is just "lezhu_sheet.doc"; FileCache
					// decides where that lands.
					down.downloadFile(licenseInfo
							.getJSONObject("serviceinfo").getString(
									"downloadurl"), "", "lezhu_sheet.doc");
				} catch (Exception e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}.start();
	}

	/**
	 * A what of -1 means the download failed; any other value is shown with msg.obj as the toast
	 * text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			loadingDialog = null;
			if (msg.what == -1)
				showToast("下载失败");
			else {
				showToast((String) msg.obj);
			}
		}
	};

	public class FileDownloader {
		private URL url = null;

		/**
		 * Reads the body line by line and joins the lines with no separator; on an error it
		 * returns whatever was read before it, possibly "".
		 */
		public String fetchText(String urlStr) {
			StringBuffer sb = new StringBuffer();

			BufferedReader buffer = null;
			try {
				url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();

				buffer = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				String line = null;

				while ((line = buffer.readLine()) != null)
					sb.append(line);

			} catch (Exception e) {
				e.printStackTrace();
			}

			finally {
				try {
					if (buffer != null)
						buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return sb.toString();
		}

		/**
		 * Returns 1 if the file is already handled locally, 0 on a
		 * successful download and -1 on failure.
		 */
		public int downloadFile(String urlStr, String path, String fileName) {
			InputStream input = null;
			try {
				FileCache fileUtils = new FileCache();

				// When deleteFile reports true, the method returns 1 before any network access and
				// sends nothing to handler.
				if (fileUtils.deleteFile(path + fileName)) {
					return 1;
				}

				// openStream gives null instead of throwing when the URL is malformed or the
				// connection fails.
				input = openStream(urlStr);

				File resultFile = fileUtils.writeStreamToFile(path,
						fileName, input);
				// A null file is reported as what -1, which handler turns into the failure toast.
				if (resultFile == null) {
					handler.sendEmptyMessage(-1);
					return -1;
				} else {
					handler.sendMessage(handler.obtainMessage(0,
							"下载文件保存到"
									+ Environment
											.getExternalStorageDirectory()
									+ "/" + fileName));
					return 0;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// An exception posts what 0 and then falls through to return -1.
				handler.sendEmptyMessage(0);
			} finally {
				try {

					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return -1;
		}

		/**
		 * Hands the raw connection stream to the caller, who must close it, as downloadFile does
		 * in its finally block.
		 */
		public InputStream openStream(String urlStr) {
			InputStream is = null;
			try {
				url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				is = urlConn.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return is;
		}
	}

	private void loadLicenseInfo() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {

			@Override
			public void handleResponse(String response) {
				try {

					Resp resp = JsonUtil.parseObject(response, Resp.class);
					// A state of "1" marks success; any other state shows the server's message.
					if (resp.getState().equals("1")) {
						// The reply is parsed again as a JSONObject so that the nested serviceinfo
						// fields can be read later.
						licenseInfo = new JSONObject(response);

						WebView m_WebView = (WebView) findViewById(R.id.webview);
						m_WebView.getSettings().setJavaScriptEnabled(true);
						m_WebView
								.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
						m_WebView
								.loadUrl(licenseInfo
										.getJSONObject("serviceinfo").getString(
												"infourl"));
					} else {
						showToast(resp.getMessage() + "");
					}
				} catch (Exception ee) {

				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.log("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("连接网络失败请检查网络");
			}
		};

		RequestParams params = new RequestParams();
		// servicetype is "31" or "32", the value set in LicenseTypeActivity.
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("servicetype", String.valueOf(LicenseTypeActivity.selectedType));

		RestClient.post(ApiConfig.getServiceInfoUrl, params, responseHandler);
	}

}
