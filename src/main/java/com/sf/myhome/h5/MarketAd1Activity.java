/*
 * Static activity-introduction screen. It shows its layout, sets the header title, wires the back
 * button to finish, and logs an analytics event named after the title.
 */
package com.sf.myhome.h5;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MarketAd1Activity extends BaseActivity {
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_ad1);
		initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("活动介绍");
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The event is sent after the title is set, so it carries that text.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}
}
