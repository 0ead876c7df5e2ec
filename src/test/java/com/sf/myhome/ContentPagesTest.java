/*
 * Drives the home design, beauty news, flash news, community map, notice detail, old profile,
 * about, old repair form and broadband screens under Robolectric, signing in first in each test
 * and checking what they show and save in the backend tables from AppTest. Each test starts a
 * screen with start, waits for its asynchronous loads with waitFor, clicks views, and then checks
 * either the Intent the click fired (read with nextStarted, which does not start it) or the rows
 * written to backend. Tests that add rows to a shared backend table remove them again in a finally
 * block, so later tests find only the seeded data. The two static helpers at the end fake a drag
 * that pulls a list up, and click the nearest clickable ancestor of a text.
 */
package com.sf.myhome;

import static com.sf.myhome.ContentTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sf.myhome.activity.PicActivity;
import com.sf.myhome.aipu.AiPuActivity;
import com.sf.myhome.mainpage.EasyTabActivity;
import com.sf.myhome.modify.MyPropertyActivity;
import com.sf.myhome.sys.DemoApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/** Home design, beauty news, flash news, and the other orphan pages (map, notice, favourites, old profile, about, old report). */
public class ContentPagesTest extends AppTest {

	/**
	 * Runs before every test, so each one sees Environment.getExternalStorageState() return
	 * MEDIA_MOUNTED, as the photo-taking tests here expect.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void designAndServiceBannersWithMoreAdsThanDotsShowEveryAd() {
		signIn("13900000001");
		// Collects ten clones for each of ad positions 5 and 11, twenty ads in all, so each
		// position ends up holding its seeded ad plus ten more.
		List<Object> more = new ArrayList<>();
		for (String position : new String[] { "5", "11" }) {
			for (int i = 0; i < 10; i++) {
				// Cloning keeps the put below from changing the seeded row that backend.row
				// returns.
				JSONObject ad = (JSONObject) backend.row("adverts", "adposition", position).clone();
				ad.put("picname", ad.getString("picname") + i); // not equal to the seeded ad, which stays
				more.add(ad);
			}
		}
		backend.table("adverts").addAll(more);
		// The finally block takes the clones out again even when an assertion fails, so the
		// adverts table is back to its seeded rows for the next test.
		try {
			HouseDesignActivity design = start(HouseDesignActivity.class);
			design.findViewById(R.id.center_tab).performClick(); // 家居美图 shows the banner
			// The design screen (on its banner tab) and EasyTabActivity each show one banner, and
			// the same check runs on both.
			for (Activity screen : new Activity[] { design, start(EasyTabActivity.class) }) {
				ViewPager ads = screen.findViewById(R.id.vp);
				// The expected count of 11 is the seeded ad plus the ten clones for that screen's
				// position; moving to item 10, the last index, shows that the pager reaches the
				// last ad and not only as many ads as it has dots.
				waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 11);
				ads.setCurrentItem(10);
				assertEquals(10, ads.getCurrentItem());
			}
		} finally {
			backend.table("adverts").removeAll(more);
		}
	}

	@Test
	public void designPictureIsKeptInFavouritesAndLeavesWhenUnstarred() {
		signIn("13900000001");
		HouseDesignActivity design = start(HouseDesignActivity.class);
		design.findViewById(R.id.design_0).performClick();
		FallsActivity falls = follow(FallsActivity.class);
		// Waits until the view with id 10001 exists, meaning the pictures of the opened group have
		// been laid out.
		waitFor(() -> falls.findViewById(10001) != null);
		assertTrue(texts(falls).containsAll(Arrays.asList("客厅", "卧室")));
		falls.findViewById(10001).performClick();
		// The click fires an Intent that is only read here; the image screen is started from it
		// explicitly below, with index 1 matching the second description.
		Intent show = nextStarted();
		assertEquals(Arrays.asList("北欧风客厅", "新中式客厅"), show.getStringArrayListExtra("desList"));
		assertEquals(1, show.getIntExtra("index", 0));
		// Opening the picture also stores its brand name in DemoApp.callBrandName.
		assertEquals("木作家居", ((DemoApp) app()).callBrandName);
		ImageShowActivity image = start(ImageShowActivity.class, show);
		ViewGroup pages = image.findViewById(R.id.vp);
		// Waits until the favourite button has been laid out and at least one page of the pager
		// shows a drawable 120 pixels wide.
		waitFor(() -> image.findViewById(R.id.fav).getHeight() > 0 && IntStream.range(0, pages.getChildCount()) // dots leave room
				.anyMatch(i -> ((ImageView) pages.getChildAt(i)).getDrawable() != null && ((ImageView) pages.getChildAt(i)).getDrawable().getIntrinsicWidth() == 120));
		assertEquals("新中式客厅", ((TextView) image.findViewById(R.id.desc)).getText().toString());
		image.findViewById(R.id.fav).performClick();
		assertTrue(image.findViewById(R.id.fav).isSelected());

		// Favourites are reached through "我的收藏" on MyCommitActivity and then "美图收藏".
		clickText(start(MyCommitActivity.class), "我的收藏");
		clickText(follow(CollectActivity.class), "美图收藏");
		CollectImageActivity kept = follow(CollectImageActivity.class);
		assertNotNull(((ImageView) kept.findViewById(10000)).getDrawable()); // already loaded: shown at once
		kept.findViewById(10000).performClick();
		Intent pic = nextStarted();
		// The kept picture's first plist entry must be entry 1 of the plist it was starred from,
		// the picture at index 1.
		assertEquals(show.getStringArrayListExtra("plist").get(1), pic.getStringArrayListExtra("plist").get(0));
		start(PicActivity.class, pic);

		// Unstarring on the still open image screen removes the picture, so a freshly started
		// favourites screen has no view 10000.
		image.findViewById(R.id.fav).performClick();
		assertFalse(image.findViewById(R.id.fav).isSelected());
		assertNull(start(CollectImageActivity.class).findViewById(10000));
	}

	@Test
	public void houseDesignShowsGroupsByTypeItsBannerAndPagedStyles() {
		signIn("13900000001");
		HouseDesignActivity design = start(HouseDesignActivity.class);
		// Waits for the first type's group list before clicking into it.
		waitFor(() -> texts(design).contains("客厅吊顶效果"));
		assertTrue(texts(design).containsAll(Arrays.asList("装修知识", "建材团购")));
		// clickUp is used because the text view itself has no click listener; one of its ancestors
		// handles the click.
		clickUp(design, "客厅吊顶效果");
		Intent item = nextStarted();
		assertEquals(WebviewActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("我家设计", item.getStringExtra("name"));
		assertEquals("0731-89000001", item.getStringExtra("telephone"));
		// View 20001 switches to another type; the wait checks both that the new item appears and
		// that the old one is gone, so the list is replaced rather than appended to.
		design.findViewById(20001).performClick();
		waitFor(() -> texts(design).contains("全屋定制套餐") && !texts(design).contains("客厅吊顶效果"));

		// The centre tab shows the banner, whose first ad is the view with id 10000.
		design.findViewById(R.id.center_tab).performClick();
		waitFor(() -> design.findViewById(10000) != null);
		design.findViewById(10000).performClick();
		Intent ad = nextStarted();
		assertEquals(AdWebviewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("家装节满减", ((DemoApp) app()).callBrandName);

		design.findViewById(R.id.right_tab).performClick();
		waitFor(() -> texts(design).contains("欧式古典复式全景"));
		// The first page of styles holds two.
		assertEquals(2, design.styleList.size());
		// pulled up, the list loads the styles after the last one shown
		pullUp(design.findViewById(R.id.house_layout));
		// After the pull the next page adds one more style, three in all.
		waitFor(() -> design.styleList.size() == 3);
		((PullToRefreshListView) design.findViewById(R.id.house_layout)).getRefreshableView().performItemClick(null, 3, 0);
		Intent style = nextStarted();
		assertEquals("田园风格", style.getStringExtra("title"));
		assertTrue(style.getStringExtra("url").endsWith("kind=style&id=3"));
	}

	@Test
	public void myHomeListsTheCommunitysHouseDesignsTwoARow() {
		signIn("13900000001");
		MyHomeActivity home = start(MyHomeActivity.class);
		waitFor(() -> texts(home).contains("B户型"));
		// The community has three designs and a row holds two, so the adapter has ceil(3 / 2) = 2
		// rows.
		assertTrue(texts(home).contains("阳光花园共3种户型设计"));
		assertEquals(2, ((android.widget.ListView) home.findViewById(R.id.listview)).getAdapter().getCount());
		clickUp(home, "B户型");
		Intent plan = nextStarted();
		assertEquals("设计图", plan.getStringExtra("title"));
		assertTrue(plan.getStringExtra("url").endsWith("kind=design&id=92"));
	}

	@Test
	public void beautyNewsByTypeIsReadAndKeptInFavourites() {
		signIn("13900000001");
		HuaMeiListActivity news = start(HuaMeiListActivity.class);
		// Waits for both the first type's list and its dots, because the dots appear after the
		// list.
		waitFor(() -> texts(news).contains("防晒霜怎么选") && news.findViewById(R.id.dot2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, news.findViewById(R.id.dot3).getVisibility());
		// The centre tab switches the news type; the old item must disappear, so the list is
		// replaced.
		news.findViewById(R.id.center_tab).performClick();
		waitFor(() -> texts(news).contains("短发造型") && !texts(news).contains("防晒霜怎么选"));
		list(news).performItemClick(null, 1, 0);
		HuaMeiWebviewActivity page = follow(HuaMeiWebviewActivity.class);
		assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("kind=beauty&id=3"));
		// The first favourite tap stores the page; the second finds it stored and gives a
		// different toast.
		page.findViewById(R.id.favo).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.favo).performClick();
		assertEquals("已收藏过", ShadowToast.getTextOfLatestToast());
		// The link opens another HuaMeiWebviewActivity, this one with its bottom layout hidden.
		page.findViewById(R.id.link).performClick();
		HuaMeiWebviewActivity chat = follow(HuaMeiWebviewActivity.class);
		assertEquals(View.GONE, chat.findViewById(R.id.layout).getVisibility());

		CollectWebActivity kept = start(CollectWebActivity.class);
		waitFor(() -> texts(kept).contains("美丽资讯"));
		((android.widget.ListView) kept.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		assertEquals(page.getIntent().getStringExtra("url"), nextStarted().getStringExtra("url"));
		((android.widget.ListView) kept.findViewById(R.id.listview)).getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(kept).contains("美丽资讯"));
	}

	@Test
	public void flashNewsListsItsTypesAndOpensOne() {
		signIn("13900000001");
		MyPropertyActivity flash = start(MyPropertyActivity.class);
		waitFor(() -> texts(flash).contains("洗衣店八折"));
		// Position 2 opens the flash news of type "2".
		list(flash).performItemClick(null, 2, 0);
		NewsActivity news = follow(NewsActivity.class);
		assertEquals("2", news.getIntent().getStringExtra("type"));
		waitFor(() -> texts(news).containsAll(Arrays.asList("商品推荐", "有机蔬菜礼盒", "2024年06月05日")));
	}

	@Test
	public void communityMapAndNoticeDetail() {
		signIn("13900000001");
		HomeMapActivity map = start(HomeMapActivity.class);
		// The guide pager gets its adapter only after the map pages have loaded, two of them here.
		waitFor(() -> ((ViewPager) map.findViewById(R.id.vpGuidePager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) map.findViewById(R.id.vpGuidePager)).getAdapter().getCount());
		// dot_0 + 1 assumes the dot ids are consecutive, so this is the second dot.
		assertEquals(View.VISIBLE, map.findViewById(R.id.dot_0 + 1).getVisibility());
		assertTrue(texts(map).contains("社区地图"));
		((DemoApp) app()).commType = "0";
		assertTrue(texts(start(HomeMapActivity.class)).contains("小区地图"));

		// Takes the first notice from ContentTest.notices() and opens its detail with the same
		// title and infoid the list would pass.
		JSONObject n = ContentTest.notices().get(0);
		Intent notice = new Intent(app(), NotifyDetailActivity.class).putExtra("title", n.getString("title")).putExtra("infoid", n.getString("infoid"));
		NotifyDetailActivity detail = start(NotifyDetailActivity.class, notice);
		waitFor(() -> texts(detail).contains(n.getString("infopuretext")));
		assertTrue(texts(detail).contains(n.getString("publishtime")));
		// putExtra replaces the infoid with "1", which no notice has, so the screen toasts instead
		// of showing a detail.
		start(NotifyDetailActivity.class, notice.putExtra("infoid", "1"));
		waitFor(() -> "该通知不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void oldProfileShowsTheUserAndTakesANewAvatar() throws Exception {
		signIn("13900000001");
		clickText(start(MyCommitActivity.class), "我的资料");
		UserInfoActivity info = follow(UserInfoActivity.class);
		// userInfo stays null until the profile request returns.
		waitFor(() -> info.userInfo != null);
		// The screen puts two spaces before each value, and the expected texts keep them.
		assertTrue(texts(info).containsAll(Arrays.asList("  张三", "  13900000001", "  业主")));
		info.findViewById(R.id.user_ewm).performClick();
		// Tapping the QR code opens a picture viewer whose only plist entry is the qrcode value of
		// the loaded profile.
		assertEquals(info.userInfo.getString("qrcode"), nextStarted().getStringArrayListExtra("plist").get(0));
		info.findViewById(R.id.user_icon).performClick();
		// Item 0 of the avatar dialog starts the camera for a result; a 40 by 30 bitmap is handed
		// back as the "data" extra, as a camera returns a thumbnail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		JSONObject user = backend.row("users", "userid", "20000001");
		// user is the backend's own row, so the wait ends once the upload has stored a headurl on
		// it.
		waitFor(() -> user.getString("headurl") != null);
		UserInfoActivity again = start(UserInfoActivity.class);
		waitFor(() -> again.userInfo != null);
		assertEquals(user.getString("headurl"), again.userInfo.getString("headurl"));

		// signed out, the profile asks for a sign-in first
		while (nextStarted() != null) {
		}
		// An empty user_id counts as signed out.
		com.sf.myhome.util.PrefsUtil.putString(app(), "user_id", "");
		clickText(start(MyCommitActivity.class), "我的资料");
		assertNull(nextStarted());
	}

	@Test
	public void profileQrCodeDoesNothingWhenTheProfileFailedToLoad() {
		signIn("13900000001");
		com.sf.myhome.util.PrefsUtil.putString(app(), "user_id", "20009999"); // an account the server no longer has
		UserInfoActivity info = start(UserInfoActivity.class);
		// The profile request fails for that account, so userInfo is never set.
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		info.findViewById(R.id.user_ewm).performClick();
		// With no profile loaded the QR code click starts nothing.
		assertNull(nextStarted());
	}

	@Test
	public void aboutChecksForUpdatesAndOpensItsPages() {
		signIn("13900000001");
		AboutActivity about = start(AboutActivity.class);
		assertTrue(texts(about).contains("关于社区"));
		// The change button checks for updates, and the server reports the current version.
		about.findViewById(R.id.change).performClick();
		waitFor(() -> "已最新版本".equals(ShadowToast.getTextOfLatestToast()));
		about.findViewById(R.id.user_favo).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
		about.findViewById(R.id.version).performClick();
		assertEquals(RichTextActivity.class.getName(), nextStarted().getComponent().getClassName());
		about.findViewById(R.id.about).performClick();
		assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
		((DemoApp) app()).commType = "0";
		assertTrue(texts(start(AboutActivity.class)).contains("关于我们"));
	}

	@Test
	public void oldRepairFormSendsTextAndPhoto() {
		signIn("13900000001");
		ApplyActivity apply = start(ApplyActivity.class);
		// Submitting before any text is entered only toasts.
		apply.findViewById(R.id.distribute).performClick();
		assertEquals("请输入标题内容", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.content)).setText("楼道灯坏了");
		apply.findViewById(R.id.img_0).performClick();
		// Item 0 of the photo dialog is the camera, answered below with a small bitmap as its
		// thumbnail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(apply).getNextStartedActivityForResult();
		shadowOf(apply).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		apply.findViewById(R.id.distribute).performClick();
		// The form finishes itself once the server accepts the report.
		waitFor(apply::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Keeps the last report whose message matches.
		JSONObject report = null;
		for (Object o : backend.rows("reports", "message", "楼道灯坏了")) {
			report = (JSONObject) o;
		}
		assertEquals("20000001", report.getString("userid"));
		assertEquals("1", report.getString("info_type"));
		// The photo taken above goes with the report as its one media entry.
		assertEquals(1, report.getJSONArray("media").size());
	}

	@Test
	public void broadbandAndMyAffairsOpenTheirPages() {
		signIn("13900000001");
		AiPuActivity aipu = start(AiPuActivity.class);
		// The first guard entry opens a page with a renewal title, and the title bar's right
		// button dials the broadband number.
		aipu.findViewById(R.id.guard_0).performClick();
		assertEquals("艾普宽带续费", nextStarted().getStringExtra("title"));
		aipu.findViewById(R.id.titleRight).performClick();
		assertEquals("tel:952155", nextStarted().getDataString());
		// The user_info view on MyThingsActivity opens CheckThingsResultActivity.
		start(MyThingsActivity.class).findViewById(R.id.user_info).performClick();
		assertEquals(CheckThingsResultActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Pulls the list up from its bottom and lets go, as a finger does. */
	static void pullUp(View list) {
		// Starts at the middle of the list, 10 pixels above its bottom; for a list 800 high the
		// finger goes down at y 790, moves up 40 pixels at a time to 390 in ten steps 10 ms apart,
		// and lifts at 390 at t + 120.
		int x = list.getWidth() / 2, y = list.getHeight() - 10;
		// Every event shares this down time, so the moves and the lift read as one gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Clicks the nearest view above the one showing this text that listens for clicks. */
	static void clickUp(Activity a, String text) {
		// findAny searches the whole window for the view showing the text; the loop then climbs
		// its parents, so some ancestor must have a click listener or the cast of the root's
		// parent fails.
		View view = findAny(a.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
