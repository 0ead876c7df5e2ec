/*
 * Menu page of the community-service flow. Any click first blanks ChooseThingsTypeActivity.labels
 * 2 to 25 and recycles its 16 thumbnails. It then opens SocialStepActivity with index 0 for
 * user_info or SocialInputActivity for user_favo, and any other click finishes.
 */
package com.sf.myhome.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.ChooseThingsTypeActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class SocialInfoTypeActivity extends BaseActivity implements View.OnClickListener 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_info_type);

		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：就业失业");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.user_info).setOnClickListener(this);
		findViewById(R.id.user_favo).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) 
	{
		
		// Labels 0 and 1 are kept, and the rest are set to "" rather than null.
		for (int i = 2; i < 26; i++) 
		{
			ChooseThingsTypeActivity.labels[i] = "";
		} 
		for (int i = 0; i < 16; i++) 
		{
			if (ChooseThingsTypeActivity.thumbnails[i] != null) 
			{
				ChooseThingsTypeActivity.thumbnails[i].recycle();
				ChooseThingsTypeActivity.thumbnails[i] = null;
			}
		}
		// The reset above also runs for the back and pre clicks.
		if (arg0.getId() == R.id.user_info) 
		{
			Intent intent = new Intent(SocialInfoTypeActivity.this, SocialStepActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
		} 
		else if (R.id.user_favo == arg0.getId()) 
		{
			startActivity(new Intent(SocialInfoTypeActivity.this, SocialInputActivity.class));
		}else 
		{
			finish();
		}
	}
}
