/*
 * Shows the login screen and routes each button: account login through LoginApi, register and
 * password recovery through RegisterOrFindPswActivity, and third-party login through QqAuthHelper
 * or ShareHelper. Two text watchers keep loginEnabled and the login button's look in line with one
 * rule: the user name must be longer than ten characters and the password longer than five. The QQ
 * path chains two callbacks. The auth result gives an openid, then a user-info request stores the
 * avatar, nickname and login style in prefs before LoginApi.login is called. One wait dialog with
 * a spinning image is built in onCreate, passed to every LoginApi call and dismissed in onDestroy.
 */
package com.sf.myhome.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.h5.ShareHelper;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.QqAuthHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import unnamed.LoginApi;

public class LoginActivity extends BaseActivity implements OnClickListener {
	/** 用户名输入框 */
	private EditText userNameEdit;
	/** 密码输入框 */
	private EditText passwordEdit;
	/** 删除用户名按钮 */
	private ImageView deleteUserNameButton;
	/** 登录按钮 */
	private TextView loginButton;
	/** 注册按钮 */
	private TextView registerButton;
	/** 找回密码按钮 */
	private TextView findBackPasswordButton;
	/** qq登录按钮 */
	private TextView qqButton;
	/** 微信登录按钮 */
	private TextView weixinButton;

	/** qq登录助手 */
	private QqAuthHelper qqLoginHelper;
	/** 微信登录助手 */
	private ShareHelper weixinLoginHelper;
	/**
	 * Alias of this activity used inside the anonymous callbacks.
	 */
	private Activity activity;
	/**
	 * Written by both text watchers; the login click does nothing while it is false.
	 */
	private boolean loginEnabled;
	/** 等待对话框 */
	private Dialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.login_activity_layout);
		// Built before any login can start, because LoginApi.login receives this same dialog
		// instance.
		waitDialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait, null);
		waitDialog.setContentView(view);
		ImageView progress=(ImageView) view.findViewById(R.id.progress);
		// Linear interpolation keeps the spinner turning at a constant speed instead of easing in
		// and out on each cycle.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		progress.startAnimation(operatingAnim);
		// Cancelable, so back dismisses the dialog; this code does not cancel whatever LoginApi
		// has started.
		waitDialog.setCancelable(true);
		initViews();
		// The helpers are created after initViews but are only used from clicks, and clicks cannot
		// be dispatched until onCreate returns.
		qqLoginHelper = new QqAuthHelper(this);
		weixinLoginHelper = new ShareHelper(activity, false);
		// Records a Umeng analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "登陆");
	}
	
	public void initViews() {
		userNameEdit = (EditText) findViewById(R.id.login_activity_user_name);
		passwordEdit = (EditText) findViewById(R.id.login_activity_user_password);
		deleteUserNameButton = (ImageView) findViewById(R.id.login_activity_delete_username);
		loginButton = (TextView) findViewById(R.id.login_activity_login_button);
		findBackPasswordButton = (TextView) findViewById(R.id.login_activity_findback_password);
		registerButton = (TextView) findViewById(R.id.login_activity_register);
		qqButton = (TextView) findViewById(R.id.login_activity_with_qq);
		weixinButton = (TextView) findViewById(R.id.login_activity_with_weixin);
		qqButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		deleteUserNameButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		findBackPasswordButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		userNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
				// A name of 10 characters or fewer hides the clear button and disables login. At
				// 11 characters the button appears and the password check below decides the state;
				// for example, 11 characters plus a 6-character password enables login.
				if (userNameEdit.getText().toString() == null || "".equals(userNameEdit.getText().toString())||
						userNameEdit.getText().toString().length() <= 10) {
					deleteUserNameButton.setVisibility(View.GONE);
					loginButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.textview_default_round_bg));
					loginEnabled = false;
				} else {
					deleteUserNameButton.setVisibility(View.VISIBLE);
					if (passwordEdit.getText().toString() == null || passwordEdit.getText().toString().equals("") ||
							passwordEdit.getText().toString().length() <= 5) {
						loginButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.textview_default_round_bg));
						loginEnabled = false;
					} else {
						loginButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_orange));
						loginEnabled = true;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		passwordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
				// The same rule, checked from the password side so the state is right whichever
				// field changes last: the password must be longer than 5 and the user name longer
				// than 10.
				if (passwordEdit.getText().toString() == null || passwordEdit.getText().toString().equals("")||
						passwordEdit.getText().length() <= 5 || userNameEdit.getText().toString() == null || "".equals(userNameEdit.getText().toString())||
						userNameEdit.getText().length() <= 10) {
					loginButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.textview_default_round_bg));
					loginEnabled = false;
				} else {
					loginButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_orange));
					loginEnabled = true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// When the package checked here is missing, qqButton is hidden and weixinButton's left
		// margin is set to 0, so it does not keep the gap meant for its hidden neighbour.
		if(!PinyinUtil.isAppInstalled(activity, "com.tencent.mobileqq")){
			qqButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) weixinButton.getLayoutParams();
			layoutParams.leftMargin = 0;
			weixinButton.setLayoutParams(layoutParams);
		}
		if(!PinyinUtil.isAppInstalled(activity, "com.tencent.mm")){
			weixinButton.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_activity_delete_username:
				// Clearing the text fires the user-name watcher, which hides this button again and
				// disables login.
				userNameEdit.setText("");
				break;
			case R.id.login_activity_login_button:
				if (loginEnabled) {
					// Sends the raw typed user name and password, together with app and the shared
					// wait dialog for LoginApi to use.
					LoginApi.login(activity, app, waitDialog, userNameEdit.getText().toString(), passwordEdit.getText().toString());
				}
				break;
			case R.id.login_activity_findback_password:
				openRegisterOrFindPassword(false);
				break;
			case R.id.login_activity_register:
				openRegisterOrFindPassword(true);
				break;
			case R.id.login_activity_with_qq:
				loginWithQq();
				break;
			case R.id.login_activity_with_weixin:
				weixinLoginHelper.loginWithWeixin();
				break;
			default:
				break;
		}
	}
	
	/** 打开注册或找回密码界面 */
	public void openRegisterOrFindPassword(boolean isRegister) {
		Intent intent = new Intent(activity, RegisterOrFindPswActivity.class);
		// house is always sent as an empty string; is_goto_register tells the target screen
		// whether to register (true) or recover a password (false).
		intent.putExtra("house", "");
		intent.putExtra("is_goto_register", isRegister);
		activity.startActivity(intent);
	}
	private void loginWithQq() {
		qqLoginHelper.login(activity, new Callback<JSONObject>() {

			@Override
			public void onResult(JSONObject obj) {
				try {
					// Results without an openid are dropped silently, and any JSON or number parse
					// error is only printed.
					if(obj != null && obj.has("openid")) {
						final String openid = obj.getString("openid");
						PrefsUtil.putString(activity, "openid", openid);
						// The access token is read and discarded, so a missing key still throws
						// and ends the flow before the user-info request.
						obj.getString("access_token");
						String expires_in = obj.getString("expires_in");
						// Expiry in absolute milliseconds; for example, expires_in "7200" gives
						// the current time plus 7,200,000 ms, and a non-numeric value throws into
						// the catch below.
						long expiresAt = System.currentTimeMillis() + Long.parseLong(expires_in)*1000L;

						qqLoginHelper.requestUserInfo(new Callback<JSONObject>() {

							@Override
							public void onResult(JSONObject obj) {
								try {
									int ret = obj.getInt("ret");
									// The prefs are written before ret is checked, so a non-zero
									// ret still leaves the avatar, nickname and login flags saved
									// but skips the login call.
									PrefsUtil.putString(activity, "qq_user_avatar", obj.getString("figureurl_qq_2"));
									PrefsUtil.putString(activity, "qq_user_nickname", obj.getString("nickname"));
									String nickname = obj.getString("nickname");
									PrefsUtil.putString(activity, "user_login_style", "qq");
									PrefsUtil.putBoolean(activity, "user_is_qq_or_weixin_login", true);
									if(ret == 0) {
										// The openid takes the user-name slot and the nickname the
										// password slot of the same LoginApi call used for account
										// login.
										LoginApi.login(activity, app, waitDialog, openid, nickname);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 10100 && resultCode == 10101) {
			// Only this request-code and result-code pair is passed to the Tencent SDK with the
			// helper's listener; every result still reaches super afterwards.
			QqAuthHelper.tencent.handleLoginData(data, qqLoginHelper.loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed here because the dialog belongs to this activity's window; the null check and
		// the reset make a repeat call do nothing.
		if(waitDialog != null){
			waitDialog.dismiss();
			waitDialog = null;
		}
		super.onDestroy();
	}
}
