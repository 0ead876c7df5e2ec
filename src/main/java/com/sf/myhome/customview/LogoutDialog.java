/*
 * Offers two ways out: leaving the app, or signing the user out. Leaving sets result code 2 and
 * finishes the activity. Signing out wipes the stored preferences except three kept values, resets
 * the community fields on DemoApp, deletes cached home data, clears the app's tracked activities,
 * and opens LoginActivity before finishing with result 2.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.login.LoginActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.PrefsUtil;

import java.io.IOException;

public class LogoutDialog implements android.view.View.OnClickListener{

    private Activity activity;
    private TextView appLogoutText;
    private TextView userLogoutText;
    AlertDialog dialog;

    /**
     * Unlike the other dialogs, nothing is set as the dialog's view before show(); the layout is
     * put straight into the window afterwards. context must be an Activity.
     */
    public LogoutDialog(final Context context) {
        activity = (Activity) context;
        dialog = new AlertDialog.Builder(context).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.logout_dialog_view);
        appLogoutText = (TextView) window.findViewById(R.id.logout_with_app);
        userLogoutText = (TextView) window.findViewById(R.id.logout_with_user);

        appLogoutText.setOnClickListener(this);
        userLogoutText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.logout_with_app:
            dialog.dismiss();
            // Result code 2 is set before finish so the calling activity receives it. The sign-out
            // branch sets the same code.
            activity.setResult(2);
            activity.finish();
            break;
        case R.id.logout_with_user:
            // Blanks the stored credentials and community id. The lines after this clear the
            // community id, name and type held on DemoApp.
            PrefsUtil.saveString(activity, "user_id", "");
            PrefsUtil.saveString(activity, "mobile", "");
            PrefsUtil.saveString(activity, "password", "");
            PrefsUtil.saveString(activity, "commid", "");
            ((DemoApp)activity.getApplication()).commId = null;
            ((DemoApp)activity.getApplication()).commName = null;
            ((DemoApp)activity.getApplication()).commType = null;
            
            // These three values are read before clearAll and written back after it. They survive
            // sign-out, and reading them after the clear would only return defaults.
            boolean showStartTipsImg = PrefsUtil.getBoolean(activity, "show_start_tips_img");
            boolean isFirstLogin = PrefsUtil.getBoolean(activity, "FIRST_LOGIN");
            String city = PrefsUtil.getString(activity, "user_current_city");

            PrefsUtil.clearAll(activity);

            PrefsUtil.saveBoolean(activity, "show_start_tips_img", showStartTipsImg);
            PrefsUtil.saveBoolean(activity, "FIRST_LOGIN", isFirstLogin);
            PrefsUtil.saveString(activity, "user_current_city", city);
            
            try {
                // If deleting the cached home data fails, the stack trace is printed and sign-out
                // still continues.
                FileCache.deleteRecursively(FileCache.cachePath + "user_home_datas");
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // CLEAR_TOP, together with DemoApp.clearActivities, starts the login screen with the
            // previous screens closed.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            ((DemoApp)activity.getApplication()).clearActivities();
            
            activity.startActivity(intent);
            dialog.dismiss();
            activity.setResult(2);
            activity.finish();
            break;
        }
    }
}
