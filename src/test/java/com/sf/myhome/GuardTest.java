/*
 * Exercises the grid patrol screens for three roles, switched by signing in with the phone
 * constants. A resident reports anomalies and exposures with a photo and a voice clip. The patrol
 * centre lists, marks, forwards and answers them, and patrol members read forwarded tasks and
 * upload their position. Results are checked both on screen and in the backend tables anomalies,
 * events and positions. The camera is answered through receiveResult with a 60 by 80 bitmap, and
 * voice is recorded by holding the voice button until the screen's timer shows the wanted seconds.
 * Storage is reported as mounted before each test, and the location property some tests set is
 * cleared after each.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.sf.myhome.guard.AdviceListActivity;
import com.sf.myhome.guard.BadListActivity;
import com.sf.myhome.guard.BadUploadActivity;
import com.sf.myhome.guard.FeedBackListActivity;
import com.sf.myhome.guard.FeedbackDetailActivity;
import com.sf.myhome.guard.GuardCenterActivity;
import com.sf.myhome.guard.GuardDetailActivity;
import com.sf.myhome.guard.GuarderActivity;
import com.sf.myhome.guard.GuarderCenterActivity;
import com.sf.myhome.guard.GuarderListActivity;
import com.sf.myhome.guard.GuarderMapActivity;
import com.sf.myhome.guard.GuarderTaskActivity;
import com.sf.myhome.guard.UserGuardActivity;
import com.sf.myhome.guard.UserGuardUploadActivity;
import com.sf.myhome.guard.UserUnormalActivity;
import com.sf.myhome.guard.UserUnormalDetailActivity;
import com.sf.myhome.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.TreeSet;

/** Grid safety patrol (resident, patrol member, patrol centre) and exposures and complaints. */
public class GuardTest extends AppTest {
	/**
	 * RESIDENT is user 20000001 in community 10000001, as the stored anomaly shows; MEMBER uploads
	 * positions as user 20001601.
	 */
	private static final String RESIDENT = "13900000001", MEMBER = "13900001601", OTHER_MEMBER = "13900001602", CENTRE = "13900001604";

	@Before
	public void mountStorage() {
		// Each test runs with external storage reported as mounted, the state the photo and voice
		// steps are checked under.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void noFix() {
		// Clears the fixed location some tests set, so it cannot carry over into the next test.
		System.clearProperty("myhome.location");
	}

	@Test
	public void residentReadsTheRegulationAndReportsAnAnomalyWithPhotoAndVoice() {
		signIn(RESIDENT);
		UserGuardActivity guard = start(UserGuardActivity.class);
		// Waits for the community's patrol rules text from the backend.
		waitFor(() -> texts(guard).contains("巡防队每晚19:00至23:00巡查各楼栋，发现异常请拍照上传或拨打巡防电话。"));
		clickText(guard, "紧急呼叫");
		assertEquals("tel:0731-85000119", nextStarted().getData().toString());
		// The icon opens the regulation page with id 1 as a url extra.
		guard.findViewById(R.id.icon).performClick();
		assertTrue(nextStarted().getStringExtra("url").endsWith("/guard/regulation?id=1"));

		clickText(guard, "上传");
		UserGuardUploadActivity upload = follow(UserGuardUploadActivity.class);
		type(upload, R.id.content, "5栋楼道有陌生人徘徊");
		photo(upload);
		assertEquals(View.VISIBLE, upload.findViewById(R.id.img1).getVisibility());
		// Holds the voice button until the timer shows 00:02, long enough for the screen to accept
		// the clip.
		record(upload, 2);
		assertEquals("录入语音结束", text(upload, R.id.voice_tip));
		clickText(upload, "上传");
		waitFor(upload::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JSONObject anomaly = anomaly("5栋楼道有陌生人徘徊");
		// A new report stores the user id, community, holder phone and state 0.
		assertEquals("20000001 10000001 13900000001 0", anomaly.getString("userid") + " " + anomaly.getString("commid") + " "
				+ anomaly.getString("holder_tel") + " " + anomaly.getString("state"));
		// Exactly two files are uploaded, one photo and one voice clip; the TreeSet sorts the keys
		// so the order is fixed.
		assertEquals("[filename0, filename3]", new TreeSet<>(anomaly.getJSONObject("files").keySet()).toString());
	}

	@Test
	public void aPhotoTakenWhileTheUploadScreenIsRecreatedFillsTheTappedSlot() {
		signIn(RESIDENT);
		ActivityController<UserGuardUploadActivity> controller = Robolectric.buildActivity(UserGuardUploadActivity.class).setup();
		controller.get().findViewById(R.id.img0).performClick();
		clickText(controller.get(), "拍照");
		Intent camera = nextStarted();
		Bundle saved = new Bundle(); // Android drops the screen while the camera is open and builds it again
		// The state is saved before destroy, so the rebuilt screen knows which slot was tapped
		// when the camera answers.
		controller.pause().stop().saveInstanceState(saved).destroy();
		UserGuardUploadActivity upload = Robolectric.buildActivity(UserGuardUploadActivity.class).setup(saved).get();
		// The result goes to the new instance, matched by the same camera intent; img1 showing
		// means slot 0 was filled and the next slot offered.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.img1).getVisibility());
	}

	@Test
	public void centreSendsAnAnomalyToAMemberAndItsAnswerReachesTheResident() {
		// Leaves the new anomaly in the backend while signed in as the resident; the test then
		// signs in as the centre.
		report("2栋电梯口有积水");
		signIn(CENTRE);
		GuardCenterActivity centre = start(GuardCenterActivity.class);
		clickText(centre, "联系巡防队员");
		GuarderListActivity contacts = follow(GuarderListActivity.class);
		waitFor(() -> texts(contacts).contains("孙七"));
		tap(contacts, "孙七");
		// Tapping a contact dials that member's phone.
		assertEquals("tel:13900001602", nextStarted().getData().toString());
		clickText(centre, "用户异常信息");
		UserUnormalActivity list = follow(UserUnormalActivity.class);
		waitFor(() -> texts(list).contains("2栋电梯口有积水"));
		tap(list, "2栋电梯口有积水");
		UserUnormalDetailActivity detail = follow(UserUnormalDetailActivity.class);
		detail.findViewById(R.id.img0).performClick();
		// Tapping the photo opens a viewer whose plist extra starts with the stored media url.
		assertEquals(anomaly("2栋电梯口有积水").getJSONArray("media").getJSONObject(0).getString("media_url"),
				nextStarted().getStringArrayListExtra("plist").get(0));
		clickText(detail, "标记重要");
		// The backend row's isimportant becomes "1".
		waitFor(() -> "1".equals(anomaly("2栋电梯口有积水").getString("isimportant")));
		clickText(detail, "转发巡防队员");
		GuarderListActivity members = follow(GuarderListActivity.class);
		// Forwarding reuses the contact list, titled for online members.
		assertEquals("在线巡防队员", text(members, R.id.tv_title));
		waitFor(() -> texts(members).contains("孙七"));
		tap(members, "孙七");
		// A successful forward closes the list with a toast.
		waitFor(members::isFinishing);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());

		// The other member's inbox shows the forwarded anomaly, and its task detail dials the
		// reporting resident.
		signIn(OTHER_MEMBER);
		clickText(start(GuarderActivity.class), "巡防中心消息");
		GuarderCenterActivity inbox = follow(GuarderCenterActivity.class);
		waitFor(() -> texts(inbox).contains("2栋电梯口有积水"));
		tap(inbox, "2栋电梯口有积水");
		GuardDetailActivity task = follow(GuardDetailActivity.class);
		assertTrue(texts(task).contains("2栋电梯口有积水"));
		clickText(task, "联系处理人");
		assertEquals("tel:13900000001", nextStarted().getData().toString());

		signIn(CENTRE);
		// Signed in as the centre again, the reply is sent from the detail screen that is still
		// open.
		clickText(detail, "回复处理结果");
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.content)).setText("已清理积水并放置警示牌");
		// The right button sends the reply text typed above.
		reply.findViewById(R.id.right).performClick();
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

		signIn(RESIDENT);
		FeedBackListActivity mine = start(FeedBackListActivity.class);
		waitFor(() -> texts(mine).contains("2栋电梯口有积水"));
		tap(mine, "2栋电梯口有积水");
		String result = text(follow(FeedbackDetailActivity.class), R.id.date);
		// The detail's date line joins the status, the time and the reply with newlines; the time
		// changes between runs, so only the start and the end are checked.
		assertTrue(result, result.startsWith("处理状态：已处理\n处理时间: ") && result.endsWith("\n处理内容: 已清理积水并放置警示牌"));
	}

	@Test
	public void memberSeesHisTasksAndHisPositionShowsOnTheCentreMap() {
		// The property reads latitude, longitude, province, city, district; only the first two
		// reach the stored position.
		System.setProperty("myhome.location", "28.2012,112.9634,湖南省,长沙市,岳麓区");
		signIn(MEMBER);
		GuarderActivity guarder = start(GuarderActivity.class);
		clickText(guarder, "我的巡防任务");
		GuarderTaskActivity tasks = follow(GuarderTaskActivity.class);
		// The task list shows a month heading, then day cells with weekday, time range and post.
		waitFor(() -> texts(tasks).contains("2024年6月"));
		assertTrue(texts(tasks).containsAll(java.util.List.of("3\n周一", "19:00-21:00", "东门岗亭", "5\n周三", "北门岗亭")));

		clickText(guarder, "位置上传");
		// The position upload writes a positions row for user 20001601.
		waitFor(() -> backend.row("positions", "user_id", "20001601") != null);
		assertEquals("28.2012,112.9634", backend.row("positions", "user_id", "20001601").getString("latitude") + ","
				+ backend.row("positions", "user_id", "20001601").getString("longitude"));

		signIn(CENTRE);
		clickText(start(GuardCenterActivity.class), "队员位置查看");
		GuarderMapActivity map = follow(GuarderMapActivity.class);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The member's marker is the second of the two overlays once the positions load.
		waitFor(() -> baiduMap.getOverlays().size() == 2);
		Marker marker = (Marker) baiduMap.getOverlays().get(1);
		assertEquals(28.2012, marker.getPosition().latitude, 1e-9);
		// The map opens in satellite mode.
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap.getMapType());
		// Clicking the marker dials the phone of the member it stands for.
		baiduMap.getOnMarkerClickListener().onMarkerClick(marker);
		assertEquals("tel:13900001601", nextStarted().getData().toString());

		signIn(MEMBER);
		clickText(guarder, "位置上传");
		// After the second tap the lz_up_location preference is false.
		assertFalse(PrefsUtil.getBoolean(app(), "lz_up_location"));
	}

	@Test
	public void exposureAndComplaintArePostedListedAndOpened() {
		signIn(RESIDENT);
		BadListActivity bad = start(BadListActivity.class);
		waitFor(() -> texts(bad).contains("高空抛物"));
		clickText(bad, "我要曝光");
		BadUploadActivity upload = follow(BadUploadActivity.class);
		assertEquals("我要曝光", text(upload, R.id.tv_title));
		type(upload, R.id.title, "车辆占用消防通道");
		type(upload, R.id.content, "4栋北侧消防通道长期停车");
		photo(upload);
		record(upload, 2);
		clickText(upload, "上传");
		waitFor(upload::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject event = last("events");
		// An exposure is stored with event_type 1 and its title, content and two files.
		assertEquals("1 车辆占用消防通道 4栋北侧消防通道长期停车 [filename0, filename3]", event.getString("event_type") + " "
				+ event.getString("event_title") + " " + event.getString("event_content") + " " + new TreeSet<>(event.getJSONObject("files").keySet()));

		BadListActivity again = start(BadListActivity.class);
		waitFor(() -> texts(again).contains("车辆占用消防通道"));
		((ListView) again.findViewById(R.id.listview)).getChildAt(0).performClick(); // beside the posts
		// A click on the row outside the post's own text starts nothing.
		assertNull(nextStarted());
		tap(again, "车辆占用消防通道");
		FeedbackDetailActivity detail = follow(FeedbackDetailActivity.class);
		assertEquals("处理状态：待处理", text(detail, R.id.date));
		ImageView photo = detail.findViewById(R.id.img0); // the uploaded picture comes back
		// The photo comes back as the same 60 px wide bitmap the camera returned.
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 60);
		String voice = event.getJSONArray("media").getJSONObject(1).getString("media_url");
		// Registers a 1000 ms clip for the stored voice url so the player can prepare it; the
		// label turns to pause while playing and back when the clip ends.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		clickText(detail, "点击语音播放");
		assertEquals("暂停语音播放", text(detail, R.id.play));
		waitFor(() -> "点击语音播放".equals(text(detail, R.id.play)));

		AdviceListActivity advice = start(AdviceListActivity.class);
		clickText(advice, "我要投诉");
		BadUploadActivity complaint = follow(BadUploadActivity.class);
		// The same upload screen, opened from the complaints list, carries another title and
		// stores event_type 2; a title alone is enough to post.
		assertEquals("投诉与建议", text(complaint, R.id.tv_title));
		type(complaint, R.id.title, "建议增设充电桩");
		clickText(complaint, "上传");
		waitFor(complaint::isFinishing);
		AdviceListActivity adviceAgain = start(AdviceListActivity.class);
		waitFor(() -> texts(adviceAgain).contains("建议增设充电桩"));
		assertTrue(texts(adviceAgain).contains("待处理"));
		assertEquals("2", last("events").getString("event_type"));

		FeedBackListActivity mine = start(FeedBackListActivity.class);
		// The resident's own list shows both new posts and the seeded one.
		waitFor(() -> texts(mine).containsAll(java.util.List.of("建议增设充电桩", "车辆占用消防通道", "高空抛物")));
	}

	@Test
	public void residentSideRules() {
		signIn(RESIDENT);
		// area_id 10031098 has no patrol service, so a toast says so and the empty patrol phone
		// refuses the call.
		PrefsUtil.putString(app(), "area_id", "10031098");
		UserGuardActivity guard = start(UserGuardActivity.class);
		waitFor(() -> "该社区暂未开通网格安全巡防".equals(ShadowToast.getTextOfLatestToast()));
		clickText(guard, "巡防电话");
		assertEquals("号码为空，无法联系", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// area_id is cleared before the upload screen is checked.
		PrefsUtil.putString(app(), "area_id", "");
		int anomalies = backend.table("anomalies").size();
		UserGuardUploadActivity upload = start(UserGuardUploadActivity.class);
		clickText(upload, "上传");
		assertEquals("请输入异常信息描述", ShadowToast.getTextOfLatestToast());
		// A zero-second recording is too short: a dialog explains it and the play button stays
		// hidden.
		record(upload, 0);
		assertEquals("对不起，您的语音录制时长不足2秒钟，请重新录入", text(ShadowDialog.getLatestDialog(), R.id.msg));
		assertEquals(View.INVISIBLE, upload.findViewById(R.id.voice_play).getVisibility());
		// With user_id empty the upload shows a dialog instead of posting, so the table size is
		// unchanged.
		PrefsUtil.putString(app(), "user_id", "");
		type(upload, R.id.content, "有人翻越围墙");
		clickText(upload, "上传");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(anomalies, backend.table("anomalies").size());
	}

	@Test
	public void patrolRules() {
		signIn(RESIDENT);
		// A resident with a location is still not a member, so the task screen refuses him and the
		// position upload writes nothing within a second.
		System.setProperty("myhome.location", "28.1,112.9,湖南省,长沙市,岳麓区");
		start(GuarderTaskActivity.class);
		waitFor(() -> "您还不是本社区的巡防队员".equals(ShadowToast.getTextOfLatestToast()));
		clickText(start(GuarderActivity.class), "位置上传");
		long asked = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > asked + 1000);
		assertNull(backend.row("positions", "user_id", "20000001"));

		report("小区东门路灯不亮");
		report("快递柜被撬");
		// state "1" is set directly on the backend row, so the 待处理 filter must hide that anomaly.
		anomaly("快递柜被撬").put("state", "1");
		signIn(CENTRE);
		UserUnormalActivity list = start(UserUnormalActivity.class);
		waitFor(() -> texts(list).contains("快递柜被撬"));
		clickText(list, "筛选");
		clickText(list, "待处理");
		waitFor(() -> !texts(list).contains("快递柜被撬"));
		assertTrue(texts(list).contains("小区东门路灯不亮"));

		tap(list, "小区东门路灯不亮");
		UserUnormalDetailActivity detail = follow(UserUnormalDetailActivity.class);
		clickText(detail, "回复处理结果");
		Dialog reply = ShadowDialog.getLatestDialog();
		// An empty reply is refused and the dialog stays open; the left button closes it.
		reply.findViewById(R.id.right).performClick();
		assertEquals("请输入处理结果", ShadowToast.getTextOfLatestToast());
		assertTrue(reply.isShowing());
		reply.findViewById(R.id.left).performClick();

		clickText(detail, "转发巡防队员");
		GuarderListActivity members = follow(GuarderListActivity.class);
		waitFor(() -> texts(members).contains("孙七"));
		// The anomaly is removed after the list loaded, so forwarding is refused and the list
		// stays open.
		backend.table("anomalies").remove(anomaly("小区东门路灯不亮"));
		tap(members, "孙七");
		waitFor(() -> "该异常信息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(members.isFinishing());
	}

	@Test
	public void exposureRules() {
		signIn(RESIDENT);
		// type 1 is passed as an int extra and selects the exposure form.
		BadUploadActivity upload = start(BadUploadActivity.class, new Intent(app(), BadUploadActivity.class).putExtra("type", 1));
		int events = backend.table("events").size();
		type(upload, R.id.content, "没有标题");
		clickText(upload, "上传");
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// One second is also too short; this screen's message wording differs from the resident
		// upload screen's.
		record(upload, 1);
		assertEquals("对不起，您的语音录制时长不到2秒钟，请重新录入", text(ShadowDialog.getLatestDialog(), R.id.msg));
		PrefsUtil.putString(app(), "user_id", "");
		type(upload, R.id.title, "乱扔垃圾");
		clickText(upload, "上传");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(events, backend.table("events").size());
	}

	/** A resident reports an anomaly from the upload screen. */
	private static void report(String desc) {
		// Signs in as the resident, so callers must sign in again as whoever they need next.
		signIn(RESIDENT);
		UserGuardUploadActivity upload = start(UserGuardUploadActivity.class);
		type(upload, R.id.content, desc);
		photo(upload);
		clickText(upload, "上传");
		waitFor(upload::isFinishing);
	}

	/** Holds the voice button for this many seconds of the recording's own clock. */
	private static void record(Activity activity, int seconds) {
		View voice = activity.findViewById(R.id.voice);
		// Down and up share one down time, so they form a single press.
		long now = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// 2 seconds gives "00:02"; the wait follows the screen's own timer rather than a fixed
		// delay.
		String shown = String.format("00:%02d", seconds);
		waitFor(() -> shown.equals(text(activity, R.id.time)));
		voice.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps 拍照 for the first photo slot and answers the camera with a picture. */
	private static void photo(Activity activity) {
		// The prompt from slot img0 offers 拍照, which must start an IMAGE_CAPTURE intent; the reply
		// carries the bitmap as "data".
		activity.findViewById(R.id.img0).performClick();
		clickText(activity, "拍照");
		Intent camera = nextStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
	}

	/** Taps the list entry showing this text where a finger would: its own clickable part, else the row. */
	private static void tap(Activity activity, String text) {
		// Only rows currently laid out as children are searched, so an off-screen entry fails the
		// lookup.
		ListView list = activity.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View shown = showing(row, text);
			if (shown != null) {
				// Walks up from the matching text toward the list and clicks the first view that
				// has a click listener; if none has one, the row gets an item click.
				for (View v = shown; v != list; v = (View) v.getParent()) {
					if (v.hasOnClickListeners()) {
						v.performClick();
						return;
					}
				}
				list.performItemClick(row, list.getPositionForView(row), 0);
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + texts(list));
	}

	/**
	 * Depth-first, returning the first match; contentEquals compares the characters, so styled
	 * text matches plain text.
	 */
	private static View showing(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = showing(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static JSONObject anomaly(String desc) {
		return backend.row("anomalies", "anomaly_desc", desc);
	}

	private static JSONObject last(String table) {
		// The last row is the one appended most recently.
		JSONArray rows = backend.table(table);
		return rows.getJSONObject(rows.size() - 1);
	}
}
