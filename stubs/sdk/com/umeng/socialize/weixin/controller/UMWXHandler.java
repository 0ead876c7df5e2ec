// Stand-in for Umeng share: the WeChat handler, for friends or (setToCircle) Moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    /**
     * The context and appId are ignored here, whereas Umeng's handler registers the app with
     * WeChat under appId.
     */
    public UMWXHandler(Context context, String appId) {
        super(SHARE_MEDIA.WEIXIN);
    }

    public void setToCircle(boolean circle) {
        platform = circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
