/*
 * Menu screen with four entries, each opening another screen: guard_0 to guard_3 lead to
 * UserGuardActivity, UserUnormalActivity, GuarderMapActivity and GuarderListActivity. The activity
 * itself handles the clicks for all four entries, and the back button just finishes it. The title
 * text is also sent as an analytics event name.
 */
package com.sf.myhome.guard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class GuardCenterActivity extends BaseActivity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guard_center);
		((TextView)findViewById(R.id.tv_title)).setText("社区巡防中心");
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
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.guard_0:
			startActivity(new Intent(GuardCenterActivity.this,UserGuardActivity.class));
			break;
		case R.id.guard_1:
			startActivity(new Intent(GuardCenterActivity.this,UserUnormalActivity.class));
			break;
		case R.id.guard_2:
			startActivity(new Intent(GuardCenterActivity.this,GuarderMapActivity.class));
			break;
		case R.id.guard_3:
			// GuarderListActivity receives an int "type" of 0; the other three entries pass no
			// extras.
			Intent intent = new Intent(GuardCenterActivity.this,GuarderListActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
	}

}
