// Stand-in for Umeng update: told the outcome of an update check (1 = latest).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
