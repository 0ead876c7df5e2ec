/*
 * Checks an 11-digit mobile number and asks the server to send a code to it; the request type is
 * "1" when the "house" extra is non-empty and "2" otherwise. After a successful request, a
 * once-per-second timer counts down from 300 and keeps the send button disabled until the count
 * reaches zero. A content observer on the SMS provider reads the newest recent message from a
 * fixed sender, extracts a six-digit code and fills the code field through smsHandler. Pressing
 * the login button sends the number and code for checking.
 */
package com.sf.myhome.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.SetPasswordActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import unnamed.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Confirms a phone number with an SMS code, then opens SetPasswordActivity with the caller's
 * "house" extra and the confirmed number as "mobile".
 */
public class VerifyCodeActivity extends BaseActivity {

	/**
	 * Seconds left before another code may be requested. It is decremented on the timer thread,
	 * read by the UI handler, and reset to 300 when it reaches zero.
	 */
	int countdown = 300;
	Timer countdownTimer;
	private SmsObserver smsObserver;

	/**
	 * Reacts to any change under the SMS provider by rereading the latest matching message.
	 */
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			readSmsCode();
		}
	}

	/**
	 * Carries a found code to the main thread and writes it, taken from msg.obj, into the code
	 * field.
	 */
	public Handler smsHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			EditText codeEditor = (EditText) findViewById(R.id.etCode);
			codeEditor.setText((String) msg.obj);

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_code);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("手机号码验证");
		// Logs an analytics event named after the title text.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());

		findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证用户输入
				verifyCode();
			}
		});
		findViewById(R.id.code).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCode();

			}
		});
		((EditText) findViewById(R.id.etTel)).setText(getIntent()
				.getStringExtra("mobile"));
		// Observes descendants of the SMS URI too; it is unregistered in onDestroy.
		smsObserver = new SmsObserver(this, smsHandler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	public void readSmsCode() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		// Limits results to the fixed sender and to messages dated within the last 60 000 ms.
		String where = " address='106900000000000000' AND date >  "
				+ (System.currentTimeMillis() - 1 * 60 * 1000);
		// Newest first, so the single moveToNext reads the most recent message.
		Cursor cur = cr.query(Uri.parse("content://sms/"), projection, where,
				null, "date desc");
		if (null == cur)
			return;
		try {
			if (cur.moveToNext()) {
				String body = cur.getString(cur.getColumnIndex("body"));

				// 这里我是要获取自己短信服务号码中的验证码~~

				Pattern pattern = Pattern.compile("[0-9]{6}");
				Matcher matcher = pattern.matcher(body);
				if (matcher.find()) {
					String res = matcher.group();
					smsHandler.sendMessage(smsHandler.obtainMessage(0, res));
				}
			}
			// Nulled after closing so that the catch block does not close it a second time.
			cur.close();
			cur = null;
		} catch (Exception e) {
			if (null != cur) {
				cur.close();
			}
		}
	}

	/*
	 * 功能：手机号码有效性验证
	 * 
	 * @param mobiles 需要验证的手机号
	 * 
	 * @return 验证成功返回true，验证失败返回false
	 */
	public static boolean isValidMobile(String mobiles) {
		// matches needs the whole string to fit, so only exactly 11 digits pass; for example,
		// "13812345678" passes and "12812345678" fails.
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * Validates the typed number, then requests a code; the countdown only starts after the server
	 * answers with state "1".
	 */
	private void requestCode() {
		String tel = ((EditText) findViewById(R.id.etTel)).getText().toString();
		if (!isValidMobile(tel)) {
			Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
		} else {

			DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {

				@Override
				public void logFailure(Throwable error) {
					if (error != null)
						showToast("网络连接失败");
				}

				@Override
				public void handleResponse(String response) {
					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);

					if (resp.getState().equals("1")) {
						final Handler handle = new Handler() {
							@SuppressWarnings("deprecation")
							public void handleMessage(
									android.os.Message msg) {

								// At zero, the button's listener, text and selected state are
								// restored; otherwise clicks are disabled by a null listener and
								// the button shows the remaining seconds.
								if (countdown == 0) {
									countdown = 300;
									findViewById(R.id.code).setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													requestCode();

												}
											});

									((Button) findViewById(R.id.code))
											.setText("获取验证码");
									((Button) findViewById(R.id.code))
											.setSelected(false);
								} else {

									((Button) findViewById(R.id.code))
											.setOnClickListener(null);
									((Button) findViewById(R.id.code))
											.setText(countdown + "秒后重发");
									((Button) findViewById(R.id.code))
											.setSelected(true);

								}
							}

						};

						// The timer's first tick runs at delay 0, so the handler removes this
						// listener almost at once.
						findViewById(R.id.code).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										requestCode();

									}
								});
						// Ticks every 1000 ms from now; 300 ticks bring countdown to 0, and then
						// the timer cancels itself and the final message restores the button.
						countdownTimer = new Timer();
						countdownTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								countdown--;
								if (countdown == 0) {
									countdownTimer.cancel();
								}
								handle.sendEmptyMessage(0);
							}
						}, 0, 1000);

					} else {
						String msg = resp.getMessage();

						showToast(msg);

					}
				}

			};
			RequestParams params = new RequestParams();
			// Chooses the code type from the caller's "house" extra.
			if (getIntent().getStringExtra("house").length() > 0) {
				params.put("type", "1");
			} else {
				params.put("type", "2");
			}
			params.put("mobile", tel);

			RestClient.get(ApiConfig.getCaptchaUrl, params, responseHandler);
		}
	}

	/**
	 * Checks the number, then that a code was typed, before sending both to the server.
	 */
	private void verifyCode() {
		final String tel = ((EditText) findViewById(R.id.etTel)).getText().toString();
		String code = ((EditText) findViewById(R.id.etCode)).getText()
				.toString();
		if (!isValidMobile(tel)) {
			Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
		} else if (code.length() == 0) {
			Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_LONG).show();
		} else {
			DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {

				@Override
				public void logFailure(Throwable error) {
					if (error != null)
						showToast("网络连接失败");
				}

				@Override
				public void handleResponse(String response) {
					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);

					if (resp.getState().equals("1")) {
						Intent intent = new Intent(VerifyCodeActivity.this,
								SetPasswordActivity.class);
						// The "mobile" forwarded here is the number typed in etTel that was just
						// verified.
						intent.putExtra("house", getIntent().getStringExtra(
								"house"));
						intent.putExtra("mobile", tel);
						startActivity(intent);
						// Finished so that going back from the password screen does not return
						// here.
						finish();
					} else {
						String msg = resp.getMessage();

						showToast(msg);

					}
				}

			};
			RequestParams params = new RequestParams();
			params.put("captcha", code);
			params.put("mobile", tel);

			RestClient.get(ApiConfig.isCaptchaUrl, params, responseHandler);
		}

	}
}
