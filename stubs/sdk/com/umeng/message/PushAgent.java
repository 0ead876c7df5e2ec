// Stand-in for Umeng push: registering makes a device token once (kept on the device) and answers it on the main looper.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    // Start statistics are not kept by the stand-in.
    public void onAppStart() {}

    public void enable() {
        enable(null);
    }

    public void enable(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences prefs = UmengRegistrar.prefs(context);
            if (prefs.getString("device_token", "").isEmpty())
                prefs.edit().putString("device_token", (UUID.randomUUID() + "" + UUID.randomUUID()).replace("-", "").substring(0, 44)).commit();
            if (callback != null) callback.onRegistered(prefs.getString("device_token", ""));
        });
    }

    // Messages reach the service through its own intents (extra "body"); there is no push server to route them.
    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> service) {}
}
