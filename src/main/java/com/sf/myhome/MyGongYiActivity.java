/*
 * Shows a fixed screen titled 我的公益 with the right title button hidden, and reports the title as an
 * analytics event; back closes it and tapping user_info opens GYGuideActivity.
 */
package com.sf.myhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class MyGongYiActivity extends Activity implements OnClickListener  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gong_yi);
		
		((TextView)findViewById(R.id.tv_title)).setText("我的公益");	
		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());
		((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyGongYiActivity.this.finish();
			}
		});
		
		findViewById(R.id.user_info).setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		// Only user_info is registered with this listener, so every click that reaches here opens
		// the guide.
		Intent intent = new Intent(MyGongYiActivity.this,GYGuideActivity.class);
		startActivity(intent);	
	}
	
}
