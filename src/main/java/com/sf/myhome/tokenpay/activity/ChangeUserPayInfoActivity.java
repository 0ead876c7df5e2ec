/*
 * Shows an editable delivery phone number and address, filled from the launching intent, and
 * returns the edited values as the activity result when the title-bar submit button is pressed.
 * onCreate wires the back and submit buttons, then calls initViews to bind the two fields and
 * their icons, then initData to fill them. This order matters because initData writes into the
 * fields that initViews looks up. Tapping an icon enables its own field, disables the other one,
 * and moves focus and the cursor into the enabled field.
 */
package com.sf.myhome.tokenpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ChangeUserPayInfoActivity extends BaseActivity implements View.OnClickListener{

	private EditText addressEdit;
	private EditText phoneEdit;
	private ImageView addressImage;
	private ImageView phoneImage;	
	private String phone;
	private String address;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_change_pay_userinfo_layout);

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
			((TextView)findViewById(R.id.tv_title)).setText("送货信息");
			
		Button mBtnRight = (Button)findViewById(R.id.titleRight);
		mBtnRight.setVisibility(View.VISIBLE);
		
		mBtnRight.setTextSize(15);
		mBtnRight.setText("提交");
		mBtnRight.setTextColor(activity.getResources().getColor(R.color.change_user_pay_info_confirm_color));
		mBtnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Hides the keyboard through the tapped button's window token before the activity
				// closes.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// The result keys (change_user_payinfo_*) differ from the input keys
				// (user_payinfo_*), so the caller must read these names; the text is sent even
				// when it is unchanged or empty.
				Intent intent = new Intent();
				intent.putExtra("change_user_payinfo_phone",phoneEdit.getText().toString());
				intent.putExtra("change_user_payinfo_address", addressEdit.getText().toString());
				activity.setResult(Activity.RESULT_OK, intent);	
				activity.finish();
			}
		});
		
		initViews();
		
		initData();

		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());
	}
	
	public void initViews(){
		addressEdit = (EditText) findViewById(R.id.change_pay_send_address);
		phoneEdit = (EditText) findViewById(R.id.change_pay_send_phone);			
		addressImage = (ImageView) findViewById(R.id.change_pay_send_address_img);
		phoneImage = (ImageView) findViewById(R.id.change_pay_send_phone_img);		
		
		addressImage.setOnClickListener(this);
		phoneImage.setOnClickListener(this);		
	}
	
	public void initData(){
		// A missing extra gives null, and setText(null) leaves the field empty.
		phone = getIntent().getStringExtra("user_payinfo_phone");
		address = getIntent().getStringExtra("user_payinfo_address");
		
		phoneEdit.setText(phone);
		addressEdit.setText(address);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Only one field is enabled at a time, and both stay focusable so the other icon can
		// switch back later.
		case R.id.change_pay_send_address_img:
			addressEdit.setEnabled(true);
			phoneEdit.setEnabled(false);
			addressEdit.requestFocus();
			addressEdit.setFocusable(true);				
			phoneEdit.setFocusable(true);	
			// cursor to the end of the current text
			addressEdit.setSelection(addressEdit.getText().length());	
			break;
		case R.id.change_pay_send_phone_img:
			phoneEdit.setEnabled(true);
			addressEdit.setEnabled(false);
			phoneEdit.requestFocus();	
			phoneEdit.setFocusable(true);	
			addressEdit.setFocusable(true);	
			phoneEdit.setSelection(phoneEdit.getText().length());	
			break;
		default:
			break;
		}
		
	}
	
}
