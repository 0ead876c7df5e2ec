/*
 * Shows the about-us screen. onCreate wires the agreement row and the back button to onClick and
 * starts loadAboutInfo, which requests the about data for the current community. On state "1" the
 * response fills the version, the description and the QR code image, and stores the service
 * agreement text. onClick later passes that stored text to RichTextActivity, so the agreement has
 * content only after the request has succeeded.
 */
package com.sf.myhome;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import unnamed.JsonUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the "serviceagree" value from the response; it stays null until loadAboutInfo
	 * succeeds, and that null is what the agreement screen receives if the row is tapped earlier.
	 */
	String serviceAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.tv_title)).setText("关于我们");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.region).setOnClickListener(this);
		findViewById(R.id.ibBack).setOnClickListener(this);
		loadAboutInfo();
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.region:
			Intent intent = new Intent(this, RichTextActivity.class);
			intent.putExtra("title", "悦居软件许可及服务协议");
			intent.putExtra("content", serviceAgreement);
			this.startActivity(intent);
			break;
		case R.id.ibBack:
			this.finish();
		}
	}

	/**
	 * Returns this package's versionName from PackageManager, or the empty string when the lookup
	 * throws NameNotFoundException.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);

			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Sends a GET to aboutUrl with the application's commId and clienttype "android". The handler
	 * parses the body twice: once into Resp for state and message, and once as a JSONObject for
	 * the content fields.
	 */
	private void loadAboutInfo() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				try {
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					// Any state other than "1" shows the server message as a toast; the leading ""
					// turns a null message into the text "null" instead of throwing.
					if (resp.getState().equals("1")) {
						JSONObject obj = new JSONObject(response);
						((TextView) findViewById(R.id.version)).setText("V "
								+ getVersionName());
						((TextView) findViewById(R.id.desc)).setText(obj
								.getString("aboutapp"));
						serviceAgreement = obj.getString("serviceagree");
						ImageView imageview = (ImageView) findViewById(R.id.img);
						ImageLoader3.displayImage(R.drawable.default_design,
								imageview, obj.getString("qrcode"));
					} else
						showToast("" + resp.getMessage());
				} catch (Exception e) {
					// A null state, a missing key or a body that does not parse ends here. The
					// views keep their layout defaults and serviceAgreement keeps its previous
					// value.
					e.printStackTrace();
				}
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("clienttype", "android");
		RestClient.get(ApiConfig.aboutUrl, params, responseHandler);

	}
}
