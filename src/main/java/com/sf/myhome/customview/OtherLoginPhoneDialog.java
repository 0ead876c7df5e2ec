/*
 * Asks for a mobile number in a dialog that an outside tap does not close. A valid number opens
 * RegisterOrFindPswActivity flagged as an other-login user, with the number attached. The error
 * button just closes the dialog. The layout reuses the check_house ids for its two buttons.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.login.RegisterOrFindPswActivity;
import com.sf.myhome.tools.PinyinUtil;

public class OtherLoginPhoneDialog implements View.OnClickListener {

	private Activity activity;
	AlertDialog dialog;
	private TextView errorText;
	private TextView finishText;
    private EditText phoneEdit;

	public OtherLoginPhoneDialog(Context context) {
		this.activity = (Activity) context;
		dialog = new AlertDialog.Builder(context).create();

		View view = LayoutInflater.from(context).inflate(R.layout.other_login_phone_dialog_view, null);
		dialog.setView(view);
		// Only the error button or a successful confirm closes this dialog; an outside tap does
		// not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.other_login_phone_dialog_view);
		errorText = (TextView) window.findViewById(R.id.check_house_error);
		finishText = (TextView) window.findViewById(R.id.check_house_finish);
        phoneEdit = (EditText) window.findViewById(R.id.other_login_phone_edit);

		errorText.setOnClickListener(this);
		finishText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.check_house_finish:
                // Empty input is ignored and the dialog stays open.
                if(phoneEdit.getText().toString() == null || phoneEdit.getText().toString().equals("")){

                }else{
                    // A number that PinyinUtil.isValidMobile rejects gets a long toast, and the
                    // dialog stays open for another try.
                    if(!PinyinUtil.isValidMobile(phoneEdit.getText().toString())){
                        Toast.makeText(activity, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
                    }else {
                        Intent intent = new Intent(activity, RegisterOrFindPswActivity.class);
                        // The activity receives is_other_login_user = true and the typed number
                        // under "mobile". CLEAR_TOP reuses an existing instance of that activity.
                        intent.putExtra("is_other_login_user", true);
                        intent.putExtra("mobile", phoneEdit.getText().toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                }
                break;
            case R.id.check_house_error:
                dialog.dismiss();
                break;
		}
	}
}
