/*
 * Looks up payment info for the current house and for the bill type given in the "type" extra,
 * titling the screen from the "title" extra. loadHouseInfo keeps the first element of the
 * response's "data" array in houseInfoJson and shows its merchant name. The pay button depends on
 * that field: while it is null a tip dialog appears, otherwise a non-empty user number opens
 * MoneyWuyeActivity with the same title and type. showHousePicker lists houseInfoJson's "subdata"
 * entries and remembers the chosen index.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class MoneyWaterActivity extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * Null until a successful lookup, and it stays null after a failed one, which keeps the pay
	 * button showing the tip dialog.
	 */
	JSONObject houseInfoJson = null;
	/**
	 * Index into houseInfoJson's "subdata", set by the picker and 0 by default.
	 */
	int selectedHouseIndex=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_water);
		findViewById(R.id.ibBack).setOnClickListener(this);
		this.findViewById(R.id.bt_monwater).setOnClickListener(this);
		
		// getExtras() must be non-null here, so the launching intent has to carry extras.
		String title=this.getIntent().getExtras().getString("title");
		((TextView)findViewById(R.id.tv_title)).setText(title);
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		
		loadHouseInfo();
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.ibBack:
				finish();
				break;

			case R.id.bt_monwater:
				
				if(houseInfoJson==null){
					showPayTip();
				}else{
					// The entered number is checked only for emptiness and is not passed on to the
					// next screen.
					String number=((EditText)findViewById(R.id.pay1)).getText().toString();
					if(number.length()==0){
						showToast("请输入用户编号");
					}else{
						Intent intent=new Intent(this,MoneyWuyeActivity.class);
						intent.putExtra("title", this.getIntent().getStringExtra("title"));
						intent.putExtra("type", this.getIntent().getStringExtra("type"));
						startActivity(intent);
					}
				}
				
				break;
			

			default:
				break;
		}
		
	}

	public void showPayTip()
	{
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.pay_tip);
		// The dialog can be dismissed with the back key as well as with its cancel button.
		dialog.setCancelable(true);

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	
	void showHousePicker(){
		// Does nothing until the lookup has succeeded, and an empty subdata array shows no dialog.
		if(houseInfoJson==null)return;
		
		try
		{
			JSONArray array = houseInfoJson.getJSONArray("subdata");
			int len=array.length();
			if(len>0){
				final String[] str=new String[len];
				for (int i = 0; i < len; i++) {
					str[i]=array.getJSONObject(i).getString("housename");
				}
				
				new AlertDialog.Builder(this).setTitle("选择房号") .setItems(str, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// arg1 is the tapped row, which matches the subdata index because the
						// names were built in array order.
						selectedHouseIndex=arg1;
						// the view with id 10001 holds the selected house name
						View rl=findViewById(10001);
						try
						{
							((TextView)rl.findViewById(R.id.value)).setText(houseInfoJson.getJSONArray("subdata").getJSONObject(selectedHouseIndex).getString("housename"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						arg0.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void loadHouseInfo()
	{
		// Without login no request is made, so houseInfoJson stays null and the pay button keeps
		// showing the tip.
		if(!this.isUserLoggedIn(MoneyWaterActivity.this))return;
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
					try
					{
						// Only the first entry of "data" is kept. An empty array throws and is
						// caught below.
						houseInfoJson=new JSONObject(response).getJSONArray("data").getJSONObject(0);
						((TextView) findViewById(R.id.pay0)).setText(houseInfoJson.getString("merchantname"));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				} else
				{
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error)
			{
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());

			}
        };
        
        RequestParams params = new RequestParams();
        params.put("commid", ((DemoApp)getApplicationContext()).commId);
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        params.put("houseid", getCurrentHouseId());
        // The bill type is forwarded unchanged from the launching intent.
        params.put("type", getIntent().getStringExtra("type"));

		RestClient.post(ApiConfig.getPaymentInfoUrl, params, responseHandler);
		
	}
	
}
