/*
 * Shows a community service information page in a WebView. On create it posts commid and the
 * service type chosen in LicenseTypeActivity to the service-info endpoint. When the response state
 * is "1", it loads serviceinfo.infourl into the WebView with JavaScript enabled. Otherwise it
 * toasts the server message, and network failures are logged and toasted. The pre button closes
 * the screen.
 */
package com.sf.myhome.job;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.license.LicenseTypeActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import unnamed.JsonUtil;

public class JobRegionMainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the full parsed response after a successful request; it stays null until then.
	 */
	JSONObject responseJson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_region_main);
		initTitleBar("社区办事");
		// Records an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "社区办事：社保");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setVisibility(View.VISIBLE);

		findViewById(R.id.pre).setOnClickListener(this);


		loadRegionInfo();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.pre:
			finish();
			break;
		default:
			break;
		}
	}
	private void loadRegionInfo()
	{
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false){

			@Override
			public void handleResponse(String response) {

				// Any parse error or missing key is caught and ignored, leaving the WebView
				// without a page.
				try {
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					if (resp.getState().equals("1")) {					
						responseJson = new JSONObject(response);

						WebView m_WebView = (WebView) findViewById(R.id.webview);
						m_WebView.getSettings().setJavaScriptEnabled(true); //设置支持javascript脚本
						m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						m_WebView.loadUrl(responseJson.getJSONObject("serviceinfo").getString("infourl"));
					} else {
						showToast("" + resp.getMessage());
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("连接网络失败请检查网络");
			}
		} ;
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		// The service type is read from a static field set in LicenseTypeActivity, so the page
		// shown depends on whatever that field held when this screen was opened.
		params.put("servicetype", String.valueOf(LicenseTypeActivity.selectedType));
		
		
		RestClient.post(ApiConfig.getServiceInfoUrl, params, responseHandler);
	}
}
