/*
 * Exercises the charity, lucky-draw and red-envelope screens against the shared backend. Tests
 * sign a seed user in with signIn, start or follow activities, and check both what the screens
 * show and the rows the backend gains in volunteers, welfareOrders and myGoods. Each test first
 * registers the gift sounds with the shadow media player. Some tests change preferences or
 * DemoApp.commId partway through to reach guest or other-community branches. The test that adds
 * envelope rows removes them in a finally block, while other rows the app adds stay for later
 * tests in the class, so counts are taken relative to what was there before.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sf.myhome.activity.BusinessInfoActivity;
import com.sf.myhome.activity.CoupleInfoActivity;
import com.sf.myhome.activity.FollowTutorialActivity;
import com.sf.myhome.activity.MyPocketActivity;
import com.sf.myhome.activity.RedEnvelopActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Charity, the lucky draw and prizes, and merchants' red envelopes. */
public class CharityTest extends AppTest {

	/** The gift screens' sounds, known to the media player as a device knows its raw resources. */
	@Before
	public void registerSounds() {
		// Each raw sound is given an 800 ms duration and no preparation delay under the
		// android.resource URI built from the package name and resource id, so the media player
		// has information for the sources the gift screens play.
		for (int sound : new int[] { R.raw.gift, R.raw.gift_sus, R.raw.gift_fail }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(800, 0));
		}
	}

	@Test
	public void volunteerRegistersSignsUpPraisesAndShares() {
		signIn("13900000001");
		// An empty volunteerid makes the user count as not yet a volunteer, so signing up shows
		// the form instead of signing up directly.
		PrefsUtil.putString(app(), "volunteerid", "");
		GongYiActivity home = start(GongYiActivity.class);
		// The view with id 10000 exists only after the project list has loaded, so clicking it
		// before then would miss.
		waitFor(() -> home.findViewById(10000) != null);
		assertEquals("关爱空巢老人", text(home, R.id.title));
		home.findViewById(10000).performClick();
		// A controller is kept, unlike with start, so the test can later pause and resume the
		// screen.
		ActivityController<BecomeVolunteerActivity> controller = Robolectric.buildActivity(BecomeVolunteerActivity.class, nextStarted()).setup();
		BecomeVolunteerActivity project = controller.get();
		waitFor(() -> texts(project).contains("需要 20人"));
		assertTrue(texts(project).contains("已报名 5 人"));
		assertEquals("志愿者报名", text(project, R.id.tv_title));

		clickText(project, "我要报名");
		Dialog form = ShadowDialog.getLatestDialog();
		// The form comes prefilled with the signed-in mobile.
		assertEquals("13900000001", ((EditText) form.findViewById(R.id.info_1)).getText().toString());
		((EditText) form.findViewById(R.id.info_3)).setText("30");
		((EditText) form.findViewById(R.id.info_4)).setText("周末有空");
		// Choosing this option stores sex "2" in the new volunteer row checked below.
		form.findViewById(R.id.famale).performClick();
		// The view with id logout is the form's submit button.
		form.findViewById(R.id.logout).performClick();
		waitFor(() -> "恭喜您，可以报名了".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject volunteer = backend.row("volunteers", "holderid", "20000001");
		assertEquals("张三 2 30 周末有空", volunteer.getString("name") + " " + volunteer.getString("sex") + " "
				+ volunteer.getString("age") + " " + volunteer.getString("remark"));
		assertEquals(volunteer.getString("volunteerid"), PrefsUtil.getString(app(), "volunteerid"));

		// With a volunteerid now stored, the same button signs up directly and the count goes from
		// 5 to 6.
		clickText(project, "我要报名");
		waitFor(() -> texts(project).contains("已报名 6 人"));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		clickText(project, "点赞");
		waitFor(() -> texts(project).contains("点赞 8 人"));
		clickText(project, "分享");
		clickText(project, "微信");
		assertEquals("开始分享.", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming stands in for coming back from the share screen; the share count
		// and its toast appear only on resume.
		controller.pause().resume(); // back from the share screen
		waitFor(() -> texts(project).contains("分享 4 次"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void donationOpensTheBankPageAndStaysUnpaid() {
		signIn("13900000001");
		clickText(start(GongYiActivity.class), "公益捐赠");
		GongYiListActivity list = follow(GongYiListActivity.class);
		// The wait covers both the first project's view and the second project's title, so the
		// list is fully drawn before the click.
		waitFor(() -> list.findViewById(10000) != null && texts(list).contains("春蕾计划"));
		assertEquals("山区儿童助学", text(list, R.id.title));
		list.findViewById(10000).performClick();
		BecomeVolunteerActivity project = follow(BecomeVolunteerActivity.class);
		waitFor(() -> texts(project).contains("筹款 50000元"));
		assertTrue(texts(project).contains("已筹 12000 元"));
		clickText(project, "我要捐款");
		GongYiPayActivity pay = follow(GongYiPayActivity.class);
		assertTrue(text(pay, R.id.addr).contains("收件人: 刘老师\n联系电话: 0731-88880001"));
		clickText(pay, "10 元");
		clickText(pay, "确认捐赠");
		BankPayActivity bank = follow(BankPayActivity.class);

		JSONArray orders = backend.table("welfareOrders");
		// The last order in the table is the one this donation just created.
		JSONObject order = orders.getJSONObject(orders.size() - 1);
		assertEquals("40000003 20000001 10000001 10 unpaid", order.getString("projectid") + " " + order.getString("userid") + " "
				+ order.getString("commid") + " " + order.getString("payment") + " " + order.getString("state"));
		WebView page = bank.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The bank page is loaded with this exact query, and its MAC is bank.md5 of the same
		// string, so any change in parameter order or value changes the URL.
		String info = "MERCHANTID=105430170110001&POSID=100000001&BRANCHID=430000000&ORDERID=" + order.getString("orderid")
				+ "&PAYMENT=10&CURCODE=01&TXCODE=520100&REMARK1=&REMARK2=";
		// Trailing slashes are stripped from the myhome.server property before the path is
		// appended.
		assertEquals(System.getProperty("myhome.server").replaceAll("/+$", "") + "/app/ccbMain?" + info + "&MAC=" + bank.md5(info), url);
		// The page start is reported by hand with the unsigned URL, which must not count as a
		// payment.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		assertFalse(bank.isFinishing()); // no signed return from the bank: nothing paid
		assertEquals("12000", backend.row("projects", "projectid", "40000003").getString("havemoney"));
	}

	@Test
	public void charityRefusals() {
		signIn("13900000001");
		Intent volunteers = new Intent(app(), GongYiListActivity.class).putExtra("type", "1");
		GongYiListActivity list = start(GongYiListActivity.class, volunteers);
		waitFor(() -> texts(list).contains("爱心义诊"));
		// Rows are clicked on the inner ListView that the pull-to-refresh view wraps.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		rows.performItemClick(null, 1, 0);
		BecomeVolunteerActivity full = follow(BecomeVolunteerActivity.class);
		waitFor(() -> texts(full).contains("已报名 10 人"));
		clickText(full, "我要报名");
		// A full project refuses at once, so the toast is checked without a wait.
		assertEquals("报名人数已满，感谢您参与", ShadowToast.getTextOfLatestToast());
		clickText(full, "点赞");
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		clickText(full, "点赞");
		// A second praise by the same user is refused.
		waitFor(() -> "您已经赞过".equals(ShadowToast.getTextOfLatestToast()));
		rows.performItemClick(null, 2, 0);
		BecomeVolunteerActivity past = follow(BecomeVolunteerActivity.class);
		waitFor(() -> past.findViewById(R.id.middle).isSelected());
		// A past project's middle button is shown selected and has no click listener at all.
		assertFalse(past.findViewById(R.id.middle).hasOnClickListeners());

		BecomeVolunteerActivity raised = start(BecomeVolunteerActivity.class, project("40000004"));
		waitFor(() -> texts(raised).contains("已筹 1000 元"));
		clickText(raised, "我要捐款");
		assertEquals("筹款已经完成，感谢您参与", ShadowToast.getTextOfLatestToast());
		// A project that has reached its target refuses donations without opening the pay screen.
		assertNull(nextStarted());

		// The pay screen is started directly, with empty text and tel extras.
		Intent donate = new Intent(app(), GongYiPayActivity.class).putExtra("id", "40000003").putExtra("text", "").putExtra("tel", "");
		GongYiPayActivity pay = start(GongYiPayActivity.class, donate);
		clickText(pay, "确认捐赠");
		waitFor(() -> "请选择或输入捐赠金额".equals(ShadowToast.getTextOfLatestToast()));
		// A preset amount is chosen and then 25 is typed in the custom field; the bank URL shows
		// that the typed amount wins.
		clickText(pay, "50 元");
		((EditText) pay.findViewById(R.id.money_4)).setText("25");
		clickText(pay, "确认捐赠");
		BankPayActivity bank = follow(BankPayActivity.class);
		assertTrue(shadowOf((WebView) bank.findViewById(R.id.webview)).getLastLoadedUrl().contains("&PAYMENT=25&"));

		PrefsUtil.putString(app(), "volunteerid", "");
		BecomeVolunteerActivity project = start(BecomeVolunteerActivity.class, project("40000001"));
		waitFor(() -> texts(project).contains("需要 20人"));
		clickText(project, "我要报名");
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.logout).performClick();
		assertEquals("所有信息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.info_3)).setText("0");
		((EditText) form.findViewById(R.id.info_4)).setText("无");
		form.findViewById(R.id.logout).performClick();
		waitFor(() -> "请填写正确的年龄".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", PrefsUtil.getString(app(), "volunteerid"));

		// With user_id emptied, signing up asks for a phone number in a dialog first.
		PrefsUtil.putString(app(), "user_id", "");
		clickText(project, "我要报名");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.other_login_phone_edit));
	}

	@Test
	public void aProjectThatFailedToLoadTakesNoSignUpOrShare() {
		signIn("13900000001");
		// 40000009 is not in the backend, so loading fails with a toast.
		BecomeVolunteerActivity gone = start(BecomeVolunteerActivity.class, project("40000009"));
		waitFor(() -> "项目不存在".equals(ShadowToast.getTextOfLatestToast()));
		gone.findViewById(R.id.left).performClick();
		// Once loading has failed, the sign-up, donate and share buttons start nothing and no
		// other toast follows.
		gone.findViewById(R.id.right).performClick();
		gone.findViewById(R.id.wx).performClick();
		assertNull(nextStarted());
		assertEquals("项目不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void charityHomeCopyAndGuide() {
		// The class is started as an Activity; the view with id 10001 appears once its slides are
		// built.
		GongYiFragment home = start(GongYiFragment.class);
		waitFor(() -> home.findViewById(10001) != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.dot_1).getVisibility());
		((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(1);
		assertEquals("山区儿童助学", text(home, R.id.title));
		assertEquals("活动截止: 2028-12-31", text(home, R.id.time));
		clickText(home, "公益活动");
		assertEquals("1", nextStarted().getStringExtra("type"));

		clickText(start(MyGongYiActivity.class), "公益指南");
		GYGuideActivity guide = follow(GYGuideActivity.class);
		ViewPager pages = guide.findViewById(R.id.vpGuidePager);
		// The guide has four pages and moves to the second one by itself as the looper's clock
		// advances.
		assertEquals(4, pages.getAdapter().getCount());
		waitFor(() -> pages.getCurrentItem() == 1);
		clickText(guide, "返回");
		assertTrue(guide.isFinishing());
		GYGuideActivity last = start(GYGuideActivity.class);
		((ViewPager) last.findViewById(R.id.vpGuidePager)).setCurrentItem(3);
		// Swiping left from the last page leaves the guide for the login screen.
		swipeLeft(last);
		follow(com.sf.myhome.activity.LoginActivity.class);
	}

	@Test
	public void luckyDrawWinsAPrizeThatShowsInMyGifts() {
		signIn("13900000001");
		// The user_favo view on this screen opens the prize list.
		start(MyGiftActivity.class).findViewById(R.id.user_favo).performClick(); // 我的奖品
		MyGiftListActivity list = follow(MyGiftListActivity.class);
		waitFor(() -> list.findViewById(R.id.gift_get).getVisibility() == View.VISIBLE);
		clickText(list, "领取奖品");
		GiftViewActivity draw = follow(GiftViewActivity.class);
		assertTrue(list.isFinishing());
		clickText(draw, "抽奖");
		GiftResultActivity result = follow(GiftResultActivity.class);
		assertTrue(draw.isFinishing());
		assertTrue(texts(result).contains("恭喜您抽中"));
		assertTrue(texts(result).contains("阳光便利超市50元购物券"));
		clickText(result, "立即查看");
		MyGiftDetailActivity detail = follow(MyGiftDetailActivity.class);
		waitFor(() -> texts(detail).contains("全场通用，满100元可用"));
		// The prize won is the row in pool 10000001, the community this user is signed in to.
		JSONObject won = (JSONObject) backend.rows("myGoods", "userid", "20000001").stream()
				.filter(g -> "10000001".equals(((JSONObject) g).getString("pool"))).findFirst().get();
		assertTrue(texts(detail).contains("购物券编号: " + won.getString("goods_code")));
		assertTrue(text(detail, R.id.detail).contains("待兑换"));

		clickText(detail, "返回");
		MyGiftListActivity mine = follow(MyGiftListActivity.class);
		waitFor(() -> texts(mine).contains("阳光便利超市50元购物券"));
		assertTrue(texts(mine).contains("待领取"));
		// A second draw on the same day is refused with a toast and starts nothing.
		clickText(start(MyGiftActivity.class), "每日抽奖");
		assertEquals("您今日已经参与过抽奖", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void luckyDrawRules() {
		signIn("13900000002");
		// Earlier tests may have added prizes for this user, so the count is taken first and later
		// checks are relative to it.
		int had = backend.rows("myGoods", "userid", "20000002").size();
		SensorManager sensors = app().getSystemService(SensorManager.class);
		// An accelerometer is added so the draw screen has a sensor to listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		GiftViewActivity draw = start(GiftViewActivity.class);
		// A reading of 25 on the second axis draws at once, just as the button does.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 2, 25, 9.8f }).build());
		GiftResultActivity result = follow(GiftResultActivity.class);
		assertTrue(draw.isFinishing());
		clickText(result, "立即查看");
		follow(MyGiftDetailActivity.class);
		JSONArray mine = backend.rows("myGoods", "userid", "20000002");
		assertEquals(had + 1, mine.size());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), mine.getJSONObject(had).getString("drawdate"));

		clickText(start(GiftViewActivity.class), "抽奖");
		assertEquals("亲，每天只有一次抽奖机会哦\n明天再来吧", text(ShadowDialog.getLatestDialog(), R.id.content));
		// Deleting the app's gift_date file allows a draw again today; assertTrue also shows the
		// draw had written that file.
		assertTrue(new File(app().getFilesDir(), "gift_date").delete()); // the app's data cleared
		clickText(start(GiftViewActivity.class), "抽奖");
		GiftResultActivity again = follow(GiftResultActivity.class);
		clickText(again, "立即查看");
		// The prize for this activity was already taken, so the result screen shows a dialog
		// instead of adding a row.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
				&& text(ShadowDialog.getLatestDialog(), R.id.content).startsWith("亲，本次活动奖品您已经领过了哦"));
		ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
		assertTrue(again.isFinishing());
		assertEquals(had + 1, backend.rows("myGoods", "userid", "20000002").size());

		assertTrue(new File(app().getFilesDir(), "gift_date").delete());
		((DemoApp) app()).commId = "10031098";
		clickText(start(GiftViewActivity.class), "抽奖");
		GiftResultActivity lost = follow(GiftResultActivity.class);
		assertEquals("本社区暂无抽奖活动", ShadowToast.getTextOfLatestToast());
		clickText(lost, "进入首页");
		assertTrue(lost.isFinishing());

		MyGiftListActivity list = start(MyGiftListActivity.class);
		waitFor(() -> texts(list).contains("干洗店20元代金券"));
		clickText(list, "筛选");
		// This filter hides the dry-cleaning voucher but keeps the barber's.
		list.findViewById(R.id.filter_3).performClick();
		waitFor(() -> !texts(list).contains("干洗店20元代金券"));
		assertTrue(texts(list).contains("理发店15元代金券"));
		PrefsUtil.putString(app(), "user_id", "");
		clickText(start(MyGiftActivity.class), "每日抽奖");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.other_login_phone_edit));
	}

	@Test
	public void redEnvelopeIsGrabbedWithTheMerchantsPassword() {
		signIn("13900000001");
		RedEnvelopActivity red = start(RedEnvelopActivity.class);
		waitFor(() -> texts(red).contains("湘味餐厅开业抢红包"));
		// The countdown reads days, then hours, minutes and seconds, each with two digits.
		assertTrue(texts(red).stream().anyMatch(t -> t.matches("结束倒计时:\\d+天 \\d\\d:\\d\\d:\\d\\d")));
		grab(red, "湘味餐厅开业抢红包");
		BusinessInfoActivity shop = follow(BusinessInfoActivity.class);
		assertTrue(texts(shop).contains("活动时间 : 2025-01-01 00:00:00至2028-12-31 23:59:59"));
		((EditText) shop.findViewById(R.id.business_password)).setText("1234");
		clickText(shop, "确定");
		assertEquals("口令错误，请重新输入", ShadowToast.getTextOfLatestToast());

		clickText(shop, "关注微信");
		FollowTutorialActivity tutorial = follow(FollowTutorialActivity.class);
		waitFor(() -> texts(tutorial).contains("立即获取红包口令"));
		clickText(tutorial, "立即获取红包口令");
		clickText(tutorial, "复制商家微信号");
		assertEquals("xiangwei_ct", app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		// Copying the merchant's WeChat id closes the tutorial's dialog, leaving it INVISIBLE.
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.dialog).getVisibility());
		clickText(tutorial, "立即获取红包口令");
		clickText(tutorial, "分享给微信好友");
		assertEquals("开始分享.", ShadowToast.getTextOfLatestToast());

		((EditText) shop.findViewById(R.id.business_password)).setText("8888");
		clickText(shop, "确定");
		// The grabbed envelope is stored as a prize whose pool is the envelope's activity id.
		waitFor(() -> backend.rows("myGoods", "userid", "20000001").stream()
				.anyMatch(g -> "60000001".equals(((JSONObject) g).getString("pool"))));
		waitFor(() -> texts(shop).containsAll(List.of("￥10元", "湘味餐厅", "红包已领取")));
		assertEquals(View.GONE, shop.findViewById(R.id.inputpassword).getVisibility());
		// Pressing back closes the received-envelope overlay but keeps the screen.
		shop.onBackPressed();
		assertFalse(texts(shop).contains("红包已领取"));
		assertEquals(View.GONE, shop.findViewById(R.id.red_envelop_anim).getVisibility());
		MyPocketActivity pocket = start(MyPocketActivity.class);
		waitFor(() -> "￥10元".equals(text(pocket, R.id.cashmoney)));
		clickText(pocket, "去使用");
		Intent use = nextStarted();
		assertEquals(MoneyWuyeActivity.class.getName(), use.getComponent().getClassName());
		// The pocket hands the envelope's amount on as an int extra.
		assertEquals(10, use.getIntExtra("redmoney", 0));
		RedEnvelopActivity again = start(RedEnvelopActivity.class);
		waitFor(() -> texts(again).contains("湘味餐厅开业抢红包"));
		grab(again, "湘味餐厅开业抢红包");
		waitFor(() -> "您已抽过，不能再抽".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pocketFiltersAndRedEnvelopeRules() {
		signIn("13900000002");
		MyPocketActivity pocket = start(MyPocketActivity.class);
		waitFor(() -> texts(pocket).containsAll(List.of("￥5元", "您有红包可以领取", "已兑换", "有效期至 : 2020-12-31")));
		clickText(pocket, "查看历史记录");
		ListView cash = pocket.findViewById(R.id.cashhistory);
		waitFor(() -> cash.getChildCount() == 1);
		cash.performItemClick(cash.getChildAt(0), 0, 0);
		CoupleInfoActivity info = follow(CoupleInfoActivity.class);
		assertTrue(texts(info).contains("未兑换"));
		assertTrue(texts(info).contains("优惠券编码:LD20250201"));

		clickText(pocket, "筛选");
		pocket.findViewById(R.id.exchanged).performClick();
		ListView coupons = pocket.findViewById(R.id.coupon);
		// The exchanged filter leaves one coupon and hides the cash list; the row is clicked only
		// once it has also been laid out.
		waitFor(() -> coupons.getAdapter().getCount() == 1 && pocket.findViewById(R.id.cashlist).getVisibility() == View.GONE);
		waitFor(() -> coupons.getChildCount() == 1);
		coupons.getChildAt(0).performClick();
		assertTrue(texts(follow(CoupleInfoActivity.class)).contains("优惠券编码:LD20240301"));
		clickText(pocket, "您有红包可以领取");
		RedEnvelopActivity red = follow(RedEnvelopActivity.class);

		waitFor(() -> texts(red).contains("鲜果坊红包"));
		// One envelope has not started yet and another has ended, each refused with its own toast.
		grab(red, "花语花店优惠券");
		assertEquals("活动即将开始", ShadowToast.getTextOfLatestToast());
		grab(red, "鲜果坊红包");
		assertEquals("活动已停止", ShadowToast.getTextOfLatestToast());
		PrefsUtil.putString(app(), "user_id", "");
		grab(red, "湘味餐厅开业抢红包");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.other_login_phone_edit));
		assertNull(nextStarted());
	}

	@Test
	public void scrolledRedEnvelopesEachCountDownToTheirOwnDate() {
		// Seven copies are added: even i copies 60000002 and odd i copies 60000001, so i=4 gives a
		// copy of 60000002 with id 60000004.
		List<Object> more = new ArrayList<>();
		for (int i = 4; i <= 10; i++) {
			// Each copy is cloned, so changing its id and name leaves the seed row unchanged.
			JSONObject envelope = (JSONObject) backend.row("envelopes", "activity_id", i % 2 == 0 ? "60000002" : "60000001").clone();
			envelope.put("activity_id", "6000000" + i);
			envelope.put("activity_name", "红包" + i);
			more.add(envelope);
		}
		backend.table("envelopes").addAll(more);
		// The added rows are removed in finally, so later tests see only the seed envelopes, even
		// if an assertion fails.
		try {
			signIn("13900000001");
			RedEnvelopActivity red = start(RedEnvelopActivity.class);
			ListView rows = ((PullToRefreshListView) red.findViewById(R.id.list)).getRefreshableView();
			// Header and footer views are subtracted, so this counts envelope rows only: the seed
			// rows plus the seven added make ten.
			waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 10);
			// Half a second passes before scrolling so that the rows' countdowns are already
			// running.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			rows.scrollListBy(rows.getHeight()); // scrolled on half a second later
			// each row's text, whenever its second ticks over
			for (int tick = 0; tick < 12; tick++) {
				// Twelve steps of 100 ms span more than one second, so every row's text changes at
				// least once while it is checked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				for (int i = 0; i < rows.getChildCount(); i++) {
					TextView title = rows.getChildAt(i).findViewById(R.id.title);
					if (title != null) {
						// Each row's expected label comes from its own envelope: a startdate in
						// 2028 means not started yet, so the label is the start countdown, and
						// otherwise it is the end countdown.
						boolean starting = backend.row("envelopes", "activity_name", title.getText().toString())
								.getString("startdate").startsWith("2028");
						assertTrue(((TextView) rows.getChildAt(i).findViewById(R.id.end)).getText().toString()
								.startsWith(starting ? "活动开始倒计时:" : "结束倒计时:"));
					}
				}
			}
		} finally {
			backend.table("envelopes").removeAll(more);
		}
	}

	private static Intent project(String id) {
		// Builds the intent the project screen expects: the id plus an empty title and a deadline
		// far in the future.
		return new Intent(app(), BecomeVolunteerActivity.class).putExtra("id", id).putExtra("title", "").putExtra("time", "2099-12-31");
	}

	/** Taps the grab button of the red envelope with this name. */
	private static void grab(RedEnvelopActivity red, String name) {
		ListView rows = ((PullToRefreshListView) red.findViewById(R.id.list)).getRefreshableView();
		// Only rows that are laid out are searched, so an envelope scrolled out of view ends in
		// the error below.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(R.id.title);
			if (title != null && name.contentEquals(title.getText())) {
				rows.getChildAt(i).findViewById(R.id.right).performClick();
				return;
			}
		}
		throw new AssertionError("no red envelope " + name);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
