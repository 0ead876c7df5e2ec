// Stand-in for the Baidu search SDK: reverse geocoding gives the city of the nearest place in search/places.json (within 100 km), on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import org.json.JSONObject;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public void reverseGeoCode(ReverseGeoCodeOption o) {
        String city = null;
        double best = 100000;
        if (o.location != null) for (JSONObject p : Places.all()) {
            double d = Places.distance(o.location, Places.location(p));
            if (d < best) {
                best = d;
                city = p.optString("city");
            }
        }
        ReverseGeoCodeResult r = new ReverseGeoCodeResult(city);
        Places.post(() -> { if (listener != null) listener.onGetReverseGeoCodeResult(r); });
    }

    public void destroy() {
        listener = null;
    }
}
