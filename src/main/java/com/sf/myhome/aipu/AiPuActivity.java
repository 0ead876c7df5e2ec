/*
 * Shows a screen with two entries that each open WebviewContentActivity on a fixed web page,
 * passing "url" and "title" extras, and a title-bar button that opens the phone dialer with a
 * preset number. onCreate wires the back button, the title and the three click targets, and
 * onClick then picks the action from the clicked view's id.
 */
package com.sf.myhome.aipu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.WebviewContentActivity;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AiPuActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_pu);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_title)).setText("宽带缴费");
		// Logs an analytics event named after the title text, so it must run after the title is
		// set on the line above.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.titleRight)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_ap,0,0,0);
		findViewById(R.id.titleRight).setOnClickListener(this);
		findViewById(R.id.guard_0).setOnClickListener(this);
		findViewById(R.id.guard_1).setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.guard_0:
			Intent mIntent = new Intent(this, WebviewContentActivity.class);
			mIntent.putExtra("url", "http://pay.ip66.com/weixin_jf.php?lanid=107");
			mIntent.putExtra("title", "艾普宽带续费");
			startActivity(mIntent);
			break;
		case R.id.guard_1:
			Intent mIntent1 = new Intent(this, WebviewContentActivity.class);
			mIntent1.putExtra("url", "http://www.aipu.com/zxkt/weixin_zxkt.php");
			mIntent1.putExtra("title", "艾普在线开户");
			startActivity(mIntent1);
			break;
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		case R.id.titleRight:
			Intent mIntent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:952155"));
			startActivity(mIntent2);
			break;
		}
	}
}
