/*
 * Drives the repair and complaint screens end to end: it signs a seed user in, walks from the list
 * to the form and back, and checks both the screens and the rows the backend stored. Screens
 * started by the app are picked up by open, which builds them with their own controllers; leave
 * and back then drive the lifecycles of the two screens, so the list reloads when the form closes.
 * Rows are found among the list's laid-out children by their text. newest picks the report just
 * sent for a house by its highest infoid.
 */
package com.sf.myhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sf.myhome.mainpage.RepairTabActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;

/** Report a repair and follow it, lodge a complaint, and the orphan RepairTabActivity. */
public class ReportTest extends AppTest {
	/**
	 * Bytes written into the recording file before release, so the upload stored by the backend
	 * can be matched byte for byte.
	 */
	private static final byte[] VOICE = { 1, 2, 3, 4, 5 };

	@Test
	public void repairWithPhotoAndVoiceShowsInTheListAndItsDetail() throws Exception {
		// Item 1 of the house dialog is the house whose reports land under houseid 30000002 and
		// whose address reads 阳光花园2栋2单元202.
		signIn("13900000001");
		clickText(start(SlidingMenuActivity.class), "报修");
		ActivityController<MyReportListActivity> list = open(MyReportListActivity.class);
		// Waiting for a known row ensures the list has loaded before its add button is pressed.
		waitFor(() -> texts(list.get()).contains("已完成"));
		clickText(list.get(), "我要报修");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ActivityController<MyReportActivity> form = leave(list, MyReportActivity.class);
		MyReportActivity f = form.get();
		assertEquals("阳光花园2栋2单元202", text(f, R.id.address_tv));
		f.findViewById(R.id.select_question_linear).performClick();
		ListView questions = ShadowDialog.getLatestDialog().findViewById(R.id.report_question_list);
		// The question list fills asynchronously; its four children must exist before child 0 can
		// be clicked.
		waitFor(() -> questions.getChildCount() == 4);
		questions.getChildAt(0).performClick();
		assertEquals("水电-水管漏水", text(f, R.id.question_edit));
		((EditText) f.findViewById(R.id.content)).setText("厨房水管漏水");
		// the voice note: held for two seconds, while the microphone fills the file
		touch(f, MotionEvent.ACTION_DOWN);
		// The form's own timer reaching 00:02 is the proof that the minimum length has passed, so
		// the release below is not dropped as too short.
		waitFor(() -> "00:02".equals(text(f, R.id.text_voice_time)));
		Files.write(new java.io.File(f.audioFilePath).toPath(), VOICE);
		touch(f, MotionEvent.ACTION_UP);
		assertTrue(f.findViewById(R.id.text_del).isShown());
		// A one-slot array lets the create listener lambda hand back the shadow of the player the
		// form builds.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		// MediaInfo(2000, 0) gives the shadow player a 2000 ms track with no preparation delay for
		// exactly the path the form recorded to.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.audioFilePath), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Once a recording exists, img0 plays it; STARTED proves the form prepared and started the
		// player.
		f.findViewById(R.id.img0).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		// a photo from the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		f.findViewById(R.id.img1).performClick();
		// The camera branch is chosen in the dialog, and the camera is answered through the form's
		// own result callback.
		clickText(ShadowDialog.getLatestDialog(), "拍照");
		ShadowActivity.IntentForResult camera = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// ACTION_IMAGE_CAPTURE without an output file returns a small bitmap in the "data" extra,
		// which is what this result carries.
		shadowOf(f).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		clickText(f, "上传");
		// Sending is asynchronous; the form finishes only after the server accepts, and then the
		// toast is read.
		waitFor(f::isFinishing);
		assertEquals("报修成功！", ShadowToast.getTextOfLatestToast());
		JSONObject sent = newest("30000002");
		// The stored message is the question type, a newline, then the typed text.
		assertEquals("水电-水管漏水\n厨房水管漏水", sent.getString("message"));
		// Two media entries: the photo first, the voice note at index 1, whose stored path leads
		// to the uploaded bytes.
		assertEquals(2, sent.getJSONArray("media").size());
		String voicePath = sent.getJSONArray("media").getJSONObject(1).getString("path");
		assertArrayEquals(VOICE, (byte[]) backend.row("uploads", "path", voicePath).get("bytes"));

		// Closing the form brings the list back through restart and resume, which is when it shows
		// the new report.
		back(form, list);
		waitFor(() -> texts(list.get()).contains("水电-水管漏水\n厨房水管漏水"));
		tapRow(list.get(), "水电-水管漏水\n厨房水管漏水");
		MyReportDetailActivity detail = follow(MyReportDetailActivity.class);
		assertEquals("待处理", text(detail, R.id.result));
		assertTrue(detail.findViewById(R.id.voice_play_linear).isShown());
		assertTrue(detail.findViewById(R.id.img_layout).isShown());
		// 待审核 comes from a second load after the detail opens, hence a wait rather than an assert.
		waitFor(() -> texts(detail).contains("待审核"));
		assertFalse(detail.findViewById(R.id.titleRight).isShown());
	}

	@Test
	public void complaintIsLodgedUnderComplaintsAndDeleted() {
		signIn("13900000001");
		SlidingMenuActivity shell = start(SlidingMenuActivity.class);
		clickText(shell, "更多");
		clickText(shell, "投诉");
		ActivityController<MyReportListActivity> list = open(MyReportListActivity.class);
		// none yet: the complaint texts, and the user's repairs are not among them
		waitFor(() -> list.get().findViewById(R.id.have_info_linear).isShown());
		assertTrue(texts(list.get()).contains("您还没提过意见哦？"));
		clickText(list.get(), "我要投诉");
		// Item 0 is the house stored as 30000001, read back below with newest.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ActivityController<MyReportActivity> form = leave(list, MyReportActivity.class);
		MyReportActivity f = form.get();
		assertEquals("投诉", text(f, R.id.tv_title));
		// A complaint form hides img0, so it has no voice note.
		assertFalse(f.findViewById(R.id.img0).isShown());
		((EditText) f.findViewById(R.id.content)).setText("垃圾清运不及时");
		clickText(f, "上传");
		waitFor(f::isFinishing);
		assertEquals("投诉成功！", ShadowToast.getTextOfLatestToast());
		// info_type "2" marks a complaint; the repair lists in this class are opened with type
		// "1".
		assertEquals("2", newest("30000001").getString("info_type"));

		back(form, list);
		waitFor(() -> texts(list.get()).contains("垃圾清运不及时"));
		// With a row present the empty-state layout hides again.
		assertFalse(list.get().findViewById(R.id.have_info_linear).isShown());
		deleteRow(list.get(), "垃圾清运不及时");
		waitFor(() -> !texts(list.get()).contains("垃圾清运不及时"));
		// Deleting goes through the row's button and confirmation, and the backend row must be
		// gone as well as the list row.
		assertNull(backend.row("reports", "message", "垃圾清运不及时"));
	}

	@Test
	public void handledRepairPlaysItsVoiceNoteAndIsClosedOnce() {
		signIn("13900000001");
		MyReportListActivity list = start(MyReportListActivity.class, reports("1"));
		waitFor(() -> texts(list).contains("已完成"));
		tapRow(list, "已完成");
		MyReportDetailActivity detail = follow(MyReportDetailActivity.class);
		waitFor(() -> texts(detail).contains("王师傅 0731-85000009"));
		// The media info is registered under the same server address plus file path the detail
		// plays, so the shadow player knows a 3000 ms track for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("myhome.server") + "upload/report/40000001_6.mp3"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		detail.findViewById(R.id.play).performClick();
		waitFor(() -> detail.playing);
		// The seek bar's maximum is set from the track duration, 3000 here.
		assertEquals(3000, ((SeekBar) detail.findViewById(R.id.progresss)).getMax());
		clickText(detail, "结束报修");
		waitFor(() -> "结束报修成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.findViewById(R.id.titleRight).isShown());
		// The status is checked in the backend too, not only the hidden 结束报修 button.
		assertEquals("已结束", backend.row("reports", "repair_no", "BX40000001").getString("statusname"));
		// opened again from the list: it shows closed, and the server refuses to close it twice
		MyReportListActivity again = start(MyReportListActivity.class, reports("1"));
		waitFor(() -> texts(again).contains("状态：已结束"));
		tapRow(again, "已完成");
		MyReportDetailActivity closed = follow(MyReportDetailActivity.class);
		assertEquals("已结束", text(closed, R.id.result));
		// The button is still there on a reopened detail; only the server's toast refuses the
		// second close.
		clickText(closed, "结束报修");
		waitFor(() -> "该报修已结束".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void formRulesHouseChoiceAndContactEdit() {
		// no house: the invitation to bind one; one house: straight to the form
		if (backend.row("users", "mobile", "13900000098") == null) {
			backend.table("users").add(com.alibaba.fastjson.JSON.parseObject("{userid:'20000098',mobile:'13900000098',"
					+ "password:'123456',username:'王五',sex:'1',property:'0',commids:['10000001']}"));
		}
		signIn("13900000098");
		MyReportListActivity none = start(MyReportListActivity.class, reports("1"));
		waitFor(() -> none.findViewById(R.id.have_info_linear).isShown());
		clickText(none, "我要报修");
		// The bind-house dialog is shown instead of any screen; nextStarted being null confirms
		// nothing was started.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有绑定房屋"));
		assertNull(nextStarted());
		signIn("13900000001");
		// With exactly one house in the prefs the list skips the house dialog and opens the form
		// straight away.
		PrefsUtil.putString(app(), "houses", "[{\"houseid\":\"30000001\",\"housename\":\"1栋1单元101\"}]");
		clickText(start(MyReportListActivity.class, reports("1")), "我要报修");
		MyReportActivity f = follow(MyReportActivity.class);
		assertEquals("阳光花园1栋1单元101", text(f, R.id.address_tv));
		// a repair needs its question type
		((EditText) f.findViewById(R.id.content)).setText("门锁坏了");
		// Without a question type the form refuses locally: the toast comes at once and the form
		// stays open.
		clickText(f, "上传");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		// a voice note under two seconds is dropped
		touch(f, MotionEvent.ACTION_DOWN);
		// Pressing and releasing at once is under two seconds, so a warning dialog appears and no
		// delete button is offered.
		touch(f, MotionEvent.ACTION_UP);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("对不起，您的语音录制时长不足2秒钟，请重新录入"));
		assertFalse(f.findViewById(R.id.text_del).isShown());
		// another house and contact phone
		f.findViewById(R.id.modify_info_linear).performClick();
		// The edit screen is started for a result; it is built here from that intent and its
		// result fed back by hand.
		ShadowActivity.IntentForResult edit = shadowOf(f).getNextStartedActivityForResult();
		// The prefs are widened to all of this holder's houses so the address dialog on the edit
		// screen offers a second one.
		PrefsUtil.putString(app(), "houses", backend.rows("houses", "holderid", "20000001").toJSONString());
		ModefyReportInfoActivity m = start(ModefyReportInfoActivity.class, edit.intent);
		assertEquals("13900000001", ((EditText) m.findViewById(R.id.phone_number_edit)).getText().toString());
		m.findViewById(R.id.modefy_address_linear).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("阳光花园2栋2单元202", text(m, R.id.room_number_tv));
		((EditText) m.findViewById(R.id.phone_number_edit)).setText("13700000007");
		clickText(m, "提交");
		// The result code and intent set by the edit screen on 提交 are returned to the form, which
		// updates address and phone.
		shadowOf(f).receiveResult(edit.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("阳光花园2栋2单元202", text(f, R.id.address_tv));
		assertEquals("13700000007", text(f, R.id.phone_tv));
		f.findViewById(R.id.select_question_linear).performClick();
		ListView questions = ShadowDialog.getLatestDialog().findViewById(R.id.report_question_list);
		waitFor(() -> questions.getChildCount() == 4);
		// Child 2 is 门窗-门锁损坏; the house now is 30000002, so the report is read back from there.
		questions.getChildAt(2).performClick();
		clickText(f, "上传");
		waitFor(f::isFinishing);
		JSONObject sent = newest("30000002");
		assertEquals("门窗-门锁损坏\n门锁坏了", sent.getString("message"));
		assertEquals("13700000007", sent.getString("usertel"));
		// a complaint with no words is refused by the server
		MyReportActivity complaint = start(MyReportActivity.class,
				new Intent(app(), MyReportActivity.class).putExtra("type", "2").putExtra("houseid", "30000001").putExtra("housename", "1栋1单元101"));
		clickText(complaint, "上传");
		waitFor(() -> "请填写投诉内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(complaint.isFinishing());
	}

	@Test
	public void repairTabListsReportsDeletesAndOpensOne() {
		signIn("13900000001");
		RepairTabActivity tab = start(RepairTabActivity.class);
		waitFor(() -> texts(tab).contains("楼道灯不亮"));
		assertTrue(texts(tab).contains("2016年05月08日"));
		deleteRow(tab, "楼道灯不亮");
		waitFor(() -> !texts(tab).contains("楼道灯不亮"));
		// The deleted row is seed report 40000000, so the backend is checked by infoid.
		assertNull(backend.row("reports", "infoid", "40000000"));
		tapRow(tab, "已完成");
		MyReportDetailActivity detail = follow(MyReportDetailActivity.class);
		assertEquals("报修详情", text(detail, R.id.tv_title));
	}

	private static Intent reports(String type) {
		// The list screen with its type extra, "1" opening the repair list.
		return new Intent(app(), MyReportListActivity.class).putExtra("type", type);
	}

	/** The user's newest report on this house, as the stand-in stored it. */
	private static JSONObject newest(String houseid) {
		// Report ids of equal length compare as strings in numeric order, so "40000010" beats
		// "40000009"; a null result means the house has no reports.
		JSONObject out = null;
		for (Object o : backend.rows("reports", "houseid", houseid)) {
			if (out == null || ((JSONObject) o).getString("infoid").compareTo(out.getString("infoid")) > 0) {
				out = (JSONObject) o;
			}
		}
		return out;
	}

	private static String text(Activity activity, int id) {
		// Works for any TextView subclass, so it reads EditText fields too.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses or lifts a finger on the voice button. */
	private static void touch(MyReportActivity form, int action) {
		// Down time and event time are 0 and the point is the view's corner; only the action
		// matters to the voice button here.
		form.findViewById(R.id.img0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static void clickText(Dialog dialog, String text) {
		// Only touchable views are searched and the first whose text matches exactly is clicked;
		// no match fails the test.
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The list row showing this text. */
	private static View row(Activity activity, String text) {
		// PullToRefreshListView wraps the real ListView, whose laid-out children are searched.
		ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		// getChildCount counts only rows currently laid out, so a row scrolled off screen is not
		// found.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(text)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static void tapRow(Activity activity, String text) {
		View row = row(activity, text);
		ListView rows = (ListView) row.getParent();
		// The position comes from the ListView itself, so the item listener receives the same
		// index the adapter uses; the id is passed as 0.
		rows.performItemClick(row, rows.getPositionForView(row), 0);
	}

	/** Deletes the row through its 删除 and the confirmation. */
	private static void deleteRow(Activity activity, String text) {
		row(activity, text).findViewById(R.id.delete).performClick();
		clickText(ShadowDialog.getLatestDialog(), "确定");
	}

	/** Starts the Activity the app started next, keeping its controller. */
	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		// A one-slot array lets the wait lambda keep the intent it polled.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		// The intent must target the expected screen; any other started screen fails here.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		// setup runs the screen through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, next[0]).setup();
	}

	/** The screen goes to the back as the next one it started comes up. */
	private static <T extends Activity> ActivityController<T> leave(ActivityController<?> from, Class<T> type) {
		// The new screen is built first and only then is the old one paused and stopped, so it
		// stays alive under it.
		ActivityController<T> next = open(type);
		from.pause().stop();
		return next;
	}

	/** The finished screen goes and the one under it comes back. */
	private static void back(ActivityController<?> finished, ActivityController<?> under) {
		// The finished screen is destroyed, and the one under it goes through restart and resume,
		// which is when it reloads.
		finished.pause().stop().destroy();
		under.restart().resume();
	}
}
