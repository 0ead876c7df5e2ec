/*
 * Shows one bill, passed in as a JSON string under the "info" extra, and submits it as an order.
 * onCreate fills the pay0–pay4 views from that JSON, stores the current house id as the pay1 tag
 * and copies the "subdata" entries into subDataList. payElectricity later reads those views back
 * as numbers and posts an order with a deduction from the balance. On success, the bill is
 * reported paid when the balance covers it; otherwise the remainder goes to BankPayActivity.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MoneyElecActivity extends BaseActivity
{

	/**
	 * Bill detail items. Their fee_detail_id values are joined with commas into the order request.
	 */
	ArrayList<JSONObject> subDataList=new ArrayList<JSONObject>();
	
	JSONObject infoJson=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_elec);
		try
		{
			
			// A JSONException here is caught below, leaving every view and list entry after the
			// failing key unset.
			infoJson=new JSONObject(getIntent().getStringExtra("info"));
			
			((TextView) findViewById(R.id.pay0)).setText(PrefsUtil.getString(this, "username"));
			((TextView) findViewById(R.id.pay1)).setText(getIntent().getStringExtra("number"));
			((TextView) findViewById(R.id.pay1)).setTag(getCurrentHouseId());
			
			((TextView) findViewById(R.id.pay2)).setText(infoJson.getString("merchantname"));
			((TextView) findViewById(R.id.pay3)).setText(infoJson.getString("balance"));
			((TextView) findViewById(R.id.pay4)).setText(infoJson.getString("money"));
			

			JSONArray array=infoJson.getJSONArray("subdata");
			int count = array.length();
			for (int i=0;i<count;i++) {
				subDataList.add(array.getJSONObject(i));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		
		this.findViewById(R.id.bt_monwater).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				payElectricity();
				
			}
		});
		
		((TextView)findViewById(R.id.tv_title)).setText("生活缴费");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}
	
	private void payElectricity(){
		
		if(!this.isUserLoggedIn(this))return;
		
		final float total=Float.valueOf(((TextView) findViewById(R.id.pay4)).getText().toString());
		// Amounts below 1 stop here, so 0.5 shows a nothing-due toast without sending a request.
		if(total<1f){
			ToastUtil.show("亲，您还不需要缴物业费");
			return;
		}
		
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false)
        {
			@Override
			public void handleResponse(String response)
			{
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1"))
				{
					// The balance is re-read from pay3 when the response arrives. For example,
					// total 120 and balance 50 give mon 70, which replaces "money" in infoJson
					// together with the server's order id before the bank page starts.
					float left=Float.valueOf(((TextView) findViewById(R.id.pay3)).getText().toString());
					if(left>=total){
						showToast("支付成功");
						
					}else{
						Intent intent=new Intent(MoneyElecActivity.this,BankPayActivity.class);
						try
						{
							float mon=(total-left);
							infoJson.put("money", ""+mon);
							infoJson.put("orderid", new JSONObject(response).getString("data"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						intent.putExtra("info", infoJson.toString());
						startActivity(intent);
					}
					
					// Both success paths close this screen.
					MoneyElecActivity.this.finish();
					
				} else
				{
					showToast("" + resp.getMessage());
				}
			}
        };
        
        RequestParams params=new RequestParams();
        params.put("userid", PrefsUtil.getString(this, "user_id"));

        // The house id comes from the tag set in onCreate, not from the number displayed in pay1.
        params.put("houseid", ((TextView) findViewById(R.id.pay1)).getTag().toString());
        
        params.put("money", ((TextView) findViewById(R.id.pay4)).getText().toString());
        
        try
		{
        
        params.put("merchantid", infoJson.getString("merchantid"));
        
        float left=Float.valueOf(((TextView) findViewById(R.id.pay3)).getText().toString());
        
        // The deduction is the full amount when the balance covers it, otherwise the whole
        // balance. For example, total 120 with balance 50 deducts "50".
        if(total<=left){
        	params.put("deduction", ((TextView) findViewById(R.id.pay4)).getText().toString());
        }else{
        	params.put("deduction",infoJson.getString("balance"));
        }
        
        // For example, two subdata items with ids 7 and 9 produce "7,9".
        StringBuffer buffer=new StringBuffer();
        int count=subDataList.size();
        for (int i = 0; i < count; i++) {
        	if(buffer.length()>0)buffer.append(",");
        	buffer.append(subDataList.get(i).getString("fee_detail_id"));
		}
        params.put("fee_detail_id", buffer.toString());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		// Posted even when a JSONException above left merchantid, deduction or fee_detail_id
		// unset.
		RestClient.post(ApiConfig.getOrderInfoUrl, params, responseHandler);
	}
	
}
