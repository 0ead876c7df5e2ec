/*
 * Shows one image full screen, loaded from the "url" extra with the default_design drawable passed
 * to ImageLoader3.
 */
package com.sf.myhome.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.sf.myhome.R;
import com.sf.myhome.util.ImageLoader3;

public class OnePicActivity extends BaseActivity {

@Override
protected void onCreate(android.os.Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_onepic);
	String url = getIntent().getExtras().getString("url");
	String title = getIntent().getExtras().getString("title");
	ImageView ivOnepic=(ImageView)findViewById(R.id.ivOnepic);
	ImageLoader3.display(R.drawable.default_design, ivOnepic, url);
	};
}
