// Stand-in for Umeng share: what a share carries besides its text.
package com.umeng.socialize.media;

public abstract class UMediaObject {
    public abstract boolean isEmpty();
}
