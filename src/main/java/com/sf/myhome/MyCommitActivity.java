/*
 * Shows the community screen and reports a Umeng analytics event named by the title text set just
 * before it. The profile entry opens only for a logged-in user. Any other view routed to onClick,
 * here only the favourites entry, opens the collection screen with no login check.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MyCommitActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	    setContentView(R.layout.activity_my_commit);
	    ((TextView)findViewById(R.id.tv_title)).setText("我的小区");
	    // The event id is read back from the title view, so changing the title text changes the
	    // reported event.
	    MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
	    ((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0); 
	    findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
	    findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {  
			  
			@Override  
			public void onClick(View arg0) {  
				MyCommitActivity.this.finish(); 				 
			}  
		});
	    findViewById(R.id.user_info).setOnClickListener(this);
	    findViewById(R.id.user_favo).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		if(arg0.getId()==R.id.user_info) {
			if(isUserLoggedIn(this)) {
			Intent localIntent = new Intent(this, UserInfoActivity.class);
			startActivity(localIntent);
			}
		}else {
			Intent localIntent = new Intent(this, CollectActivity.class);
			startActivity(localIntent);
		}
	}

}
