// Stand-in for the Baidu search SDK: a driving route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
    DrivingRouteLine(int distance, int duration, LatLng from, LatLng to) {
        super(distance, duration, from, to);
    }
}
