/*
 * Favourites hub: one entry opens CollectImageActivity, another opens CollectWebActivity, and the
 * back button finishes. All three clicks go through the single onClick switch.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class CollectActivity extends BaseActivity implements View.OnClickListener
{	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        
        ((TextView)findViewById(R.id.tv_title)).setText("我的收藏");
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        findViewById(R.id.user_name).setOnClickListener(this);
        findViewById(R.id.user_addr).setOnClickListener(this);
        // Back is handled in the same onClick as the entries rather than by its own listener.
        findViewById(R.id.ibBack).setOnClickListener(this);
        
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());

    }

    
	@Override
	public void onClick(View arg0) {
		Intent intent;
		// Ids not listed fall to default and do nothing.
		switch (arg0.getId()) {
		case R.id.user_name:
			intent = new Intent(this, CollectImageActivity.class);
			startActivity(intent);

			break;
		case R.id.user_addr:
			intent = new Intent(this, CollectWebActivity.class);
			startActivity(intent);
			
			break;
		case R.id.ibBack:
	        finish();
			break;
			
		default:
			break;
		}
	}
}
