// Stand-in for the Tencent (QQ) open SDK: sign-in answers, on the main looper, with the device's QQ account (openid made once and kept).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQToken;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class Tencent {
    private final Context context;
    private final QQToken token = new QQToken();

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The appId is ignored here, unlike the real SDK, which uses it to identify the app registered
     * with QQ.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_open", Context.MODE_PRIVATE);
        if (!prefs.contains("openid"))
            prefs.edit().putString("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase()).commit();
        token.setOpenId(prefs.getString("openid", null));
        // expires_in: 90 days, in seconds.
        JSONObject account = new JSONObject(Map.of("ret", 0, "openid", token.getOpenId(),
                "access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(), "expires_in", "7776000"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(account));
    }

    // login answers without a QQ screen, so no returned intent carries login data.
    public boolean handleLoginData(Intent data, IUiListener listener) {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }
}
