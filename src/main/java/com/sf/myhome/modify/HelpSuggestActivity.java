/*
 * Shows a help-and-suggestion screen with a title bar and one text box. The back button finishes
 * the activity. The right title button, labelled submit, reads the box text and builds a response
 * handler and request parameters holding the stored user id and that text. The handler toasts
 * success and finishes on a response whose state is "1". On any other state it toasts the server
 * message, and on failure it logs the error and toasts a network error.
 */
package com.sf.myhome.modify;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.vo.Resp;

import unnamed.JsonUtil;

public class HelpSuggestActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText suggestEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_help_suggest);
		initViews();
	}

	private void initViews() {

		((TextView) findViewById(R.id.tv_title)).setText("帮助建议");
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// 左上右下  

		TextView titleRight = (TextView) findViewById(R.id.titleRight);
		titleRight.setText("提交");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setTextColor(getResources().getColor(R.color.my_green));
		titleRight.setOnClickListener(this);
		findViewById(R.id.ibBack).setOnClickListener(this);
		
		// submitSuggestion reads this field, so it must be assigned here before any click can
		// arrive.
		suggestEdit = (EditText) findViewById(R.id.suggest_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.titleRight:
			submitSuggestion();
			break;

		default:
			break;
		}
	}
	
	private void submitSuggestion() {
		final String content = suggestEdit.getText().toString();
		new DataResponseHandler(this,true,false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response );
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// The parsed response must carry a state; only the exact string "1" counts as
				// success.
				if (resp.getState().equals("1")) {
					showToast("提交成功");
					finish();
				}else{
					// The empty-string prefix turns a null message into the text "null" rather
					// than passing null to showToast.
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
		// holderId comes from the "user_id" preference, and userName carries the typed suggestion
		// text.
		params.put("holderId", PrefsUtil.getString(this, "user_id"));
		params.put("userName", content);
	}
}
