/*
 * Second sign-up step. It checks the two password fields and, when they pass, opens
 * RegisterActivity with the password plus the phone, captcha and community extras received from
 * the previous screen. Errors are written into the code_tip text view rather than toasted.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.myhome.R;
import com.umeng.analytics.MobclickAgent;

public class RegisterPwdActivity extends BaseActivity {
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pwd);
        
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.tv_title)).setText("注册");
		
		/***统计***/
		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());
        
        findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndNext();
			}
		});
    }
    
    private void validateAndNext() {

		String etPwd = ((EditText) findViewById(R.id.etPwd)).getText()
				.toString();
		String etPwd1 = ((EditText) findViewById(R.id.etPwd1)).getText()
				.toString();
		
		// The rules are checked in order: both fields at least 6 characters, then equal, then not
		// 888888. For example, 12345 fails the first rule, and 123456 with 123457 fails the
		// second.
		if (etPwd.length() < 6 || etPwd1.length() < 6) {
		    ((TextView) findViewById(R.id.code_tip)).setText("密码不少于6位数");
		} else if (!etPwd.equals(etPwd1)) {
		    ((TextView) findViewById(R.id.code_tip)).setText("密码不一致");
        } else if (etPwd.equals("888888")) {
            ((TextView) findViewById(R.id.code_tip)).setText("密码不能为888888");
        } else {
            // This activity is not finished here, so Back from RegisterActivity returns to it.
            // commname and commtype are forwarded, but RegisterActivity reads only tel, pwd, code
            // and commid.
            Intent intent = new Intent(RegisterPwdActivity.this, RegisterActivity.class);
            intent.putExtra("pwd", etPwd);
            intent.putExtra("tel", getIntent().getStringExtra("tel"));
            intent.putExtra("code", getIntent().getStringExtra("code"));
            intent.putExtra("commid", getIntent().getStringExtra("commid"));
            intent.putExtra("commname", getIntent().getStringExtra("commname"));
            intent.putExtra("commtype", getIntent().getStringExtra("commtype"));
            startActivity(intent);
        }
	}
}
