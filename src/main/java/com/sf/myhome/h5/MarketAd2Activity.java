/*
 * Static market promotion screen that shows one of two images depending on the current community
 * id held by the application object. Otherwise it behaves like a plain titled page with a back
 * button and an analytics event.
 */
package com.sf.myhome.h5;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;
import com.umeng.analytics.MobclickAgent;

public class MarketAd2Activity extends BaseActivity{
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_ad2);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("宅超市");
		
		// Only this one community id shows the first image; every other id shows the second.
		if (((DemoApp)getApplicationContext()).commId.equals("10000366")) {
			findViewById(R.id.activity_market_ad2_img1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.activity_market_ad2_img2).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}
}
