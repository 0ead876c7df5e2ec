/*
 * Runs the sign-in screen: stored credentials are prefilled, and a zooming, cross-fading
 * background loops between two images while the user types. Pressing login checks that both fields
 * are filled, then posts the mobile, password, client type and push registration id to the login
 * URL. When no push id exists yet, the post is held in a callback on the application object and
 * sent once that callback fires. A successful reply saves the credentials and the first record's
 * sex, then opens either the verification screen or home selection, passing the returned data
 * array along. slideHandler, showSlide and getBgImage share slideIndex to keep the two background
 * images alternating.
 */
package com.sf.myhome.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.SelectHomeActivity;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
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

public class LoginActivity extends BaseActivity {
	private EditText mobileInput, passwordInput;
	private Button loginButton;
	private Dialog loadingDialog;
	/**
	 * Application object; doLogin stores a pending login in its pushCallback field when no push
	 * registration id is available yet.
	 */
	private DemoApp demoApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The cast only works while the manifest declares DemoApp as the application class.
		demoApp = (DemoApp) this.getApplicationContext();
		// Shown by doLogin and dismissed on finish or cancel of the request; being cancelable, the
		// back key can also close it.
		loadingDialog = new Dialog(this, R.style.dialog);
		loadingDialog.setContentView(R.layout.dialog_wait);
		loadingDialog.setCancelable(true);

		// These must be assigned before the slideshow message is handled, since the handler and
		// showSlide use them without null checks.
		bgLayout = (RelativeLayout) findViewById(R.id.select_login_bg_rl);
		bgImage1 = (ImageView) findViewById(R.id.select_login_bg_img1);
		bgImage2 = (ImageView) findViewById(R.id.select_login_bg_img2);
		// initViews assigns mobileInput and passwordInput, so it has to run before the prefill
		// below writes into them.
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

		// Stored values are empty on first launch; null is mapped to "" so the fields start blank.
		String mobile = PrefsUtil.get(this, "mobile");
		mobile = mobile == null ? "" : mobile;
		mobileInput.setText(mobile);
		String password = PrefsUtil.get(this, "password");
		password = password == null ? "" : password;
		passwordInput.setText(password);

		MobclickAgent.onEvent(this,"登录页面");
		slideHandler.sendEmptyMessageAtTime(0, slideDuration);
	}

	/**
	 * Used for the zoom and for each fade, so one slide cycle lasts about 5000 ms of zoom plus
	 * 5000 ms of cross-fade.
	 */
	private long slideDuration = 5000;
	private RelativeLayout bgLayout;
	private ImageView bgImage1, bgImage2;
	/**
	 * Counts shown slides; its parity picks the image through getBgImage, and it only grows.
	 */
	private int slideIndex = 0;
	/**
	 * The first message removes bgImage2 from the layout so that the later addView of it succeeds,
	 * because a view may have only one parent. It then starts slide 1.
	 */
	private Handler slideHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bgLayout.removeView(bgImage2);
			showSlide(++slideIndex);
		};
	};

	/**
	 * Zooms the current image, getBgImage(index - 1), to 1.2x around its centre, then fades it out
	 * while the next image is added and faded in. Example: index 1 zooms bgImage1, then fades
	 * bgImage1 out and bgImage2 in; once the fade-in ends, bgImage1 is removed and showSlide(2)
	 * zooms bgImage2.
	 */
	private void showSlide(final int index) {// 影响背景切换动画的因素是duration和放大倍数
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		/** 动画持续时间 */
		animationSet.setDuration(slideDuration);
		animationSet.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// The cross-fade starts only after the zoom ends, so both images are on screen only
			// during this phase.
			public void onAnimationEnd(Animation animation) {
				long duration = slideDuration;
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setDuration(duration);

				ImageView imageView_static = getBgImage(index - 1);
				imageView_static.startAnimation(fadeOut);

				Animation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setDuration(duration);

				ImageView imageView_showing = getBgImage(index);
				// The incoming image was removed at the end of the previous cycle (or by
				// slideHandler for the first cycle), so adding it here does not meet an existing
				// parent.
				bgLayout.addView(imageView_showing);
				imageView_showing.startAnimation(fadeIn);

				fadeIn.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation arg0) {

					}

					public void onAnimationRepeat(Animation arg0) {

					}

					public void onAnimationEnd(Animation arg0) {
						// slideIndex equals this call's index here, so this removes the outgoing
						// image faded out above before the next cycle adds it back.
						bgLayout.removeView(getBgImage(slideIndex - 1));
						showSlide(++slideIndex);
					}
				});
			}
		});

		getBgImage(index - 1).startAnimation(animationSet);
	}

	/**
	 * Even indexes give bgImage1 and odd ones bgImage2. A negative index gives a remainder of -1
	 * and returns null, but callers only pass slideIndex - 1 with slideIndex of at least 1.
	 */
	private ImageView getBgImage(int index) {
		ImageView imageView = null;
		switch (index % 2) {
		case 0:
			imageView = bgImage1;
			break;
		case 1:
			imageView = bgImage2;
			break;
		default:
			break;
		}

		return imageView;
	}

	/**
	 * Saves the xqid and UMENG_CHANNEL manifest meta-data to preferences before wiring the inputs
	 * and buttons.
	 */
	private void initViews() {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			String xqId = appInfo.metaData.getString("xqid");
			String xqName = appInfo.metaData.getString("UMENG_CHANNEL");

			// The first two characters of xqid are dropped; xqid must exist with at least two
			// characters, or this line throws.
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

		findViewById(R.id.guest).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,SelectCityActivity.class));
			}
		});

		findViewById(R.id.register).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						TelCodeActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.clear).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mobileInput.setText("");
			}
		});

		findViewById(R.id.show).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the exact visible-password type counts as shown, so any other starting type
				// makes the first click reveal the password; the icon switches with it.
				if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					((ImageView) v).setImageResource(R.drawable.n_show);
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					((ImageView) v).setImageResource(R.drawable.n_show_s);
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		findViewById(R.id.forget_pwd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Password reset needs a phone number; an empty "house" extra is passed, unlike
				// the post-login path, which passes the returned data array.
				if (mobileInput.getText().toString().length() == 0) {
					showToast("请输入电话号码");
				} else {

					Intent intent = new Intent(LoginActivity.this,
							VerifyCodeActivity.class);
					intent.putExtra("house", "");
					intent.putExtra("mobile", mobileInput.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Blocks the request when either field is empty; the toast names both fields together.
	 */
	private void attemptLogin() {// 登录
		String mobile = this.mobileInput.getText().toString();
		String passwordString = this.passwordInput.getText().toString();
		if (mobile.length() == 0 || passwordString.length() == 0) {
			Toast.makeText(this, "请输入帐号/密码", Toast.LENGTH_LONG).show();
		} else {
			doLogin();
		}
	}

	/**
	 * Shared by the immediate post and the deferred one in pushCallback, so both report to the
	 * same dialog and navigation logic.
	 */
	private DataResponseHandler loginTask = null;

	private void doLogin() {
		loadingDialog.show();
		loginTask = new DataResponseHandler(this, false, false) {

			@Override
			public void onFinish() {
				// Dialog dismissal is tied to onFinish and onCancel, so the dialog closes however
				// the request ends.
				super.onFinish();
				loadingDialog.cancel();
			}

			@Override
			public void onCancel() {
				super.onCancel();
				loadingDialog.cancel();
			}

			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "1" marks success; any other state shows the server message.
				if (resp.getState().equals("1")) {// 登录成功
				// 保存手机号、密码供下次登录使用
					try {
						// The raw response is parsed again because the typed Resp object is not
						// used for the data array.
						JSONObject json = new JSONObject(response);
						JSONArray array = json.getJSONArray("data");
						PrefsUtil.put(LoginActivity.this, "mobile", mobileInput
								.getText().toString());
						PrefsUtil.put(LoginActivity.this, "password",
								passwordInput.getText().toString());
						// An empty data array makes getJSONObject(0) throw; the catch below then
						// skips navigation, although mobile and password are already saved.
						PrefsUtil.put(LoginActivity.this, "sex", array
								.getJSONObject(0).getString("sex"));
						// When the typed password equals this literal, the user goes to
						// VerifyCodeActivity with the mobile and data array instead of home
						// selection.
						if (passwordInput.getText().toString()
								.equals("888888")) {
							Intent intent = new Intent(LoginActivity.this,
									VerifyCodeActivity.class);
							intent.putExtra("house", array.toString());
							intent.putExtra("mobile", mobileInput.getText()
									.toString());
							startActivity(intent);
						} else {
							Intent intent = new Intent(LoginActivity.this,
									SelectHomeActivity.class);
							intent.putExtra("isLogin", true);
							intent.putExtra("house", array.toString());

							startActivity(intent);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// Concatenation shows the text "null" when the reply carries no message.
					showToast("" + resp.getMessage());
				}

			}

			@Override
			public void logFailure(Throwable error) {
				// Any transport failure shows the same network-failure toast.
				showToast("网络连接失败");

			}
		};

		// An empty or null registration id means push registration has not completed, so the
		// request waits for pushCallback.
		String deviceToken = UmengRegistrar.getRegistrationId(this);
		if (deviceToken != null && !deviceToken.equals("")) {
			RequestParams params = new RequestParams();
			LogUtil.i("devuser","===:"+ mobileInput.getText()
					.toString());
			params.put("mobile", mobileInput.getText()
					.toString());
			params.put("password", passwordInput.getText().toString());
			params.put("clienttype", "android");
			
			params.put("device_token", UmengRegistrar
					.getRegistrationId(LoginActivity.this));
			// Field values are read at click time, so what is posted is exactly what passed
			// attemptLogin.
			RestClient.post( ApiConfig.userLoginUrl, params, loginTask);
		} else {
			// no push token yet: log in once the push registration reports back
			demoApp.pushCallback = new Callback<Boolean>() {

				@Override
				public void onResult(Boolean obj) {
					// Clearing the field first means a later invocation finds no callback and
					// cannot post twice; the Boolean argument is ignored. The inputs and the id
					// are read again here, so edits made while waiting are sent.
					demoApp.pushCallback = null;
					RequestParams params = new RequestParams();
					LogUtil.i("devuser","===:"+ mobileInput.getText()
							.toString());
					params.put("mobile", mobileInput.getText()
							.toString());
					params.put("password", passwordInput.getText().toString());
					params.put("clienttype", "android");
					
					params.put("device_token", UmengRegistrar
							.getRegistrationId(LoginActivity.this));
					RestClient.post( ApiConfig.userLoginUrl,
							 params, loginTask);
				}
			};
		}

	}
}
