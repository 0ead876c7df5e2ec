// Stand-in for the Baidu search SDK: a route is the straight line between its points (haversine metres), its duration from a per-mode speed; answered on the main looper.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.Places;

public class RoutePlanSearch {
    // Speeds in metres per second.
    private static final double DRIVING = 10, TRANSIT = 5, WALKING = 1.2;
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener l) {
        listener = l;
    }

    public void drivingSearch(DrivingRoutePlanOption o) {
        int d = distance(o.from, o.to);
        DrivingRouteResult r = new DrivingRouteResult(d < 0 ? null : new DrivingRouteLine(d, (int) (d / DRIVING), o.from.location, o.to.location));
        Places.post(() -> { if (listener != null) listener.onGetDrivingRouteResult(r); });
    }

    public void transitSearch(TransitRoutePlanOption o) {
        int d = distance(o.from, o.to);
        TransitRouteResult r = new TransitRouteResult(d < 0 ? null : new TransitRouteLine(d, (int) (d / TRANSIT), o.from.location, o.to.location));
        Places.post(() -> { if (listener != null) listener.onGetTransitRouteResult(r); });
    }

    public void walkingSearch(WalkingRoutePlanOption o) {
        int d = distance(o.from, o.to);
        WalkingRouteResult r = new WalkingRouteResult(d < 0 ? null : new WalkingRouteLine(d, (int) (d / WALKING), o.from.location, o.to.location));
        Places.post(() -> { if (listener != null) listener.onGetWalkingRouteResult(r); });
    }

    public void destroy() {
        listener = null;
    }

    // -1 when a point is missing.
    private static int distance(PlanNode from, PlanNode to) {
        if (from == null || to == null || from.location == null || to.location == null) return -1;
        return (int) Math.round(Places.distance(from.location, to.location));
    }
}
