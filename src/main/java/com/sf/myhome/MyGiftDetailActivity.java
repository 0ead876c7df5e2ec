/*
 * Shows one won prize built from the JSON string in the value extra, then fetches its longer
 * description from the server. The parsed object is kept in a field that both call buttons and the
 * request read. A flag extra of 1 makes both the on-screen back button and the hardware back key
 * reopen the prize list before closing.
 */
package com.sf.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyGiftDetailActivity extends BaseActivity {
		
	/**
	 * Prize parsed in onCreate and later read by the dial buttons and by loadDescription, which
	 * starts only after parsing.
	 */
	JSONObject giftDetail;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift_detail);

		((TextView) findViewById(R.id.tv_title)).setText("我的奖品详情");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {		
				if(getIntent().getExtras().getInt("flag") == 1) {
					startActivity(new Intent(MyGiftDetailActivity.this, MyGiftListActivity.class));
				}
				MyGiftDetailActivity.this.finish();
			}
		});
		findViewById(R.id.titleRight).setBackgroundResource(R.drawable.icon_user_tel);
		findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				 
			    try {
					// ACTION_DIAL only opens the dialer with merchant_tele filled in and places no
					// call. A missing key just prints the trace, and the call button below does
					// the same.
					Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+giftDetail.getString("merchant_tele")));
					startActivity(intent);
				} catch (JSONException e) {					 
					e.printStackTrace();
				}
			 
			}
		});
		findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				 
				try {
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+giftDetail.getString("merchant_tele")));
				startActivity(intent);
			} catch (JSONException e) {					 
				e.printStackTrace();
			} 
			}
		});
		try {
			// Views are filled in order inside one try, so the first missing or mistyped key stops
			// the rest, and the fields after it keep their layout defaults.
			giftDetail = new JSONObject(getIntent().getExtras().getString("value"));
			((TextView) findViewById(R.id.title)).setText(giftDetail.getString("goods_name"));
			((TextView) findViewById(R.id.number)).setText(giftDetail.getString("goods_type_name")+"编号: "+giftDetail.getString("goods_code"));
			
			// State 3 shows as redeemed, 4 as expired, and any other value as awaiting redemption.
			// getInt throws if state is absent or not a number.
			String state = "待兑换";
			if (giftDetail.getInt("state") == 3){
				state = "已兑换";
			}else if(giftDetail.getInt("state") ==4){
				state = "已过期";
			}
			
			// Grey labels and dark values are joined with br tags into one string that
			// Html.fromHtml renders in a single TextView, with only the state value in red.
			String html = "<font color='#808080'>价值&nbsp;&nbsp;</font><font color='#383737'>" + giftDetail.getString("facevalue") + "元</font><br/>";
            html += "<font color='#808080'>有效期&nbsp;&nbsp;</font><font color='#383737'>" + giftDetail.getString("starttime") + "至" + giftDetail.getString("endtime") + "</font><br/>";
            html += "<font color='#808080'>奖品状态&nbsp;&nbsp;</font><font color='#FF0000'>" + state + "</font><br/>";
            html += "<font color='#808080'>商品名称&nbsp;&nbsp;</font><font color='#383737'>" + giftDetail.getString("merchant_name") + "</font><br/>";
            html += "<font color='#808080'>商家地址&nbsp;&nbsp;</font><font color='#383737'>" + giftDetail.getString("merchant_addr") + "</font>";
            
			((TextView) findViewById(R.id.detail)).setText(Html.fromHtml(html));
			
		 
			int imageW = ((ImageView) findViewById(R.id.icon))
					.getLayoutParams().width;
			// Height is half the icon's layout width, so a 600-pixel width loads at height 300.
			int imageH = imageW / 2;
			
			ImageLoader3.loadImage(R.drawable.default_design,(ImageView) findViewById(R.id.icon), giftDetail.getString("goods_photo"), imageH);
    		((TextView) findViewById(R.id.attation)).setText("· "+giftDetail.getString("usages")); 
		    ((TextView) findViewById(R.id.call)).setText(Html.fromHtml("<font color='#808080'>商家电话&nbsp;&nbsp;</font><u><font color='#c3d600'>"+giftDetail.getString("merchant_tele")+"</font></u>"));
		} catch (JSONException e) {			 
			e.printStackTrace();
		}
		loadDescription();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(getIntent().getExtras().getInt("flag") == 1) {
				startActivity(new Intent(this, MyGiftListActivity.class));
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
   private void loadDescription(){
	   DataResponseHandler responseHandler = new DataResponseHandler(
				MyGiftDetailActivity.this, true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				// On state "1", the data object's goods_desc fills the description view. Otherwise
				// the server message is shown as a toast.
				if (resp.getState().equals("1")) {
					try {
						JSONObject array = new JSONObject(response).getJSONObject("data");
						((TextView) MyGiftDetailActivity.this.findViewById(R.id.ins)).setText(array.getString("goods_desc"));
				
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyGiftDetailActivity.this.showToast(resp.getMessage());
				}
				// The list's refresh spinner is ended on success, on an error state and in
				// logFailure alike, so it stops once the request ends.
				@SuppressWarnings("unchecked")
				PullToRefreshListView refreshListView = (PullToRefreshListView) MyGiftDetailActivity.this.findViewById(R.id.listview);
				refreshListView.onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable error) {

				LogUtil.error("MgqDataHandler", "===in  onFailure=="+ error.getMessage());
				MyGiftDetailActivity.this.showToast("网络连接失败");
				@SuppressWarnings("unchecked")
				PullToRefreshListView refreshListView = (PullToRefreshListView) MyGiftDetailActivity.this.findViewById(R.id.listview);
				refreshListView.onRefreshComplete();
			}

		};

		// goods_id and goods_code come from the prize object and userid from preferences. If a
		// prize key is missing, that parameter and any later prize parameter are skipped, and the
		// GET is still sent.
		RequestParams params = new RequestParams();
        try {
			params.put("goods_id", giftDetail.getString("goods_id"));
			params.put("goods_code", giftDetail.getString("goods_code"));			
		} catch (JSONException e) {			 
			e.printStackTrace();
		}
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        RestClient.get(ApiConfig.myGoodsDetailUrl, params, responseHandler);
		
	   
   }
	
}
