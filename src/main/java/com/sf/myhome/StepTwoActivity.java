/*
 * Edits eight text fields that hold two sets of values, one per tab, kept in the shared static
 * array ChooseThingsTypeActivity.labels. The left tab uses the odd slots 3 to 17 and the right tab
 * the even slots 2 to 16, with field content_k at slot base + 2k. selectedTab records which set is
 * on screen; switching tabs writes the fields to the outgoing tab's slots, clears them and loads
 * the incoming tab's slots. pre and next first save the shown tab through saveShownTab, so the
 * values are still in the array when this screen or a later one reads them.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Only the shared static array outlives this activity; the fields themselves are rebuilt from it
 * in onCreate.
 */
public class StepTwoActivity extends BaseActivity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_two);
		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：生育证");
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);

		((Button)findViewById(R.id.tab_left)).setSelected(true);
		// All four buttons go to the same onClick switch.
		findViewById(R.id.tab_left).setOnClickListener(this);
		findViewById(R.id.tab_right).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		
		// Loads the left tab's odd slots because the left tab starts selected; a null slot leaves
		// that field as the layout sets it.
		if (ChooseThingsTypeActivity.labels[3]!=null)
			((EditText)findViewById(R.id.content_0)).setText(ChooseThingsTypeActivity.labels[3]);
		if (ChooseThingsTypeActivity.labels[5]!=null)
			((EditText)findViewById(R.id.content_1)).setText(ChooseThingsTypeActivity.labels[5]);
		if (ChooseThingsTypeActivity.labels[7]!=null)
			((EditText)findViewById(R.id.content_2)).setText(ChooseThingsTypeActivity.labels[7]);
		if (ChooseThingsTypeActivity.labels[9]!=null)
			((EditText)findViewById(R.id.content_3)).setText(ChooseThingsTypeActivity.labels[9]);
		if (ChooseThingsTypeActivity.labels[11]!=null)
			((EditText)findViewById(R.id.content_4)).setText(ChooseThingsTypeActivity.labels[11]);
		if (ChooseThingsTypeActivity.labels[13]!=null)
			((EditText)findViewById(R.id.content_5)).setText(ChooseThingsTypeActivity.labels[13]);
		if (ChooseThingsTypeActivity.labels[15]!=null)
			((EditText)findViewById(R.id.content_6)).setText(ChooseThingsTypeActivity.labels[15]);
		if (ChooseThingsTypeActivity.labels[17]!=null)
			((EditText)findViewById(R.id.content_7)).setText(ChooseThingsTypeActivity.labels[17]);
		
		// Hides the keyboard and drops focus from the first field so the form does not open in
		// typing mode.
		EditText edit = (EditText)findViewById(R.id.content_0);
	   	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    	edit.clearFocus();
	}
	/**
	 * Set before onCreate runs and matches the left tab being selected there; the tab handlers
	 * rely on it to know which slots the shown text belongs to.
	 */
	int selectedTab = R.id.tab_left;
	/**
	 * base is 3 for the left tab and 2 for the right; field k is written to base + 2k. For
	 * example, on the right tab content_5 (k = 5) goes to 2 + 10 = 12, and on the left tab
	 * content_7 goes to 3 + 14 = 17.
	 */
	private void saveShownTab() {
		int base = selectedTab == R.id.tab_left ? 3 : 2;
		int[] ids = {R.id.content_0, R.id.content_1, R.id.content_2, R.id.content_3,
				R.id.content_4, R.id.content_5, R.id.content_6, R.id.content_7};
		// Every field is written, so an emptied field stores an empty string rather than keeping
		// the old slot value.
		for (int k = 0; k < ids.length; k++)
			ChooseThingsTypeActivity.labels[base + 2 * k] = ((EditText)findViewById(ids[k])).getText().toString();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
			case R.id.pre:
				// Saving before finish keeps the edits, and onCreate shows the left tab's saved
				// values on the next visit.
				saveShownTab();
				finish();
				break;
			case R.id.next:
				// This screen is not finished, so it stays under StepThreeActivity with its fields
				// intact.
				saveShownTab();
				startActivity(new Intent(this, StepThreeActivity.class));
				break;
			case R.id.tab_left:
				// Fields are written back only when leaving the other tab. Clicking the tab that
				// is already selected leaves the fields as they are. pre and next save the shown
				// tab's fields first.
				if(selectedTab == R.id.tab_left) break;
				// Writes the shown text to the right tab's even slots 2 to 16, in the same layout
				// as saveShownTab with base 2.
				if(selectedTab == R.id.tab_right){
					ChooseThingsTypeActivity.labels[2] = ((EditText)findViewById(R.id.content_0)).getText().toString();
					ChooseThingsTypeActivity.labels[4] = ((EditText)findViewById(R.id.content_1)).getText().toString();
					ChooseThingsTypeActivity.labels[6] = ((EditText)findViewById(R.id.content_2)).getText().toString();
					ChooseThingsTypeActivity.labels[8] = ((EditText)findViewById(R.id.content_3)).getText().toString();
					ChooseThingsTypeActivity.labels[10] = ((EditText)findViewById(R.id.content_4)).getText().toString();
					ChooseThingsTypeActivity.labels[12] = ((EditText)findViewById(R.id.content_5)).getText().toString();
					ChooseThingsTypeActivity.labels[14] = ((EditText)findViewById(R.id.content_6)).getText().toString();
					ChooseThingsTypeActivity.labels[16] = ((EditText)findViewById(R.id.content_7)).getText().toString();
				}
				// Changed only after the write-back above, so the text is credited to the tab it
				// was typed on.
				selectedTab = arg0.getId();
				((Button)findViewById(R.id.tab_left)).setSelected(true);
				((Button)findViewById(R.id.tab_right)).setSelected(false);
				((EditText)findViewById(R.id.content_0)).setText("");
				((EditText)findViewById(R.id.content_1)).setText("");
				((EditText)findViewById(R.id.content_2)).setText("");
				((EditText)findViewById(R.id.content_3)).setText("");
				((EditText)findViewById(R.id.content_4)).setText("");
				((EditText)findViewById(R.id.content_5)).setText("");
				((EditText)findViewById(R.id.content_6)).setText("");
				((EditText)findViewById(R.id.content_7)).setText("");
				
				// The fields were cleared first, so a null slot shows empty instead of the right
				// tab's text.
				if (ChooseThingsTypeActivity.labels[3]!=null)
					((EditText)findViewById(R.id.content_0)).setText(ChooseThingsTypeActivity.labels[3]);
				if (ChooseThingsTypeActivity.labels[5]!=null)
					((EditText)findViewById(R.id.content_1)).setText(ChooseThingsTypeActivity.labels[5]);
				if (ChooseThingsTypeActivity.labels[7]!=null)
					((EditText)findViewById(R.id.content_2)).setText(ChooseThingsTypeActivity.labels[7]);
				if (ChooseThingsTypeActivity.labels[9]!=null)
					((EditText)findViewById(R.id.content_3)).setText(ChooseThingsTypeActivity.labels[9]);
				if (ChooseThingsTypeActivity.labels[11]!=null)
					((EditText)findViewById(R.id.content_4)).setText(ChooseThingsTypeActivity.labels[11]);
				if (ChooseThingsTypeActivity.labels[13]!=null)
					((EditText)findViewById(R.id.content_5)).setText(ChooseThingsTypeActivity.labels[13]);
				if (ChooseThingsTypeActivity.labels[15]!=null)
					((EditText)findViewById(R.id.content_6)).setText(ChooseThingsTypeActivity.labels[15]);
				if (ChooseThingsTypeActivity.labels[17]!=null)
					((EditText)findViewById(R.id.content_7)).setText(ChooseThingsTypeActivity.labels[17]);
				
				break;
			case R.id.tab_right:
				// Selecting the tab already shown does nothing, so its unsaved text stays in the
				// fields.
				if(selectedTab == R.id.tab_right) break;
				// Saves the left tab's fields to odd slots 3 to 17, which onCreate and the
				// left-tab branch read back.
				if(selectedTab == R.id.tab_left){
					ChooseThingsTypeActivity.labels[3] = ((EditText)findViewById(R.id.content_0)).getText().toString();
					ChooseThingsTypeActivity.labels[5] = ((EditText)findViewById(R.id.content_1)).getText().toString();
					ChooseThingsTypeActivity.labels[7] = ((EditText)findViewById(R.id.content_2)).getText().toString();
					ChooseThingsTypeActivity.labels[9] = ((EditText)findViewById(R.id.content_3)).getText().toString();
					ChooseThingsTypeActivity.labels[11] = ((EditText)findViewById(R.id.content_4)).getText().toString();
					ChooseThingsTypeActivity.labels[13] = ((EditText)findViewById(R.id.content_5)).getText().toString();
					ChooseThingsTypeActivity.labels[15] = ((EditText)findViewById(R.id.content_6)).getText().toString();
					ChooseThingsTypeActivity.labels[17] = ((EditText)findViewById(R.id.content_7)).getText().toString();
				}
				// Set to tab_right only after the left tab's text has been saved.
				selectedTab = arg0.getId();
				((Button)findViewById(R.id.tab_left)).setSelected(false);
				((Button)findViewById(R.id.tab_right)).setSelected(true);
				((EditText)findViewById(R.id.content_0)).setText("");
				((EditText)findViewById(R.id.content_1)).setText("");
				((EditText)findViewById(R.id.content_2)).setText("");
				((EditText)findViewById(R.id.content_3)).setText("");
				((EditText)findViewById(R.id.content_4)).setText("");
				((EditText)findViewById(R.id.content_5)).setText("");
				((EditText)findViewById(R.id.content_6)).setText("");
				((EditText)findViewById(R.id.content_7)).setText("");
				// Fills the fields from the right tab's even slots; any slot still null stays
				// empty after the clear above.
				if (ChooseThingsTypeActivity.labels[2]!=null)
					((EditText)findViewById(R.id.content_0)).setText(ChooseThingsTypeActivity.labels[2]);
				if (ChooseThingsTypeActivity.labels[4]!=null)
					((EditText)findViewById(R.id.content_1)).setText(ChooseThingsTypeActivity.labels[4]);
				if (ChooseThingsTypeActivity.labels[6]!=null)
					((EditText)findViewById(R.id.content_2)).setText(ChooseThingsTypeActivity.labels[6]);
				if (ChooseThingsTypeActivity.labels[8]!=null)
					((EditText)findViewById(R.id.content_3)).setText(ChooseThingsTypeActivity.labels[8]);
				if (ChooseThingsTypeActivity.labels[10]!=null)
					((EditText)findViewById(R.id.content_4)).setText(ChooseThingsTypeActivity.labels[10]);
				if (ChooseThingsTypeActivity.labels[12]!=null)
					((EditText)findViewById(R.id.content_5)).setText(ChooseThingsTypeActivity.labels[12]);
				if (ChooseThingsTypeActivity.labels[14]!=null)
					((EditText)findViewById(R.id.content_6)).setText(ChooseThingsTypeActivity.labels[14]);
				if (ChooseThingsTypeActivity.labels[16]!=null)
					((EditText)findViewById(R.id.content_7)).setText(ChooseThingsTypeActivity.labels[16]);
				
				break;
		}
	}
}
