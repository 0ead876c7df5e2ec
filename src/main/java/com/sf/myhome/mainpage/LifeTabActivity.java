/*
 * Shows the life tab layout without a window title; requestWindowFeature is called before
 * setContentView, which it must precede.
 */
package com.sf.myhome.mainpage;

import android.os.Bundle;
import android.view.Window;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

public class LifeTabActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_life_tab);
		
	}



}
