/*
 * Offers two choices in a dialog over an Activity: cancel, or call the number stored under the
 * "propertycenter" preference with ACTION_CALL. The isLogin flag changes both paths. After cancel
 * it returns to SlidingMenuActivity and finishes the current activity, and the call is started for
 * a result with REQUEST_CALL instead of plainly.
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
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.util.PrefsUtil;

public class BindHouseDialog implements View.OnClickListener
{
    AlertDialog dialog;
    private TextView cancelView;
    private TextView propertyView;
    
    private boolean isLogin;
    
    /**
     * Request code given to startActivityForResult when isLogin is true; the host Activity
     * receives it in onActivityResult.
     */
    public static final int REQUEST_CALL = 1;
    
    private Activity activity;
    
    /**
     * The context must be an Activity. As in the other dialogs, the layout is set on the window
     * after show() and the views are found through it.
     */
    public BindHouseDialog(Context context, boolean isLogin)
    {
    	activity = (Activity) context;
    	this.isLogin = isLogin;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.bind_house_dialog_view, null));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.bind_house_dialog_view);
        
        
        cancelView = (TextView) window.findViewById(R.id.bind_house_cancel);
        propertyView = (TextView) window.findViewById(R.id.bind_house_property);
        cancelView.setOnClickListener(this);
        propertyView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.bind_house_cancel:
        	dialog.dismiss();
        	// FLAG_ACTIVITY_CLEAR_TOP brings back an existing SlidingMenuActivity in the task and
        	// removes the activities above it, and finish() removes this one as well.
        	if (isLogin){
        		Intent intent = new Intent(activity, SlidingMenuActivity.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		activity.startActivity(intent);
        		activity.finish();
        	}
            break;
        case R.id.bind_house_property:
        	if (isLogin){
        		// ACTION_CALL places the call directly instead of opening the dialer, which needs
        		// the CALL_PHONE permission.
        		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PrefsUtil.getString(activity, "propertycenter")));
        		activity.startActivityForResult(intent, REQUEST_CALL);	
        	} else {
        		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PrefsUtil.getString(activity, "propertycenter")));
        		activity.startActivity(intent);
        	}
            dialog.dismiss();
            break;
        }
    }
}
