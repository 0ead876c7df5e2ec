/*
 * Shows a fixed layout and inflates its options menu, holding no state of its own.
 */
package com.sf.myhome;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class CheckResultMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_result_main);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_check_result_main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
