/*
 * Covers the profile-side features on Robolectric against the test backend: profile edits, the
 * message centre's four entries, service progress, settings, sharing, push notifications, crash
 * reporting, merchant call counting and friend invitations. Screens started for a result are
 * launched from the intent their parent queued and handed back with giveBack, so the parent sees
 * the result as it would on a device. Checks read both the screens and the backend rows, so each
 * change is shown to reach the server as well as the UI. Waits cover the asynchronous server
 * answers.
 */
package com.sf.myhome;

import static com.sf.myhome.HomeTest.home;
import static com.sf.myhome.HomeTest.next;
import static com.sf.myhome.HomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.sf.myhome.deal.DealFavoActivity;
import com.sf.myhome.deal.DealMyActivity;
import com.sf.myhome.deal.MyNeibarActivity;
import com.sf.myhome.extension.ExtensionActivity;
import com.sf.myhome.life.ShareActivity;
import com.sf.myhome.modify.MyMessageActivity;
import com.sf.myhome.modify.MyNickNameActivity;
import com.sf.myhome.modify.MyPersonInfoActivity;
import com.sf.myhome.modify.SelectRoomActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.tools.CrashReportHandler;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;

/** Profile, messages, service progress, settings, sharing, push, crash and call reports, recommending friends. */
public class ProfileTest extends AppTest {

	/** Hands the result of the screen opened for a result back to the one that opened it. */
	static void giveBack(Activity from, Activity child) {
		// getNextStartedActivityForResult removes the launch from the parent's queue, so each
		// child is handed back exactly once. Tests therefore start the child with
		// peekNextStartedActivityForResult, which leaves the launch queued for this call.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	@Test
	public void profileNicknameRoomAndAvatar() {
		SlidingMenuActivity main = home("13900000061", null);
		main.findViewById(R.id.person_info_linear).performClick();
		MyPersonInfoActivity info = follow(MyPersonInfoActivity.class);
		assertTrue(texts(info).containsAll(List.of("孙七", "阳光花园3栋1单元301", "139****0061")));
		// nickname: an empty one is refused by the server
		info.findViewById(R.id.inout_nickname_linear).performClick();
		// Peeking leaves the launch queued so giveBack can match the result to it later.
		MyNickNameActivity nick = start(MyNickNameActivity.class, shadowOf(info).peekNextStartedActivityForResult().intent);
		EditText name = nick.findViewById(R.id.input_nick_name);
		assertEquals("孙七", name.getText().toString());
		// A single space is sent as is; the refusal comes back as a toast from the server's
		// answer.
		name.setText(" ");
		nick.findViewById(R.id.titleRight).performClick();
		waitFor(() -> ShadowToast.showedToast("昵称不能为空"));
		name.setText("小孙");
		nick.findViewById(R.id.titleRight).performClick();
		// The nickname screen finishes only after the server agrees, and giveBack reads the result
		// from that finished screen.
		waitFor(nick::isFinishing);
		assertTrue(ShadowToast.showedToast("昵称修改成功"));
		giveBack(info, nick);
		waitFor(() -> texts(info).contains("小孙") && texts(main.findViewById(R.id.username_tv)).contains("小孙"));
		// The new name reached the users table, not only the screens.
		assertEquals("小孙", backend.row("users", "userid", "20000061").getString("username"));
		// room: a local choice among the houses held
		info.findViewById(R.id.room_number_linear).performClick();
		SelectRoomActivity room = start(SelectRoomActivity.class, shadowOf(info).peekNextStartedActivityForResult().intent);
		ListView rooms = room.findViewById(R.id.select_room_list);
		assertEquals(List.of("阳光花园3栋1单元301", "阳光花园3栋2单元602"), rows(rooms));
		// Row 1 is the second house; its view is clicked directly rather than through the list on
		// screen.
		rooms.getAdapter().getView(1, null, rooms).performClick();
		room.findViewById(R.id.titleRight).performClick();
		giveBack(info, room);
		waitFor(() -> texts(info).contains("阳光花园3栋2单元602"));
		assertTrue(texts(info).contains("小孙"));
		waitFor(() -> texts(main.findViewById(R.id.useraddress_tv)).contains("阳光花园3栋2单元602"));
		// The chosen house is kept as the current one, and the side menu shows it too.
		assertEquals("阳光花园3栋2单元602", info.getCurrentHouseName());
		// avatar: from the album, or from the camera, which writes to the row it was given and returns no data; cropped, uploaded
		info.findViewById(R.id.select_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// An album result carries the picked image's uri, which becomes the data of the crop
		// request that follows.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("content://media/external/images/media/7", shadowOf(info).getNextStartedActivityForResult().intent.getDataString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.select_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camare_btn).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera answers RESULT_OK with no intent, since it wrote to the uri given as
		// EXTRA_OUTPUT.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// So the crop request works on the very uri the camera was told to write.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> ShadowToast.showedToast("头像上传成功！"));
		// assertSame shows that the avatar displays the bitmap the crop returned.
		assertSame(photo, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.select_img)).getDrawable()).getBitmap());
		// The upload also stored a head url naming this user in the users row.
		assertTrue(backend.row("users", "userid", "20000061").getString("headurl").contains("head_20000061"));
	}

	@Test
	public void messageCentreOpensItsFourScreens() {
		signIn("13900000001");
		MyMessageActivity messages = start(MyMessageActivity.class);
		// my0 to my3 open the neighbourhood, wallet, service-progress and report screens; the
		// started intents are checked one by one.
		messages.findViewById(R.id.my0).performClick();
		MyNeibarActivity neighbours = follow(MyNeibarActivity.class);
		assertEquals("我的邻里", texts(neighbours.findViewById(R.id.tv_title)).get(0));
		neighbours.findViewById(R.id.deal_my).performClick();
		next(DealMyActivity.class);
		neighbours.findViewById(R.id.deal_favo).performClick();
		next(DealFavoActivity.class);
		messages.findViewById(R.id.my1).performClick();
		// The wallet entry opens the bank card screen with is_open_pocket set.
		assertTrue(next(SelectBankCardActivity.class).getBooleanExtra("is_open_pocket", false));
		messages.findViewById(R.id.my2).performClick();
		next(CheckThingsResultActivity.class);
		messages.findViewById(R.id.my3).performClick();
		assertEquals("1", next(MyReportListActivity.class).getStringExtra("type"));
		// signed out, each asks to sign in first
		PrefsUtil.putString(app(), "user_id", "");
		messages.findViewById(R.id.my2).performClick();
		// No screen starts; a sign-in dialog is shown instead.
		assertNull(nextStarted());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serviceProgressShowsWhatTheOfficeWrote() {
		signIn("13900000062");
		start(MyMessageActivity.class).findViewById(R.id.my2).performClick();
		CheckThingsResultActivity progress = follow(CheckThingsResultActivity.class);
		clickText(progress, "查询生育证办理进度");
		// Waits until the latest dialog is the progress dialog, whose top view holds the office's
		// text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.top) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(List.of("您的准生证申请已受理，正在审核中。"), texts(dialog.findViewById(R.id.top)));
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		clickText(progress, "查询就业失业登记办理进度");
		// A query with no record on the server answers with a toast instead of a dialog.
		waitFor(() -> ShadowToast.showedToast("没有查询到相关信息"));
	}

	@Test
	public void settingsFontSizeAndAbout() {
		SlidingMenuActivity main = home("13900000001", null);
		HomeTest.clickRow(main.findViewById(R.id.left_tabitem_listview), "设置");
		CommonSettingsActivity settings = follow(CommonSettingsActivity.class);
		settings.findViewById(R.id.change).performClick();
		// Item 2 of the font list is stored as lezhu_font 2, which article web views then show as
		// TextSize.LARGER.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, PrefsUtil.getInt(app(), "lezhu_font"));
		assertEquals(android.webkit.WebSettings.TextSize.LARGER,
				((WebView) HomeTest.article("停水通知").findViewById(R.id.webview)).getSettings().getTextSize());
		settings.findViewById(R.id.user_favo).performClick();
		// The 缓存清除 row answers at once with a toast.
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.qrcode).performClick();
		AboutUsActivity about = follow(AboutUsActivity.class);
		waitFor(() -> texts(about).contains("本应用为小区住户提供通知公告、物业缴费、报修投诉与生活服务。"));
		about.findViewById(R.id.region).performClick();
		RichTextActivity agreement = follow(RichTextActivity.class);
		waitFor(() -> texts(agreement).contains("使用本软件即表示您同意本许可及服务协议的全部条款。"));
	}

	@Test
	public void lifeTabSharesTheApp() {
		SlidingMenuActivity main = home("13900000002", "10031098");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		main.findViewById(R.id.right_menu_layout).performClick();
		ShareActivity share = follow(ShareActivity.class);
		// QQ sharing is hidden on this share screen.
		assertEquals(View.GONE, share.findViewById(R.id.share_activity_qq).getVisibility());
		share.findViewById(R.id.share_activity_weixin_friends).performClick();
		waitFor(() -> ShadowToast.showedToast("分享成功"));
	}

	@Test
	public void pushedMessagesBecomeNotificationsThatOpenTheirScreen() {
		signIn("13900000001");
		// The custom fields sit two body levels deep; infotype, infotitle and infourl decide the
		// notification and where it leads.
		Intent push = new Intent(app(), MyPushIntentService.class).putExtra("body",
				"{\"body\":{\"custom\":{\"infotype\":\"10000004\",\"infotitle\":\"明日停水\",\"infourl\":\"http://127.0.0.1/notice/1\"}}}");
		Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 1);
		NotificationManager manager = app().getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(manager).size() == 1);
		Notification note = shadowOf(manager).getNotification(0);
		// Handling a push sets the first push flag and broadcasts the home screen's action.
		assertTrue(((DemoApp) app()).pushFlags[0]);
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.sf.myhome.HomeActivity".equals(i.getAction())));
		// The notification's pending intent opens the web page under the pushed title.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		WebviewActivity page = start(WebviewActivity.class, open);
		assertEquals("明日停水", texts(page.findViewById(R.id.tv_title)).get(0));
		// a wallet message opens the wallet instead
		push.putExtra("body", "{\"body\":{\"custom\":{\"infotype\":\"10\",\"infotitle\":\"补贴到账\",\"infourl\":\"\"}}}");
		Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 2);
		// The new notification replaces the first one in slot 0, so the wait looks for a different
		// object.
		waitFor(() -> shadowOf(manager).getNotification(0) != note);
		Intent wallet = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(SelectBankCardActivity.class.getName(), wallet.getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("removal")
	public void crashesAreReportedOnlyInDebugBuilds() {
		signIn("13900000001");
		MyMessageActivity screen = start(MyMessageActivity.class);
		// Starting a screen has already installed the app's CrashHandler as the default handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.sf.myhome.sys.CrashHandler);
		// the handler a debug build installs: it sends the log, then ends the process
		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so the handler cannot end the JVM that runs the tests. checkPermission
		// allows everything else, including restoring the old manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			CrashReportHandler.forActivity(screen).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			System.setSecurityManager(before);
		}
		// The log arrives asynchronously in crashLogs, with the screen's class name and the
		// exception message.
		waitFor(() -> !backend.table("crashLogs").isEmpty());
		assertEquals(MyMessageActivity.class.getName(), backend.table("crashLogs").getJSONObject(0).getString("errActivity"));
		assertTrue(backend.table("crashLogs").getJSONObject(0).getString("errLogContent").contains("boom"));
	}

	@Test
	public void callsToAMerchantFromItsPageAreCounted() {
		signIn("13900000001");
		// Category 2, type 2 and the title open the owners' guide list, whose groups hold merchant
		// rows.
		Intent guide = new Intent(app(), ImageTextActivity.class).putExtra("category", 2).putExtra("type", "2").putExtra("title", "业主须知");
		ImageTextActivity page = start(ImageTextActivity.class, guide);
		ListView groups = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> rows(groups).contains("2024-04-15 惠民超市送货上门 洁丽干洗上门取送"));
		View row = groups.getAdapter().getView(rows(groups).indexOf("2024-04-15 惠民超市送货上门 洁丽干洗上门取送"), null, groups);
		((android.view.ViewGroup) row.findViewById(R.id.layout)).getChildAt(1).performClick();
		assertEquals("0731-88836605", ((DemoApp) app()).callPhone);
		// another number is not counted
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "110"));
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0731-88836605"));
		// Two phone-state changes end the call; only then is a call row written for the merchant.
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		waitFor(() -> !backend.rows("calls", "businessid", "70000004").isEmpty());
		// Exactly one call row is written: the ignored number added none, and the recorded one was
		// counted once.
		assertEquals(1, backend.rows("calls", "holderid", "20000001").size());
		assertEquals("洁丽干洗店", backend.row("calls", "holderid", "20000001").getString("businessname"));
		// Once the call is counted, callPhone is cleared.
		assertEquals("", ((DemoApp) app()).callPhone);
	}

	@Test
	public void recommendFriendsPageNamesTheInviterAndTheFriendIsRewarded() throws Exception {
		SlidingMenuActivity main = home("13900000001", null);
		HomeTest.clickRow(main.findViewById(R.id.left_tabitem_listview), "推荐好友有奖");
		ExtensionActivity extension = follow(ExtensionActivity.class);
		assertEquals("推荐好友有奖", texts(extension.findViewById(R.id.tv_title)).get(0));
		String page = shadowOf((WebView) extension.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page url is built from the myhome.server system property and the inviter's mobile.
		assertEquals(System.getProperty("myhome.server") + "ZHSQInt/spread.jsp?inviter=13900000001", page);
		String inviter = backend.row("users", "mobile", "13900000001").getString("username");
		// The page names the inviter with a masked mobile number.
		assertTrue(read(page).contains(inviter + "(139****0001)邀请您加入社区生活"));
		extension.findViewById(R.id.extension_share).performClick();
		waitFor(() -> ShadowToast.showedToast("分享成功"));
		// the friend accepts on the page; the app greets them when they next open it
		assertTrue(read(page + "&mobile=13900000063").contains("已接受" + inviter + "(139****0001)的邀请"));
		home("13900000063", null);
		// The friend's next start greets them with a toast about the reward, and the spreadInvites
		// row is marked accepted.
		waitFor(() -> ShadowToast.showedToast("您已接受" + inviter + "的推荐，奖励将发放到双方钱包"));
		assertEquals("1", backend.row("spreadInvites", "mobile", "13900000063").getString("accepted"));
	}

	/** What a browser on the friend's phone gets for the page. */
	private static String read(String url) throws Exception {
		// Reads the page through a plain URL stream, bypassing the app's web view, and decodes it
		// as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
