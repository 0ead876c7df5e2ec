/*
 * Form page for eleven fields stored in SocialTypeActivity.labels[0..10], paired by number with
 * EditTexts content_0 to content_10. onCreate fills each field from its label when that label is
 * not null. Next copies every field back into labels and opens SocialStepActivity with index 1.
 * SocalAllActivity later reads the same labels when it submits, treating labels[1] as sex.
 */
package com.sf.myhome.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class SocialInputActivity extends BaseActivity implements View.OnClickListener 
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_input);
		
		((TextView)findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：就业失业");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		
		// A null label leaves the field at its layout default; stored values are shown again when
		// the page is reopened.
		if (SocialTypeActivity.labels[0] != null ) 
		{
			((EditText)findViewById(R.id.content_0)).setText(SocialTypeActivity.labels[0]);
		}
		if (SocialTypeActivity.labels[1] != null ) 
		{
			((EditText)findViewById(R.id.content_1)).setText(SocialTypeActivity.labels[1]);
		}
		if (SocialTypeActivity.labels[2] != null ) 
		{
			((EditText)findViewById(R.id.content_2)).setText(SocialTypeActivity.labels[2]);
		}
		if (SocialTypeActivity.labels[3] != null ) 
		{
			((EditText)findViewById(R.id.content_3)).setText(SocialTypeActivity.labels[3]);
		}
		if (SocialTypeActivity.labels[4] != null ) 
		{
			((EditText)findViewById(R.id.content_4)).setText(SocialTypeActivity.labels[4]);
		}
		if (SocialTypeActivity.labels[5] != null ) 
		{
			((EditText)findViewById(R.id.content_5)).setText(SocialTypeActivity.labels[5]);
		}
		if (SocialTypeActivity.labels[6] != null ) 
		{
			((EditText)findViewById(R.id.content_6)).setText(SocialTypeActivity.labels[6]);
		}
		if (SocialTypeActivity.labels[7] != null ) 
		{
			((EditText)findViewById(R.id.content_7)).setText(SocialTypeActivity.labels[7]);
		}
		if (SocialTypeActivity.labels[8] != null ) 
		{
			((EditText)findViewById(R.id.content_8)).setText(SocialTypeActivity.labels[8]);
		}
		if (SocialTypeActivity.labels[9] != null ) 
		{
			((EditText)findViewById(R.id.content_9)).setText(SocialTypeActivity.labels[9]);
		}
		if (SocialTypeActivity.labels[10] != null ) 
		{
			((EditText)findViewById(R.id.content_10)).setText(SocialTypeActivity.labels[10]);
		}
	}

	@Override
	public void onClick(View arg0) 
	{
		
		switch (arg0.getId())
		{
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			// Labels are written only here, so leaving by pre or back discards edits. An empty
			// field is stored as "" rather than null.
			SocialTypeActivity.labels[0] =((EditText)findViewById(R.id.content_0)).getText().toString();
			SocialTypeActivity.labels[1] =((EditText)findViewById(R.id.content_1)).getText().toString();
			SocialTypeActivity.labels[2] =((EditText)findViewById(R.id.content_2)).getText().toString();
			SocialTypeActivity.labels[3] =((EditText)findViewById(R.id.content_3)).getText().toString();
			SocialTypeActivity.labels[4] =((EditText)findViewById(R.id.content_4)).getText().toString();
			SocialTypeActivity.labels[5] =((EditText)findViewById(R.id.content_5)).getText().toString();
			SocialTypeActivity.labels[6] =((EditText)findViewById(R.id.content_6)).getText().toString();
			SocialTypeActivity.labels[7] =((EditText)findViewById(R.id.content_7)).getText().toString();
			SocialTypeActivity.labels[8] =((EditText)findViewById(R.id.content_8)).getText().toString();
			SocialTypeActivity.labels[9] =((EditText)findViewById(R.id.content_9)).getText().toString();
			SocialTypeActivity.labels[10] =((EditText)findViewById(R.id.content_10)).getText().toString();
			
			Intent intent = new Intent(SocialInputActivity.this, SocialStepActivity.class);
			// Index 1 sets this path apart from the index 0 that SocialInfoTypeActivity sends.
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		// The title-bar back button behaves the same as pre.
		case R.id.ibBack:
			finish();
			break;

		default:
			break;
		}
	}
}
