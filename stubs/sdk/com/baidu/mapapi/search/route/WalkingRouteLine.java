// Stand-in for the Baidu search SDK: a walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine {
    WalkingRouteLine(int distance, int duration, LatLng from, LatLng to) {
        super(distance, duration, from, to);
    }
}
