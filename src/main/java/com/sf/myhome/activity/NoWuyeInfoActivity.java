/*
 * Shows the property-fee bills for the current house and sends the chosen ones for payment.
 * loadBills posts the user, community, house and type to the payment-info endpoint and fills the
 * name, balance and total fields from the first "data" entry. It adds one tappable row per
 * "subdata" bill under a header row. Taps add or drop a bill in selectedFees and move the pay4
 * total. submitPayment then reads pay4, pay3 (balance) and pay1's tag (house id), and posts them
 * with the bill ids to the order endpoint; it needs merchantInfo, so it only works after loadBills
 * has succeeded.
 */
package com.sf.myhome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class NoWuyeInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * First element of the response "data" array, set by loadBills; submitPayment reads
	 * "merchantid" and "balance" from it.
	 */
	JSONObject merchantInfo = null;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_wy_info);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		((TextView) findViewById(R.id.pay0)).setText(PrefsUtil.getString(this,
				"username"));
		((TextView) findViewById(R.id.pay1)).setText(this
				.getCurrentHouseName());
		((TextView) findViewById(R.id.pay1)).setTag(this.getCurrentHouseId());
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(getIntent()
				.getStringExtra("title"));
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		findViewById(R.id.detail).setOnClickListener(this);
		findViewById(R.id.bt_monwater).setOnClickListener(this);
		// Tapping the house name opens the house picker; the house id itself is kept in pay1's
		// tag.
		findViewById(R.id.pay1).setOnClickListener(this);

		loadBills();
	}

	private void loadBills() {
		if (this.isUserLoggedIn(this)) {
			DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {

				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response,
							Resp.class);
					// Only state "1" fills the screen; any other state shows the server message
					// and leaves the fields as laid out.
					if (resp.getState().equals("1")) {
						try {
							merchantInfo = new JSONObject(response)
									.getJSONArray("data").getJSONObject(0);

							((TextView) findViewById(R.id.pay2))
									.setText(merchantInfo
											.getString("merchantname"));
							((TextView) findViewById(R.id.pay3))
									.setText(merchantInfo.getString("balance"));
							;
							String money = merchantInfo.getString("money");
							// An empty "money" becomes "0.00" so that later BigDecimal and Float
							// parsing of pay4 has a number to read.
							if (merchantInfo.getString("money").length() == 0)
								money = "0.00";
							((TextView) findViewById(R.id.pay4))
									.setText(money);
							LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
							JSONArray array = merchantInfo
									.getJSONArray("subdata");

							LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							// Header row built from the same item layout, with its checkbox hidden
							// so it cannot be toggled.
							View convertView = mInflater.inflate(
									R.layout.item_wuye, null);
							((TextView) convertView.findViewById(R.id.left))
									.setText("计费周期");
							((TextView) convertView.findViewById(R.id.center))
									.setText("未缴账单");
							;
							convertView.findViewById(R.id.right).setVisibility(
									View.INVISIBLE);
							layout.addView(convertView);

							// Toggles one bill in or out of selectedFees and moves the pay4 total
							// by its "receivable". For example, 30.00 ticked plus 12.50 gives
							// "42.5", because the sum is written back with money.doubleValue() + "" and
							// not formatted to two decimals.
							OnClickListener listener = new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// The row tag is the same JSONObject instance that was put
									// into selectedFees, so contains and remove find it by
									// identity.
									if (selectedFees.contains(arg0.getTag())) {
										((TextView) arg0
												.findViewById(R.id.right))
												.setCompoundDrawablesWithIntrinsicBounds(
														0, 0, R.drawable.n_check,
														0);
										selectedFees.remove(arg0.getTag());
										try {
											BigDecimal money = new BigDecimal(
													((TextView) findViewById(R.id.pay4))
															.getText()
															.toString());
											BigDecimal one = BigDecimal.valueOf(((JSONObject) arg0
													.getTag())
													.getDouble("receivable"));
											money = money.subtract(one);
											((TextView) findViewById(R.id.pay4))
													.setText(money.doubleValue() + "");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										((TextView) arg0
												.findViewById(R.id.right))
												.setCompoundDrawablesWithIntrinsicBounds(
														0, 0,
														R.drawable.n_check_s,
														0);
										selectedFees
												.add((JSONObject) arg0.getTag());
										try {
											BigDecimal money = new BigDecimal(
													((TextView) findViewById(R.id.pay4))
															.getText()
															.toString());
											BigDecimal one = BigDecimal.valueOf(((JSONObject) arg0
													.getTag())
													.getDouble("receivable"));
											money = money.add(one);
											((TextView) findViewById(R.id.pay4))
													.setText(money.doubleValue() + "");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}
							};

							// Each bill becomes a row whose tag is the bill JSON, read later by
							// the shared listener.
							for (int i = 0, count = array.length(); i < count; i++) {
								JSONObject item = array.getJSONObject(i);
								View convertView1 = mInflater.inflate(
										R.layout.item_wuye, null);
								convertView1.setTag(item);
								convertView1.setOnClickListener(listener);
								((TextView) convertView1.findViewById(R.id.left))
										.setText(item
												.getString("billing_startdate")
												+ " 至 "
												+ item.getString("billing_enddate"));
								((TextView) convertView1.findViewById(R.id.center))
										.setText(Html
												.fromHtml("<font color=\"#c3d600\">"
														+ item.getString("receivable")
														+ "</font><font color=\"#808080\">元</font>"));
								;
								layout.addView(convertView1);
								// Every bill starts out selected, so the first tap on a row
								// removes it and subtracts its "receivable" from the total.
								selectedFees.add(item);
							}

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
				}
			};

			String housesId = "";
			String houses = PrefsUtil.getString(this, "houses");
			try {
				JSONArray array;
				array = new JSONArray(houses);
				// The request uses the first entry of the stored "houses" array; if parsing fails,
				// housesId stays empty and the request is still sent.
				housesId = array.getJSONObject(0).getString("houseid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			params.put("commid", ((DemoApp) getApplicationContext()).commId);
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			params.put("houseid", housesId);
			params.put("type", getIntent().getStringExtra("type"));
			RestClient.post(ApiConfig.getPaymentInfoUrl, params, responseHandler);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.detail:
			// Toggles the bill list between shown and hidden and flips the arrow in the heading.
			if (findViewById(R.id.layout).getVisibility() == View.INVISIBLE) {
				((TextView) findViewById(R.id.detail)).setText("应缴账单▲");
				findViewById(R.id.layout).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.detail)).setText("应缴账单▼");
				findViewById(R.id.layout).setVisibility(View.INVISIBLE);

			}
			break;
		case R.id.pay1:
			try {
				showHousePicker();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_monwater:
			submitPayment();
			break;

		default:
			break;
		}

	}

	void showHousePicker() throws JSONException {
		String houses = PrefsUtil.getString(this, "houses");
		final JSONArray array = new JSONArray(houses);
		final int len = array.length();

		// One extra slot holds a "返回" entry; with 2 houses the dialog lists 3 items and index 2
		// only closes it.
		String[] house = new String[len + 1];
		for (int i = 0; i < len; i++) {
			house[i] = array.getJSONObject(i).getString("housename");
		}
		house[len] = "返回";

		new AlertDialog.Builder(this).setTitle("选择房号")
				.setItems(house, new DialogInterface.OnClickListener() {// 添加列表
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Only a real house index updates pay1's text and its tag, which
						// submitPayment sends as houseid.
						if (arg1 < len) {
							try {
								((TextView) findViewById(R.id.pay1))
										.setText(array.getJSONObject(arg1)
												.getString("housename"));
								((TextView) findViewById(R.id.pay1))
										.setTag(array.getJSONObject(arg1)
												.getString("houseid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				}).show();
	}

	/**
	 * Bills currently ticked; their "fee_detail_id" values are sent with the order.
	 */
	ArrayList<JSONObject> selectedFees = new ArrayList<JSONObject>();

	private void submitPayment() {
		if (this.isUserLoggedIn(this)) {
			// The total is read from the text the listener wrote, for example "42.5".
			final float total = Float
					.valueOf(((TextView) findViewById(R.id.pay4)).getText()
							.toString());
			// Totals under 1, such as 0.5, stop here with a toast and no request.
			if (total < 1) {
				ToastUtil
						.show("亲，您还不需要缴费哦");
				return;
			}
			DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {

				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response,
							Resp.class);
					if (resp.getState().equals("1")) {
						float left = Float
								.valueOf(((TextView) findViewById(R.id.pay3))
										.getText().toString());
						// The success toast appears only when the balance covers the total, but
						// any state "1" reply closes the screen.
						if (left >= total)
							showToast("支付成功");
						finish();
					} else {
						showToast("" + resp.getMessage());
					}
				}
			};

			RequestParams params = new RequestParams();
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			params.put("houseid",
					((TextView) findViewById(R.id.pay1)).getTag().toString());
			params.put("money",
					((TextView) findViewById(R.id.pay4)).getText().toString());
			params.put("type", getIntent().getStringExtra("type"));
			try {
				params.put("merchantid", merchantInfo.getString("merchantid"));
				float left = Float
						.valueOf(((TextView) findViewById(R.id.pay3)).getText()
								.toString());
				// The deduction is the whole total when the balance covers it, otherwise the
				// balance string: total 42.5 with balance 30 gives deduction "30".
				if (total <= left) {
					params.put(
							"deduction",
							((TextView) findViewById(R.id.pay4)).getText()
									.toString());
				} else {
					params.put("deduction", merchantInfo.getString("balance"));
				}

				// Ids are comma-joined with no trailing comma, for example bills 7 and 9 give
				// "7,9".
				StringBuffer buffer = new StringBuffer();
				for (int i = 0, len = selectedFees.size(); i < len; i++) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(selectedFees.get(i).getString(
							"fee_detail_id"));
				}
				params.put("fee_detail_id", buffer.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RestClient.post(ApiConfig.getOrderInfoUrl, params, responseHandler);
		}
	}
}
