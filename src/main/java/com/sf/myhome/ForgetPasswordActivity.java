/*
 * Shows a forgotten-password notice. On creation it fetches the user's record for the mobile
 * number in the intent extras. It then greets the user by name and honorific, and offers a button
 * that dials the phone number returned by the server and a button that goes back to login. The
 * parsed response is kept in userInfo, which the call button reads, so dialing does nothing until
 * a request has succeeded.
 */
package com.sf.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.LoginActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Whole response body as JSON, assigned only when the server state is "1"; it stays null
	 * before the response arrives and after a failed or rejected request.
	 */
	JSONObject userInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		((TextView)findViewById(R.id.tv_title)).setText("忘记密码");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.again).setOnClickListener(this);
		requestUserInfo();
		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.call:
			try {
				// A tap before a successful response does nothing. A response without a "phone"
				// field is caught below, so no dialer opens.
				if(userInfo!=null){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + userInfo.getString("phone")));
				startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.again:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.ibBack:
			finish();

			break;
		case R.id.guest:
			startActivity(new Intent(this, SlidingMenuActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	private void requestUserInfo() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				Resp resp;
				LogUtil.d("MgqDataHandler", "response=" + response);
				resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						// userInfo is assigned before the fields are read, so a later
						// JSONException still leaves it set for the call button.
						userInfo = new JSONObject(response);
						// A sex value of 0 gives 先生 and any other number gives 女士. A missing sex
						// or username field throws, so the greeting text is never set.
						String sex = "先生";
						if(userInfo.getInt("sex")!=0){
							sex = "女士";
						}
						((TextView)findViewById(R.id.head_tip)).setText("尊敬的"+userInfo.getString("username")+sex+"，您好！请咨询物业服务中心重置密码");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					// Any state other than "1" shows the server's message as a toast.
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				if (error != null)
					LogUtil.e("MgqDataHandler",
							"===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}

		};
		RequestParams params = new RequestParams();
		// Requires the starting intent to carry extras with a "mobile" string. The community id
		// comes from the application object, so the application context must be DemoApp.
		params.put("mobile", getIntent().getExtras().getString("mobile"));
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		RestClient.get(ApiConfig.forgetPasswordUrl, params, responseHandler);
	}
}
