/*
 * Reuses the SMS invite layout to collect a phone number, then opens a messaging app addressed to
 * that number. The message is prefilled with a share text ending in the link stored under
 * "share_link_url". An outside tap cannot close the dialog, and either button closes it.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.util.PrefsUtil;

public class SmsShareDialog implements View.OnClickListener {

    public static final int CALL_REQUEST_CODE = 1;

    private Activity activity;
    AlertDialog dialog;
    private TextView cancelText;
    private TextView propertyText;
    private EditText phoneEdit;

    public SmsShareDialog(Context context) {
        this.activity = (Activity) context;

        dialog = new AlertDialog.Builder(context).create();

        // Uses the same layout and view ids as SmsInviteDialog; only the confirm behaviour
        // differs.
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
                String userId = PrefsUtil.getString(activity, "user_id");
                String encodeUserId = new String(Base64.encode(userId.getBytes(), Base64.DEFAULT));
                // The input must be exactly 11 characters.
                if(phoneEdit.getText().toString() != null && !phoneEdit.getText().toString().equals("") && phoneEdit.getText().toString().length() == 11){
                    // An 11-character input that PhoneNumberUtils.isGlobalPhoneNumber rejects,
                    // such as one with letters, gets no toast, and the dialog still closes.
                    if(PhoneNumberUtils.isGlobalPhoneNumber(phoneEdit.getText().toString())){
                        // ACTION_SENDTO with an smsto: URI goes only to messaging apps, and the
                        // sms_body extra fills in the draft text.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneEdit.getText().toString()));

                        intent.putExtra("sms_body", "您的好友邀请您下载使用乐住智慧小区APP，下载地址：" + PrefsUtil.getString(activity, "share_link_url"));
                        activity.startActivity(intent);
                    }
                }else{
                    Toast.makeText(activity, "手机号码有误!", Toast.LENGTH_LONG).show();
                }
                // The dialog closes whether or not a message was opened.
                dialog.dismiss();
                break;
        }
    }
}
