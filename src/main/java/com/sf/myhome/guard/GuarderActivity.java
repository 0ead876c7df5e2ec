/*
 * Home screen for patrol staff: four entries open the guard, task and message-center screens or
 * toggle location sharing. The sharing choice lives in the boolean preference "lz_up_location".
 * toggleLocation flips it, and refreshLocationIcon reads it back, shows an on or off icon on
 * guard_2 and tells the application object to start or stop location upload. Because onCreate
 * calls refreshLocationIcon, each time the screen opens it reapplies the stored choice, which
 * starts the upload again if it was on.
 */
package com.sf.myhome.guard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class GuarderActivity extends BaseActivity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guarder);
		((TextView)findViewById(R.id.tv_title)).setText("网格安全巡防");
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.guard_0).setOnClickListener(this);
		findViewById(R.id.guard_1).setOnClickListener(this);
		findViewById(R.id.guard_2).setOnClickListener(this);
		findViewById(R.id.guard_3).setOnClickListener(this);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		refreshLocationIcon();
	}
	
	void refreshLocationIcon()
	{
		// Both the icon and the upload state follow this one stored flag.
		boolean flag = PrefsUtil.getBoolean(GuarderActivity.this,"lz_up_location");
		if(flag)
		{
			((TextView)findViewById(R.id.guard_2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pos_on, 0);
			((DemoApp)getApplicationContext()).startUploadLocation();
		}
		else
		{
			((TextView)findViewById(R.id.guard_2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pos_off, 0);
			((DemoApp)getApplicationContext()).stopUploadLocation();
		}
	}
	
	void toggleLocation()
	{
		// Reads the current value and writes its negation; it changes nothing on screen by itself.
		PrefsUtil.putBoolean(GuarderActivity.this, "lz_up_location", !PrefsUtil.getBoolean(GuarderActivity.this, "lz_up_location"));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.guard_0:
			startActivity(new Intent(GuarderActivity.this,UserGuardActivity.class));
			break;
		case R.id.guard_1:
			startActivity(new Intent(GuarderActivity.this,GuarderTaskActivity.class));
			break;
		case R.id.guard_2:
			// The order matters: the preference is flipped first, so the refresh reads the new
			// value and applies it to the icon and the upload.
			toggleLocation();
			refreshLocationIcon();
			break;
		case R.id.guard_3:
			startActivity(new Intent(GuarderActivity.this,GuarderCenterActivity.class));
			break;
		}
	}

}
