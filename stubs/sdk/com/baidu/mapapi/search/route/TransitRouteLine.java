// Stand-in for the Baidu search SDK: a transit route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import com.baidu.mapapi.search.core.RouteLine;

public class TransitRouteLine extends RouteLine {
    TransitRouteLine(int distance, int duration, LatLng from, LatLng to) {
        super(distance, duration, from, to);
    }
}
