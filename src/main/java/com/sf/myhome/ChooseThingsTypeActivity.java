/*
 * Menu screen whose entries open UploadPaperActivity or StepOneActivity, plus a third entry that
 * closes it. Every tap first resets the two public static arrays before acting.
 */
package com.sf.myhome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ChooseThingsTypeActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Public static, so these arrays persist beyond any one instance of this activity; sizes are
	 * 16 and 26.
	 */
	public static Bitmap[] thumbnails = new Bitmap[16];
	public static String[] labels = new String[26];
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_things_type);

        initTitleBar("社区办事");

        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        
        findViewById(R.id.user_info).setOnClickListener(this);
        findViewById(R.id.user_favo).setOnClickListener(this);
        findViewById(R.id.pre).setOnClickListener(this);
        
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());

    }

	@Override
	public void onClick(View arg0) {
		// Each tap blanks labels from index 2 upward, keeping 0 and 1. It also recycles and nulls
		// every cached bitmap, so the next flow starts from empty values.
		for(int i = 2; i < 26; i ++){
			labels[i] = "";
		}
		for(int i = 0; i < 16; i ++){
			if(thumbnails[i] != null){
				thumbnails[i].recycle();
				thumbnails[i] = null;
			}
		}
		if(arg0.getId() == R.id.user_info){
	        Intent intent = new Intent(this, UploadPaperActivity.class);
	        startActivity(intent);        
		}
		else if(R.id.user_favo == arg0.getId()){
	        Intent intent = new Intent(this, StepOneActivity.class);
	        startActivity(intent);        
		}		
		else {
			finish();
		}
	}    
}
