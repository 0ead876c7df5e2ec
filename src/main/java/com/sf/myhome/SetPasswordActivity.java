/*
 * Shows a password-reset screen whose confirm button checks two entered passwords and, if they
 * pass, posts them to the reset endpoint along with the mobile number from the launching intent.
 * On a response state of "1" the new password is saved to preferences. Then either the home
 * selection screen opens with the intent's "house" extra, or a toast asks the user to log in, and
 * the screen closes.
 */
package com.sf.myhome;

import android.content.Intent;
import unnamed.JsonUtil;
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
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

public class SetPasswordActivity extends BaseActivity{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        ((TextView)findViewById(R.id.tv_title)).setText("重置密码");
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // The analytics event name is the title text set just above, so the title must be set
        // first.
        MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
        
        findViewById(R.id.btGuest).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				submitPassword();
			}
        });
	}
    /**
     * 密码重置
     */
    private void submitPassword(){
    	final String pwd = ((EditText)findViewById(R.id.pwd)).getText().toString();
    	final String pwd0 = ((EditText)findViewById(R.id.pwd0)).getText().toString();
    	// Checks run in order (length, then the "888888" ban, then equality), and only the first
    	// failing rule is shown.
    	if(pwd.length()<6||pwd0.length()<6){
    		showToast("密码不能少6位");
		}else{
			// Only pwd0 is compared here, but the later equality check means pwd cannot be
			// "888888" either.
			if(pwd0.equals("888888")){
				showToast("新密码不能为888888");
			}else{
				if(!pwd.equals(pwd0)){
					showToast("两次密码输入不一致");
				}else{
					final DataResponseHandler responseHandler = new DataResponseHandler(this,
							true, false) {

						//返回操作
						@Override
						public
						void handleResponse(final String response) {
							LogUtil.log("MgqDataHandler", "response=" + response);
							Resp resp = JsonUtil.parseObject(response, Resp.class);
							
							// Only the exact state "1" counts as success; any other state shows
							// the server message.
							if (resp.getState().equals("1")) {
								PrefsUtil.save(SetPasswordActivity.this, "password", pwd0);
								// Needs the launching intent to carry a non-null "house" string;
								// an empty one means the user is sent to log in instead.
								if(getIntent().getExtras().getString("house").length()>0){
									Intent intent=new Intent(SetPasswordActivity.this,SelectHomeActivity.class);
									intent.putExtra("house", getIntent().getExtras().getString("house"));
									startActivity(intent);
								}else{
									ToastUtil.show("密码设置成功，请登录");
								}
								finish();
							} else {
								showToast(resp.getMessage() + "");
							}
						}
						//错误操作
						@Override
						public
						void logFailure(final Throwable error) {
							if (error != null)
								LogUtil.logError("MgqDataHandler", "===in  onFailure==" + error.getMessage());
							showToast("网络连接失败");
						}
					};
		    		RequestParams params=new RequestParams();
		    		params.put("mobile", getIntent().getStringExtra("mobile"));
				    // pwd is sent while pwd0 is saved; validation has already made them equal.
				    params.put("password", pwd);
				    params.put("commid", "");
					RestClient.post(ApiConfig.resetPasswordUrl, params, responseHandler);
				}
			}
		}
    }
	
}
