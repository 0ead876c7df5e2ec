/*
 * Lets the user pick a donation amount for one project and starts the payment flow. Four preset
 * buttons act as a single-choice group for 1, 10, 20 or 50, and a text field can hold a custom
 * amount that, when not empty, wins over the preset. pay posts the project id from the "id" extra,
 * the community id, the stored user id and the amount, and on success passes the first returned
 * data object as JSON to BankPayActivity. The screen also offers a phone call to the number in the
 * "tel" extra and an on/off "noname" toggle.
 */
package com.sf.myhome;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

/**
 * All button clicks go through onClick here, switched on the view id.
 */
public class GongYiPayActivity extends BaseActivity implements View.OnClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_yi_pay);
        findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.money_0).setOnClickListener(this);
		findViewById(R.id.money_1).setOnClickListener(this);
		findViewById(R.id.money_2).setOnClickListener(this);
		findViewById(R.id.money_3).setOnClickListener(this);
		findViewById(R.id.money_4).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.noname).setOnClickListener(this);
		((Button) findViewById(R.id.agree)).setSelected(true);
		((TextView) findViewById(R.id.addr)).setText(getIntent().getExtras().getString("text"));
		// Colors only the digits: span 0 to 1 covers "1" in "1 元", and span 0 to 2 covers "10",
		// "20" and "50" in the other labels.
		SpannableStringBuilder style = new SpannableStringBuilder("1 元");
		style.setSpan(new ForegroundColorSpan(Color.rgb(0xe5, 0x67, 0x14)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.money_0)).setText(style);
		SpannableStringBuilder style1 = new SpannableStringBuilder("10 元");
		style1.setSpan(new ForegroundColorSpan(Color.rgb(0xe5, 0x67, 0x14)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.money_1)).setText(style1);
		SpannableStringBuilder style2 = new SpannableStringBuilder("20 元");
		style2.setSpan(new ForegroundColorSpan(Color.rgb(0xe5, 0x67, 0x14)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.money_2)).setText(style2);
		SpannableStringBuilder style3 = new SpannableStringBuilder("50 元");
		style3.setSpan(new ForegroundColorSpan(Color.rgb(0xe5, 0x67, 0x14)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.money_3)).setText(style3);
		((EditText) findViewById(R.id.money_4)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		        // Only the Done action is consumed, after hiding the keyboard; other actions
		        // return false so the default handling runs.
		        if (arg1 == EditorInfo.IME_ACTION_DONE) {
		        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.money_4)).getWindowToken(), 0);
		            return true;
		        }
		        return false;
		    }
		});
		MobclickAgent.onEvent(GongYiPayActivity.this, "宅公益捐赠");
	}
	
	/**
	 * The logout id starts payment, and the four preset ids share one branch.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.logout:
			pay();
			break;

		case R.id.call:
			// Dials the number from the "tel" extra; the dialer opens but no call is placed
			// without the user.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ getIntent().getExtras().getString("tel")));
			startActivity(intent);
			break;
			
		case R.id.close:
			finish();
			break;

		// Clears all four presets and then selects the tapped one, so at most one preset is
		// selected at a time.
		case R.id.money_0:
		case R.id.money_1:
		case R.id.money_2:
		case R.id.money_3:
			((Button) findViewById(R.id.money_0)).setSelected(false);
			((Button) findViewById(R.id.money_1)).setSelected(false);
			((Button) findViewById(R.id.money_2)).setSelected(false);
			((Button) findViewById(R.id.money_3)).setSelected(false);
			((Button) arg0).setSelected(true);
			break;
			
		// Flips the button's selected state on each tap, and pay does not read it.
		case R.id.noname:
			Button button = (Button) findViewById(R.id.noname);
			if (button.isSelected()) {
				button.setSelected(false);
			} else {
				button.setSelected(true);
			}
			break;
		default:
			break;
		}
	}
	
	private void pay() {
		// Returns without sending anything when isUserLoggedIn reports false.
		if (!isUserLoggedIn(GongYiPayActivity.this)) {
			return;
		}
		String text = ((EditText) findViewById(R.id.money_4)).getText().toString();
		// The typed amount is used whenever the field is not empty; a preset is consulted only for
		// an empty field, checked in order from 1 to 50.
		if (text.length() == 0) {
			if (((Button) findViewById(R.id.money_0)).isSelected()) {
				text = "1";
			} else if (((Button) findViewById(R.id.money_1)).isSelected()) {
				text = "10";
			} else if (((Button) findViewById(R.id.money_2)).isSelected()) {
				text = "20";
			} else if (((Button) findViewById(R.id.money_3)).isSelected()) {
				text = "50";
			}
		}
		DataResponseHandler responseHandler = new DataResponseHandler(GongYiPayActivity.this, true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// Only state "1" proceeds; any other state shows the server message and the screen
				// stays open.
				if (resp.getState().equals("1")) {
					try {
						JSONArray array = new JSONObject(response)
								.getJSONArray("data");
						// Only the first element of "data" is used, and its full JSON text is
						// handed on as the "info" extra.
						JSONObject mInfoObj = array.getJSONObject(0);
						Intent intent = new Intent(GongYiPayActivity.this, BankPayActivity.class);
						intent.putExtra("info", mInfoObj.toString());
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler",
						"===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}

		};

		// commid comes from the DemoApp application object and userid from the "user_id"
		// preference, so both must be set before paying.
		RequestParams params = new RequestParams();
		params.put("projectid", getIntent().getExtras().getString("id"));
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("userid", PrefsUtil.getString(GongYiPayActivity.this, "user_id"));
		// Sent as the raw text, either the field's contents or the chosen preset's number.
		params.put("payment", text);
		RestClient.post(ApiConfig.getWelfareOrderInfoUrl, params, responseHandler);
	}
}
