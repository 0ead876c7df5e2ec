/*
 * Shows a dialog that lists the houses parsed from a comma-separated string and offers three
 * actions: calling the property center, reporting an error, or finishing. The constructor builds
 * and shows the dialog, finds its views, fills houseList through loadHouses and only then gives
 * that list to the adapter. The list has to be filled before the adapter is created. onClick
 * chooses the action from the tapped view's id.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

import unnamed.ErrorReporter;
import unnamed.StringListAdapter;

public class CheckHouseDialog implements View.OnClickListener {

    private ListView houseListView;
    private String houseInfo;
	private Activity activity;
	AlertDialog dialog;
	private TextView phoneErrorText;
	private TextView messageErrorText;
	private TextView finishText;
	private ArrayList<String> houseList = new ArrayList<String>();
    private StringListAdapter houseAdapter;

	/**
	 * context must be an Activity because it is cast. The dialog is shown before its window
	 * content is replaced with the layout, so the views are looked up from the window and not from
	 * the inflated view.
	 */
	public CheckHouseDialog(Context context, String houseInfo) {
		this.activity = (Activity) context;
        this.houseInfo = houseInfo;
		dialog = new AlertDialog.Builder(context).create();

		View view = LayoutInflater.from(context).inflate(R.layout.check_house_dialog_view, null);
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.check_house_dialog_view);
		phoneErrorText = (TextView) window.findViewById(R.id.check_house_phone_error);
		messageErrorText = (TextView) window.findViewById(R.id.check_house_message_error);
		finishText = (TextView) window.findViewById(R.id.check_house_finish);
        houseListView = (ListView) window.findViewById(R.id.check_house_listview);

		phoneErrorText.setOnClickListener(this);
		messageErrorText.setOnClickListener(this);
		finishText.setOnClickListener(this);

        loadHouses();

        houseAdapter = new StringListAdapter((Activity)context, houseList);

        houseListView.setAdapter(houseAdapter);
	}

    /**
     * Splits houseInfo on commas and appends each part to houseList. "A,B," gives "A" and "B"
     * because split drops trailing empty strings. A string with no comma, even an empty one,
     * becomes a single entry. houseInfo must not be null, and calling this again appends the
     * entries again.
     */
    public void loadHouses(){
        if(houseInfo.contains(",")){
            String[] houses = houseInfo.split(",");

            for (int i = 0; i < houses.length; i++){
                houseList.add(houses[i]);
            }
        }else{
            houseList.add(houseInfo);
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.check_house_phone_error:
            // Calls the number stored under "propertycenter", started for a result with request
            // code 1, and then closes the dialog.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PrefsUtil.getString(activity, "propertycenter")));
            activity.startActivityForResult(intent, 1);
            dialog.dismiss();
			break;
		case R.id.check_house_message_error:
            // Reports through ErrorReporter with a fixed code and leaves the dialog open.
            ErrorReporter.reportError(activity, "20");
			break;
		case R.id.check_house_finish:
            Intent intent1 = new Intent(activity, SlidingMenuActivity.class);
            // CLEAR_TOP returns to an existing SlidingMenuActivity by finishing the activities
            // above it in the task.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent1);
            dialog.dismiss();
			break;
		}
	}
}
