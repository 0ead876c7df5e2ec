/*
 * Shows the utility-payment menu. On create it fetches which payment types the current community
 * supports and keeps the server's "data" string in payInfo. Each payment button first requires
 * login and a saved house list, then looks for its type digit in payInfo. If the digit is present
 * it opens an H5Activity page, whose parameters come from the community, user and house fields
 * cached in loadPaymentInfo. Clicks before the fetch returns see an empty payInfo, so every type
 * reports as unavailable until then.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.HouseInfoActivity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MoneyActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Raw "data" string from the pay-type response. Membership is tested by substring, so a type
	 * is enabled when its digit appears anywhere in it.
	 */
	private String payInfo = "";
	
	private String communityId = "";
	private String userId = "";
	private String userName = "";
	private String houseId = "";
	private String houseName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		findViewById(R.id.pay0).setOnClickListener(this);
		findViewById(R.id.pay1).setOnClickListener(this);
		findViewById(R.id.pay2).setOnClickListener(this);
		findViewById(R.id.pay3).setOnClickListener(this);
		findViewById(R.id.pay4).setOnClickListener(this);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_title)).setText("生活缴费");
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		
		loadPaymentInfo();
		
	}

	/**
	 * Caches the identifiers before the request because openPayPage reads these fields later. They
	 * reflect the house that was current when the screen was created.
	 */
	private void loadPaymentInfo()
	{
		
		communityId=((DemoApp)getApplicationContext()).commId;
		userId=PrefsUtil.getString(this, "user_id");
		userName=PrefsUtil.getString(this, "username");
		
		houseId=getCurrentHouseId();
		houseName=getCurrentHouseName();
		
		RequestParams params=new RequestParams();
		params.put("communityID", communityId);
		RestClient.post(ApiConfig.getPayTypeUrl, params, new DataResponseHandler(this, true, false){

			@Override
			public void handleResponse(String response)
			{
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1"))
				{
					try
					{
						// Only the state "1" branch updates payInfo; on a parse error it keeps its
						// previous value.
						payInfo=new JSONObject(response).getString("data");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					
				} else
				{
					showToast(resp.getMessage() + "");
				}
			}
			
		});
	}

	@Override
	public void onClick(View v1)
	{
		if(!this.isUserLoggedIn(this))return;
		
		String houses=PrefsUtil.getString(this, "houses");
		// An absent house list, or one shorter than 5 characters, counts as no house bound, and
		// the user is sent to HouseInfoActivity instead of any payment page.
		if(houses==null||houses.length()<5){
			Intent intent=new Intent(this,HouseInfoActivity.class);
			startActivity(intent);
			return;
		}
		
		if(v1.getId()==R.id.pay0){
			
			// For example, payInfo "1,2,4" enables pay0 (type 1), pay1 (type 2) and pay3 (type 4)
			// but not pay4 (type 5).
			if (payInfo.indexOf("1") == -1) {
				ToastUtil.show("本小区暂未开通该功能");
				return;
			}
			openPayPage(1);
			
		}else if(v1.getId()==R.id.pay1){
			
			if (payInfo.indexOf("2") == -1) {
				ToastUtil.show("本小区暂未开通该功能");
				return;
			}
			openPayPage(2);
			
		}else if(v1.getId()==R.id.pay2){
			ToastUtil.show("本小区暂未开通该功能");
			
		}else if(v1.getId()==R.id.pay3){
			
			if (payInfo.indexOf("4") == -1) {
				ToastUtil.show("本小区暂未开通该功能");
				return;
			}
			openPayPage(4);
		}else if (v1.getId() == R.id.pay4) {
			if (payInfo.indexOf("5") == -1) {
				ToastUtil.show("本小区暂未开通该功能");
				return;
			}
			
			// pay4 opens H5Activity with no extras, unlike the other types, which go through
			// openPayPage.
			Intent intent=new Intent(this,H5Activity.class);
			startActivity(intent);
			return;
		} else {
			ToastUtil.show("本小区暂未开通该功能");
		}
		
	}

	private void checkPaymentType(final int type)
	{
		RequestParams params=new RequestParams();
		params.put("houseid", houseId);
		params.put("fee_type", type+"");
		RestClient.post(ApiConfig.getFeeYktUrl, params, new DataResponseHandler(this, true, false){

			@Override
			public void handleResponse(String response)
			{
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1"))
				{
					openPayPage(type);
					
				} else
				{
					showToast(resp.getMessage() + "");
				}
			}
			
		});
	}
	
	
	/**
	 * Picks the title and target URL by type: 1 and 2 use sdFeeUrl, and 4 switches to propertyUrl.
	 * Any other type keeps sdFeeUrl with an empty title and no fee_type.
	 */
	private void openPayPage(int type){
		try
		{
			JSONObject json=new JSONObject();
			String title="";
			String url=AppUrls.sdFeeUrl;
			if(type==1){
				json.put("fee_type", type);
				title="电费缴纳";
			}else if(type==2){
				json.put("fee_type", type);
				title="水费缴纳";
			}else if(type==4){
				json.put("fee_type", type);
				title="物业费缴纳";
				url=AppUrls.propertyUrl;
			}
			json.put("communityid", communityId);
			json.put("userid", userId);
			json.put("username", userName);
			json.put("houseid", houseId);
			json.put("housename", houseName);
			
			
			String commname=PrefsUtil.getString(this, "commname");
			json.put("commname", commname);
			
			// The saved house list must parse as a JSON array. If it doesn't, the catch below
			// swallows the exception and no page opens.
			String houses=PrefsUtil.getString(this, "houses");
			json.put("houses", new JSONArray(houses));
					
			// The H5 page receives all parameters as one JSON string under "paras", next to the
			// title and right-button settings.
			Intent intent=new Intent(this,H5Activity.class);
			intent.putExtra("orderRet", true);
			intent.putExtra("title", title);
			intent.putExtra("rightTitle", "缴费记录");
			intent.putExtra("rightTitleClick", "checkList");
			intent.putExtra("paras",json.toString());
			intent.putExtra("url",url);
			intent.putExtra("callback","");
			startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
