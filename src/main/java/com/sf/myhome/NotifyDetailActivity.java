/*
 * Shows one notice in full. The title comes straight from the Intent's "title" extra, while
 * loadDetail fetches the publish time and body by the "infoid" extra and fills them in when the
 * response arrives.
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
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  setContentView(R.layout.activity_notify_detail);

		((TextView) findViewById(R.id.tv_title)).setText("通知详情");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.h_title)).setText(this.getIntent().getExtras().getString("title"));
		loadDetail();

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Only state "1" fills the views; any other state toasts the server message. On a network
	 * failure the error is logged and a fixed toast is shown. A missing publishtime also leaves
	 * the body unset, because the exception skips the rest.
	 */
	private void loadDetail() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject json = new JSONObject(response);
						// This endpoint returns "data" as a single object, not as the array the
						// list screens read.
						JSONObject data = json.getJSONObject("data");
						((TextView) findViewById(R.id.h_time)).setText(data.getString("publishtime"));
						((TextView) findViewById(R.id.h_content)).setText(data.getString("content"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}
		};

		RequestParams params = new RequestParams();
		params.put("infoid", getIntent().getExtras().getString("infoid"));
		RestClient.get(ApiConfig.queryIntDetailUrl, params, responseHandler);
	}
}
