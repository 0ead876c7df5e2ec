// Stand-in for Umeng share: content shared to a WeChat friend.
package com.umeng.socialize.weixin.media;

import android.text.TextUtils;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class WeiXinShareContent extends UMediaObject {
    private String content, title, targetUrl;
    private UMImage image;

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && TextUtils.isEmpty(targetUrl) && (image == null || image.isEmpty());
    }
}
