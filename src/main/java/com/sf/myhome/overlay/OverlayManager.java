/*
 * Base class for groups of map overlays. Subclasses supply the OverlayOptions; addToMap adds each
 * one to the BaiduMap and keeps the overlay it returns, and zoomToSpan centres the map on the kept
 * overlays. The kept list is also how marker clicks are matched, so addToMap must run before
 * either of them. Calling addToMap twice adds the options again and keeps both sets.
 */
package com.sf.myhome.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物管理：把一组覆盖物加到地图上，并把地图中心移到它们中间
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;
	protected final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** 要加到地图上的覆盖物 */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			// Options are added in order, so an overlay's index in the list equals its option's
			// index, which PoiOverlay relies on.
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	/** 地图中心移到各标注与路线各点的中点 */
	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				points.add(((Marker) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				points.addAll(((Polyline) overlay).getPoints());
			}
		}
		// Takes a plain average of the latitudes and longitudes. For example, points (30,120) and
		// (32,122) give the centre (31,121). Only the map centre changes, not the zoom level.
		double latitude = 0, longitude = 0;
		int count = points.size();
		for (LatLng position : points) {
			latitude += position.latitude;
			longitude += position.longitude;
		}
		// With no markers or lines, the map is left unchanged and no division by zero occurs.
		if (count > 0) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude / count, longitude / count)));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Consumes the click only for markers this manager added.
		return overlays.contains(marker);
	}
}
