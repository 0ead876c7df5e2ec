// Stand-in for Umeng push: the device token that PushAgent's registration keeps, "" before it.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("device_token", "");
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }
}
