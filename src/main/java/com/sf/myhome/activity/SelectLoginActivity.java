/*
 * Runs the login-choice screen: four buttons lead to the login screen, the registration screen,
 * the city-selection screen, or a QQ sign-in. QQ sign-in chains two QQ callbacks and then a server
 * login, which saves the credentials and opens the city screen. In the background, two image views
 * take turns, each one zooming and then cross-fading into the other. A Handler message starts that
 * cycle once, and then each fade-in's end listener restarts it.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.QqAuthHelper;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class SelectLoginActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private ImageView bgImage1;
	private ImageView bgImage2;
	/**
	 * Built in onCreate and used by loginWithQq for both the QQ login call and the user-info call.
	 */
	private QqAuthHelper qqAuthHelper = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_login);
		findViewById(R.id.select_login_login).setOnClickListener(this);
		findViewById(R.id.select_login_qq).setOnClickListener(this);
		findViewById(R.id.select_login_weixin).setOnClickListener(this);
		findViewById(R.id.select_login_regedit).setOnClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.id.select_login_bg_rl);
		bgImage1 = (ImageView) findViewById(R.id.select_login_bg_img1);
		bgImage2 = (ImageView) findViewById(R.id.select_login_bg_img2);
		qqAuthHelper = new QqAuthHelper(this);
		// The message is sent with an absolute uptime time, so this delay is not measured from
		// now. When the message arrives, the first zoom/fade cycle starts.
		switchHandler.sendEmptyMessageAtTime(0, switchIntervalMs);
	}

	/**
	 * Counts the cycles; its parity picks the image via getBgImage. It starts at 0 and is
	 * pre-incremented before each use, so the first cycle uses index 1.
	 */
	private int switchIndex = 0;
	private long switchIntervalMs = 5000;
	private Handler switchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Takes bgImage2 out of the layout so that only bgImage1 is shown when the first cycle
			// starts.
			rootLayout.removeView(bgImage2);
			animateBackground(++switchIndex);		
		};
	};
	
	/**
	 * Zooms the current background, then cross-fades to the other image and repeats.
	 */
	private void animateBackground(final int index) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1.0f, 1.2f, 1.0f, 1.2f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet animationSet = new AnimationSet(true); 
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration(switchIntervalMs);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				final long duration = switchIntervalMs;
				Animation dismissAnimation = new AlphaAnimation(1, 0f);
				dismissAnimation.setDuration(duration);
				// getBgImage(index - 1) is the image that just zoomed, so this is the one that
				// fades out.
				getBgImage(index - 1).startAnimation(dismissAnimation);
				
				Animation appearAnimation = new AlphaAnimation(0f, 1);
				appearAnimation.setDuration(duration);
				appearAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						// switchIndex still equals this cycle's index here, so switchIndex - 1 is
						// the image that faded out. It is removed before the next cycle adds it
						// again, which keeps the layout from holding it twice.
						rootLayout.removeView(getBgImage(switchIndex - 1));
						animateBackground(++switchIndex);
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
				});
				View nextView = getBgImage(index);
				rootLayout.addView(nextView);
				nextView.startAnimation(appearAnimation);
			}
		});
		getBgImage(index - 1).startAnimation(animationSet);
	}
	
	/**
	 * Maps even indexes to bgImage1 and odd ones to bgImage2. A negative odd index gives -1 and
	 * returns null, but the cycle only passes indexes of 0 or more.
	 */
	private ImageView getBgImage(int index) {
		ImageView next = null;
		switch (index % 2) {
		case 0: next = bgImage1; break;
		case 1: next = bgImage2; break;
		default: break;
		}
		return next;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_login_weixin:
			/* 微信登陆*/
			Intent intent = new Intent(SelectLoginActivity.this, SelectCityActivity.class);
			startActivity(intent);
			break;

		case R.id.select_login_login:
			/* 登陆*/
			Intent intent3 = new Intent(SelectLoginActivity.this, LoginActivity.class);
	        startActivity(intent3);
			break;

		case R.id.select_login_regedit:
			/* 注册*/
			Intent intent2 = new Intent(SelectLoginActivity.this, TelCodeActivity.class);
	        startActivity(intent2);
			break;

		case R.id.select_login_qq:
			/* QQ登陆*/
			loginWithQq();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for user info only when the login result has an "openid". It calls doLogin only when
	 * the info result has ret 0. For any other result, or on an exception, it does nothing beyond
	 * printing the stack trace.
	 */
	private void loginWithQq() {
		qqAuthHelper.login(this, new Callback<JSONObject>() {
			@Override
			public void onResult(JSONObject obj) {
				try {
					if(obj != null && obj.has("openid")) {
						final String openid = obj.getString("openid");
						qqAuthHelper.getUserInfo(new Callback<JSONObject>() {
							@Override
							public void onResult(JSONObject obj) {
								try {
									int ret = obj.getInt("ret");
									if (ret == 0) {
										String nickname = obj.getString("nickname");
										// On this path the QQ openid goes into doLogin's mobile
										// parameter and the nickname into its password parameter.
										doLogin(openid, nickname);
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
	
	/**
	 * Posts the values to ApiConfig.userLoginUrl together with the client type and the Umeng
	 * device token. A state of "1" saves the credentials and opens the city screen, and any other
	 * state shows the server's message as a toast.
	 */
	private void doLogin(final String mobile, final String password) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
            @Override
            public void handleResponse(String response) {
            	LogUtil.debug("MgqDataHandler", "response=" + response);
            	Resp resp = JsonUtil.parseObject(response, Resp.class);
            	if(resp.getState().equals("1")){
            		try {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
            			PrefsUtil.putString(SelectLoginActivity.this, "mobile", mobile);
        				PrefsUtil.putString(SelectLoginActivity.this, "password", password);
        				// Only the first element of the "data" array supplies "sex". An empty
        				// array throws a JSONException, which is caught after mobile and password
        				// are already saved, so the city screen is not opened.
        				PrefsUtil.putString(SelectLoginActivity.this, "sex",jsonArray.getJSONObject(0).getString("sex"));
            			Intent intent = new Intent(SelectLoginActivity.this, SelectCityActivity.class);
						// The whole "data" array is passed on as the "house" extra in JSON text
						// form.
						intent.putExtra("house", jsonArray.toString());
            			startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}else{
            		// The + "" turns a null message into the text "null" instead of passing null
            		// to showToast.
            		showToast(resp.getMessage()+"");
            	}
            }
            @Override public void logFailure(Throwable error) {
            	showToast("网络连接失败");
            }
        };
        		
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("clienttype","android");
        params.put("device_token", UmengRegistrar.getRegistrationId(this));
        RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
	}

}
