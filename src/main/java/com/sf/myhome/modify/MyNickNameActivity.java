/*
 * Lets the user edit a nickname: the current one arrives as the "nickname" intent extra and
 * prefills the input. The right title button sends the typed text as a GET to updateNameUrl, with
 * the stored user id as holderId and the text as userName. On state "1" the name is saved under
 * the "username" preference, a toast confirms it, and the activity finishes, returning the name in
 * a "username" extra. Any other state toasts the server message, and a failure logs the error and
 * toasts a network error.
 */
package com.sf.myhome.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyNickNameActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText nicknameInput;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nick_name);
		initViews();
	}

	private void initViews() {
		// Without the extra, nickname stays null and the input starts empty, because TextView
		// treats null text as empty.
		if(getIntent()!=null){
			nickname = getIntent().getStringExtra("nickname");
		}
		
		Button ibBack = (Button) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);    
		((TextView) findViewById(R.id.tv_title)).setText("昵称");
		
		Button titleRight = (Button) findViewById(R.id.titleRight);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("提交");
		titleRight.setTextColor(getResources().getColor(R.color.my_green));
		titleRight.setOnClickListener(this);
		

		nicknameInput = (EditText) findViewById(R.id.input_nick_name);
		nicknameInput.setText(nickname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.titleRight:
			submitNickname();
			
			break;
		default:
			break;
		}
	}
	
	private void submitNickname() {
		// The field is overwritten with the typed text before the request, so the handler later
		// stores and returns that same value.
		nickname = nicknameInput.getText().toString();
		DataResponseHandler responseHandler = new DataResponseHandler(this,true,false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response );
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					
					// Saved under "username", the key MyIndexActivity.refreshUserInfo reads for
					// the drawer header.
					PrefsUtil.putString(MyNickNameActivity.this, "username", nickname);
					
					try {
						new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					showToast("昵称修改成功");
					Intent intent = new Intent();
					intent.putExtra("username", nickname);
					// The result code is RESULT_CANCELED, while the extra still carries the new
					// name.
					setResult(RESULT_CANCELED, intent);
					finish();
				}else{
					// The empty-string prefix turns a null message into the text "null".
					showToast(""+resp.getMessage());
				}
			}
			@Override
			public void logFailure(Throwable error) {
				if(error!=null){
					LogUtil.e("MgqDataHandler", "===in  onFailure==" + error.getMessage() );
				}
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		params.put("holderId", PrefsUtil.getString(this, "user_id"));
		params.put("userName", nickname);
		// The request is sent as a GET with both parameters; handleResponse or logFailure runs
		// when it completes.
		RestClient.get(ApiConfig.updateNameUrl, params, responseHandler);
		
	}
}
