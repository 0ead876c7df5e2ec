// Stand-in for the Tencent (QQ) open SDK: the signed-in account's nickname and avatar, on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import org.json.JSONObject;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context.getApplicationContext();
        this.token = token;
    }

    /**
     * The stub makes up the answer on the device from the open id, where the Tencent SDK fetches
     * the account's real profile from its server: the nickname is a fixed prefix plus the id's
     * last four characters, and the avatar is a URI to a generated one-colour picture.
     */
    public void getUserInfo(IUiListener listener) {
        String id = token.getOpenId();
        Handler main = new Handler(Looper.getMainLooper());
        if (id == null) {
            main.post(() -> listener.onError(new UiError(-1, "未登录", null)));
            return;
        }
        JSONObject info = new JSONObject(Map.of("ret", 0, "nickname", "QQ用户" + id.substring(id.length() - 4), "figureurl_qq_2", avatar(id)));
        main.post(() -> listener.onComplete(info));
    }

    private String avatar(String id) {
        File f = new File(context.getFilesDir(), "avatar_" + id + ".png");
        if (!f.exists()) try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff000000 | id.hashCode());
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            android.util.Log.e("UserInfo", "avatar", e);
        }
        return Uri.fromFile(f).toString();
    }
}
