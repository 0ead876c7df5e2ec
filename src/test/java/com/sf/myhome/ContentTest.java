/*
 * Drives the older home screens against the seeded backend rows. The tab shell MainActivity builds
 * one intent per tab, and tab() reads the current one so the test can start that tab's activity
 * itself. The drawer shell MyIndexActivity is built through an ActivityController so it can later
 * receive a new intent. Every test signs in first, then waits on visible texts or preferences
 * before asserting, because the screens fill in from answers that come back later. Started intents
 * are read one at a time through nextStarted, in the order the screens fire them.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sf.myhome.activity.OnePicActivity;
import com.sf.myhome.activity.PlayWebActivity;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.h5.MarketAd1Activity;
import com.sf.myhome.login.LoginActivity;
import com.sf.myhome.mainpage.LifeTabActivity;
import com.sf.myhome.mainpage.MenuTabActivity;
import com.sf.myhome.modify.HelpSuggestActivity;
import com.sf.myhome.modify.MyIndexActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The older home shells: the tab shell MainActivity with its home and my tabs, the drawer shell MyIndexActivity; stub pages. */
public class ContentTest extends AppTest {

	@Test
	public void oldHomeShowsTheIndexFlashNewsAndModulesAndReportsTheUser() throws Exception {
		// This account is the property owner of community 10000001, whose notices and home
		// pictures decide the page-dot count checked below.
		signIn("13900000001");
		MainActivity main = start(MainActivity.class);
		// HomeActivity gets the intent the tab host made for the current tab, so it sees the same
		// extras the shell would hand it.
		HomeActivity home = start(HomeActivity.class, tab(main));
		// Waits for both the flash text and the app-wide 002 module list, because they arrive from
		// separate requests.
		waitFor(() -> texts(home).contains("洗衣店八折") && !((DemoApp) app()).modules002.isEmpty());
		// flash types in the order the code sets (third and fourth swapped), each with its newest item
		List<String> t = texts(home);
		assertTrue(t.indexOf("便民信息") < t.indexOf("周边优惠") && t.contains("夏季防汛提示"));
		// One page per notice plus one per home picture of the community. With 3 notices and 2
		// pictures, dot0 + 4 is the last visible dot and dot0 + 5 is hidden; this relies on the
		// dot ids being consecutive.
		int pages = notices().size() + backend.rows("homePics", "commid", "10000001").size();
		assertEquals(View.VISIBLE, home.findViewById(R.id.dot0 + pages - 1).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.dot0 + pages).getVisibility());
		// Opening the home reports the signed-in holder, so the first appUsers row for holder
		// 20000001 carries the community id.
		JSONObject report = (JSONObject) backend.rows("appUsers", "holderid", "20000001").get(0);
		assertEquals("10000001", report.getString("communityid"));
		// modules shown: ids under 001 and 002 with isdisplay 0
		assertEquals("001001", ((DemoApp) app()).modules001.get(0).getString("module_id"));
		assertEquals(1, ((DemoApp) app()).modules001.size());
		assertEquals("002001", ((DemoApp) app()).modules002.get(0).getString("module_id"));
		// the property owner who has not drawn yet is taken to the lucky draw
		assertEquals(GiftViewActivity.class.getName(), started().getComponent().getClassName());

		// Clicking a flash row opens the news list for that flash type; follow returns the
		// activity the click started, and its title extra names the type.
		list(home).performItemClick(null, 3, 0);
		NewsActivity news = follow(NewsActivity.class);
		assertEquals("便民信息", news.getIntent().getStringExtra("title"));
		waitFor(() -> texts(news).contains("开锁换锁"));
		list(news).performItemClick(null, 1, 0);
		// The news item opens a web page whose url ends with the item's id, and it also stores the
		// item's brand name on the application object.
		Intent page = nextStarted();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("content/page?kind=flash&id=61000005"));
		assertEquals("安心锁业", ((DemoApp) app()).callBrandName);

		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		// Read tab(main) only after radio_button2 is checked, so the intent belongs to the easy
		// tab rather than the home tab.
		com.sf.myhome.mainpage.EasyTabActivity easy = start(com.sf.myhome.mainpage.EasyTabActivity.class, tab(main));
		// The first easy entry carries view id 10000, set at run time, so the test waits until a
		// view with that id exists.
		waitFor(() -> easy.findViewById(10000) != null);
		easy.findViewById(10000).performClick();
		assertEquals(AdWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("便民服务周", ((DemoApp) app()).callBrandName);
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		// radio_button3 selects the tab tagged D_TAB, whose content is MyActivity.
		assertEquals("D_TAB", main.getTabHost().getCurrentTabTag());
		assertTrue(texts(start(MyActivity.class, tab(main))).contains("切换账号"));
	}

	@Test
	public void oldHomeCallsTheServiceNumbersAndItsButtonsFollowTheDistrict() {
		signIn("13900000002");
		// Community 10031098 and district 410702 choose the service numbers and the district
		// branch; 410702 starts with 4107, which swaps in the home-decor button checked below.
		PrefsUtil.putString(app(), "commid", "10031098");
		PrefsUtil.putString(app(), "area_districtid", "410702");
		HomeActivity home = start(HomeActivity.class);
		// gastele is written once the service numbers arrive, so its presence means the numbers
		// are loaded.
		waitFor(() -> PrefsUtil.getString(app(), "gastele") != null);
		// titleRight opens the service-number panel, which lists each number beside its label.
		home.findViewById(R.id.titleRight).performClick();
		assertTrue(texts(home).contains("供水公司    0731-86000001"));
		home.findViewById(R.id.water).performClick();
		assertEquals("tel:0731-86000001", nextStarted().getDataString());
		// The panel is opened again so the gas button can be clicked from it.
		home.findViewById(R.id.titleRight).performClick();
		home.findViewById(R.id.gas).performClick();
		// This community's gas number is empty, so the call is refused with a toast and no dial
		// intent.
		assertEquals("号码为空，拨打无效！", ShadowToast.getTextOfLatestToast());
		// in district 4107 the fourth button opens the home-decor shop instead of the property's news
		assertTrue(texts(home).contains("我要装修"));
		clickText(home, "我要装修");
		Intent decor = nextStarted();
		assertEquals(WebviewContentActivity.class.getName(), decor.getComponent().getClassName());
		assertEquals("http://home-decor.example", decor.getStringExtra("url"));
		// back asks twice before it leaves
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出 应用", ShadowToast.getTextOfLatestToast());
		// A second back press within the warning window finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void myTabLogsInAgainAndLogsOut() throws Exception {
		signIn("13900000002");
		MyActivity my = start(MyActivity.class);
		// Signed in, my6 opens the house selector with the user's houses as a JSON string extra;
		// the second entry is checked by its community name.
		my.findViewById(R.id.my6).performClick();
		Intent select = follow(SelectHomeActivity.class).getIntent();
		JSONArray houses = new JSONArray(select.getStringExtra("house"));
		assertEquals(2, houses.length());
		assertEquals("湘江世纪城", houses.getJSONObject(1).getString("commname"));
		// Drains every intent still queued, so the next nextStarted sees only the login launch
		// that follows sign-out.
		while (nextStarted() != null) {
		}
		my.findViewById(R.id.my7).performClick();
		// Confirming the dialog sets user_id to the empty string, which the wait detects before
		// the login screen is expected.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "".equals(PrefsUtil.getString(app(), "user_id")));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// signed out: my rows ask for a sign-in, 切换账号 chooses a city
		my = start(MyActivity.class);
		// Signed out, my0 shows a dialog and starts nothing.
		my.findViewById(R.id.my0).performClick();
		assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		assertEquals(null, nextStarted());
		// Signed out, my6 goes to the city chooser instead of the house selector.
		my.findViewById(R.id.my6).performClick();
		assertEquals(com.sf.myhome.activity.SelectCityActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void drawerShellShowsTheHomeNoticesAndItsMenu() {
		signIn("13900000001");
		// After notices() sorts by infoid, the last notice is the newest, and that is the one the
		// home must show.
		String latest = notices().get(notices().size() - 1).getString("title");
		// setup runs create, start and resume, so the home starts loading at once.
		ActivityController<MyIndexActivity> shell = Robolectric.buildActivity(MyIndexActivity.class).setup();
		MyIndexActivity index = shell.get();
		waitFor(() -> texts(index).contains(latest));
		// opened again, it builds its home anew and loads the service numbers
		shell.newIntent(new Intent(app(), MyIndexActivity.class));
		// propertycenter appears once the service numbers load, and the notice text must show
		// again on the rebuilt home.
		waitFor(() -> PrefsUtil.getString(app(), "propertycenter") != null && texts(index).contains(latest));
		// the drawer (opened by a swipe) shows who is signed in and where
		assertEquals("张三", ((TextView) index.findViewById(R.id.username_tv)).getText().toString());
		assertEquals("阳光花园1栋1单元101", ((TextView) index.findViewById(R.id.useraddress_tv)).getText().toString());
		// call_us_tv dials a number as a tel: uri rather than opening a screen.
		index.findViewById(R.id.call_us_tv).performClick();
		assertEquals("tel:0731-85000006", nextStarted().getDataString());
		index.findViewById(R.id.my_order_linear).performClick();
		assertEquals(H5Activity.class.getName(), nextStarted().getComponent().getClassName());
		index.findViewById(R.id.help_suggest_linear).performClick();
		assertTrue(texts(follow(HelpSuggestActivity.class)).contains("提交"));
		// This shell only warns on one back press; the second press is not exercised here.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出 应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void simplePagesOpenWithTheirTitles() {
		signIn("13900000001");
		assertTrue(texts(start(ManagerDetailActivity.class)).contains("物业管理"));
		assertTrue(texts(start(MarketAd1Activity.class)).contains("活动介绍"));
		assertTrue(texts(start(HomeDeailActivity.class)).contains("我家设计"));
		assertTrue(texts(start(FeedbackActivity.class)).contains("用户反馈"));
		// These three are only started; the check is that they open without throwing.
		start(LifeTabActivity.class);
		start(MenuTabActivity.class);
		start(CheckResultMainActivity.class);
		String pic = "http://127.0.0.1/content/pic?name=qr";
		// OnePicActivity takes its picture url and title as extras; the url is on the loopback
		// address.
		OnePicActivity one = start(OnePicActivity.class, new Intent(app(), OnePicActivity.class).putExtra("url", pic).putExtra("title", "二维码"));
		assertNotNull(one.findViewById(R.id.ivOnepic));
		PlayWebActivity play = start(PlayWebActivity.class, new Intent(app(), PlayWebActivity.class).putExtra("website_url", "<p>活动</p>"));
		// PlayWebActivity loads website_url as HTML data rather than as a url, so the WebView's
		// last loaded data equals the extra.
		assertEquals("<p>活动</p>", shadowOf((android.webkit.WebView) play.findViewById(R.id.web_view)).getLastLoadData().data);
		// category is put as an int and type as a string.
		ImageText0Activity text = start(ImageText0Activity.class, new Intent(app(), ImageText0Activity.class)
				.putExtra("title", "物业服务").putExtra("category", 1).putExtra("type", "1"));
		waitFor(() -> texts(text).contains("物业服务指南"));
		// Clicking the first item passes the page's title on as the next screen's name extra.
		list(text).performItemClick(null, 1, 0);
		assertEquals("物业服务", nextStarted().getStringExtra("name"));
	}

	/** The content of the shell's current tab, as the tab host starts it. */
	static Intent tab(MainActivity main) {
		// Reads the TabHost's current spec through Robolectric shadows, so it reflects whichever
		// tab was selected last and returns the intent that spec was given.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(main.getTabHost())).getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	/** The notices of the seed community in the stand-in, oldest first. */
	static List<JSONObject> notices() {
		// Keeps the community's rows of type 10000004 only.
		List<JSONObject> out = new ArrayList<>();
		for (Object n : backend.rows("notices", "commid", "10000001")) {
			if ("10000004".equals(((JSONObject) n).getString("typeid"))) {
				out.add((JSONObject) n);
			}
		}
		// infoid is compared as a string, which orders by number while ids have the same length,
		// e.g. "61000005" before "61000010".
		out.sort((a, b) -> a.getString("infoid").compareTo(b.getString("infoid")));
		return out;
	}

	/**
	 * Waits until some activity has been started and returns its intent, taking it off the queue
	 * so a later nextStarted sees the one after.
	 */
	static Intent started() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/**
	 * The screens use PullToRefreshListView, so item clicks and child lookups go through its inner
	 * ListView.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}
}
