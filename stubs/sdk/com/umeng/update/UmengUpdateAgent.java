// Stand-in for Umeng update: every check reports that the installed version is the latest.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /**
     * The context is unused and no server is asked, unlike Umeng's agent, which queries its update
     * service before answering the listener.
     */
    public static void update(Context context) {
        final UmengUpdateListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onUpdateReturned(1, null));
    }

    // No update is ever found, so these settings and the dialog change nothing.
    public static void setUpdateOnlyWifi(boolean onlyWifi) {}
    public static void setDeltaUpdate(boolean delta) {}
    public static void setUpdateAutoPopup(boolean autoPopup) {}
    public static void showUpdateDialog(Context context, UpdateResponse response) {}
}
