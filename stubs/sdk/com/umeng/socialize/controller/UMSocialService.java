// Stand-in for Umeng share: posts the set text/media (200 when there is something to share) and signs in with a device-kept account.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMediaObject;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private final SocializeEntity entity = new SocializeEntity();
    private String text;
    private UMediaObject media;

    UMSocialService() {}

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setShareMedia(UMediaObject media) {
        this.media = media;
    }

    /**
     * Nothing is sent to any platform and no share screen opens, unlike the Umeng SDK, which
     * performs the share; the status comes only from whether text or non-empty media was set.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        listener.onStart();
        // 400: nothing to share.
        int code = !TextUtils.isEmpty(text) || (media != null && !media.isEmpty()) ? 200 : 400;
        post(() -> listener.onComplete(platform, code, entity));
    }

    /**
     * No authorization screen opens, unlike the Umeng SDK, which gets the account from the
     * platform. The openid is made once per platform and kept in the "umeng_social" preferences,
     * and the access token is new and random on each call.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(platform.name()))
            prefs.edit().putString(platform.name(), "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27)).commit();
        Bundle value = new Bundle();
        value.putString("openid", prefs.getString(platform.name(), null));
        value.putString("uid", value.getString("openid"));
        value.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        post(() -> listener.onComplete(value, platform));
    }

    // Answers -101 (not authorized) until doOauthVerify has made the account.
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
        // The profile is made on the device rather than fetched from the platform: the nickname
        // ends with the openid's last four characters, and the avatar is a 96x96 PNG filled with a
        // colour taken from the openid's hash.
        listener.onStart();
        String openid = prefs(context).getString(platform.name(), null);
        Map<String, Object> info = new HashMap<>();
        if (openid != null) {
            info.put("openid", openid);
            info.put("nickname", "微信用户" + openid.substring(openid.length() - 4));
            info.put("headimgurl", avatar(context, openid));
        }
        post(() -> listener.onComplete(openid == null ? -101 : 200, openid == null ? null : info));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_social", Context.MODE_PRIVATE);
    }

    private static String avatar(Context context, String openid) {
        File f = new File(context.getFilesDir(), "avatar_" + openid + ".png");
        if (!f.exists()) try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff000000 | openid.hashCode());
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            android.util.Log.e("UMSocialService", "avatar", e);
        }
        return Uri.fromFile(f).toString();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
