/*
 * Lets a signed-in user change their password. onCreate wires the title-bar right button to
 * changePassword, which reads the three fields and checks them locally before any request. Only
 * when all checks pass does it post the saved mobile number, the new password and the old password
 * to the reset endpoint. The per-request response handler saves the new password in preferences
 * and closes the screen on state "1"; otherwise it shows the server message.
 */
package com.sf.myhome;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import unnamed.JsonUtil;

public class ModifyPwdActivity extends BaseActivity
{

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText verifyPwdEdit;
	private String oldPwd;
	private String newPwd;
	private String verifyPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		((TextView)findViewById(R.id.tv_title)).setText("修改密码");
		// Logs an analytics event keyed by the title text just set, so the event name always
		// follows that text.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		
		TextView titleRight=(TextView)findViewById(R.id.titleRight);
		titleRight.setTextColor(getResources().getColor(R.color.my_green));
		
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();

			}
		});
		titleRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				changePassword();
			}
		});
		
		oldPwdEdit = (EditText) findViewById(R.id.old_pwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
		verifyPwdEdit = (EditText) findViewById(R.id.verify_new_pwd_edit);

	}

	private void changePassword()
	{
		oldPwd = oldPwdEdit.getText().toString();
		newPwd = newPwdEdit.getText().toString();
		verifyPwd = verifyPwdEdit.getText().toString();
		
		// Each of the three entries must be at least 6 characters, so "12345" in any field stops
		// here before any network call.
		if(oldPwd.length() <6 || verifyPwd.length() <6 || newPwd.length() < 6){
			showToast("密码不能少6位");
			return;
		}
		
		// The checks run in order: length, then the blocked value, then the match. A new password
		// equal to "888888" is rejected even when both entries agree.
		if(verifyPwd.equals("888888") || newPwd.equals("888888")){
			showToast("新密码不能为888888");
			return;
		}
		
		if(!newPwd.equals(verifyPwd))
		{
			showToast("两次密码输入不一致");
			
			return;
		}
		
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false)
		{

			@Override
			public void handleResponse(String response)
			{
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1"))
				{
					// verifyPwd equals newPwd at this point, because the mismatch check returned
					// earlier.
					String pwd = verifyPwd;
					PrefsUtil.putString(ModifyPwdActivity.this,"password",pwd);
					showToast("密码修改成功");
					finish();
				} else
				{
					showToast(resp.getMessage() + "");
				}
			}

			// A network failure only shows a toast and leaves the screen open, so the user can
			// submit again.
			@Override
			public void logFailure(Throwable error)
			{
				if (error != null)
					LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());

				showToast("网络连接失败");

			}
		};
		RequestParams params = new RequestParams();
		// The account is identified by the mobile number saved in preferences, not by anything
		// entered on this screen.
		params.put("mobile", PrefsUtil.getString(this,"mobile"));
		params.put("password", newPwd);
		params.put("commid", "");
		params.put("oldpwd", oldPwd);
		RestClient.post(ApiConfig.resetPasswordUrl, params, responseHandler);

	}

}
