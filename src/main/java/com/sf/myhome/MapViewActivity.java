/*
 * Shows a destination on a map and plans a driving, transit or walking route to it from the
 * device's current position. onCreate reads the destination from the "lat"/"lng" extras, or, when
 * a "type" extra is present, starts a keyword POI search in the last known city instead. It also
 * starts a location request and schedules a handler message that centers the map and
 * reverse-geocodes the destination to fill city. When the first fix arrives, the location listener
 * simulates a tap on the driving button, and onClick issues one route search whose result callback
 * writes time and distance text and draws the first route line. destLatitude, destLongitude,
 * currentLocation and city are state shared across these asynchronous callbacks, and a negative
 * destLatitude blocks routing until a chosen POI supplies coordinates.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.overlay.DrivingRouteOverlay;
import com.sf.myhome.overlay.OverlayManager;
import com.sf.myhome.overlay.PoiOverlay;
import com.sf.myhome.overlay.TransitRouteOverlay;
import com.sf.myhome.overlay.WalkingRouteOverlay;
import com.sf.myhome.sys.DemoApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MapViewActivity extends BaseActivity implements
		View.OnClickListener, OnGetPoiSearchResultListener,
		OnGetRoutePlanResultListener {

	MapView mapView = null;
	BaiduMap baiduMap;
	// 路径规划相关
	RoutePlanSearch routePlanSearch = null;
	/**
	 * Destination coordinates; set to -1 in keyword mode so onClick treats the destination as
	 * unknown until onGetPoiDetailResult fills them.
	 */
	double destLatitude;
	double destLongitude;
	/**
	 * Each successful route callback sets this to -1.
	 */
	int routeStatus = -2;
	/**
	 * The last route line drawn and its overlay, replaced on every successful route result.
	 */
	RouteLine currentRouteLine = null;
	OverlayManager overlayManager = null;
	/**
	 * When false, the three route overlay subclasses return null for their start and terminal
	 * icons.
	 */
	boolean showRouteMarkers = false;

	private LocationClient locationClient = null;
	/**
	 * Most recent location fix; null until the listener first fires, and onClick cannot plan a
	 * route while it is null.
	 */
	public BDLocation currentLocation = null;
	private PoiSearch poiSearch;
	/**
	 * 反向地址解析，用于获取终点所在城市
	 */
	public GeoCoder geoCoder;
	/**
	 * Destination city from reverse geocoding, used as the city of transit searches; stays ""
	 * until a geocode result with a city arrives.
	 */
	public String city = "";
	private String title = "";
	/**
	 * A non-null "type" extra switches the screen to keyword POI search mode.
	 */
	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map_view);
		findViewById(R.id.ibBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		MobclickAgent.onEvent(this, "百度地图");
		// The title is both the header text and, in keyword mode, the POI search keyword.
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.mid).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		// 获取地图控件引用
		type = getIntent().getStringExtra("type");
		// Bundle.getDouble yields 0.0 when a key is absent.
		destLatitude = getIntent().getExtras().getDouble("lat");
		destLongitude = getIntent().getExtras().getDouble("lng");
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		// The Timer runs on its own thread, so it only posts a message; the map work happens in
		// handler on the thread that created it, 200 ms later.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 200);
		// Keyword mode needs DemoApp.lastLocation to be set, because its city scopes the search;
		// results arrive in onGetPoiResult.
		if(type!=null){
			destLatitude = -1;
			destLongitude = -1;
			poiSearch = PoiSearch.newInstance();
			poiSearch.setOnGetPoiSearchResultListener(this);
			DemoApp app = (DemoApp)getApplication();
			poiSearch.searchInCity((new PoiCitySearchOption()).city(app.lastLocation.getCity()).keyword(getIntent().getStringExtra("title")));
		}
		// 定位初始化
		BDLocationListener bdLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// Only the first non-null fix is used: the listener detaches and stops the client
				// so no further updates replace currentLocation.
				if (bdLocation != null) {
					currentLocation = bdLocation;
					locationClient.unRegisterLocationListener(this);
					locationClient.stop();

					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(currentLocation.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100).latitude(currentLocation.getLatitude())
							.longitude(currentLocation.getLongitude()).build();
					// 设置定位数据
					baiduMap.setMyLocationData(locData);

					// Plans a driving route as soon as a fix arrives; in keyword mode this does
					// nothing until a destination has been chosen.
					onClick(findViewById(R.id.left));

				}
			}

			public void onPoiLocation(BDLocation location) {

			}
		};
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(bdLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Interval in milliseconds between periodic requests (ten minutes); the listener stops the
		// client after its first fix anyway.
		option.setScanSpan(600000);
		locationClient.setLocOption(option);
		locationClient.start();

		((TextView)findViewById(R.id.add)).setText(getIntent().getExtras().getString("add"));
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * the message content is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			//地图移动到小区位置
				super.handleMessage(msg);
				LatLng ll = new LatLng(destLatitude, destLongitude);
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				baiduMap.animateMapStatus(u);
				prepareRouteView();
				//反向编码获取位置
				geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {
						if (null != arg0 && arg0.error == SearchResult.ERRORNO.NO_ERROR);
							
					}

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult arg0) {
						// On success city becomes the destination's city; a null city is
						// normalised to "" so transit searches never get null.
						if (null != arg0 && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
							city = arg0.getAddressDetail().city;
							if (city == null) {
								city = "";
							}

						}

					}

				});
				// Asynchronous; until the result arrives, city keeps its previous value.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}

	};

	void prepareRouteView() {

	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Search objects and the location client are released before the MapView itself, and each
		// may still be null if its feature was never used.
		if (routePlanSearch != null)
			routePlanSearch.destroy();
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		if (locationClient != null) {
			locationClient.stop();
		}

		mapView.onDestroy();
		super.onDestroy();

	}

	public void onLocationMissing() {
		
	}

	@Override
	public void onClick(View v) {
		// 如果没有获得小区位置信息
		if (destLatitude < 0) {

		} else {
			// 若获得当前位置，显示小区位置
			// 拨打小区电话
			if (R.id.call == v.getId()) {
				// ACTION_DIAL only opens the dialer with the "tel" extra filled in; the return
				// keeps a call tap from starting a route search.
				Intent action_call = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + getIntent().getExtras().getString("tel")));
				startActivity(action_call);
				return;
			}
			if (currentLocation == null) {
				onLocationMissing();
			} else {
				// Created on the first route request and reused for later ones; its results come
				// back through the onGet...RouteResult methods.
				if (routePlanSearch == null) {
					routePlanSearch = RoutePlanSearch.newInstance();
					routePlanSearch.setOnGetRoutePlanResultListener(this);
				}
				// Clearing removes the previous route or POI overlay, then all three tabs are
				// reset and only the tapped one is marked selected.
				baiduMap.clear();
				prepareRouteView();
				((Button) findViewById(R.id.left)).setSelected(false);
				((Button) findViewById(R.id.mid)).setSelected(false);
				((Button) findViewById(R.id.right)).setSelected(false);
				((Button) findViewById(R.id.mid)).setBackgroundResource(0);
				((Button) findViewById(R.id.left)).setBackgroundResource(0);
				((Button) findViewById(R.id.right)).setBackgroundResource(0);
				((Button) v).setSelected(true);
				LatLng sLatLng = new LatLng(currentLocation.getLatitude(),
						currentLocation.getLongitude());

				// Start is the current fix and end is the destination; the switch picks the mode
				// by which button was tapped.
				PlanNode stNode = PlanNode.withLocation(sLatLng);
				LatLng eLatLng = new LatLng(destLatitude,
						destLongitude);
				PlanNode enNode = PlanNode.withLocation(eLatLng);
				// 实际使用中请对起点终点城市进行正确的设定
				switch (v.getId()) {
				case R.id.left:

					routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(stNode).to(enNode));
					((Button) v).setBackgroundResource(R.drawable.design_tab_bg);
					break;
				case R.id.right:
					routePlanSearch
							.walkingSearch((new WalkingRoutePlanOption()).from(
									stNode).to(enNode));
					((Button) v).setBackgroundResource(R.drawable.design_tab_bg);
					break;
				// Transit planning also needs a city, taken from the reverse-geocode result.
				case R.id.mid:
					routePlanSearch
							.transitSearch((new TransitRoutePlanOption())
									.from(stNode).city(city).to(enNode));
					((Button) v).setBackgroundResource(R.drawable.design_tab_bg);
					break;
				}

			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Null or failed results only show a toast and leave the map cleared.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first route line is used. Below 1000 m it shows metres; otherwise km plus a
			// zero-padded remainder, so 2045 m gives km 2, remainder 45 and "2.045千米".
			int distance = result.getRouteLines().get(0).getDistance();
			String disStr = "";
			if (distance < 1000) {
				disStr = String.valueOf(distance) + "米";
			} else {
				int km = distance / 1000;
				distance = distance - km * 1000;
				disStr = String.valueOf(km) + "." + String.format(Locale.US, "%03d", distance) + "千米";
			}
			// Duration in seconds is split into whole hours and remaining whole minutes, dropping
			// seconds: 3725 s gives 1 hour, 2 minutes.
			int sec = result.getRouteLines().get(0).getDuration();
			int hour = sec / 3600;
			int min = (sec - 3600 * hour) / 60;
			((TextView) findViewById(R.id.distance)).setText(hour + "小时" + min
					+ "分钟" + "    " + disStr);
			routeStatus = -1;
			currentRouteLine = result.getRouteLines().get(0);
			// The overlay becomes the marker click listener and overlayManager before it is filled
			// and drawn, and zoomToSpan fits the view to the route.
			WalkingRouteOverlay overlay = new WalkingRouteMarkerOverlay(
					baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			overlayManager = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Same formatting as the walking result: first route line, metres below 1000,
			// otherwise km with a three-digit remainder.
			int distance = result.getRouteLines().get(0).getDistance();
			String disStr = "";
			if (distance < 1000) {
				disStr = String.valueOf(distance) + "米";
			} else {
				int km = distance / 1000;
				distance = distance - km * 1000;
				disStr = String.valueOf(km) + "." + String.format(Locale.US, "%03d", distance) + "千米";
			}
			int sec = result.getRouteLines().get(0).getDuration();
			int hour = sec / 3600;
			int min = (sec - 3600 * hour) / 60;
			((TextView) findViewById(R.id.distance)).setText(hour + "小时" + min
					+ "分钟" + "    " + disStr);
			routeStatus = -1;
			currentRouteLine = result.getRouteLines().get(0);
			// Transit overlay follows the same steps as walking: register as click listener, set
			// data, draw, zoom.
			TransitRouteOverlay overlay = new TransitRouteMarkerOverlay(
					baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			overlayManager = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			int distance = result.getRouteLines().get(0).getDistance();
			String disStr = "";
			if (distance < 1000) {
				disStr = String.valueOf(distance) + "米";
			} else {
				int km = distance / 1000;
				distance = distance - km * 1000;
				disStr = String.valueOf(km) + "." + String.format(Locale.US, "%03d", distance) + "千米";
			}
			int sec = result.getRouteLines().get(0).getDuration();
			int hour = sec / 3600;
			int min = (sec - 3600 * hour) / 60;
			// Price is 10 plus 1.6 for each kilometre beyond 3000 m, shown truncated to an int:
			// 5500 m gives 10 + 1.6 × 2.5 = 14.0, shown as "14".
			float price = 10f;
			if (result.getRouteLines().get(0).getDistance() > 3000) {
				price += 1.6 * ((result.getRouteLines().get(0).getDistance() - 3000) / 1000f);
			}
			((TextView) findViewById(R.id.distance)).setText(hour + "小时" + min
					+ "分钟" + "    " + disStr);
			((TextView)findViewById(R.id.price)).setText(String.valueOf((int)price));
			routeStatus = -1;
			currentRouteLine = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new DrivingRouteMarkerOverlay(baiduMap);
			overlayManager = overlay;
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Each route overlay subclass draws start and terminal icons only while showRouteMarkers is
	 * true.
	 */
	private class DrivingRouteMarkerOverlay extends DrivingRouteOverlay {

		public DrivingRouteMarkerOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (showRouteMarkers) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (showRouteMarkers) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private class TransitRouteMarkerOverlay extends TransitRouteOverlay {

		public TransitRouteMarkerOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (showRouteMarkers) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (showRouteMarkers) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private class WalkingRouteMarkerOverlay extends WalkingRouteOverlay {

		public WalkingRouteMarkerOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (showRouteMarkers) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (showRouteMarkers) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * Tapping a POI marker requests that POI's details by uid; the answer sets the destination in
	 * onGetPoiDetailResult.
	 */
	private class PoiClickOverlay extends PoiOverlay {
		public PoiClickOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index refers to the result list given to setData, so it maps straight to the tapped
			// POI.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			poiSearch.searchPoiDetail((new PoiDetailSearchOption())
					.poiUid(poi.uid));
			return true;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			// The chosen POI becomes the destination, making destLatitude non-negative so onClick
			// can plan routes; city is refreshed only if the handler has already created geoCoder.
			destLatitude = result.getLocation().latitude;
			destLongitude = result.getLocation().longitude;
			if (geoCoder != null) {
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
			}
			onClick(findViewById(R.id.left));
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Null and not-found results end with a long toast; other errors fall through to the
		// checks below.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// All found POIs are drawn and the view fitted to them; the driving tap that follows
			// has no effect while destLatitude is still -1.
			baiduMap.clear();
			PoiOverlay overlay = new PoiClickOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);
			overlay.addToMap();
			overlay.zoomToSpan();
			onClick(findViewById(R.id.left));
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			// Each suggested city name is appended followed by a comma, between "在" and "找到结果".
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

}
