/*
 * Lets the user bind a house in one of two modes within one dialog. The first mode is an action
 * row for cancelling or calling the property center. The second is an invite-code field. The
 * invite link switches to the code field and the back link switches back, each by toggling the
 * visibility of four views. Typing a code longer than five characters sends it to
 * InviteManager.acceptInvitation right away and closes the dialog, with no confirm button.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.util.PrefsUtil;

import unnamed.InviteManager;

public class InviteBindHouseDialog implements View.OnClickListener {

    public static final int CALL_REQUEST_CODE = 1;
    
	private Activity activity;
	AlertDialog dialog;
	private TextView cancelText;
	private TextView propertyText;
	private LinearLayout actLayout;
	private TextView inviteText;
	private TextView backText;
	private LinearLayout inviteLayout;
	private EditText inviteEdit;

	public InviteBindHouseDialog(final Context context) {
		this.activity = (Activity) context;
		dialog = new AlertDialog.Builder(context).create();

		View view = LayoutInflater.from(context).inflate(R.layout.invite_bind_house_dialog_view, null);
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Clearing these flags lets the dialog window take focus and input-method focus, so the
		// invite EditText can bring up the keyboard. The soft input mode then asks for the
		// keyboard to be shown.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		Window window = dialog.getWindow();
		window.setContentView(R.layout.invite_bind_house_dialog_view);
		cancelText = (TextView) window.findViewById(R.id.invite_bind_house_cancel);
		propertyText = (TextView) window.findViewById(R.id.invite_bind_house_property);
		inviteText = (TextView) window.findViewById(R.id.invite_bind_house_invite);
		// setFlags replaces all paint flags with underline alone, so anti-aliasing is switched
		// back on in the next line.
		inviteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		inviteText.getPaint().setAntiAlias(true);
		inviteLayout = (LinearLayout) window.findViewById(R.id.invite_bind_house_invite_layout);
		inviteEdit = (EditText) window.findViewById(R.id.invite_bind_house_invite_edit);
		backText = (TextView) window.findViewById(R.id.invite_bind_house_back);
		actLayout = (LinearLayout) window.findViewById(R.id.invite_bind_house_act_layout);

		cancelText.setOnClickListener(this);
		propertyText.setOnClickListener(this);
		inviteText.setOnClickListener(this);
		backText.setOnClickListener(this);

		inviteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Runs on every change. Five characters do nothing, and the sixth character
                // submits the code through the passed context and dismisses the dialog.
                if(inviteEdit.getText().toString() != null && !inviteEdit.getText().toString().equals("") && inviteEdit.getText().toString().length() > 5){
                    InviteManager.acceptInvitation((Activity)context, inviteEdit.getText().toString());
                    dialog.dismiss();
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Switches to code-entry mode: the field and the back link appear, and the invite link and
		// action row are hidden.
		case R.id.invite_bind_house_invite:
			inviteLayout.setVisibility(View.VISIBLE);
			inviteText.setVisibility(View.GONE);
			backText.setVisibility(View.VISIBLE);
			actLayout.setVisibility(View.GONE);
			break;
		case R.id.invite_bind_house_cancel:
			dialog.dismiss();
			break;
		case R.id.invite_bind_house_property:
            // Calls the stored "propertycenter" number with CALL_REQUEST_CODE, then closes the
            // dialog.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PrefsUtil.getString(activity, "propertycenter")));
            activity.startActivityForResult(intent, CALL_REQUEST_CODE);
            dialog.dismiss();
			break;
		// Reverses the invite branch and restores the action-row mode.
		case R.id.invite_bind_house_back:
			inviteLayout.setVisibility(View.GONE);
			inviteText.setVisibility(View.VISIBLE);
			backText.setVisibility(View.GONE);
			actLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
}
