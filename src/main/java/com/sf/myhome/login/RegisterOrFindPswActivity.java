/*
 * Drives one phone-verification screen that serves registration, password recovery,
 * wallet-password reset, default-user login and phone binding, with the mode chosen by intent
 * extras read in onCreate. The phone panel requests an SMS code and reveals the code and password
 * panels. The SMS content observer and the countdown timer report back through the handler, which
 * switches panels and re-enables the resend button. Pressing finish first verifies the code
 * remotely, then branches on the mode flags. The observer registered in onCreate is removed in
 * onDestroy.
 */
package com.sf.myhome.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.Base64;
import com.sf.myhome.R;
import com.sf.myhome.activity.AreaListActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.tools.TextCountDownTimer;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import unnamed.CaptchaRequester;
import unnamed.SmsCodeHelper;
import unnamed.PasswordResetHelper;
import unnamed.UserService;
import unnamed.WalletPasswordApi;

public class RegisterOrFindPswActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Set from the is_goto_register extra; it picks the title, the type argument passed to
	 * requestSmsCode and the registration branch after verification.
	 */
	private boolean gotoRegister = false;

	/**
	 * Either this flag or isOtherLoginUser skips the phone panel at start and makes Back close the
	 * screen.
	 */
	private boolean isDefaultUser = false;

	private boolean isOtherLoginUser = false;

	/**
	 * Number supplied by the caller; shown in phoneTextView when the phone panel is skipped and
	 * used as the login account in the other-login branch.
	 */
	private String mobile;

	// 绑定手机布局
	private LinearLayout sendVerifyCodeLayout;

	private EditText phoneEdit;

	private TextView sendButton;

	// 输入验证码布局
	private LinearLayout getVerifyCodeLayout;

	private EditText verifyCodeEdit;

	private TextView phoneTextView;

	private TextView getCodeButton;

	// 设置新密码布局
	private LinearLayout confirmNewPasswordLayout;

	private EditText newPasswordEdit;

	private EditText confirmPasswordEdit;

	private TextView finishButton;

	private TextView tipsTextView;
	
	/**
	 * When true, a verified code leads to setting the wallet password instead of the register or
	 * reset paths.
	 */
	private boolean findBankCardPassword;

	private SmsCodeHelper.SmsObserver smsObserver;

	private SmsCodeHelper smsManager;

	private TextCountDownTimer countDownTimer;

	/**
	 * Blocks repeated resend requests until the countdown finishes or a handler message clears it.
	 */
	private boolean isCodeRequesting = false;
	private Activity activity;
	/**
	 * Message 98 shows the code and password panels, 99 puts msg.obj into the code field, 97
	 * returns to the phone panel and re-enables resend, and 96 only re-enables resend; the handler
	 * is given to the SMS observer so it can post here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 98) {
				sendVerifyCodeLayout.setVisibility(View.GONE);
				getVerifyCodeLayout.setVisibility(View.VISIBLE);
				confirmNewPasswordLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 99) {
				verifyCodeEdit.setText((String) msg.obj);
			} else if (msg.what == 97) {
				sendVerifyCodeLayout.setVisibility(View.VISIBLE);
				getVerifyCodeLayout.setVisibility(View.GONE);
				confirmNewPasswordLayout.setVisibility(View.GONE);
				countDownTimer.cancel();
				getCodeButton.setText("重新获取验证码");
				isCodeRequesting = false;
				getCodeButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_orange));
			} else if (msg.what == 96) {
				countDownTimer.cancel();
				getCodeButton.setText("重新获取验证码");
				isCodeRequesting = false;
				getCodeButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_orange));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous callbacks below can use the activity as a context.
		activity = this;
		setContentView(R.layout.register_or_findpsw_activity_layout);
		gotoRegister = getIntent().getBooleanExtra("is_goto_register", false);
		isDefaultUser = getIntent().getBooleanExtra("is_default_user", false);
		isOtherLoginUser = getIntent().getBooleanExtra("is_other_login_user",
				false);
		mobile = getIntent().getStringExtra("mobile");
		findBankCardPassword = getIntent().getBooleanExtra("find_bank_card_password", false);
		// Must run before the timer is built, since the timer writes to getCodeButton, which
		// initViews looks up.
		initViews();
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back steps from the code panel to the phone panel only in the plain register and
				// recover flows; the flag-driven flows have no phone panel to return to, so Back
				// finishes.
				if (sendVerifyCodeLayout.getVisibility() == View.GONE
						&& isDefaultUser == false && isOtherLoginUser == false) {
					sendVerifyCodeLayout.setVisibility(View.VISIBLE);
					confirmNewPasswordLayout.setVisibility(View.GONE);
					getVerifyCodeLayout.setVisibility(View.GONE);
				} else {
					finish();
				}
			}
		});
		if (gotoRegister) {
			((TextView) findViewById(R.id.tv_title)).setText("注册");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("找回密码");
		}
		// Later checks overwrite earlier titles, so if several flags are set the bind-phone title
		// wins.
		if (isDefaultUser) {
			((TextView) findViewById(R.id.tv_title)).setText("登陆");
		}
		if (isOtherLoginUser) {
			((TextView) findViewById(R.id.tv_title)).setText("绑定手机");
		}

		smsManager = new SmsCodeHelper(activity);
		// The inner observer is bound to smsManager and holds the handler; it watches the whole
		// SMS content tree, including descendants.
		smsObserver = smsManager.new SmsObserver(activity, handler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
		// Runs 120000 ms in 1000 ms steps, 120 ticks or two minutes, on getCodeButton; when it
		// ends, resending is allowed again.
		countDownTimer = new TextCountDownTimer(120000, 1000, getCodeButton,
				new TextCountDownTimer.CountdownFinishListener() {
					@Override
					public void onFinished() {
						getCodeButton.setText("重新获取验证码");
						isCodeRequesting = false;
					}
				});

		// Logs an analytics event named after the final title, so it reflects the mode flags
		// resolved above.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}

	public void initViews() {
		sendVerifyCodeLayout = (LinearLayout) findViewById(R.id.findback_password_send_verificode_layout);
		getVerifyCodeLayout = (LinearLayout) findViewById(R.id.findback_password_get_verificode_layout);
		confirmNewPasswordLayout = (LinearLayout) findViewById(R.id.findback_password_confirm_newpassword_layout);

		phoneEdit = (EditText) findViewById(R.id.findback_password_phone_edit);
		sendButton = (TextView) findViewById(R.id.findback_password_send);
		finishButton = (TextView) findViewById(R.id.findback_password_finish);

		verifyCodeEdit = (EditText) findViewById(R.id.findback_password_verificode_edit);
		phoneTextView = (TextView) findViewById(R.id.findback_password_phone_textview);
		getCodeButton = (TextView) findViewById(R.id.findback_password_get_verificode);

		newPasswordEdit = (EditText) findViewById(R.id.findback_password_new);
		confirmPasswordEdit = (EditText) findViewById(R.id.findback_password_new_confirm);
		tipsTextView = (TextView) findViewById(R.id.top_tips_text);

		sendButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// A stored mobile number pre-fills and locks the phone field and marks it valid, so Send
		// works without typing; both password fields are then capped at 6 characters.
		if (PrefsUtil.getString(activity, "mobile") != null
				&& !PrefsUtil.getString(activity, "mobile").equals("")) {
			phoneValid = true;

			phoneEdit.setText(PrefsUtil.getString(activity, "mobile"));
			phoneEdit.setEnabled(false);
			sendButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btn_orange));
			confirmPasswordEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							6) });
			newPasswordEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							6) });
		} else {
			phoneEdit.setFocusable(true);
			phoneEdit.setFocusableInTouchMode(true);
			phoneEdit.requestFocus();
			PinyinUtil.showSoftInput(phoneEdit);
		}
		
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Requires more than 10 characters: an 11-digit number enables Send, 10 digits
				// does not.
				if (phoneEdit.getText().toString() != null
						&& !phoneEdit.getText().toString().equals("")
						&& phoneEdit.getText().toString().length() > 10) {
					sendButton.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.btn_orange));
					phoneValid = true;
				} else {
					sendButton
							.setBackgroundDrawable(activity
									.getResources()
									.getDrawable(
											R.drawable.textview_default_round_bg));
					phoneValid = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// These flows start on the code panel for the passed-in mobile, so Send is never pressed
		// and the resend button makes the first code request.
		if (isDefaultUser || isOtherLoginUser) {
			sendVerifyCodeLayout.setVisibility(View.GONE);
			getVerifyCodeLayout.setVisibility(View.VISIBLE);
			confirmNewPasswordLayout.setVisibility(View.VISIBLE);
			phoneTextView.setText(mobile);
		}
	}

	/**
	 * Written by initViews and the phone watcher, read only by the Send branch of onClick.
	 */
	private boolean phoneValid;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.findback_password_send:
			// Copies the number into phoneTextView, which all later code requests, verification
			// and registration read, then starts the countdown together with the first request.
			if (phoneValid) {
				sendVerifyCodeLayout.setVisibility(View.GONE);
				getVerifyCodeLayout.setVisibility(View.VISIBLE);
				confirmNewPasswordLayout.setVisibility(View.VISIBLE);
				phoneTextView.setText(phoneEdit.getText().toString());
				countDownTimer.start();
				smsManager
						.requestSmsCode(
								phoneTextView.getText().toString(),
								gotoRegister ? "3" : "0");
			}
			break;
		case R.id.findback_password_get_verificode:
			if (!isCodeRequesting) {
				isCodeRequesting = true;
				countDownTimer.start();
				smsManager
						.requestSmsCode(
								phoneTextView.getText().toString(),
								gotoRegister ? "3" : "0");
			}
			break;
		case R.id.findback_password_finish:
			// Every finish path waits for the remote code check; only a true result reaches the
			// mode branches below.
			CaptchaRequester.verifyCaptcha(activity, phoneTextView.getText()
					.toString(), verifyCodeEdit.getText().toString(),new CaptchaRequester.ResultCallback() {
				
				@Override
				public void onResult(boolean result) {
					if (result) {
						if (findBankCardPassword) {
						//钱包密码
						if (confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
							String md5Pwd = confirmPasswordEdit.getText().toString();
							md5Pwd=PinyinUtil.md5(md5Pwd);
							String encodedPsw = new String(Base64.encode(md5Pwd.getBytes(),Base64.DEFAULT));
							WalletPasswordApi.setWalletPassword(activity, encodedPsw, new WalletPasswordApi.PasswordSetCallback() {
								
								@Override
								public void onPasswordSet() {
									finish();
								}
							});
						}else{
							Toast.makeText(activity, "两次输入的密码不一致!", Toast.LENGTH_LONG).show();
						}
					}else{
					// Other-login users log in with mobile and the confirm field and stop here;
					// otherwise both password entries and the house extra go to
					// PasswordResetHelper.
					if (!gotoRegister) {
						if (isOtherLoginUser) {
							// 第三方登录的用户
							UserService.login(activity, mobile,
									confirmPasswordEdit.getText().toString());
							return;
						}
						// 找回密码.
						PasswordResetHelper.setPassword(activity, phoneTextView
								.getText().toString(), newPasswordEdit.getText()
								.toString(), confirmPasswordEdit.getText()
								.toString(), getIntent().getExtras().getString(
								"house"));
					} else if (!confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
						Toast.makeText(activity, "两次输入的密码不一致!", Toast.LENGTH_LONG).show();
					} else {
						// 注册
						Intent intent = new Intent(activity,
								AreaListActivity.class);
						intent.putExtra("register_user_phone",
								phoneTextView.getText().toString());
						intent.putExtra("register_user_password",
								confirmPasswordEdit.getText().toString());
						intent.putExtra("register_user_verificode",
								verifyCodeEdit.getText().toString());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.finish();
					}
				}
				}else{
					Toast.makeText(activity, "验证码验证失败", Toast.LENGTH_LONG).show();
				}
				}
			});
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so SMS changes stop reaching this screen once
		// it is destroyed.
		getContentResolver().unregisterContentObserver(smsObserver);
	}
}
