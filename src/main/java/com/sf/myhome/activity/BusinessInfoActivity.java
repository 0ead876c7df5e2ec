/*
 * Shows a merchant's red-envelope offer taken from intent extras and lets the user claim it with a
 * code word. If the typed word matches the "pwd" extra, requestGoodsDetail posts the activity id
 * to the lucky-draw endpoint. On success it stores the returned goods fields and calls
 * redeemGoods, whose success opens the envelope panel with the face value and merchant name. Back
 * presses close the password panel, then the envelope panel, before leaving the screen.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class BusinessInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Code word from the "pwd" extra. The ok button compares the typed text against it.
	 */
	private String password;
	/**
	 * Starts as the "value" extra and is replaced by the lookup response's "facevalue", which the
	 * envelope panel and the follow screen then show.
	 */
	private String faceValue;
	private String imageUrl;
	private String merchantName;
	private String merchantDesc;
	private String merchantAddr;
	private String merchantPhone;
	private String merchantWechat;
	private String usage;
	private String startDate;
	private String endDate;
	private String activityId;
	private String shareDesc;
	private String shareUrl;
	
	/**
	 * Filled from the lookup response in requestGoodsDetail. goodsCode is also sent in the redeem
	 * request.
	 */
	private String goodsCode;
	private String goodsType;
	private String goodsTypeName;
	private String goodsName;
	private String goodsDesc;
	private String startTime;
	private String endTime;
	private String goodsState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_info);
		((TextView) findViewById(R.id.tv_title)).setText("商家详情");
		findViewById(R.id.filter).setVisibility(View.INVISIBLE);
		findViewById(R.id.more).setVisibility(View.INVISIBLE);
		findViewById(R.id.publisher).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.followwechat).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		// Runs after setContentView because it writes into the layout's views.
		loadIntentData();
	}

	private void loadIntentData(){
		Intent intent = getIntent();
		password = intent.getStringExtra("pwd");
		faceValue = intent.getStringExtra("value");
		imageUrl = intent.getStringExtra("url");
		merchantName = intent.getStringExtra("merchantname");
		merchantDesc = intent.getStringExtra("merchantdesc");
		merchantAddr = intent.getStringExtra("merchantaddr");
		merchantPhone = intent.getStringExtra("merchantphone");
		merchantWechat = intent.getStringExtra("merchantwechat");
		usage = intent.getStringExtra("usage");
		startDate = intent.getStringExtra("startdate");
		endDate = intent.getStringExtra("enddate");
		activityId = intent.getStringExtra("id");
		shareDesc = intent.getStringExtra("sharedesc");
		shareUrl = intent.getStringExtra("shareurl");
		
		ImageView img = ((ImageView) findViewById(R.id.business_img));
		// Loads imageUrl into the header image and also passes the red_envelop drawable.
		ImageLoader3.displayImage(R.drawable.red_envelop,img,imageUrl);

		((TextView) findViewById(R.id.business_name)).setText(merchantName);
		((TextView) findViewById(R.id.business_address)).setText(merchantAddr);
		((TextView) findViewById(R.id.business_desc)).setText(merchantDesc);
		((TextView) findViewById(R.id.business_address)).setText(merchantAddr);
		((TextView) findViewById(R.id.business_rule)).setText(usage);
		((TextView) findViewById(R.id.business_expire)).setText("活动时间 : " + startDate + "至" + endDate);

	}
	@Override
	public void onBackPressed() {
		// Closes the topmost overlay first: the password panel, then the envelope panel together
		// with its value, giver and open views. Only when neither is visible does the screen
		// itself close.
		if(findViewById(R.id.inputpassword).getVisibility() == View.VISIBLE){
			findViewById(R.id.inputpassword).setVisibility(View.GONE);
		}else if(findViewById(R.id.red_envelop_anim).getVisibility() == View.VISIBLE){
			findViewById(R.id.red_envelop_anim).setVisibility(View.GONE);
			// The null checks keep a layout without these child views from crashing the back
			// press.
			if(findViewById(R.id.couple_value) != null )
				findViewById(R.id.couple_value).setVisibility(View.GONE);
			
			if(findViewById(R.id.couplegiver) != null )
				findViewById(R.id.couplegiver).setVisibility(View.GONE);
			
			if(findViewById(R.id.opencouple) != null )
				findViewById(R.id.opencouple).setVisibility(View.GONE);
		}else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.ok:
			{
				EditText etPwd = (EditText) this.findViewById(R.id.business_password);
				String pwd = etPwd.getEditableText().toString();
				// A missing "pwd" extra makes every input fail here, so only the error toast
				// appears.
				if (pwd.equals(password)) {
					requestGoodsDetail(true);
				} else {
					showToast("口令错误，请重新输入");
				}
	
				break;
			}
			case R.id.cancel:
				findViewById(R.id.inputpassword).setVisibility(View.GONE);
				break;
			case R.id.followwechat:
				i = new Intent(this, FollowTutorialActivity.class);
				i.putExtra("wechat", merchantWechat);
				i.putExtra("shareurl", shareUrl);
				i.putExtra("sharedesc", shareDesc);
				// The follow screen gets the merchant's WeChat id, the share data and a face-value
				// caption.
				i.putExtra("content", "面值" + faceValue + "元");
				startActivity(i);
				break;
			case R.id.goback:
				finish();
				break;
			default:
				break;
			}

	}

	/**
	 * Posts the activity id. On state "1" it copies the "data" object's fields into this activity,
	 * where optString gives "" for absent keys, then starts the redeem at once. Any other state
	 * toasts the server message.
	 */
	private void requestGoodsDetail(boolean show){
		DataResponseHandler responseHandler = new DataResponseHandler(this, show,false) {

			@Override
			public void logFailure(Throwable error) {

			}

			@Override
			public void handleResponse(String response) {
				// The base handler runs before parsing so its own response handling happens first.
				super.handleResponse(response);
				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				String state = resp.getState();

				if (state.equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);

						// getJSONObject throws JSONException when "data" is absent or not an
						// object. The catch prints it and no redeem request is sent.
						JSONObject subObj = obj.getJSONObject("data");

						String goodsId = subObj.optString("goods_id");
						BusinessInfoActivity.this.goodsCode = subObj.optString("goods_code");
						BusinessInfoActivity.this.goodsName = subObj.optString("goods_name");
						BusinessInfoActivity.this.goodsType = subObj.optString("goods_type");
						BusinessInfoActivity.this.goodsTypeName = subObj.optString("goods_type_name");
						BusinessInfoActivity.this.goodsDesc = subObj.optString("goods_desc");
						BusinessInfoActivity.this.faceValue = subObj.optString("facevalue");
						BusinessInfoActivity.this.startTime = subObj.optString("starttime");
						BusinessInfoActivity.this.endTime = subObj.optString("endtime");
						BusinessInfoActivity.this.goodsState = subObj.optString("state");
						BusinessInfoActivity.this.merchantName = subObj.optString("merchant_name");
						BusinessInfoActivity.this.merchantPhone = subObj.optString("merchant_tele");
						BusinessInfoActivity.this.merchantAddr = subObj.optString("merchant_addr");
						BusinessInfoActivity.this.usage = subObj.optString("usages");

						redeemGoods(true,goodsId,BusinessInfoActivity.this.goodsCode);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					BusinessInfoActivity.this.showToast("" + resp.getMessage());
				}
			}

		};

		RequestParams params = new RequestParams();
		params.put("activity_id", activityId);
		RestClient.post(ApiConfig.luckDrawUrl, params, responseHandler);
	}
	
	/**
	 * Replaces the password panel with the envelope panel and fills it with the face value and
	 * merchant name from the lookup.
	 */
	private void onExchangeComplete() {
		findViewById(R.id.inputpassword).setVisibility(View.GONE);
		findViewById(R.id.red_envelop_anim).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.couple_value)).setText("￥" + faceValue + "元");
		findViewById(R.id.couple_value).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.couplegiver)).setText(merchantName);
		findViewById(R.id.couplegiver).setVisibility(View.VISIBLE);
		findViewById(R.id.opencouple).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Second step of the claim: posts the stored user id with the goods id and code. State "1"
	 * shows the envelope panel; any other state toasts the server message.
	 */
	private void redeemGoods(boolean show,String goodsId, String goodsCode){
		DataResponseHandler responseHandler = new DataResponseHandler(this, show,false) {

			@Override
			public void logFailure(Throwable error) {

			}

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				String state = resp.getState();

				if (state.equals("1")) {
					onExchangeComplete();
				} else {
					BusinessInfoActivity.this.showToast("" + resp.getMessage());
				}
			}

		};

		RequestParams params = new RequestParams();
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("goods_id", goodsId);
		params.put("goods_code", goodsCode);
		RestClient.post(ApiConfig.getGoodsUrl, params, responseHandler);
	}

}
