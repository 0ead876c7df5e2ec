/*
 * Neighbourhood menu screen with two entries: one opens the user's own trade posts in
 * DealMyActivity and the other opens the user's favourites in DealFavoActivity.
 */
package com.sf.myhome.deal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

/**
 * 我的邻里：进入我发布的与我收藏的二手交易
 */
public class MyNeibarActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_neibar);
		initTitleBar("我的邻里");
		findViewById(R.id.deal_my).setOnClickListener(this);
		findViewById(R.id.deal_favo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only these two views get this listener, so any id other than deal_my is taken to mean
		// deal_favo.
		startActivity(new Intent(this, v.getId() == R.id.deal_my ? DealMyActivity.class : DealFavoActivity.class));
	}
}
