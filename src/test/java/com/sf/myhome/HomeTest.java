/*
 * Tests the main shell with its sliding drawer, the home tab's notices, the notice list and
 * articles, online questions, the call dialog, the more menu and rent and sale, all under
 * Robolectric against the backend tables from AppTest. Most tests go through home, which signs in,
 * optionally switches community and waits for the start-up refresh to store the phone numbers.
 * rows renders every adapter row through getView and joins its texts, and clickRow, more and the
 * asserts build on it; next waits for and checks a started Intent without starting it. Tests that
 * add ad rows take them out in a finally block, and the test that clears the location system
 * property sets it back in one.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sf.myhome.extension.ExtensionActivity;
import com.sf.myhome.mainpage.NotifyTabActivity;
import com.sf.myhome.modify.MyMessageActivity;
import com.sf.myhome.modify.MyPersonInfoActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.widget.TestWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main shell and drawer, notices, articles, questions, calls, property news, rent and sale. */
public class HomeTest extends AppTest {

	/**
	 * Signs in and opens the main shell, once the start-up refresh has stored the phone numbers.
	 */
	static SlidingMenuActivity home(String mobile, String commid) {
		// Signs in before the shell starts, so the shell reads a signed-in user.
		signIn(mobile);
		// A null commid keeps the community that signIn set up.
		if (commid != null) {
			// The stored preference and DemoApp.commId are both set to the same id, so the
			// preference and the in-app field name the same community.
			PrefsUtil.putString(app(), "commid", commid);
			((DemoApp) app()).commId = commid;
		}
		SlidingMenuActivity main = start(SlidingMenuActivity.class);
		// The propertycenter preference is written by the refresh, so a non-null value means it
		// has run; a value left over from an earlier call also ends the wait at once.
		waitFor(() -> PrefsUtil.getString(app(), "propertycenter") != null);
		return main;
	}

	/** The texts of each row of a list, as its adapter makes them. */
	static List<String> rows(AdapterView<?> list) {
		// getView with a null convertView builds each row afresh, and its texts are joined with
		// single spaces, so a row showing "title" and "time" reads "title time".
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}

	/**
	 * Picks the first row whose joined text contains the given text; with no such row, get runs
	 * past the end and throws.
	 */
	static void clickRow(AdapterView<?> list, String text) {
		int i = 0;
		while (!rows(list).get(i).contains(text)) {
			i++;
		}
		// The item click passes the rendered row with its position as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Waits for the app to start an Activity, and checks which, without starting it. */
	static Intent next(Class<?> type) {
		// A one-element array holds the Intent, as the lambda cannot assign a local; each poll
		// takes one started Intent off the queue.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Taps 更多 on the home tab and then an item of the menu it opens. */
	static void more(Activity main, String item) {
		main.findViewById(R.id.life_activity_item4).performClick();
		// The menu is the app's latest popup window, and its grid holds the items.
		GridView grid = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.main_tab_menu_gridview);
		int i = 0;
		// Unlike clickRow, the item must match a whole row exactly.
		while (!rows(grid).get(i).equals(item)) {
			i++;
		}
		// Clicks the view getView returns, not performItemClick, so this works only if the adapter
		// puts the click listener on that cell view.
		grid.getAdapter().getView(i, null, grid).performClick();
	}

	@Test
	public void mainScreenRefreshesAndDrawerOpensItsScreens() {
		SlidingMenuActivity main = home("13900000001", null);
		// The water number was stored by the start-up refresh that home waited for.
		assertEquals("0731-85000001", PrefsUtil.getString(app(), "watertele"));
		ListView menu = main.findViewById(R.id.left_tabitem_listview);
		// Waits for the promotion flag before reading the drawer, since the reward item shows only
		// while it is true, as the next test but one shows.
		waitFor(() -> PrefsUtil.getBoolean(app(), "get_generalized"));
		assertEquals(List.of("我的钱包", "消息中心", "推荐好友有奖", "邀请家庭成员", "设置"), rows(menu));
		// The drawer header shows the user's name from the users table and the address of the
		// house.
		assertEquals(backend.row("users", "mobile", "13900000001").getString("username"), texts(main.findViewById(R.id.username_tv)).get(0));
		assertEquals("阳光花园1栋1单元101", texts(main.findViewById(R.id.useraddress_tv)).get(0));
		clickRow(menu, "我的钱包");
		assertTrue(next(SelectBankCardActivity.class).getBooleanExtra("is_open_pocket", false));
		clickRow(menu, "消息中心");
		next(MyMessageActivity.class);
		clickRow(menu, "推荐好友有奖");
		next(ExtensionActivity.class);
		clickRow(menu, "设置");
		next(CommonSettingsActivity.class);
		main.findViewById(R.id.person_info_linear).performClick();
		next(MyPersonInfoActivity.class);
		main.findViewById(R.id.left_tab_call_us).performClick();
		assertEquals("tel:0731-85000006", nextStarted().getDataString());
		// five tips: each tap shows the next, the fifth hides them for good
		View tips = main.findViewById(R.id.start_tips);
		assertTrue(tips.isShown());
		// Five taps step through the tips; the fifth hides them.
		for (int i = 0; i < 5; i++) {
			tips.performClick();
		}
		assertFalse(tips.isShown());
		// The stored flag records that the tips were seen, so a new shell starts with them gone.
		assertTrue(PrefsUtil.getBoolean(app(), "show_start_tips_img"));
		assertEquals(View.GONE, start(SlidingMenuActivity.class).findViewById(R.id.start_tips).getVisibility());
	}

	@Test
	public void newCouponsPopUpAndAreTaken() {
		home("13900000062", null);
		// After the refresh the shell pops up a dialog for the coupons issued to this user.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(List.of("10", "物业费满100减10", "满100可使用")));
		dialog.findViewById(R.id.subsidy_dialog_confirm).performClick();
		assertTrue(next(SelectBankCardActivity.class).getBooleanExtra("is_open_pocket", false));
		// showedToast checks every toast shown so far, not only the latest one.
		waitFor(() -> ShadowToast.showedToast("已领取1张优惠券，已放入钱包"));
		assertFalse(dialog.isShowing());
		// Taking the coupon sets its holder state to "0".
		assertEquals("0", backend.row("holderCoupons", "coupon_detail_id", "50000101").getString("coupon_state"));
		// taken coupons do not pop up again
		assertTrue(backend.rows("issuedCoupons", "userId", "20000062").isEmpty());
		home("13900000062", null);
		// The latest dialog is still the old one, so signing in again popped up no new dialog.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void promotionOffHidesTheRewardItemAndBackTwiceExits() {
		// This community has the promotion turned off.
		SlidingMenuActivity main = home("13900000002", "10031098");
		ListView menu = main.findViewById(R.id.left_tabitem_listview);
		waitFor(() -> !rows(menu).contains("推荐好友有奖"));
		assertFalse(PrefsUtil.getBoolean(app(), "get_generalized"));
		// onKeyDown is called directly, with a null event; the first back only toasts and the
		// second finishes the shell.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出 应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	/** The notices of a community as the stand-in holds them, newest (highest id) first. */
	static List<JSONObject> notices(String commid) {
		// Keeps only the notices of type "10000004" for the community.
		List<JSONObject> out = new ArrayList<>();
		for (Object n : backend.rows("notices", "commid", commid)) {
			if ("10000004".equals(((JSONObject) n).getString("typeid"))) {
				out.add((JSONObject) n);
			}
		}
		// Sorts by comparing infoid strings in reverse, which matches numeric order only while the
		// ids have the same length, as "50000009" comes before "50000004".
		out.sort((a, b) -> b.getString("infoid").compareTo(a.getString("infoid")));
		return out;
	}

	@Test
	public void homeTabShowsTheLatestNoticesAndTheUnreadMark() {
		SlidingMenuActivity main = home("13900000001", null);
		ViewPager pages = main.findViewById(R.id.viewPager);
		// The home tab's pager has three pages once the notices are in.
		waitFor(() -> pages.getAdapter().getCount() == 3);
		JSONObject latest = notices("10000001").get(0);
		// The regex turns a publish time written "a-b-c" into "a年b月c日", the form the home tab
		// shows.
		assertTrue(texts(main).containsAll(List.of(latest.getString("title"), latest.getString("noticeSign"),
				latest.getString("publishtime").replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日"))));
		waitFor(() -> main.findViewById(R.id.unread_img).isShown());
		// img0 on the first page opens the latest notice, with its infoid in the extra and at the
		// end of the url.
		pages.getChildAt(0).findViewById(R.id.img0).performClick();
		Intent open = next(WebviewActivity.class);
		assertEquals(latest.getString("infoid"), open.getStringExtra("infoid"));
		assertTrue(open.getStringExtra("url").endsWith("info.jsp?infoid=" + latest.getString("infoid")));
	}

	@Test
	public void noticeListPagesOnAndMarksWhatWasRead() {
		SlidingMenuActivity main = home("13900000001", null);
		// life_activity_item1 opens the notice list.
		main.findViewById(R.id.life_activity_item1).performClick();
		NotifyTabActivity list = follow(NotifyTabActivity.class);
		ListView rows = list.findViewById(R.id.listview);
		// a page holds five; reaching its end fetches the rest
		List<JSONObject> all = notices("10000001");
		// Scrolls until every notice of the community is in the list, so the first and last rows
		// can be checked against the sorted notices.
		scrollToEnd(rows, all.size());
		assertTrue(rows(rows).get(0).startsWith(all.get(0).getString("title")));
		assertTrue(rows(rows).get(all.size() - 1).startsWith(all.get(all.size() - 1).getString("title")));
		clickRow(rows, "垃圾分类宣传");
		WebviewActivity page = follow(WebviewActivity.class);
		assertEquals("通知", texts(page.findViewById(R.id.tv_title)).get(0));
		// Opening the notice records a read for it, which the wait picks up.
		waitFor(() -> backend.row("noticeReads", "infoid", "50000004") != null);
		ListView again = start(NotifyTabActivity.class).findViewById(R.id.listview);
		scrollToEnd(again, all.size());
		// A row's title uses the read colour exactly when noticeReads holds a row for that notice
		// by user 20000001.
		int read = app().getResources().getColor(R.color.notification_read_text_color);
		for (int i = 0; i < all.size(); i++) {
			boolean seen = backend.rows("noticeReads", "infoid", all.get(i).getString("infoid")).stream()
					.anyMatch(r -> "20000001".equals(((JSONObject) r).getString("holderid")));
			assertEquals(seen, read == ((android.widget.TextView) again.getAdapter().getView(i, null, again).findViewById(R.id.title)).getCurrentTextColor());
		}
	}

	/** Scrolls a list to its end until it holds this many rows. */
	static void scrollToEnd(ListView list, int count) {
		waitFor(() -> {
			// Each poll selects the last row again, so reaching the end of the loaded rows brings
			// in the next page until the count is reached.
			list.setSelection(list.getCount() - 1);
			return list.getAdapter().getCount() == count;
		});
	}

	/** Opens a notice from the notice list of the signed-in community. */
	static WebviewActivity article(String title) {
		// Starts a new notice list and uses DemoApp.commId to know how many rows to wait for, so
		// the community must be set before the call.
		ListView rows = start(NotifyTabActivity.class).findViewById(R.id.listview);
		// Every notice must be loaded before clickRow searches the rows for the title.
		scrollToEnd(rows, notices(((DemoApp) app()).commId).size());
		clickRow(rows, title);
		return follow(WebviewActivity.class);
	}

	@Test
	public void articleWithMoreAdsThanDotsShowsEveryAd() {
		// Makes ten clones of ad 1 with adids 2 to 11; with ad 1 itself the article has 11 ads.
		List<Object> more = new ArrayList<>();
		for (int i = 2; i <= 11; i++) {
			JSONObject ad = (JSONObject) backend.row("adverts", "adid", "1").clone();
			ad.put("adid", String.valueOf(i));
			more.add(ad);
		}
		backend.table("adverts").addAll(more);
		try {
			// home runs inside the try, so the clones are removed even if start-up fails.
			home("13900000002", "10031098");
			ViewPager ads = article("湘江世纪城停车场改造").findViewById(R.id.vp);
			waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 11);
			ads.setCurrentItem(10);
			assertEquals(10, ads.getCurrentItem());
		} finally {
			backend.table("adverts").removeAll(more);
		}
	}

	@Test
	public void articleShowsAdsAndKeepsLikesFavouritesAndFontSize() {
		home("13900000002", "10031098");
		WebviewActivity page = article("湘江世纪城停车场改造");
		ViewPager ads = page.findViewById(R.id.vp);
		// Without the clones the article has a single ad, and its one dot is shown.
		waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1);
		assertTrue(page.findViewById(R.id.dot_0).isShown());
		// View 10000 is the first ad; opening it stores the merchant's number in
		// DemoApp.callPhone.
		page.findViewById(10000).performClick();
		AdWebviewActivity ad = follow(AdWebviewActivity.class);
		assertEquals("湘江便利店", texts(ad.findViewById(R.id.tv_title)).get(0));
		assertEquals("0731-86001234", ((DemoApp) app()).callPhone);
		clickText(ad, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		clickText(ad, "收藏");
		assertEquals("已收藏过", ShadowToast.getTextOfLatestToast());
		// the merchant is dialled, and the call placed is counted for it
		clickText(ad, "电话咨询");
		assertEquals("tel:0731-86001234", nextStarted().getDataString());
		// Sends an outgoing call and then two phone state changes for the merchant's number; after
		// these the call is written to the calls table for business 70000005.
		for (String action : new String[] { Intent.ACTION_NEW_OUTGOING_CALL, "android.intent.action.PHONE_STATE", "android.intent.action.PHONE_STATE" }) {
			app().sendBroadcast(new Intent(action).putExtra(Intent.EXTRA_PHONE_NUMBER, "0731-86001234"));
		}
		waitFor(() -> !backend.rows("calls", "businessid", "70000005").isEmpty());
		// Joins the business name and holder id so one assert checks both.
		assertEquals("湘江便利店 20000002", backend.row("calls", "businessid", "70000005").getString("businessname") + " "
				+ backend.row("calls", "businessid", "70000005").getString("holderid"));
		// a like counts once
		page.findViewById(R.id.good).performClick();
		waitFor(() -> page.findViewById(R.id.good).isSelected());
		// The first like raises the notice's praisenum to "1".
		assertEquals("1", backend.row("notices", "infoid", "50000009").getString("praisenum"));
		page.findViewById(R.id.good).performClick();
		waitFor(() -> ShadowToast.showedToast("您已经赞过"));
		// a favourite stays for the next visit, until it is tapped off
		page.findViewById(R.id.favo1).performClick();
		// Each article call opens a new page, whose favourite button shows whether the favourite
		// is stored.
		assertTrue(article("湘江世纪城停车场改造").findViewById(R.id.favo1).isSelected());
		page.findViewById(R.id.favo1).performClick();
		assertFalse(article("湘江世纪城停车场改造").findViewById(R.id.favo1).isSelected());
		TestWebView web = page.findViewById(R.id.webview);
		// font_3 sets the largest text size on the page's WebView settings.
		page.findViewById(R.id.font_3).performClick();
		assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());
		// a picture in the page opens full screen
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/pic/door.jpg", null);
		assertEquals("http://127.0.0.1/pic/door.jpg", follow(ImageScaleActivity.class).getIntent().getStringExtra("img"));
	}

	@Test
	public void askOnlineFromAnArticle() {
		// Only signs in; article then uses the commId that signIn leaves in DemoApp.
		signIn("13900000001");
		WebviewActivity page = article("消防演练");
		page.findViewById(R.id.query_online).performClick();
		QueryOnlineActivity ask = follow(QueryOnlineActivity.class);
		// Sending with nothing typed only toasts.
		ask.findViewById(R.id.btLogin).performClick();
		assertEquals("请输入咨询内容", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.content)).setText("演练时电梯停用吗？");
		ask.findViewById(R.id.btLogin).performClick();
		ListView list = ((PullToRefreshListView) ask.findViewById(R.id.listview)).getRefreshableView();
		String name = backend.row("users", "mobile", "13900000001").getString("username");
		// The sent question shows as a row that starts with the user's name and ends with the
		// question.
		waitFor(() -> rows(list).stream().anyMatch(r -> r.startsWith(name + " ") && r.endsWith(" 演练时电梯停用吗？")));
		// The text field is cleared after a successful send.
		assertEquals("", ((EditText) ask.findViewById(R.id.content)).getText().toString());
		// signed out, asking opens the sign-in dialog and sends nothing
		PrefsUtil.putString(app(), "user_id", "");
		((EditText) ask.findViewById(R.id.content)).setText("还在吗");
		ask.findViewById(R.id.btLogin).performClick();
		// The question sent while signed in is still the only consult with that text, so the
		// signed-out tap sent nothing.
		assertEquals(1, backend.table("consults").stream().filter(c -> ((JSONObject) c).getString("content").equals("演练时电梯停用吗？")).count());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void callDialogListsTheNumbersTheCommunityHas() {
		SlidingMenuActivity main = home("13900000001", null);
		// right_menu_layout opens the call dialog, whose list holds each number the community has.
		main.findViewById(R.id.right_menu_layout).performClick();
		ListView phones = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_list);
		assertEquals(List.of("物业中心 0731-85000006", "社区服务 0731-85000005", "供水公司 0731-85000001", "国家电网 0731-85000003",
				"新奥燃气 0731-85000002"), rows(phones));
		clickRow(phones, "国家电网");
		Intent dial = nextStarted();
		// The row dials with ACTION_DIAL, so the number is only shown in the dialler.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0731-85000003", dial.getDataString());
		// numbers a community lacks are left out
		SlidingMenuActivity other = home("13900000002", "10031098");
		// propertycenter is already set from the first community, so home returns at once; this
		// waits for the second community's number to replace it.
		waitFor(() -> "0731-86000006".equals(PrefsUtil.getString(app(), "propertycenter")));
		other.findViewById(R.id.right_menu_layout).performClick();
		assertEquals(List.of("物业中心 0731-86000006", "供水公司 0731-86000001", "国家电网 0731-86000003"),
				rows((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_list)));
	}

	@Test
	public void moreMenuOpensPropertyNewsAndOwnersGuide() {
		SlidingMenuActivity main = home("13900000001", null);
		// more opens the item from the popup; the shell stays underneath, so its texts still
		// include "更多".
		more(main, "物业风采");
		NotifyActivity news = follow(NotifyActivity.class);
		ListView rows = news.findViewById(R.id.listview);
		// Property news holds one item for this community.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertTrue(rows(rows).get(0).contains("物业服务中心获评优秀"));
		assertTrue(texts(main).contains("更多"));
		more(main, "业主须知");
		ImageTextActivity guide = follow(ImageTextActivity.class);
		ListView groups = ((PullToRefreshListView) guide.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> rows(groups).stream().anyMatch(r -> r.contains("装修须知 宠物饲养规定")));
		// Finds the group row by its exact joined text and clicks the first item in its layout.
		View row = groups.getAdapter().getView(rows(groups).indexOf("2024-04-15 惠民超市送货上门 洁丽干洗上门取送"), null, groups);
		((android.view.ViewGroup) row.findViewById(R.id.layout)).getChildAt(0).performClick();
		Intent open = next(WebviewActivity.class);
		assertEquals("60000003", open.getStringExtra("itemid"));
		// Opening the item stores its merchant's number and brand name in DemoApp.
		assertEquals("0731-88830121", ((DemoApp) app()).callPhone);
		assertEquals("惠民超市", ((DemoApp) app()).callBrandName);
	}

	@Test
	public void cardPageFindsTheBankNearTheFix() {
		// clearProperty removes the location and returns the old value, which the finally block
		// and the later setProperty put back, so this assumes the property was set beforehand.
		String fix = System.clearProperty("myhome.location");
		try {
			SlidingMenuActivity main = home("13900000002", "10031098");
			more(main, "一卡通");
			YikatongActivity card = follow(YikatongActivity.class);
			card.findViewById(R.id.yikatong_ll2).performClick();
			// yikatong_ll2 dials the bank.
			assertEquals("tel:95566", nextStarted().getDataString());
			// no fix yet: it locates first
			card.findViewById(R.id.yikatong_ll1).performClick();
			// Without a location, the nearby bank button only toasts that it is locating.
			assertEquals("正在定位中...", ShadowToast.getTextOfLatestToast());
			System.setProperty("myhome.location", fix);
			// With the property back, a location arrives and is kept in DemoApp.lastLocation.
			waitFor(() -> ((DemoApp) app()).lastLocation != null);
			card.findViewById(R.id.yikatong_ll1).performClick();
			MapViewActivity map = follow(MapViewActivity.class);
			MapView view = map.findViewById(R.id.bmapView);
			// The map is ready once it has at least one overlay.
			waitFor(() -> !view.getMap().getOverlays().isEmpty());
		} finally {
			System.setProperty("myhome.location", fix);
		}
	}

	@Test
	public void rentAndSaleListsDetailsAndPublishing() {
		SlidingMenuActivity main = home("13900000001", null);
		more(main, "房屋租售");
		LentListActivity lent = follow(LentListActivity.class);
		// The list view is only there after the screen has set it up, so the wait comes before the
		// lookup.
		waitFor(() -> lent.findViewById(R.id.listview) != null);
		ListView sale = lent.findViewById(R.id.listview);
		waitFor(() -> sale.getAdapter().getCount() > 0);
		assertTrue(rows(sale).get(0).contains("5栋三室两厅出售"));
		// The right tab switches the same list from sale to rent.
		lent.findViewById(R.id.right_tab).performClick();
		waitFor(() -> rows(sale).get(0).contains("3栋两室一厅出租"));
		clickRow(sale, "3栋两室一厅出租");
		HouseDetailActivity detail = follow(HouseDetailActivity.class);
		waitFor(() -> texts(detail).contains("租金: 2200元/月"));
		// The detail's fields come as one text joined by newlines.
		assertTrue(texts(detail).contains("方式: 整租\n户型: 两室一厅\n装修: 精装"));
		detail.findViewById(R.id.titleRight).performClick();
		assertEquals("tel:13900000002", nextStarted().getDataString());
		// publishing: a title is needed; a photo from the camera goes with the post
		lent.findViewById(R.id.titleRight).performClick();
		DistributeHouseActivity publish = follow(DistributeHouseActivity.class);
		publish.findViewById(R.id.distribute).performClick();
		assertEquals("请输入标题内容", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.title)).setText("1栋一室出租");
		((EditText) publish.findViewById(R.id.content)).setText("近地铁");
		// HomeTest has no setup that mounts storage, so this test does it before taking a photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		publish.findViewById(R.id.img_0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0 of the photo dialog starts the camera; its result carries an 8 by 8 bitmap as the
		// "data" extra.
		Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		publish.findViewById(R.id.distribute).performClick();
		waitFor(publish::isFinishing);
		assertTrue(ShadowToast.showedToast("发布成功"));
		// The new house must head the rent tab of a freshly started list.
		firstForRent("1栋一室出租");
		// The camera photo was stored with the lease as its one picture.
		assertEquals(1, backend.row("leases", "title", "1栋一室出租").getJSONArray("pics").size());
		// a house without a publish time is listed all the same
		backend.row("leases", "title", "1栋一室出租").put("publishtime", "");
		firstForRent("1栋一室出租");
	}

	/** Waits for this house to head the rent tab of a new list. */
	private static void firstForRent(String title) {
		// both tabs share one list: the rent tab is picked once the sale list is in
		LentListActivity lent = start(LentListActivity.class);
		waitFor(() -> lent.findViewById(R.id.listview) != null);
		ListView rent = lent.findViewById(R.id.listview);
		// Waits for the sale list before switching tabs, since both tabs share this list.
		waitFor(() -> rent.getAdapter().getCount() > 0);
		lent.findViewById(R.id.right_tab).performClick();
		// The first rent row must be this house.
		waitFor(() -> rows(rent).get(0).contains(title));
	}
}
