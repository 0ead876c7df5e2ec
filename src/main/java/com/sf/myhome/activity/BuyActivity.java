/*
 * Form for posting a "buy" trade request. The select-type row opens TradeTypeActivity for a
 * result, and its "types" extra becomes the category. The publish button checks the login and the
 * title, then posts the form, the community id and a fixed type of "2" to the add-trade endpoint.
 * A successful post closes the screen; other outcomes only show a toast.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;

import unnamed.JsonUtil;

public class BuyActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Category picked in TradeTypeActivity. It stays "" if the user never picks one and is sent as
	 * the "catagory" parameter.
	 */
	private String category = "";
	/**
	 * Request code 5, matched in onActivityResult to read the chosen category.
	 */
	public static final int REQUEST_TRADE_TYPE = 0x5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_buy);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("我要购买");
		findViewById(R.id.filter).setVisibility(View.INVISIBLE);
		findViewById(R.id.more).setVisibility(View.INVISIBLE);
		findViewById(R.id.publisher).setOnClickListener(this);
		findViewById(R.id.selecttype).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selecttype:
				Intent intent = new Intent(this, TradeTypeActivity.class);
				intent.putExtra("type", "buy");
				startActivityForResult(intent, REQUEST_TRADE_TYPE);
				break;
			case R.id.publisher:
				submitPublish();
				break;
			default:
				break;
		}

	}

	
	/**
	 * Without a stored user id, only a login notice is shown. With one, an empty title stops with
	 * a toast. Price, description and category may all be empty.
	 */
	private void submitPublish(){
			String userid = PrefsUtil.getString(this, "user_id");
			if (userid == null || userid.length() == 0) {
				ToastUtil.show("此功能只对注册用户开放，请登录后重试");			
			} else {
				
				String title = ((EditText) findViewById(R.id.title)).getText().toString();
				if(title.length() == 0){
					showToast("请输入宝贝标题");
					return;
				}
				DataResponseHandler responseHandler = new DataResponseHandler(BuyActivity.this, true,false) {
	
					@Override
					public void handleResponse(String response) {
						Resp resp = JsonUtil.parseObject(response, Resp.class);
						String state = resp.getState();

						// State "1" shows the server message and closes the screen. Any other
						// state shows the message and keeps the form for another try.
						if (state.equals("1")) {
							BuyActivity.this.showToast( "" + resp.getMessage());
								BuyActivity.this.finish();
							} else {
							BuyActivity.this.showToast( "" + resp.getMessage());
						}
					}
	
					@Override
					public void logFailure(Throwable error) {
	
						// A transport failure only shows a network hint, and the form stays as it
						// is.
						BuyActivity.this.showToast( "请检查网络");
					}
	
				};
	
				RequestParams params = new RequestParams();
	
				params.put("community_id", ((DemoApp) this.getApplicationContext()).commId);
				params.put("remark", ((EditText) findViewById(R.id.desc)).getText().toString());
				params.put("expected_price", ((EditText) findViewById(R.id.expectprice)).getText().toString());
				// The exchange checkbox is sent as "1" or "0".
				params.put("exchange_flag", ((CheckBox) findViewById(R.id.supportexchange)).isChecked() ? "1" : "0");
				params.put("holderid", PrefsUtil.getString(this, "user_id"));
				params.put("type", "2");
				params.put("catagory",  category);
				params.put("title", title);
				
				RestClient.post(ApiConfig.addTradeUrl, params, responseHandler);
			}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored and never reach super. OK results for other
		// request codes are passed to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_TRADE_TYPE) {
				category = data.getStringExtra("types");
			} else
				super.onActivityResult(requestCode, resultCode, data);

		}
	}

}
