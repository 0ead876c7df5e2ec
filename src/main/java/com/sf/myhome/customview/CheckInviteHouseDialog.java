/*
 * Shows the houses an invitation refers to, taken from a comma-separated string with every "->"
 * removed, and asks the user to confirm or to call the property center. Confirming passes the
 * inviter, house id, invitation code and the cleaned house string to
 * InviteManager.joinHouseByInvite. The error button dials the stored property center number.
 * Construction follows the same order as the other dialogs here: show, replace the window content,
 * find the views, fill the list, then attach the adapter.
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
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

import unnamed.InviteManager;
import unnamed.StringListAdapter;

public class CheckInviteHouseDialog implements View.OnClickListener {

    private ListView houseListView;
    private String houseInfo;
    private String inviter;
    private String houseId;
    private String invitationCode;
	private Activity activity;
	AlertDialog dialog;
	private TextView errorText;
	private TextView finishText;
	private ArrayList<String> houseList = new ArrayList<String>();
    private StringListAdapter houseAdapter;

	/**
	 * context must be an Activity. The views come from the window after show() has replaced its
	 * content.
	 */
	public CheckInviteHouseDialog(Context context, String houseInfo, String inviter, String houseId, String invitationCode) {
		this.activity = (Activity) context;
        this.houseInfo = houseInfo;
        this.inviter = inviter;
        this.houseId = houseId;
        this.invitationCode = invitationCode;
		dialog = new AlertDialog.Builder(context).create();

		View view = LayoutInflater.from(context).inflate(R.layout.check_invite_house_dialog_view, null);
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.check_invite_house_dialog_view);
		errorText = (TextView) window.findViewById(R.id.check_house_error);
		finishText = (TextView) window.findViewById(R.id.check_house_finish);
        houseListView = (ListView) window.findViewById(R.id.check_house_listview);

		errorText.setOnClickListener(this);
		finishText.setOnClickListener(this);

        loadHouses();

        houseAdapter = new StringListAdapter((Activity)context, houseList);

        houseListView.setAdapter(houseAdapter);
	}

    /**
     * Splits on commas and strips "->" from each part. "A->1,B->2" becomes the entries "A1" and
     * "B2", and input with no comma becomes one entry. houseInfo must not be null.
     */
    public void loadHouses(){
        if(houseInfo.contains(",")){
            String[] houses = houseInfo.split(",");

            for (int i = 0; i < houses.length; i++){
                houseList.add(houses[i].replace("->", ""));
            }
        }else{
            houseList.add(houseInfo.replace("->", ""));
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.check_house_finish:
                dialog.dismiss();
                // The dialog is dismissed first. The whole houseInfo is cleaned but commas are
                // kept, so "A->1,B->2" is sent as "A1,B2".
                InviteManager.joinHouseByInvite(activity, inviter, houseId, invitationCode, houseInfo.replace("->", ""));
                break;
            case R.id.check_house_error:
                // Same call action as the other dialogs: the "propertycenter" number with request
                // code 1.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PrefsUtil.getString(activity, "propertycenter")));
                activity.startActivityForResult(intent, 1);
                dialog.dismiss();
                break;
		}
	}
}
