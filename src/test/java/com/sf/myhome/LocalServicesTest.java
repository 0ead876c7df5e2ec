/*
 * Drives the life tab's local-service features under Robolectric: the supermarket and
 * home-furnishing lists with paging and web detail pages, the map screen's route modes, the
 * partner shop grid, and the community activity list and banner. Each test signs in through
 * lifeTab, taps a grid entry, takes the started screen with follow, and checks either on-screen
 * text or the URL the shadowed WebView last loaded, through page. A fixed location is placed in a
 * system property before each test and cleared after it, so routes and the city come out the same
 * on every run.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sf.myhome.life.ActiveActivity;
import com.sf.myhome.life.ActiveWebActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Find local services, open partner web shops, community activities. */
public class LocalServicesTest extends LifeTabTest {

	/**
	 * Runs before each test so the location lookup sees fixed coordinates, province, city and
	 * district; the route's first point checked below must equal the latitude 28.228209 given
	 * here.
	 */
	@Before
	public void fix() {
		System.setProperty("myhome.location", "28.228209,112.938814,湖南省,长沙市,岳麓区");
	}

	/**
	 * Cleared after every test so the fixed location does not carry over into tests that set their
	 * own location or none.
	 */
	@After
	public void noFix() {
		System.clearProperty("myhome.location");
	}

	@Test
	public void findLocalServicesAndTheWayThere() {
		SlidingMenuActivity shell = lifeTab("13900000001");
		// tap picks the grid cell by its label, and follow then returns the screen that tap
		// opened.
		tap(shell.findViewById(R.id.life_activity_item_gridview), "超市");
		EasyListActivity easy = follow(EasyListActivity.class);
		shows(easy, "超市", "惠民超市(望月湖店)", "日用百货 满50元送货", "步步高超市(河西店)");
		// The first page must stop short of the later shops; they only appear after the pull
		// below.
		assertTrue(!texts(easy).contains("麓山粮油店") && !texts(easy).contains("洁丽干洗店"));
		PullToRefreshListView pull = easy.findViewById(R.id.listview);
		// waitFor calls the lambda until it returns true, and each call sends a fresh pull
		// gesture, so the list is pulled as many times as it takes to enter REFRESHING.
		waitFor(() -> { // pulled again until the list has sized its loading footer
			pullUp(pull);
			return pull.getState() == PullToRefreshBase.State.REFRESHING;
		});
		shows(easy, "麓山粮油店");
		// The shop rows live in the inner ListView, not the pull-to-refresh wrapper, so rows are
		// searched in getRefreshableView().
		ListView list = ((PullToRefreshListView) easy.findViewById(R.id.listview)).getRefreshableView();
		row(list, "惠民超市(望月湖店)").performClick();
		assertEquals("http://shop.example.com/huimin", page(follow(WebviewContentActivity.class), "商家详情"));
		// This shop is also on the page fetched by the pull, so appended rows must open their own
		// detail URL as well.
		row(list, "家乐便利店").performClick();
		assertEquals("http://shop.example.com/jiale", page(follow(WebviewContentActivity.class), "商家详情"));

		tap(shell.findViewById(R.id.life_activity_item_gridview), "家居");
		HouseJuListActivity homes = follow(HouseJuListActivity.class);
		shows(homes, "美家家居广场", "居然之家(河西店)");
		assertTrue(!texts(homes).contains("红星美凯龙"));
		AdapterView<?> rows = ((PullToRefreshListView) homes.findViewById(R.id.listview)).getRefreshableView();
		// Clicking layout0 rather than the row itself expands the row's extra entries, which the
		// next shows() call checks.
		row(rows, "居然之家(河西店)").findViewById(R.id.layout0).performClick();
		shows(homes, "家居建材", "微店", "家居店", "网店");
		clickText(homes, "网店");
		assertEquals("http://shop.example.com/juran/online", page(follow(WebviewContentActivity.class), "家居详情"));
		// The row's map button opens the route screen for that shop.
		row(rows, "美家家居广场").findViewById(R.id.map).performClick();

		MapViewActivity map = follow(MapViewActivity.class);
		BaiduMap baiduMap = map.baiduMap;
		// The route arrives asynchronously; the wait ends only when exactly one overlay is on the
		// map and the price field has text.
		waitFor(() -> baiduMap.getOverlays().size() == 1 && ((TextView) map.findViewById(R.id.price)).length() > 0);
		String driving = ((TextView) map.findViewById(R.id.distance)).getText().toString();
		// Driving text looks like "0小时12分钟    3.456千米": zero hours, a minute count, four spaces,
		// then kilometres with three decimals.
		assertTrue(driving, driving.matches("0小时\\d+分钟    \\d\\.\\d{3}千米"));
		// The city is set separately from the route, so it is awaited before the mode is switched.
		waitFor(() -> "长沙市".equals(map.city));
		clickText(map, "步行");
		waitFor(() -> !driving.equals(((TextView) map.findViewById(R.id.distance)).getText().toString()));
		// Everything from the four-space separator on must stay the same across modes: with
		// driving "0小时12分钟    3.456千米", the walking text must also end in "    3.456千米".
		assertTrue(((TextView) map.findViewById(R.id.distance)).getText().toString().endsWith(driving.substring(driving.indexOf("    "))));
		// The only overlay is the route polyline; its first point is the fixed start and its
		// second the shop.
		List<LatLng> line = ((Polyline) baiduMap.getOverlays().get(0)).getPoints();
		assertEquals(28.228209, line.get(0).latitude, 1e-6);
		assertEquals(28.2387, line.get(1).latitude, 1e-6);
		// The map is centred halfway between the two points: (28.228209 + 28.2387) / 2 =
		// 28.2334545.
		assertEquals((28.228209 + 28.2387) / 2, baiduMap.getMapStatus().target.latitude, 1e-6);
		clickText(map, "公交");
		// Transit replaces the route instead of adding one, so the count is back at one once the
		// middle tab is selected.
		waitFor(() -> map.findViewById(R.id.mid).isSelected() && baiduMap.getOverlays().size() == 1);
		clickText(map, "电话");
		// next() returns the intent the click started; this number is dialled with its dash kept.
		assertEquals("tel:0731-85150990", next().getData().toString());
	}

	@Test
	public void openPartnerWebShops() {
		SlidingMenuActivity shell = lifeTab("13900000001");
		AdapterView<?> shops = shell.findViewById(R.id.life_activity_shop_gridview);
		tap(shops, "苏宁易购");
		assertEquals("http://m.suning.com", page(follow(WebviewContentActivity.class), "苏宁易购"));
		tap(shops, "阿姨帮");
		assertEquals("http://www.ayibang.com", page(follow(WebviewContentActivity.class), "阿姨帮"));
		tap(shops, "滴滴出行");
		// This partner's URL is built from the app's last known location, so the expected string
		// is assembled from the same lastLocation fields.
		DemoApp app = (DemoApp) app();
		assertEquals("http://webapp.diditaxi.com.cn/?maptype=wgs&lat=" + app.lastLocation.getLatitude() + "&lng="
				+ app.lastLocation.getLongitude(), page(follow(WebviewContentActivity.class), "滴滴出行"));
	}

	@Test
	public void communityActivities() {
		SlidingMenuActivity shell = lifeTab("13900000001");
		clickText(shell, "活动");
		ActiveActivity list = follow(ActiveActivity.class);
		shows(list, "2016-03-05", "2016-03-12");
		// The row is picked by its date; the list screen does not load the page itself but starts
		// an intent carrying url and title extras.
		tap(list.findViewById(R.id.active_activity_listview), "2016-03-12");
		Intent open = next();
		assertEquals("http://shop.example.com/active/3.html 春季义诊", open.getStringExtra("url") + " " + open.getStringExtra("title"));
		// start() launches the web screen with that very intent, and the page it loads must be
		// exactly the url extra.
		assertEquals(open.getStringExtra("url"), page(start(ActiveWebActivity.class, open), "春季义诊"));

		// A banner with a link opens it; the other community's banner has one.
		signIn("13900000002");
		PrefsUtil.putString(app(), "commid", "10031098"); // as choosing the other community does
		((DemoApp) app()).commId = "10031098";
		shell = lifeTab();
		// The banner image is clickable and opens the linked activity page of the current
		// community.
		shell.findViewById(R.id.life_activity_active_img).performClick();
		assertEquals("http://shop.example.com/active/4.html", page(follow(ActiveWebActivity.class), "湘江读书会"));
	}

	/** Pulls a list up from its end, as a finger does. */
	private static void pullUp(View list) {
		// All events share one downTime; move events are 10 ms apart, so the whole gesture spans
		// 410 ms.
		long t = SystemClock.uptimeMillis();
		// Starts at 90% of the height and moves up 1/60 of the height per step: on a 600 px list y
		// starts at 540, step is 10, and after 40 steps the finger ends at 140.
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f, step = list.getHeight() / 60f;
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, x, y - 40 * step, 0));
	}

	/** The address a web screen loads, after checking its title. */
	private static String page(android.app.Activity screen, String title) {
		// The title is checked first, so opening the wrong screen fails on its title before its
		// URL is compared.
		assertEquals(title, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		View web = screen.findViewById(R.id.webview);
		// The Robolectric WebView shadow records the last URL passed to it; no page is fetched.
		return shadowOf((WebView) web).getLastLoadedUrl();
	}
}
