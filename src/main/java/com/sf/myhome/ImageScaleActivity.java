/*
 * Shows the single image named by the img extra in a zoomable TouchImageView that fills the
 * activity's layout, with zoom capped at four times.
 */
package com.sf.myhome;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.widget.TouchImageView;

public class ImageScaleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_image_scale);
		final TouchImageView imageView=new TouchImageView(this);
		// The default drawable shows until the image loads.
		ImageLoader3.displayImage(R.drawable.default_design, imageView, this.getIntent().getStringExtra("img"));
		imageView.setMaxZoom(4f);
		final RelativeLayout layout=(RelativeLayout) findViewById(R.id.layout);
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.addView(imageView, layoutParams);
	}

}
