/*
 * Shows the parking fee screen with a 缴费记录 title button and a plate-number row; tapping the row
 * opens ParkingPlateDialog.
 */
package com.sf.myhome.lifecharge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

import unnamed.ParkingPlateDialog;

public class ParkingActivity extends BaseActivity implements View.OnClickListener{
	
	private Button rightButton;
	private RelativeLayout parkingNumLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_activity_layout);
		initTitleBar("停车费");
		
		rightButton = (Button)findViewById(R.id.titleRight);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("缴费记录");
		rightButton.setOnClickListener(this);
		
		parkingNumLayout = (RelativeLayout)findViewById(R.id.parking_num_layout);
		parkingNumLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The title button and the row share this listener and are told apart by view id.
		switch (view.getId()) {
		case R.id.parking_num_layout:
			ParkingPlateDialog fragment = ParkingPlateDialog.newInstance();
			// The dialog is added through the support fragment manager under the tag parking_num,
			// which identifies it in that manager.
			fragment.show(getSupportFragmentManager(), "parking_num");
			break;
		default:
			break;
		}	
	}

}
