/*
 * Fixed screen that sets its title, hides the right-hand title button, closes on the back button
 * and logs an analytics event named after the title.
 */
package com.sf.myhome;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class HomeDeailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_deail);
		
		((TextView)findViewById(R.id.tv_title)).setText("我家设计");
		
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The event name is the title text set a few lines above.
		MobclickAgent.onEvent(this,((TextView) findViewById(R.id.tv_title)).getText().toString());
	}
}
