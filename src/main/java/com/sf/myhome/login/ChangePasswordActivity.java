/*
 * Runs a two-step password change screen: the old-password panel shows first, and Next swaps it
 * for the new-password panel once the old password is long enough. Text watchers on the three
 * fields recolour the buttons and set nextEnabled, and onClick reads that flag before it lets Next
 * advance. The intent extra change_with_drawals_password picks the backend. For the account
 * password, PasswordChanger gets all three raw fields. For the withdrawal password, input is
 * capped at six characters and the match is checked here; each password then goes through
 * PinyinUtil.encrypt and Base64 before WalletPasswordApi is called. Back undoes the step switch
 * before it closes the screen.
 */
package com.sf.myhome.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.Base64;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.tools.PinyinUtil;

import unnamed.PasswordChanger;
import unnamed.WalletPasswordApi;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {

	/** 旧密码 */
	private EditText oldPasswordEdit;
	/** 新密码 */
	private EditText newPasswordEdit;
	/** 确认新密码 */
	private EditText confirmPasswordEdit;
	/** 旧密码布局 */
	private LinearLayout oldPasswordLayout;
	/** 新密码布局 */
	private LinearLayout newPasswordLayout;
	/** 下一步按钮 */
	private TextView nextButton;
	/** 完成按钮 */
	private TextView finishButton;
	/**
	 * Alias of this activity, so the anonymous listeners can reach resources and pass a Context
	 * without qualifying this.
	 */
	private Activity activity;
	/**
	 * Set only by the old-password watcher and false at start, so Next does nothing until at least
	 * six characters of old password have been typed.
	 */
	private boolean nextEnabled;
	/** 是否是修改提现密码的 */
	private boolean withDrawalsPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.change_password_activity_layout);
		// Read before initViews runs, because initViews uses it to apply the six-character caps;
		// it defaults to false, which selects the account password flow.
		withDrawalsPassword = getIntent().getBooleanExtra("change_with_drawals_password", false);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A hidden old panel means the user is on the second step, so back returns to step
				// one instead of leaving; the typed text in all fields is kept.
				if (oldPasswordLayout.getVisibility() == View.GONE) {
					oldPasswordLayout.setVisibility(View.VISIBLE);
					newPasswordLayout.setVisibility(View.GONE);
				} else {
					finish();
				}
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("修改密码");
		initViews();
	}
	
	public void initViews() {
		oldPasswordLayout = (LinearLayout) findViewById(R.id.change_password_confirm_oldpassword_layout);
		newPasswordLayout = (LinearLayout) findViewById(R.id.change_password_confirm_newpassword_layout);
		nextButton = (TextView) findViewById(R.id.change_password_next);
		finishButton = (TextView) findViewById(R.id.change_password_finish);
		oldPasswordEdit = (EditText) findViewById(R.id.change_password_old);
		newPasswordEdit = (EditText) findViewById(R.id.change_password_new);
		confirmPasswordEdit = (EditText) findViewById(R.id.change_password_new_confirm);
		nextButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		if (withDrawalsPassword) {
			// Only the confirm field gets a numeric input type here; the other two keep the input
			// type set in the layout.
			confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// setFilters replaces any filters declared in the layout, so each field ends up with
			// only this six-character cap.
			oldPasswordEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
			newPasswordEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
			confirmPasswordEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		}
		
		oldPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
				// A length of 5 or less keeps Next grey and disabled; for example "12345" fails
				// and "123456" passes, so with the six-character cap the withdrawal flow needs
				// exactly six characters.
				if (oldPasswordEdit.getText().toString() == null ||
						oldPasswordEdit.getText().toString().equals("") || oldPasswordEdit.getText().toString().length() <= 5) {
					nextButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.textview_default_round_bg));
					nextEnabled = false;
				} else {
					nextButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_orange));
					nextEnabled = true;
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
		
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
				// Finish turns orange only when both the new and confirm fields are non-empty, and
				// clearing the new field turns it grey; onClick does not read this colour, so it
				// is only a visual cue.
				if (newPasswordEdit.getText().toString() == null || newPasswordEdit.getText().toString().equals("")) {
					finishButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.textview_default_round_bg));
				} else if (confirmPasswordEdit.getText().toString() != null && !confirmPasswordEdit.getText().toString().equals("")){
					finishButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_orange));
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
		
		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
				// Mirrors the new-password watcher, so the check runs whichever of the two fields
				// is edited last.
				if (confirmPasswordEdit.getText().toString() == null || confirmPasswordEdit.getText().toString().equals("")) {
					finishButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.textview_default_round_bg));
				} else if (newPasswordEdit.getText().toString() != null && !newPasswordEdit.getText().toString().equals("")){
					finishButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_orange));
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
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.change_password_next:
				// The gate comes from the old-password watcher; while it is false the click is
				// ignored without feedback.
				if (nextEnabled) {
					oldPasswordLayout.setVisibility(View.GONE);
					newPasswordLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.change_password_finish:
				if (!withDrawalsPassword) {
					// The account flow passes the raw old, new and confirm text straight through,
					// with no local match or length check.
					PasswordChanger.changePassword(activity, oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString(),
							confirmPasswordEdit.getText().toString());
				} else {
					// An empty new password or a mismatch shows the toast and breaks out of the
					// switch, so nothing is sent; an empty confirm field with a non-empty new one
					// fails the equality test.
					if (newPasswordEdit.getText().toString().equals("")
							|| !newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
						Toast.makeText(activity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
						break;
					}
					// Each password goes through PinyinUtil.encrypt, is turned into bytes with the
					// platform default charset, is Base64-encoded with DEFAULT flags and is
					// rebuilt as a String before sending.
					String oldpassword = new String(Base64.encode(PinyinUtil.encrypt(oldPasswordEdit.getText().toString()).getBytes(), Base64.DEFAULT)); 
					String newpassword = new String(Base64.encode(PinyinUtil.encrypt(newPasswordEdit.getText().toString()).getBytes(), Base64.DEFAULT));
					WalletPasswordApi.changeWalletPassword(activity, oldpassword, newpassword);
				}
				break;
			default:
				break;
		}
	}
}
