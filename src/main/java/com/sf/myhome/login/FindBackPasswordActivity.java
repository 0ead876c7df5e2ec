/*
 * Drives a password-recovery screen split into three panels that onClick shows one at a time:
 * phone entry, verification-code entry and new-password confirmation. The phone field's watcher
 * sets sendEnabled and the colour of the send button. When sending is enabled, a send click swaps
 * to the code panel and copies the typed number into phoneTextView. The only work done here is
 * changing which panel is visible.
 */
package com.sf.myhome.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

public class FindBackPasswordActivity extends BaseActivity implements OnClickListener {

	/** 手机号码 */
	private EditText phoneEdit;
	/** 验证码 */
	private EditText verificodeEdit;
	/** 发送按钮 */
	private TextView sendButton;
	/** 完成按钮 */
	private TextView finishButton;
	/** 发送验证码布局 */
	private LinearLayout sendVerificodeLayout;
	/** 输入验证码布局 */
	private LinearLayout getVerificodeLayout;
	/**
	 * Shows the phone number on the code panel; it is filled from phoneEdit when send is clicked,
	 * and later edits are not copied over.
	 */
	private TextView phoneTextView;
	/** 确定新密码布局 */
	private LinearLayout confirmNewPasswordLayout;
	private Activity activity;
	/**
	 * True whenever phoneEdit is non-empty; any length counts and no format check is made.
	 */
	private boolean sendEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.findback_password_activity_layout);
		// Back always closes the screen, whichever panel is showing.
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("找回密码");
		initViews();
	}
	
	public void initViews() {
		sendVerificodeLayout = (LinearLayout) findViewById(R.id.findback_password_send_verificode_layout);
		getVerificodeLayout = (LinearLayout) findViewById(R.id.findback_password_get_verificode_layout);
		confirmNewPasswordLayout = (LinearLayout) findViewById(R.id.findback_password_confirm_newpassword_layout);
		phoneEdit = (EditText) findViewById(R.id.findback_password_phone_edit);
		sendButton = (TextView) findViewById(R.id.findback_password_send);
		finishButton = (TextView) findViewById(R.id.findback_password_finish);
		verificodeEdit = (EditText) findViewById(R.id.findback_password_verificode_edit);
		phoneTextView = (TextView) findViewById(R.id.findback_password_phone_textview);
		sendButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
				if (phoneEdit.getText().toString() == null || phoneEdit.getText().toString().equals("")) {
					// A background colour, not a drawable, marks the state on this screen; the
					// default colour goes with sendEnabled false.
					sendButton.setBackgroundColor(activity.getResources().getColor(R.color.textview_button_default_bg_color));
					sendEnabled = false;
				} else {
					sendButton.setBackgroundColor(activity.getResources().getColor(R.color.textview_button_bg_color));
					sendEnabled = true;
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
		
		verificodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.findback_password_send:
				// Ignored while the phone field is empty.
				if (sendEnabled) {
					sendVerificodeLayout.setVisibility(View.GONE);
					getVerificodeLayout.setVisibility(View.VISIBLE);
					// Hiding the confirm panel as well leaves only the code panel visible,
					// whatever the layout's starting state.
					confirmNewPasswordLayout.setVisibility(View.GONE);
					phoneTextView.setText(phoneEdit.getText().toString());
				}
				break;
			// A click on the code panel itself advances to the new-password panel and hides the
			// other two.
			case R.id.findback_password_get_verificode_layout:
				sendVerificodeLayout.setVisibility(View.GONE);
				getVerificodeLayout.setVisibility(View.GONE);
				confirmNewPasswordLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}
