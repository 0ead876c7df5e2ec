/*
 * Steps a registration screen through three panels by visibility alone: phone entry, then
 * password, then verification code. The Next and Finish clicks each show one panel and hide the
 * other two. No input is read or sent from this class, and back closes the screen from any step.
 */
package com.sf.myhome.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	/** 设置手机号码布局 */
	private LinearLayout setPhoneLayout;
	/** 设置密码布局 */
	private LinearLayout setPasswordLayout;
	/** 输入验证码布局 */
	private LinearLayout verificodeLayout;
	/** 下一步按钮 */
	private TextView nextButton;
	/** 完成按钮 */
	private TextView finishButton;
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.register_activity_layout);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("注册");
		initViews();
	}
	
	public void initViews() {
		setPhoneLayout = (LinearLayout) findViewById(R.id.register_set_phone_layout);
		setPasswordLayout = (LinearLayout) findViewById(R.id.register_set_password_layout);
		verificodeLayout = (LinearLayout) findViewById(R.id.register_verificode_layout);
		nextButton = (TextView) findViewById(R.id.register_next);
		finishButton = (TextView) findViewById(R.id.register_password_finish);
		nextButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_next:
				// Next does not depend on any input; each click hides the phone and code panels
				// and shows the password panel.
				setPhoneLayout.setVisibility(View.GONE);
				setPasswordLayout.setVisibility(View.VISIBLE);
				verificodeLayout.setVisibility(View.GONE);
				break;
			case R.id.register_password_finish:
				// Finish moves on to the code panel, so the on-screen order is phone, then
				// password, then code.
				setPhoneLayout.setVisibility(View.GONE);
				setPasswordLayout.setVisibility(View.GONE);
				verificodeLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}
