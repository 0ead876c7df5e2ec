/*
 * POI overlay that holds a search result set through setData. getOverlayOptions makes one marker
 * per POI with the icon_en drawable, up to ten markers. A marker click is mapped to that POI's
 * position in the result and passed to onPoiClick, which subclasses override.
 */
package com.sf.myhome.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.sf.myhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点覆盖物：每个兴趣点一个标注，点击标注回调 onPoiClick(序号)
 */
public class PoiOverlay extends OverlayManager {
	private static final int MAX_POI_SIZE = 10;
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (poiResult != null && poiResult.getAllPoi() != null) {
			for (PoiInfo poi : poiResult.getAllPoi()) {
				// Stops after MAX_POI_SIZE markers, so any POI after the tenth gets no marker.
				if (options.size() == MAX_POI_SIZE) {
					break;
				}
				options.add(new MarkerOptions().position(poi.location).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)));
			}
		}
		return options;
	}

	/** 点击第 index 个兴趣点 */
	public boolean onPoiClick(int index) {
		// By default the click is not handled, so it is not consumed.
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A marker's list index equals its POI's index because only markers are added, in result
		// order. A marker this overlay did not add gives -1 and returns false.
		int index = overlays.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
