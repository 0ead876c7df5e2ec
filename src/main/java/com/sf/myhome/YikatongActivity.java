/*
 * Shows a titled screen with a back button and three tappable rows. The first row opens a map for
 * a fixed point of interest centred on the app's last known location, or starts locating if there
 * is none yet. The other two rows open the dialer with the same fixed number.
 */
package com.sf.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;

public class YikatongActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yikatong);
		
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// All three rows share this activity's onClick, which tells them apart by view id.
		findViewById(R.id.yikatong_ll1).setOnClickListener(this);
		
		findViewById(R.id.yikatong_ll2).setOnClickListener(this);
		
		findViewById(R.id.yikatong_ll3).setOnClickListener(this);
		
		((TextView) findViewById(R.id.tv_title)).setText("一卡通");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View arg0) {
		if(arg0.getId()==R.id.yikatong_ll1){
			DemoApp app = (DemoApp) getApplication();
			// Without a location the map is not opened, so the user must tap again once locating
			// has produced one.
			if(app.lastLocation != null){
				Intent intent = new Intent(this, MapViewActivity.class);
				intent.putExtra("type", "POI");
				intent.putExtra("lat", app.lastLocation.getLatitude());
				intent.putExtra("lng", app.lastLocation.getLongitude());
				intent.putExtra("add", "中国银行");
				intent.putExtra("tel", "95566");
				intent.putExtra("title","中国银行");
				startActivity(intent); 
			}else{
				app.startLocation();
				Toast.makeText(this, "正在定位中...", Toast.LENGTH_LONG).show();  
			}
		}else if(arg0.getId()==R.id.yikatong_ll2){
			String phone = "95566";
			// Dashes are stripped before the tel: URI is built, and ACTION_DIAL shows the number
			// without calling it.
			Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replaceAll("-", "")));
			startActivity(intent); 
		}else if(arg0.getId()==R.id.yikatong_ll3){
			String phone = "95566";
			Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replaceAll("-", "")));
			startActivity(intent); 
		}
	}
}
