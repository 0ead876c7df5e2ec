// Stand-in for Umeng analytics: the app's calls are accepted and nothing is recorded.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setDebugMode(boolean debug) {}
    public static void onEvent(Context context, String eventId) {}
    public static void onResume(Context context) {}
    public static void onPause(Context context) {}
    public static void updateOnlineConfig(Context context) {}
}
