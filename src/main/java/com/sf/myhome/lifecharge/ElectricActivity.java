/*
 * Opens the electricity payment screen with its title and a visible right-hand title button
 * labelled "缴费记录", whose clicks go to this activity's onClick.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

public class ElectricActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	/**
	 * Right-hand title bar button, used here as the entry to payment records.
	 */
	private Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_charge_activity_layout);
		activity = this;
		initTitleBar("电费缴纳");
		rightButton=(Button) findViewById(R.id.titleRight);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("缴费记录");
		rightButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		
		
	}

}
