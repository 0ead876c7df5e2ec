/*
 * Edits twelve text fields for two parties. A left and a right tab switch between them, and the
 * entries are kept in the shared static array ChooseThingsTypeActivity.labels so they survive tab
 * switches and later steps. Field content_i uses slot 3+2i on the left tab and slot 2+2i on the
 * right tab, so content_0 uses slot 3 or 2 and content_11 uses slot 25 or 24. The field
 * selectedTab records which tab's values the fields show. A tab switch writes the fields into the
 * outgoing tab's slots, then clears them and refills them from the incoming tab's slots.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Serves as its own click listener, so all tab and navigation handling lives in onClick.
 */
public class StepOneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id of the tab whose slots the text fields currently belong to; it only ever holds tab_left
	 * or tab_right. It starts as tab_left to match onCreate, which marks the left button selected
	 * and fills the fields from the odd slots.
	 */
	int selectedTab = R.id.tab_left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_step_one);
		initTitleBar("社区办事");
		// Records a Umeng analytics event each time this screen is created.
		MobclickAgent.onEvent(this, "社区办事：生育证");
		
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// The title bar's right control is hidden but keeps its space, and the back button is
		// shown.
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
		
		((Button) (findViewById(R.id.tab_left))).setSelected(true);
		
		// All four buttons route to onClick below, which dispatches on the view id.
		findViewById(R.id.tab_left).setOnClickListener(this);
		findViewById(R.id.tab_right).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		
		// Restores the left tab's values from odd slots 3 to 25. A null slot means nothing was
		// saved there yet, and that field keeps whatever the layout gives it.
		if (ChooseThingsTypeActivity.labels[3] != null) ((EditText)(findViewById(R.id.content_0))).setText(ChooseThingsTypeActivity.labels[3]);
		if (ChooseThingsTypeActivity.labels[5] != null) ((EditText)(findViewById(R.id.content_1))).setText(ChooseThingsTypeActivity.labels[5]);
		if (ChooseThingsTypeActivity.labels[7] != null) ((EditText)(findViewById(R.id.content_2))).setText(ChooseThingsTypeActivity.labels[7]);
		if (ChooseThingsTypeActivity.labels[9] != null) ((EditText)(findViewById(R.id.content_3))).setText(ChooseThingsTypeActivity.labels[9]);
		if (ChooseThingsTypeActivity.labels[11] != null) ((EditText)(findViewById(R.id.content_4))).setText(ChooseThingsTypeActivity.labels[11]);
		if (ChooseThingsTypeActivity.labels[13] != null) ((EditText)(findViewById(R.id.content_5))).setText(ChooseThingsTypeActivity.labels[13]);
		if (ChooseThingsTypeActivity.labels[15] != null) ((EditText)(findViewById(R.id.content_6))).setText(ChooseThingsTypeActivity.labels[15]);
		if (ChooseThingsTypeActivity.labels[17] != null) ((EditText)(findViewById(R.id.content_7))).setText(ChooseThingsTypeActivity.labels[17]);
		if (ChooseThingsTypeActivity.labels[19] != null) ((EditText)(findViewById(R.id.content_8))).setText(ChooseThingsTypeActivity.labels[19]);
		if (ChooseThingsTypeActivity.labels[21] != null) ((EditText)(findViewById(R.id.content_9))).setText(ChooseThingsTypeActivity.labels[21]);
		if (ChooseThingsTypeActivity.labels[23] != null) ((EditText)(findViewById(R.id.content_10))).setText(ChooseThingsTypeActivity.labels[23]);
		if (ChooseThingsTypeActivity.labels[25] != null) ((EditText)(findViewById(R.id.content_11))).setText(ChooseThingsTypeActivity.labels[25]);
		
	}

	/**
	 * Dispatches the four registered buttons by id; any other id falls through the switch and does
	 * nothing.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Closes this step without copying the fields into labels, so edits made on the active tab
		// since the last tab switch or next press are not kept.
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			// Saves the active tab's fields into its slots before leaving. Exactly one of this
			// block and the next runs, chosen by selectedTab.
			if (selectedTab == R.id.tab_right) {
				ChooseThingsTypeActivity.labels[2] = ((EditText)(findViewById(R.id.content_0))).getText().toString();
				ChooseThingsTypeActivity.labels[4] = ((EditText)(findViewById(R.id.content_1))).getText().toString();
				ChooseThingsTypeActivity.labels[6] = ((EditText)(findViewById(R.id.content_2))).getText().toString();
				ChooseThingsTypeActivity.labels[8] = ((EditText)(findViewById(R.id.content_3))).getText().toString();
				ChooseThingsTypeActivity.labels[10] = ((EditText)(findViewById(R.id.content_4))).getText().toString();
				ChooseThingsTypeActivity.labels[12] = ((EditText)(findViewById(R.id.content_5))).getText().toString();
				ChooseThingsTypeActivity.labels[14] = ((EditText)(findViewById(R.id.content_6))).getText().toString();
				ChooseThingsTypeActivity.labels[16] = ((EditText)(findViewById(R.id.content_7))).getText().toString();
				ChooseThingsTypeActivity.labels[18] = ((EditText)(findViewById(R.id.content_8))).getText().toString();
				ChooseThingsTypeActivity.labels[20] = ((EditText)(findViewById(R.id.content_9))).getText().toString();
				ChooseThingsTypeActivity.labels[22] = ((EditText)(findViewById(R.id.content_10))).getText().toString();
				ChooseThingsTypeActivity.labels[24] = ((EditText)(findViewById(R.id.content_11))).getText().toString();
			}
			
			// This branch writes odd slots 3 to 25, the same slots that onCreate and the left-tab
			// case read back.
			if (selectedTab == R.id.tab_left) {
				ChooseThingsTypeActivity.labels[3] = ((EditText)(findViewById(R.id.content_0))).getText().toString();
				ChooseThingsTypeActivity.labels[5] = ((EditText)(findViewById(R.id.content_1))).getText().toString();
				ChooseThingsTypeActivity.labels[7] = ((EditText)(findViewById(R.id.content_2))).getText().toString();
				ChooseThingsTypeActivity.labels[9] = ((EditText)(findViewById(R.id.content_3))).getText().toString();
				ChooseThingsTypeActivity.labels[11] = ((EditText)(findViewById(R.id.content_4))).getText().toString();
				ChooseThingsTypeActivity.labels[13] = ((EditText)(findViewById(R.id.content_5))).getText().toString();
				ChooseThingsTypeActivity.labels[15] = ((EditText)(findViewById(R.id.content_6))).getText().toString();
				ChooseThingsTypeActivity.labels[17] = ((EditText)(findViewById(R.id.content_7))).getText().toString();
				ChooseThingsTypeActivity.labels[19] = ((EditText)(findViewById(R.id.content_8))).getText().toString();
				ChooseThingsTypeActivity.labels[21] = ((EditText)(findViewById(R.id.content_9))).getText().toString();
				ChooseThingsTypeActivity.labels[23] = ((EditText)(findViewById(R.id.content_10))).getText().toString();
				ChooseThingsTypeActivity.labels[25] = ((EditText)(findViewById(R.id.content_11))).getText().toString();
			}
			
			// The intent carries no extras; the entries travel only through the static labels
			// array.
			startActivity(new Intent(this, StepThreeActivity.class));
			break;
		// Worked trace: type A into content_0 on the left tab and switch right. A is saved to
		// labels[3], the field is cleared, and it shows labels[2] if that is set. Switching back
		// left stores the right value in labels[2] and restores A from labels[3].
		case R.id.tab_left:
			
			// Save the right tab's fields before they are overwritten. Tapping the left tab while
			// it is already active leaves the fields as they are.
			if (selectedTab == R.id.tab_left) break;
			// Copies content_0 to content_11 into the right tab's even slots 2 to 24; for example,
			// content_4 goes to labels[10].
			if (selectedTab == R.id.tab_right) {
				ChooseThingsTypeActivity.labels[2] = ((EditText)(findViewById(R.id.content_0))).getText().toString();
				ChooseThingsTypeActivity.labels[4] = ((EditText)(findViewById(R.id.content_1))).getText().toString();
				ChooseThingsTypeActivity.labels[6] = ((EditText)(findViewById(R.id.content_2))).getText().toString();
				ChooseThingsTypeActivity.labels[8] = ((EditText)(findViewById(R.id.content_3))).getText().toString();
				ChooseThingsTypeActivity.labels[10] = ((EditText)(findViewById(R.id.content_4))).getText().toString();
				ChooseThingsTypeActivity.labels[12] = ((EditText)(findViewById(R.id.content_5))).getText().toString();
				ChooseThingsTypeActivity.labels[14] = ((EditText)(findViewById(R.id.content_6))).getText().toString();
				ChooseThingsTypeActivity.labels[16] = ((EditText)(findViewById(R.id.content_7))).getText().toString();
				ChooseThingsTypeActivity.labels[18] = ((EditText)(findViewById(R.id.content_8))).getText().toString();
				ChooseThingsTypeActivity.labels[20] = ((EditText)(findViewById(R.id.content_9))).getText().toString();
				ChooseThingsTypeActivity.labels[22] = ((EditText)(findViewById(R.id.content_10))).getText().toString();
				ChooseThingsTypeActivity.labels[24] = ((EditText)(findViewById(R.id.content_11))).getText().toString();
			}
			
			((TextView)(findViewById(R.id.title_10))).setText("女方户籍地址");
			// On this tab the tenth title names the woman's household address and mon_layout is
			// shown. The right tab hides mon_layout with GONE.
			findViewById(R.id.mon_layout).setVisibility(View.VISIBLE);
			
			// Updated after the save above, which needed the old value to pick the outgoing slots.
			// The next button later relies on it to choose where to save.
			selectedTab = arg0.getId();
			((Button) (findViewById(R.id.tab_left))).setSelected(true);
			((Button) (findViewById(R.id.tab_right))).setSelected(false);
			
			((EditText)(findViewById(R.id.content_0))).setText("");
			((EditText)(findViewById(R.id.content_1))).setText("");
			((EditText)(findViewById(R.id.content_2))).setText("");
			((EditText)(findViewById(R.id.content_3))).setText("");
			((EditText)(findViewById(R.id.content_4))).setText("");
			((EditText)(findViewById(R.id.content_5))).setText("");
			((EditText)(findViewById(R.id.content_6))).setText("");
			((EditText)(findViewById(R.id.content_7))).setText("");
			((EditText)(findViewById(R.id.content_8))).setText("");
			((EditText)(findViewById(R.id.content_9))).setText("");
			((EditText)(findViewById(R.id.content_10))).setText("");
			((EditText)(findViewById(R.id.content_11))).setText("");
			// The fields were cleared first because a null slot is skipped here. Without the
			// clearing, text from the right tab would stay in that field and be saved into the
			// left tab's slot on the next switch or next press.
			if (ChooseThingsTypeActivity.labels[3] != null) ((EditText)(findViewById(R.id.content_0))).setText(ChooseThingsTypeActivity.labels[3]);
			if (ChooseThingsTypeActivity.labels[5] != null) ((EditText)(findViewById(R.id.content_1))).setText(ChooseThingsTypeActivity.labels[5]);
			if (ChooseThingsTypeActivity.labels[7] != null) ((EditText)(findViewById(R.id.content_2))).setText(ChooseThingsTypeActivity.labels[7]);
			if (ChooseThingsTypeActivity.labels[9] != null) ((EditText)(findViewById(R.id.content_3))).setText(ChooseThingsTypeActivity.labels[9]);
			if (ChooseThingsTypeActivity.labels[11] != null) ((EditText)(findViewById(R.id.content_4))).setText(ChooseThingsTypeActivity.labels[11]);
			if (ChooseThingsTypeActivity.labels[13] != null) ((EditText)(findViewById(R.id.content_5))).setText(ChooseThingsTypeActivity.labels[13]);
			if (ChooseThingsTypeActivity.labels[15] != null) ((EditText)(findViewById(R.id.content_6))).setText(ChooseThingsTypeActivity.labels[15]);
			if (ChooseThingsTypeActivity.labels[17] != null) ((EditText)(findViewById(R.id.content_7))).setText(ChooseThingsTypeActivity.labels[17]);
			if (ChooseThingsTypeActivity.labels[19] != null) ((EditText)(findViewById(R.id.content_8))).setText(ChooseThingsTypeActivity.labels[19]);
			if (ChooseThingsTypeActivity.labels[21] != null) ((EditText)(findViewById(R.id.content_9))).setText(ChooseThingsTypeActivity.labels[21]);
			if (ChooseThingsTypeActivity.labels[23] != null) ((EditText)(findViewById(R.id.content_10))).setText(ChooseThingsTypeActivity.labels[23]);
			if (ChooseThingsTypeActivity.labels[25] != null) ((EditText)(findViewById(R.id.content_11))).setText(ChooseThingsTypeActivity.labels[25]);
			break;
		case R.id.tab_right:
			
			// This mirrors the left-tab case. The odd slots are saved, then the fields are cleared
			// and refilled from the even slots. Tapping the right tab while it is already active
			// also leaves the fields as they are.
			if (selectedTab == R.id.tab_right) break;
			// Copies the fields into the left tab's odd slots; for example, content_0 goes to
			// labels[3] and content_11 to labels[25].
			if (selectedTab == R.id.tab_left) {
				ChooseThingsTypeActivity.labels[3] = ((EditText)(findViewById(R.id.content_0))).getText().toString();
				ChooseThingsTypeActivity.labels[5] = ((EditText)(findViewById(R.id.content_1))).getText().toString();
				ChooseThingsTypeActivity.labels[7] = ((EditText)(findViewById(R.id.content_2))).getText().toString();
				ChooseThingsTypeActivity.labels[9] = ((EditText)(findViewById(R.id.content_3))).getText().toString();
				ChooseThingsTypeActivity.labels[11] = ((EditText)(findViewById(R.id.content_4))).getText().toString();
				ChooseThingsTypeActivity.labels[13] = ((EditText)(findViewById(R.id.content_5))).getText().toString();
				ChooseThingsTypeActivity.labels[15] = ((EditText)(findViewById(R.id.content_6))).getText().toString();
				ChooseThingsTypeActivity.labels[17] = ((EditText)(findViewById(R.id.content_7))).getText().toString();
				ChooseThingsTypeActivity.labels[19] = ((EditText)(findViewById(R.id.content_8))).getText().toString();
				ChooseThingsTypeActivity.labels[21] = ((EditText)(findViewById(R.id.content_9))).getText().toString();
				ChooseThingsTypeActivity.labels[23] = ((EditText)(findViewById(R.id.content_10))).getText().toString();
				ChooseThingsTypeActivity.labels[25] = ((EditText)(findViewById(R.id.content_11))).getText().toString();
			}
			
			((TextView)(findViewById(R.id.title_10))).setText("男方户籍地址");
			// GONE removes mon_layout from the layout entirely, unlike the INVISIBLE used for
			// titleRight, which still reserves its space.
			findViewById(R.id.mon_layout).setVisibility(View.GONE);
			
			// Set before the refill; from here on, the next button and the tab cases treat the
			// fields as the right tab's.
			selectedTab = arg0.getId();
			((Button) (findViewById(R.id.tab_left))).setSelected(false);
			((Button) (findViewById(R.id.tab_right))).setSelected(true);
			
			((EditText)(findViewById(R.id.content_0))).setText("");
			((EditText)(findViewById(R.id.content_1))).setText("");
			((EditText)(findViewById(R.id.content_2))).setText("");
			((EditText)(findViewById(R.id.content_3))).setText("");
			((EditText)(findViewById(R.id.content_4))).setText("");
			((EditText)(findViewById(R.id.content_5))).setText("");
			((EditText)(findViewById(R.id.content_6))).setText("");
			((EditText)(findViewById(R.id.content_7))).setText("");
			((EditText)(findViewById(R.id.content_8))).setText("");
			((EditText)(findViewById(R.id.content_9))).setText("");
			((EditText)(findViewById(R.id.content_10))).setText("");
			((EditText)(findViewById(R.id.content_11))).setText("");
			// Refills from even slots 2 to 24. A slot that is still null, as when the right tab is
			// opened for the first time, leaves its field empty from the clearing above.
			if (ChooseThingsTypeActivity.labels[2] != null) ((EditText)(findViewById(R.id.content_0))).setText(ChooseThingsTypeActivity.labels[2]);
			if (ChooseThingsTypeActivity.labels[4] != null) ((EditText)(findViewById(R.id.content_1))).setText(ChooseThingsTypeActivity.labels[4]);
			if (ChooseThingsTypeActivity.labels[6] != null) ((EditText)(findViewById(R.id.content_2))).setText(ChooseThingsTypeActivity.labels[6]);
			if (ChooseThingsTypeActivity.labels[8] != null) ((EditText)(findViewById(R.id.content_3))).setText(ChooseThingsTypeActivity.labels[8]);
			if (ChooseThingsTypeActivity.labels[10] != null) ((EditText)(findViewById(R.id.content_4))).setText(ChooseThingsTypeActivity.labels[10]);
			if (ChooseThingsTypeActivity.labels[12] != null) ((EditText)(findViewById(R.id.content_5))).setText(ChooseThingsTypeActivity.labels[12]);
			if (ChooseThingsTypeActivity.labels[14] != null) ((EditText)(findViewById(R.id.content_6))).setText(ChooseThingsTypeActivity.labels[14]);
			if (ChooseThingsTypeActivity.labels[16] != null) ((EditText)(findViewById(R.id.content_7))).setText(ChooseThingsTypeActivity.labels[16]);
			if (ChooseThingsTypeActivity.labels[18] != null) ((EditText)(findViewById(R.id.content_8))).setText(ChooseThingsTypeActivity.labels[18]);
			if (ChooseThingsTypeActivity.labels[20] != null) ((EditText)(findViewById(R.id.content_9))).setText(ChooseThingsTypeActivity.labels[20]);
			if (ChooseThingsTypeActivity.labels[22] != null) ((EditText)(findViewById(R.id.content_10))).setText(ChooseThingsTypeActivity.labels[22]);
			if (ChooseThingsTypeActivity.labels[24] != null) ((EditText)(findViewById(R.id.content_11))).setText(ChooseThingsTypeActivity.labels[24]);
			
			break;
		}
		
	}
	
}
