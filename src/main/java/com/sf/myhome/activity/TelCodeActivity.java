/*
 * Runs the phone-number registration screen: it validates the number, requests a verification code
 * and counts down before another code may be requested. It then checks the entered code with the
 * server before moving on to AreaSearchActivity with the number and code. An SmsObserver
 * registered in onCreate and removed in onDestroy watches the SMS provider. Through
 * readVerificationCode and smsHandler, it fills the code field from a recent message.
 * requestVerifyCode runs from the code button and from the dialog shown when the server reports
 * the number as already registered; submitRegistration runs from the submit button.
 */
package com.sf.myhome.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.JsonUtil;

public class TelCodeActivity extends BaseActivity {
	/**
	 * Seconds left before another code may be requested; the timer task counts it down to 0, and
	 * the UI handler then resets it to 300.
	 */
	int countdownSeconds = 300;
	/**
	 * Created anew on each successful code request; it cancels itself once countdownSeconds
	 * reaches 0.
	 */
	Timer countdownTimer;

	private SmsObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_code);

		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tv_title)).setText("注册");
		// The event is named after the title text, so this must come after the setText above.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());

		findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRegistration();
			}
		});

		findViewById(R.id.code).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestVerifyCode("3");
					}
				});
		smsObserver = new SmsObserver(this, smsHandler);
		ContentResolver resolver = getContentResolver();
		resolver.registerContentObserver(Uri.parse("content://sms/"), true,
				smsObserver);

		String device_token = UmengRegistrar.getRegistrationId(this);
		// With no push token yet, a callback is left on app.pushCallback; it clears that field on
		// its first call, so it runs at most once.
		if (device_token == null || device_token.equals("")) {
			app.pushCallback = new Callback<Boolean>() {

				@Override
				public void onResult(Boolean obj) {
					app.pushCallback = null;
					RequestParams params = new RequestParams();
					UmengRegistrar.getRegistrationId(TelCodeActivity.this);
				}
			};
		} else {
			RequestParams params = new RequestParams();
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the resolver keeps the observer, and
		// through it this activity, after the screen is gone.
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	/**
	 * Reads the verification code whenever the SMS inbox changes.
	 */
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			readVerificationCode();
		}

	}

	/**
	 * Receives the extracted code as msg.obj and writes it into etCode, keeping the view update on
	 * this handler's thread.
	 */
	public Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((EditText) findViewById(R.id.etCode)).setText((String) msg.obj);
		};

	};
	/**
	 * Reads only messages from the fixed sender address received in the last 60 seconds, newest
	 * first, and looks at the top row alone.
	 */
	public void readVerificationCode() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		String where = " address='1060000000000' AND date >  "
				+ (System.currentTimeMillis() - 60 * 1000);
		Cursor cur = cr.query(Uri.parse("content://sms/"), projection, where,
				null, "date desc");
		// The query may return null; then there is nothing to read.
		if (null == cur) {
			return;
		}
		if (cur.moveToNext()) {
			String number = cur.getString(cur.getColumnIndex("body"));
			// The first run of six digits in the body is taken as the code; a longer run yields
			// its first six digits, so "12345678" gives "123456", and the loop returns after that
			// first match.
			Pattern pattern = Pattern.compile("[0-9]{6}");
			Matcher matcher = pattern.matcher(number);
			while (matcher.find()) {
                String res = matcher.group();
				smsHandler.sendMessage(smsHandler.obtainMessage(0, res));
                return;
			}
		}
	}

	/**
	 * String.matches tests the whole string, so only exactly 11 digits starting with 1 and then 3,
	 * 4, 5, 7 or 8 pass. "13812345678" passes, while "12812345678" and "1381234567" fail; null or
	 * empty returns false.
	 */
	public static boolean isValidPhone(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			if (mobiles.matches(telRegex) == false) {
				return false;
			} else {
				return true;
			}
		}
	}

	  /**
     * 请求验证码
     */
    private void requestVerifyCode(final String type) {
        final String tel = ((EditText)findViewById(R.id.etTel)).getText().toString();
        if (!isValidPhone(tel)) {
        	Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
        	return;
        }
        
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
            @Override
            public void handleResponse(String response) {
            	LogUtil.debug("MgqDataHandler", "response=" + response);
            	Resp resp = JsonUtil.parseObject(response, Resp.class);
            	if(resp.getState().equals("1")){
            		// Created here on the UI thread so the timer's messages update the button
            		// there. At 0 it restores the label and click listener; otherwise it shows the
            		// seconds left and removes the listener so no new request can start
            		// mid-countdown.
            		final Handler handle = new Handler() {
            			@Override
            			public void handleMessage(android.os.Message msg) {
            				if(countdownSeconds==0){
            					countdownSeconds = 300;
            					findViewById(R.id.code).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										requestVerifyCode("3");
									}
								});
            					((Button)findViewById(R.id.code)).setText("获取验证码");
            					((Button) findViewById(R.id.code)).setSelected(false);
            				}else{
            					findViewById(R.id.code).setOnClickListener(null);
            					((Button)findViewById(R.id.code)).setText( countdownSeconds   +"秒后重发");
            					((Button) findViewById(R.id.code)).setSelected(true);
            				}
            			};
            		};
            		// The first tick replaces this listener with null almost at once, because the
            		// timer starts with a delay of 0.
            		findViewById(R.id.code).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestVerifyCode("3");
								}
							});
					countdownTimer = new Timer();
					countdownTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The decrement happens on the timer thread before the message is
							// sent, so the first label reads 299 and the tick that reaches 0
							// triggers the reset.
							countdownSeconds--;
							if (countdownSeconds == 0) {
								countdownTimer.cancel();
							}
							handle.sendEmptyMessage(0);
						}
					}, 0, 1000);
            	}else{
                	String msg = resp.getMessage();
                	// A message containing the already-registered phrase opens
                	// showRegisteredDialog instead of a toast.
                	if (msg.contains("手机号码已注册")) {
                		// 显示已注册
                		showRegisteredDialog(msg);
				}else {
					showToast(""+msg);
				}
            	}
            }
            @Override public void logFailure(Throwable error) {
            	// The network toast appears only when an error object is present.
            	if (error != null) {
					showToast("网络连接失败");
				}
            }
        };
        		
        RequestParams params = new RequestParams();
        // type is "3" from the code button and "0" from the registered dialog's left button; it is
        // sent unchanged with the number.
        params.put("type",type);
        params.put("mobile", tel);
        RestClient.get(ApiConfig.getCaptchaUrl, params, responseHandler);
    }

    /**
     * Checks the number and a non-empty code locally before asking isCaptchaUrl to verify them;
     * only state "1" moves on.
     */
    private void submitRegistration() {
        final String tel = ((EditText)findViewById(R.id.etTel)).getText().toString();
        final String code = ((EditText)findViewById(R.id.etCode)).getText().toString();
      
        if (!isValidPhone(tel)) {
        	Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
        	return;
        }
        
        if (code.length()==0) {
        	Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_LONG).show();
        	return;
		}
        
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
            @Override
            public void handleResponse(String response) {
            	LogUtil.debug("MgqDataHandler", "response=" + response);
            	Resp resp = JsonUtil.parseObject(response, Resp.class);
            	if(resp.getState().equals("1")){
					Intent intent = new Intent(TelCodeActivity.this,
							AreaSearchActivity.class);
					intent.putExtra("tel", tel);
					intent.putExtra("code", code);
					TelCodeActivity.this.startActivity(intent);
					// Finishing removes this screen, so going back from AreaSearchActivity does
					// not return here.
					TelCodeActivity.this.finish();
				} else {
            		String msg = resp.getMessage();
                	// An invalid-code message is shown inline in code_tip; any other failure
                	// appears as a toast.
                	if (msg.contains("验证码有误")) {
                		((TextView)findViewById(R.id.code_tip)).setText(msg);
					}else {
						showToast(""+msg);
					}
				}
            }
            @Override public void logFailure(Throwable error) {
            	if (error != null) {
					showToast("网络连接失败");
				}
            }
        };
        		
        RequestParams params = new RequestParams();
        params.put("captcha",code);
        params.put("mobile", tel);
        RestClient.get(ApiConfig.isCaptchaUrl, params, responseHandler);
    }

    /**
     * Every button dismisses the dialog first; left then requests a code with type "0", right
     * closes this activity, and close does nothing more.
     */
    void showRegisteredDialog(String text) {
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_query);
		View.OnClickListener ls = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				if (R.id.left == arg0.getId()) {
					requestVerifyCode("0");
				}else if (R.id.right == arg0.getId()) {
					finish();
				}
			}
		};
		((TextView) mDialog.findViewById(R.id.content)).setText(text);
		mDialog.findViewById(R.id.left).setOnClickListener(ls);
		mDialog.findViewById(R.id.right).setOnClickListener(ls);
		mDialog.findViewById(R.id.close).setOnClickListener(ls);
		mDialog.show();
	}

}
