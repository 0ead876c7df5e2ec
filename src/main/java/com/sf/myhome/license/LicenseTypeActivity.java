/*
 * Entry screen that picks license type 31 or 32 into the static selectedType and owns the static
 * photos array that the later screens fill. Each creation resets the type to 31 and recycles and
 * clears all seven photo slots, so every application starts empty.
 */
package com.sf.myhome.license;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class LicenseTypeActivity extends BaseActivity implements
		View.OnClickListener {
	public static int selectedType = 0;
	public static Bitmap photos[] = new Bitmap[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_type);

		initTitleBar("社区办事");
		
		MobclickAgent.onEvent(this, "社区办事：工商");
		
		((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.VISIBLE);

		findViewById(R.id.type_4).setOnClickListener(this);
		findViewById(R.id.type_5).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);

		// 31 is the default when the user taps next without choosing.
		selectedType = 31;

		for (int i = 0; i < 7; i++) {
			if (photos[i] != null) {
				photos[i].recycle();
				photos[i] = null;
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		int choose = -1;
		switch (arg0.getId()) {
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			startActivity(new Intent(this, LicenseRegionActivity.class));
			break;
		// type_4 sets 31 and falls through; for type_5 choose is still -1, so it becomes 32. Both
		// rows are reset to the plain check, then the tapped row gets the selected one.
		case R.id.type_4:
			choose = 31;
			// falls through to share the check-mark update
		case R.id.type_5:
			if (choose == -1)
				choose = 32;
			((TextView) findViewById(R.id.type_4)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.things_check, 0);
			((TextView) findViewById(R.id.type_5)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.things_check, 0);
			((TextView) arg0).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.things_check_s, 0);
			selectedType = choose;
			break;
		}

	}

}
