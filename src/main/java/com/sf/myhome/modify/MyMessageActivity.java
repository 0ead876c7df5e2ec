/*
 * Shows the message center: a back button and four entries. Each entry opens its own screen only
 * when isUserLoggedIn returns true for this activity. The fourth entry also requires
 * isWechatBound.
 */
package com.sf.myhome.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.CheckThingsResultActivity;
import com.sf.myhome.MyReportListActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.deal.MyNeibarActivity;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		initViews();
	}

	private void initViews() {

		((TextView) findViewById(R.id.tv_title)).setText("消息中心");
		
		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.my0).setOnClickListener(this);
		findViewById(R.id.my1).setOnClickListener(this);
		findViewById(R.id.my2).setOnClickListener(this);
		findViewById(R.id.my3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				finish();
				break;
			case R.id.my0:
				// isUserLoggedIn comes from BaseActivity; when it returns false, nothing is opened
				// from this screen.
				if(isUserLoggedIn(this)){
					startActivity(new Intent(MyMessageActivity.this, MyNeibarActivity.class));
				}
				break;
			case R.id.my1:
				if(isUserLoggedIn(this)){
					Intent intentMy = new Intent(this,SelectBankCardActivity.class);
					// Bank card selection opens with the is_open_pocket extra set to true.
					intentMy.putExtra("is_open_pocket", true);
					startActivity(intentMy);
				}
				break;
			case R.id.my2:
				if (isUserLoggedIn(MyMessageActivity.this)) {
					startActivity(new Intent(MyMessageActivity.this, CheckThingsResultActivity.class));
				}
				break;
			case R.id.my3:
				// The && short-circuits, so the login check runs only after isWechatBound returns
				// true.
				if (isWechatBound() && isUserLoggedIn(this)) {
					Intent intentMy1 = new Intent(this,MyReportListActivity.class);
					// The report list opens with type "1".
					intentMy1.putExtra("type", "1");
					startActivity(intentMy1);
				}
				
				
				break;
		}
	}
}
