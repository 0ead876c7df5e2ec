/*
 * Collects a phone number and sends a house invitation to it through InviteManager.sendInvitation
 * for the stored houseId. An outside tap cannot close the dialog, but both buttons close it.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;

import unnamed.InviteManager;

public class SmsInviteDialog implements View.OnClickListener {

    public static final int CALL_REQUEST_CODE = 1;

    private Activity activity;
    private String houseId;
    AlertDialog dialog;
    private TextView cancelText;
    private TextView propertyText;
    private EditText phoneEdit;

    public SmsInviteDialog(Context context, String houseId) {
        this.activity = (Activity) context;
        this.houseId = houseId;

        dialog = new AlertDialog.Builder(context).create();

        View view = LayoutInflater.from(context).inflate(R.layout.sms_invite_dialog_view, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.sms_invite_dialog_view);
        cancelText = (TextView) window.findViewById(R.id.sms_invite_cancel);
        propertyText = (TextView) window.findViewById(R.id.sms_invite_property);
        phoneEdit = (EditText) window.findViewById(R.id.sms_invite_edit);

        cancelText.setOnClickListener(this);
        propertyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.sms_invite_cancel:
            dialog.dismiss();
            break;
        case R.id.sms_invite_property:
            // Only input of exactly 11 characters is sent. A 10- or 12-character entry gets the
            // toast instead.
            if(phoneEdit.getText().toString() != null && !phoneEdit.getText().toString().equals("") && phoneEdit.getText().toString().length() == 11){
                // houseId and the typed number are passed with the fixed arguments "1" and false.
                InviteManager.sendInvitation(activity, houseId, "1", phoneEdit.getText().toString(), false);
            }else{
                Toast.makeText(activity, "手机号码有误!", Toast.LENGTH_LONG).show();
            }
            // The dialog closes in both branches, so after a wrong number the toast stays on
            // screen and the user has to open the dialog again.
            dialog.dismiss();
            break;
        }
    }
}
