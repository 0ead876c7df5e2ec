/*
 * Shows the property management page with a back button and a hidden right title control, and
 * reports one Umeng event when it is created.
 */
package com.sf.myhome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ManagerDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_detail);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("物业管理");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		
		// The event id is the title text set above, so changing the title changes the reported
		// event.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}

}
