/*
 * Collects a delivery address, phone, content and time for a market order and posts it with either
 * online or cash pay mode. For an online order, the payment number the server returns goes to the
 * UnionPay plugin, and the plugin's result comes back in onActivityResult as a dialog. Intent
 * extras read in loadIntentExtras decide whether the request carries a voice file or a price and
 * fee detail id. Each submit also merges a pending purchase history into the saved history; both
 * are stored in preferences under keys suffixed with titleType.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.DateTimePickerDialog;
import unnamed.JsonUtil;

public class MarketPayActivity extends BaseActivity implements OnClickListener{
	
	//true表示语音， false表示菜单
	boolean isVoice;
	/**
	 * Set only when the screen is not in voice mode and sent as fee_detail_id; in voice mode it
	 * stays null.
	 */
	String feeDetailId;
	/**
	 * Sent as money; stays 0 in voice mode or when the price extra is absent.
	 */
	int price;
	/**
	 * Set only in voice mode; when non-null, the file is attached to the order request as
	 * filename0.
	 */
	String voiceFilePath;
	EditText addressInput;
	EditText phoneInput;
	private EditText contentInput;
	String address = "";
	String mobile = "";
	String content;
	private TextView payTimeView;
	/**
	 * Suffix for the purchase-history preference keys, so each titleType keeps its own history;
	 * defaults to 0.
	 */
	private int titleType = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleType=getIntent().getIntExtra("titleType",0);
		// requestWindowFeature must run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_market_pay);
		activity = this;
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadIntentExtras();
		
		String title = getIntent().getStringExtra("title");
		((TextView)findViewById(R.id.tv_title)).setText(title);
		
		findViewById(R.id.cash).setOnClickListener(this);
		findViewById(R.id.online).setOnClickListener(this);
		findViewById(R.id.edit1).setOnClickListener(this);
		findViewById(R.id.edit2).setOnClickListener(this);

		addressInput = (EditText) findViewById(R.id.address);
		phoneInput = (EditText) findViewById(R.id.phone);
		contentInput = (EditText) findViewById(R.id.pay_content);
		payTimeView = (TextView) findViewById(R.id.pay_time);
		payTimeView.setOnClickListener(this);
		
		// Prefills the fields from stored preferences: the address is the community name followed
		// by the current house name.
		mobile = PrefsUtil.getString(this, "mobile");
		address = PrefsUtil.getString(this, "commname") + getCurrentHouseName();
		addressInput.setText(address);
		contentInput.setText("房号:");
		phoneInput.setText(mobile);
		
		// Sends an analytics event named after the title shown on screen.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}

	/**
	 * Kept so the anonymous response handler in submitOrder can pass this Activity to the pay
	 * plugin.
	 */
	private Activity activity;
	private DateTimePickerDialog timePicker;
	@Override
	public void onClick(View v) {
		// Every click handled below, including the edit buttons, is ignored when isUserLoggedIn
		// returns false.
		if (!isUserLoggedIn(this)) {
			return;
		}
		switch (v.getId()) {
		case R.id.edit1:
			// Enables the field and puts the cursor after its existing text so the user can
			// continue typing.
			addressInput.setEnabled(true);
			addressInput.requestFocus();
			addressInput.setSelection(addressInput.getText().length());
			break;
		case R.id.edit2:
			phoneInput.setEnabled(true);
			phoneInput.requestFocus();
			phoneInput.setSelection(phoneInput.getText().length());
			break;
		case R.id.pay_time:
			// The picker's callback writes the chosen text into payTimeView, which submitOrder
			// later sends as time.
			timePicker = new DateTimePickerDialog(this, new Callback<String>() {
				@Override
				public void onResult(String obj) {
					payTimeView.setText(obj);
				}
			});
			break;
		case R.id.online:
			// The history merge runs right after the request is queued, before the server answers,
			// so it happens whether or not the order succeeds.
			submitOrder(true);
			mergeBuyHistory();
			break;
		case R.id.cash:
			submitOrder(false);
			mergeBuyHistory();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Moves the pending records into the saved history. Pending entries come first, followed by
	 * saved entries whose id is not among the pending ones, so a pending record replaces a saved
	 * one with the same id. Example: saved [{id:a},{id:b}] and pending [{id:b}] give
	 * [{id:b},{id:a}]. The pending key is cleared before parsing; on a JSON error the saved
	 * history is written back unchanged.
	 */
	private void mergeBuyHistory()
	{
		//合并预约记录
		String temphistory = PrefsUtil.getString(this, "tempbuyhistory"+titleType,"");
		String history = PrefsUtil.getString(this, "buyhistory"+titleType, "");
		// An empty pending value means nothing to merge, and both keys are left untouched.
		if(!"".equals(temphistory))
		{
			PrefsUtil.putString(this, "tempbuyhistory"+titleType, "");
			
			if(!history.equals(""))
			{
				//已经有预约记录
				try
				{
					JSONArray result= new JSONArray();
					JSONArray arr1 = new JSONArray(history);
					JSONArray arr2 = new JSONArray(temphistory);
					for(int i=0;i<arr2.length();i++)
					{
						result.put(arr2.getJSONObject(i));
					}
					
					for(int i=0;i<arr1.length();i++)
					{
						String id1 = arr1.getJSONObject(i).optString("id");
						boolean exist = false;
						// Linear scan of the pending ids for each saved entry. optString turns a
						// missing id into an empty string, so a saved entry and a pending entry
						// that both lack an id count as the same record.
						for(int j=0;j<arr2.length();j++)
						{
							
							String id2 = arr2.getJSONObject(j).optString("id");
							
							if(id1.equals(id2))
							{
								exist = true;
								break;
							}
						}
						if(!exist)
							result.put(arr1.getJSONObject(i));
					}
					String resultstr = result.toString();
					history = resultstr;
				}
				catch(JSONException ex)
				{
					ex.printStackTrace();
				}
			}
			else
				history = temphistory;
			
			PrefsUtil.putString(this, "buyhistory"+titleType, history);
		}
		
	}
	
	/**
	 * Voice mode reads only the file path, and menu mode reads only the price and fee detail id,
	 * so the other fields keep their defaults of null or 0.
	 */
	public void loadIntentExtras() {
		Intent intent = getIntent();
		isVoice = intent.getBooleanExtra("isvoice", false);
		if (isVoice) {
			voiceFilePath = intent.getStringExtra("file");
		} else {
			price = intent.getIntExtra("price", 0);
			feeDetailId = intent.getStringExtra("detail");
		}
	}

	/**
	 * On state "1", an online order launches the pay plugin with payment_no, and its outcome
	 * arrives in onActivityResult. A cash order returns RESULT_OK and closes at once. Any other
	 * state shows the server message.
	 */
	private void submitOrder(final boolean online) {
		DataResponseHandler requestHandler = new DataResponseHandler(
				this, true, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					String payNo = JsonUtil.parseObject(response).getJSONObject("data").getString("payment_no");
					
					if (online) {
						UPPayAssistEx.startPayByJAR(activity, PayActivity.class,
								null, null, payNo, "00");
					} else {
						setResult(RESULT_OK);
						finish();
				        ToastUtil.show(getApplicationContext(),"生成订单成功，敬请期待送货");
					}
				} else {
					showToast(resp.getMessage() + "");
				}
			}

			@Override
			public void logFailure(Throwable error) {
				showToast("网络连接失败");
			}

		};

		// Fields are re-read at submit time so edits made after onCreate are sent; the address and
		// mobile fields are overwritten with these values.
		address = addressInput.getEditableText().toString();
		mobile = phoneInput.getEditableText().toString();
		String content = contentInput.getText().toString();
		String time = payTimeView.getText().toString();
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("money", price);
		params.put("fee_detail_id", feeDetailId);
		params.put("address", address);
		params.put("mobile", mobile);
		params.put("content", content);
		params.put("time", time);

		if (online) {
			params.put("pay_mode", "0");
			params.put("pay_mode_name", "0");
		} else {
			params.put("pay_mode", "1");
			params.put("pay_mode_name", "1");		}

		// If the file is missing, RequestParams throws FileNotFoundException; the trace is printed
		// and the order is still posted without the attachment.
		if (voiceFilePath != null) {
			try {
				File voiceFile = new File(voiceFilePath);
				params.put("filename0", voiceFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		RestClient.post(ApiConfig.getPaymentMarketOrderInfoUrl, params, requestHandler);
	}
	
	/**
	 * Handles the pay plugin's return. A pay_result of success, fail or cancel maps to a message,
	 * and any other value leaves the message empty. Returns without data show nothing. Only
	 * success closes this screen with RESULT_OK, and only once the dialog button is pressed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			String msg = "";
			final String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			}
			else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			}
			else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (str.equalsIgnoreCase("success")) {
						setResult(RESULT_OK);
						finish();
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
}
