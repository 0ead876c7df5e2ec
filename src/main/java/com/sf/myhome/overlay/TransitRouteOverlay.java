package com.sf.myhome.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

/**
 * 公交路线覆盖物
 */
public class TransitRouteOverlay extends RouteOverlay {

	/**
	 * Transit route overlay whose setData stores the line for RouteOverlay to draw as a
	 * start-to-end polyline.
	 */
	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine line) {
		this.routeLine = line;
	}
}
