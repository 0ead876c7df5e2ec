// Stand-in for Baidu location: a started client delivers, on the main looper, the fix that system property myhome.location gives; none when it is unset.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class LocationClient {
    private final Set<BDLocationListener> listeners = new LinkedHashSet<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started, pending;

    /**
     * The context is ignored here, whereas Baidu's client uses it to reach its location service.
     */
    public LocationClient(Context context) {}

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (!started || pending) return;
        pending = true;
        // Delivers one fix per request, whereas Baidu's client keeps reporting at the interval set
        // by the option's scan span.
        new Handler(Looper.getMainLooper()).post(() -> {
            pending = false;
            String fix = System.getProperty("myhome.location");
            if (!started || fix == null || fix.isEmpty()) return;
            BDLocation location = new BDLocation(fix, option.needAddress);
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
        });
    }
}
