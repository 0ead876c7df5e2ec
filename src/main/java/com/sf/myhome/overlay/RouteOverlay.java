/*
 * Base class for the route overlays, where a subclass's setData fills routeLine. getOverlayOptions
 * turns the line into a two-point polyline from start to terminal plus optional start and end
 * markers. The marker icons come from getStartMarker and getTerminalMarker, which return null
 * unless overridden, so no markers are drawn by default. With no route line, nothing is drawn.
 */
package com.sf.myhome.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 路线覆盖物：路线本身，以及起点与终点标注（图标为空时不标）
 */
abstract class RouteOverlay extends OverlayManager {
	protected RouteLine routeLine;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (routeLine != null) {
			// The polyline joins only the starting and terminal locations; intermediate steps are
			// not drawn.
			options.add(new PolylineOptions().points(Arrays.asList(routeLine.getStarting().getLocation(), routeLine.getTerminal().getLocation())));
		}
		if (routeLine != null && getStartMarker() != null) {
			options.add(new MarkerOptions().position(routeLine.getStarting().getLocation()).icon(getStartMarker()));
		}
		if (routeLine != null && getTerminalMarker() != null) {
			options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation()).icon(getTerminalMarker()));
		}
		return options;
	}
}
