/*
 * Shows the service agreement text. onCreate sets fixed title and subject labels, removes the
 * title's compound drawables and calls loadAgreement. loadAgreement fetches the text for the
 * current community and puts it in the content view.
 */
package com.sf.myhome;

import android.os.Bundle;
import unnamed.JsonUtil;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RichTextActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  setContentView(R.layout.activity_rich_text);

		((TextView) findViewById(R.id.tv_title)).setText("免责条款");
		((TextView) findViewById(R.id.subject)).setText("安家软件许可及服务协议");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		loadAgreement();
	}

	private void loadAgreement() {
		// The whole handler sits in one catch of Exception. A malformed body, a missing
		// "serviceagree" key or a null state is only printed, and the content view stays as laid
		// out.
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
			@Override
			public void handleResponse(String response) {
				try {
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					if (resp.getState().equals("1")) {
						JSONObject json = new JSONObject(response);
						((TextView) findViewById(R.id.content)).setText(json.getString("serviceagree"));
					} else {
						showToast("" + resp.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		// The request is keyed by the community id read from the shared DemoApp, plus a fixed
		// clienttype of android.
		params.put("clienttype", "android");
		RestClient.get(ApiConfig.aboutUrl, params, responseHandler);
	}
}
