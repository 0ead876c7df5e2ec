// Stand-in for the Baidu search SDK: a route's length (metres), duration (seconds) and end nodes.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {
    private final int distance, duration;
    private final RouteNode starting, terminal;

    protected RouteLine(int distance, int duration, LatLng from, LatLng to) {
        this.distance = distance;
        this.duration = duration;
        this.starting = new RouteNode(from);
        this.terminal = new RouteNode(to);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
