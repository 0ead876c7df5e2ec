// Stand-in for Umeng share: an image from a resource or a url.
package com.umeng.socialize.media;

import android.content.Context;
import android.text.TextUtils;

public class UMImage extends UMediaObject {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }

    @Override
    public boolean isEmpty() {
        return resId == 0 && TextUtils.isEmpty(url);
    }
}
