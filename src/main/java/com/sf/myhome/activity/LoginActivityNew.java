/*
 * Runs a plain sign-in screen: stored credentials are prefilled, buttons are wired for register,
 * reset and a password visibility toggle, and the login request is posted. The login path matches
 * the other login screen, but the request goes out at once with whatever push registration id
 * exists and there is no loading dialog or slideshow. Success saves mobile, password and the first
 * record's sex, then opens the verification screen for one fixed password or home selection
 * otherwise. Failures show the server message or a network toast.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.SelectHomeActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class LoginActivityNew extends BaseActivity {
	private EditText mobileInput, passwordInput;
	private Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);

		// Must run before the prefill below because it assigns mobileInput and passwordInput.
		initViews();
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		TextView tv = (TextView) findViewById(R.id.tv_title);

		tv.setText("乐住");

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Missing preferences become "" so the fields start empty.
		String mobile = PrefsUtil.get(this, "mobile");
		mobile = mobile == null ? "" : mobile;
		mobileInput.setText(mobile);
		String password = PrefsUtil.get(this, "password");
		password = password == null ? "" : password;
		passwordInput.setText(password);

		MobclickAgent.onEvent(this, "登录页面");
	}

	private void initViews() {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			String xqId = appInfo.metaData.getString("xqid");
			String xqName = appInfo.metaData.getString("UMENG_CHANNEL");

			// Drops the first two characters of the xqid meta-data; a missing or shorter value
			// throws here.
			xqId = xqId.substring(2);
			PrefsUtil.put(this, "xqId", xqId);
			PrefsUtil.put(this, "xqName", xqName);

		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		mobileInput = (EditText) findViewById(R.id.etTel);

		passwordInput = (EditText) findViewById(R.id.etPwd);
		passwordInput.setTag("0");

		loginButton = (Button) findViewById(R.id.btLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});

		findViewById(R.id.register).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivityNew.this,
						TelCodeActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.clear_phone_edit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mobileInput.setText("");
					}
				});

		// One listener serves both eye icons, so exactly one of lz_show_pwd and lz_close_pwd is
		// visible and the input type follows it. Example: a visible-password field becomes masked,
		// hides lz_show_pwd and shows lz_close_pwd.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					findViewById(R.id.lz_show_pwd).setVisibility(View.GONE);
					findViewById(R.id.lz_close_pwd).setVisibility(View.VISIBLE);

					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {

					findViewById(R.id.lz_show_pwd)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.lz_close_pwd).setVisibility(View.GONE);

					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		};

		findViewById(R.id.lz_close_pwd).setOnClickListener(listener);
		findViewById(R.id.lz_show_pwd).setOnClickListener(listener);

		findViewById(R.id.forget_pwd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mobileInput.getText().toString().length() == 0) {
					showToast("请输入电话号码");
				} else {

					Intent intent = new Intent(LoginActivityNew.this,
							VerifyCodeActivity.class);
					intent.putExtra("house", "");
					intent.putExtra("mobile", mobileInput.getText().toString());
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.login_weixin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		findViewById(R.id.login_qq).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	private void attemptLogin() {// 登录
		String mobile = this.mobileInput.getText().toString();
		String passwordString = this.passwordInput.getText().toString();
		if (mobile.length() == 0 || passwordString.length() == 0) {
			Toast.makeText(this, "请输入帐号/密码", Toast.LENGTH_LONG).show();
		} else {
			doLogin();
		}
	}

	private void doLogin() {
		// The first constructor flag is true here, unlike the other login screen, which passes
		// false and manages its own dialog.
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "1" means success; other states toast the message, shown as "null" when
				// absent.
				if (resp.getState().equals("1")) {// 登录成功
				// 保存手机号、密码供下次登录使用
					try {
						JSONObject json = new JSONObject(response);
						JSONArray array = json.getJSONArray("data");
						PrefsUtil.put(LoginActivityNew.this, "mobile",
								mobileInput.getText().toString());
						PrefsUtil.put(LoginActivityNew.this, "password",
								passwordInput.getText().toString());
						// An empty data array throws JSONException, which is caught, so no screen
						// opens even though the credentials were already saved.
						PrefsUtil.put(LoginActivityNew.this, "sex", array
								.getJSONObject(0).getString("sex"));
						// A password equal to this literal routes to VerifyCodeActivity with the
						// mobile and data array; any other routes to SelectHomeActivity with
						// isLogin set.
						if (passwordInput.getText().toString()
								.equals("888888")) {
							Intent intent = new Intent(LoginActivityNew.this,
									VerifyCodeActivity.class);
							intent.putExtra("house", array.toString());
							intent.putExtra("mobile", mobileInput.getText()
									.toString());
							startActivity(intent);
						} else {
							Intent intent = new Intent(LoginActivityNew.this,
									SelectHomeActivity.class);
							intent.putExtra("isLogin", true);
							intent.putExtra("house", array.toString());

							startActivity(intent);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					showToast("" + resp.getMessage());
				}

			}

			@Override
			public void logFailure(Throwable error) {
				showToast("网络连接失败");

			}
		};

		RequestParams params = new RequestParams();
		LogUtil.i("devuser", "===:" + mobileInput.getText().toString());
		params.put("mobile", mobileInput.getText().toString());
		params.put("password", passwordInput.getText().toString());
		params.put("clienttype", "android");

		// The request does not wait for push registration, so the id is sent as UmengRegistrar
		// returns it, even when empty.
		params.put("device_token",
				UmengRegistrar.getRegistrationId(LoginActivityNew.this));
		RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);

	}
}
