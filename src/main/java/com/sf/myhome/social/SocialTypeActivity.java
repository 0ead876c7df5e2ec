/*
 * Entry screen where the user picks one of two types, 21 or 22, which is stored in
 * LicenseTypeActivity.selectedType for the later screens. The shared photos and labels arrays are
 * reset when this screen is created and on every type choice. Next opens SocialRegionActivity.
 */
package com.sf.myhome.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.license.LicenseTypeActivity;
import com.umeng.analytics.MobclickAgent;

public class SocialTypeActivity extends BaseActivity implements OnClickListener{

	
	/**
	 * One photo slot for each SocialStepActivity index from 0 to 4.
	 */
	public static Bitmap[] photos =new Bitmap[5];
	public static String[] labels =new String[11];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_type);
		TextView title = (TextView) super.findViewById(R.id.tv_title);
		title.setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：就业失业"); 
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.type_4).setOnClickListener(this);
		findViewById(R.id.type_5).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);	
		
		// Each time this screen is created the type goes back to 21.
		LicenseTypeActivity.selectedType=21;
		for(int i=0;i<5;i++) {
			if(photos[i]!=null) {
				// recycle releases the bitmap's pixel memory, and nulling the slot stops step
				// screens from showing it.
				photos[i].recycle();
				photos[i]=null;
			}
		}
		for(int i=0;i<11;i++) {
			labels[i]="";
		}
	}

	@Override
	public void onClick(View view) {
		int type=0;
		switch (view.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			Intent intent = new Intent(this, SocialRegionActivity.class);
			startActivity(intent);
			break;
		case R.id.type_4:
			// type_4 sets 21 and falls through; type_5 arrives with type still 0, so it sets 22.
			type=21;
			// falls through to share the selection handling
		case R.id.type_5:
			if(type==0)
				type=22;
			((TextView)findViewById(R.id.type_4)).setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.things_check, 0);
			((TextView)findViewById(R.id.type_5)).setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.things_check, 0);
			((TextView)view).setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.things_check_s, 0);
			LicenseTypeActivity.selectedType=type;
			// Changing the type discards all attached photos and labels, since the two types have
			// different step sets.
			for(int i=0;i<5;i++) {
				if(photos[i]!=null) {
					photos[i].recycle();
					photos[i]=null;
				}
			}
			for(int i=0;i<11;i++) {
				labels[i]="";
			}
			break;
		
			
		default:
			break;
		}
	}

}
