// Stand-in for the Baidu map SDK: keeps the overlays, marker listener, location data, map type and status it is given, for reading back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private MapStatusUpdate status = new MapStatusUpdate(null, Float.NaN);
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private int mapType = 1; // normal map

    BaiduMap() {}

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.create();
        overlays.add(o);
        return o;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setMapStatus(MapStatusUpdate u) {
        status = new MapStatusUpdate(u.target != null ? u.target : status.target, Float.isNaN(u.zoom) ? status.zoom : u.zoom);
    }

    public void animateMapStatus(MapStatusUpdate u) {
        // Applies the change at once, whereas Baidu's map animates to it over time.
        setMapStatus(u);
    }

    public MapStatusUpdate getMapStatus() {
        // Returns the stored update itself, where Baidu's map returns a MapStatus object.
        return status;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    // The location layer shows only while it is enabled.
    public MyLocationData getMyLocationData() {
        return myLocationEnabled ? locationData : null;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }
}
