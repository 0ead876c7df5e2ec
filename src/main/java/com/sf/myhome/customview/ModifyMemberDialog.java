/*
 * Shows a member's phone number with a remark field. Confirming with a non-empty remark sends it
 * for the stored memberId through InviteManager.updateRemark and closes the dialog.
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

import com.sf.myhome.R;

import unnamed.InviteManager;

public class ModifyMemberDialog implements View.OnClickListener {

    public static final int CALL_REQUEST_CODE = 1;
    
	private Activity activity;
	AlertDialog dialog;
	private TextView cancelText;
	private TextView propertyText;
	private EditText remarkEdit;
	private String memberId;
	private TextView phoneText;

	/**
	 * context must be an Activity. The phone number is only displayed, while memberId is kept for
	 * the update call.
	 */
	public ModifyMemberDialog(final Context context, String memberId, String phone) {
		this.activity = (Activity) context;
		
		this.memberId = memberId;
		
		dialog = new AlertDialog.Builder(context).create();

		View view = LayoutInflater.from(context).inflate(R.layout.modify_member_dialog_view, null);
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.modify_member_dialog_view);
		cancelText = (TextView) window.findViewById(R.id.modify_member_cancel);
		propertyText = (TextView) window.findViewById(R.id.modify_member_property);
		remarkEdit = (EditText) window.findViewById(R.id.modify_member_remarkname_edit);
		phoneText = (TextView) window.findViewById(R.id.modify_member_phone);

		cancelText.setOnClickListener(this);
		propertyText.setOnClickListener(this);

		phoneText.setText(phone);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modify_member_cancel:
			dialog.dismiss();
			break;
		case R.id.modify_member_property:
            // An empty remark does nothing and leaves the dialog open without any message.
            if(remarkEdit.getText().toString() != null && !remarkEdit.getText().toString().equals("")){
                InviteManager.updateRemark(activity, memberId, remarkEdit.getText().toString());
                dialog.dismiss();
            }
			break;
		}
	}
}
