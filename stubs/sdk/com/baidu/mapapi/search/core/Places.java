// Stand-in helper for the Baidu search SDK (no SDK class): the places of search/places.json, distances, delivery on the main looper.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Places {
    private static List<JSONObject> all;

    public static synchronized List<JSONObject> all() {
        if (all == null) {
            try (InputStream in = Places.class.getResourceAsStream("/com/baidu/mapapi/search/places.json")) {
                JSONArray a = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
                all = list;
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return all;
    }

    public static LatLng location(JSONObject p) {
        return new LatLng(p.optDouble("lat"), p.optDouble("lng"));
    }

    public static PoiInfo poi(JSONObject p) {
        PoiInfo i = new PoiInfo();
        i.uid = p.optString("uid");
        i.name = p.optString("name");
        i.address = p.optString("address");
        i.phoneNum = p.optString("phone");
        i.location = location(p);
        return i;
    }

    // Haversine distance in metres.
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
