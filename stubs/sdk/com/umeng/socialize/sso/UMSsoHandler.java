// Stand-in for Umeng share: a platform's SSO handler, registered in the shared configuration.
package com.umeng.socialize.sso;

import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    protected SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public int getRequestCode() {
        return 5000 + platform.ordinal();
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    // The stand-in opens no authorization screen, so no result is ever pending here.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
