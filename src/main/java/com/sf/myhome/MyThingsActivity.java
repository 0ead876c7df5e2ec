/*
 * Shows the "my affairs" menu with a fixed title, a back button and a hidden right title button,
 * and routes row clicks through the activity's own onClick by view id. Tapping the user_info row
 * opens CheckThingsResultActivity.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MyThingsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_things);

		((TextView) findViewById(R.id.tv_title)).setText("我的办事");
		// Logs an analytics event named after the title text set just above.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.user_info).setOnClickListener(this);
		findViewById(R.id.user_favo).setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.user_info) {
			startActivity(new Intent(this,
					CheckThingsResultActivity.class));
		}
	}

}
