/*
 * Shows the prizes screen, where one entry leads to the draw, allowed once per calendar day, and
 * one lists the prizes already won. Clicks do nothing unless isUserLoggedIn returns true.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.CouponValidator;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyGiftActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	    setContentView(R.layout.activity_my_gift);
	    ((TextView)findViewById(R.id.tv_title)).setText("我的奖品");	   
	    MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
	    ((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0); 
	    findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
	    findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {  
			  
			@Override  
			public void onClick(View arg0) {  
				MyGiftActivity.this.finish(); 				 
			}  
		});
	    findViewById(R.id.user_info).setOnClickListener(this);
	    findViewById(R.id.user_favo).setOnClickListener(this);
	    
	}

	@Override
	public void onClick(View arg0) {
		if(isUserLoggedIn(this)) {
		if(arg0.getId()==R.id.user_info) {
			// The last draw date comes from CouponValidator. Its "error" result falls back to the
			// value saved under gift_data, and a missing value becomes empty.
			String dateStr = CouponValidator.getGiftDate(this);			
			 if(dateStr.equals("error")){
		    	 dateStr = PrefsUtil.getString(MyGiftActivity.this, "gift_data");
		     }
			 if(dateStr == null)
				 dateStr = "";

			// Only one draw per day: today must come after the last draw date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
	        Date date = new Date();  
	        String str = sdf.format(date);
	        if(str.compareTo(dateStr)>0) {
			    Intent localIntent = new Intent(this, GiftViewActivity.class);
			    startActivity(localIntent);
	        }else {
	        	showToast("您今日已经参与过抽奖");
	        }
			
		}else if(R.id.user_favo == arg0.getId()) {
			Intent localIntent = new Intent(this, MyGiftListActivity.class);
			startActivity(localIntent);
		}
	   }
	}
	
}
