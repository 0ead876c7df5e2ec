/*
 * Covers the family-member flows. A house holder views, renames, deletes and invites members in
 * InviteActivity, usually reached through the SlidingMenuActivity drawer. An invited phone joins
 * by typing the six-digit code the backend recorded for it. smsInvite signs in as the holder,
 * sends a code and returns it, and the test then signs in as the invitee. The drawer helpers wait
 * for the menu's own requests before clicking. Holder-only actions follow the volunteerid
 * preference: 0 refuses them, 1 allows them.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.invitemember.InviteActivity;
import com.sf.myhome.invitemember.InviteModeActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.slidingmenu.SlidingMenuItem;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite and manage family members; join a house with an invitation code. */
public class FamilyTest extends AppTest {

	@Test
	public void holderRenamesAndDeletesMembersFromTheDrawer() {
		signIn("13900000001");
		// Opened through the drawer item rather than started directly, so the drawer's click path
		// is covered.
		InviteActivity invite = openFromDrawer(start(SlidingMenuActivity.class), InviteActivity.class);
		waitFor(() -> texts(invite).contains("13900000012"));
		assertTrue(texts(invite).contains("阳光花园1栋1单元101"));
		assertTrue(texts(invite).contains("儿子"));
		ListView list = invite.findViewById(R.id.invite_memeber_listview);
		// Row 1 is the second member; its edit dialog shows that member's phone beside an editable
		// remark.
		list.getChildAt(1).findViewById(R.id.member_edit).performClick();
		AlertDialog modify = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13900000012", ((TextView) modify.findViewById(R.id.modify_member_phone)).getText().toString());
		((EditText) modify.findViewById(R.id.modify_member_remarkname_edit)).setText("妻子");
		// Saving with a non-empty remark sends the rename and toasts on success.
		modify.findViewById(R.id.modify_member_property).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		View row = list.getChildAt(0);
		// The swipe scrolls the row sideways to expose its delete button; the scrollX check shows
		// the row moved before delete is pressed.
		swipeLeft(list, row);
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.delete).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh screen reloads the members, showing the new remark and no longer listing the
		// deleted first member.
		InviteActivity again = start(InviteActivity.class);
		waitFor(() -> texts(again).contains("妻子"));
		assertFalse(texts(again).contains("13900000011"));
	}

	@Test
	public void holderSwitchesHouseAndInvitesByWeChatAndSms() {
		signIn("13900000001");
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering a package with this name makes the 微信 option visible; without it the mode
		// screen hides that button, as a later test checks.
		shadowOf(app().getPackageManager()).installPackage(weChat);
		InviteActivity invite = start(InviteActivity.class);
		waitFor(() -> texts(invite).contains("13900000012"));
		invite.findViewById(R.id.invite_house_info_layout).performClick();
		ListView houses = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.invite_house_listview);
		// Position 1 with id 1 picks the second house, after which the member list reloads for it.
		houses.performItemClick(null, 1, 1);
		waitFor(() -> texts(invite).contains("13900000013"));
		assertTrue(texts(invite).contains("阳光花园2栋2单元202"));

		invite.findViewById(R.id.invite_member_button).performClick();
		InviteModeActivity mode = follow(InviteModeActivity.class);
		clickText(mode, "微信");
		// The share is an ACTION_SEND aimed at that package, with the six-digit invitation code as
		// its plain text.
		Intent share = waitForStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("\\d{6}"));

		clickText(mode, "短信");
		AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
		// a member of the first house, invited to the house now shown
		((EditText) sms.findViewById(R.id.sms_invite_edit)).setText("13900000012");
		// The invitation is for the house now shown, so a member of the first house can still be
		// invited; the backend then holds a code for that phone.
		sms.findViewById(R.id.sms_invite_property).performClick();
		waitFor(() -> "短信邀请码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(backend.smsCode("13900000012"));
	}

	@Test
	public void onlyTheHolderMayInviteEditOrDeleteAndWrongInputIsRefused() {
		signIn("13900000001");
		// volunteerid 0 marks a plain member: invite, edit and delete must each toast the refusal,
		// and none may start a screen or open a dialog.
		PrefsUtil.putString(app(), "volunteerid", "0");
		InviteActivity invite = start(InviteActivity.class);
		waitFor(() -> texts(invite).contains("13900000012"));
		ListView list = invite.findViewById(R.id.invite_memeber_listview);
		for (View view : new View[] { invite.findViewById(R.id.invite_member_button),
				list.getChildAt(0).findViewById(R.id.member_edit), list.getChildAt(0).findViewById(R.id.delete) }) {
			// Reset before each click so the assertion sees this click's toast, not the previous
			// one's.
			ShadowToast.reset();
			view.performClick();
			assertEquals("家庭成员无此操作权限", ShadowToast.getTextOfLatestToast());
		}
		assertNull(nextStarted());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With volunteerid 1 editing is allowed, but saving an empty remark is refused.
		PrefsUtil.putString(app(), "volunteerid", "1");
		list.getChildAt(0).findViewById(R.id.member_edit).performClick();
		AlertDialog modify = ShadowAlertDialog.getLatestAlertDialog();
		modify.findViewById(R.id.modify_member_property).performClick();
		assertTrue("an empty remark keeps the dialog open", modify.isShowing());

		// The mode screen takes its house from the houserId extra.
		Intent intent = new Intent(app(), InviteModeActivity.class).putExtra("houserId", "30000002");
		InviteModeActivity mode = start(InviteModeActivity.class, intent);
		assertEquals("WeChat is not installed", View.GONE, mode.findViewById(R.id.invite_mode_activity_weixin).getVisibility());
		clickText(mode, "短信");
		AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) sms.findViewById(R.id.sms_invite_edit)).setText("1390000");
		// A seven-digit number is refused on the device with a toast, and no code is stored for
		// it.
		sms.findViewById(R.id.sms_invite_property).performClick();
		assertEquals("手机号码有误!", ShadowToast.getTextOfLatestToast());
		assertNull(backend.smsCode("1390000"));
		clickText(mode, "短信");
		sms = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) sms.findViewById(R.id.sms_invite_edit)).setText("13900000013");
		// 13900000013 already belongs to house 30000002, so the backend refuses the invitation.
		sms.findViewById(R.id.sms_invite_property).performClick();
		waitFor(() -> "该用户已是家庭成员".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void invitedUserJoinsWithTheCodeAndThenSeesTheHouse() {
		// The code is fetched before the invitee signs in, because smsInvite signs in as the
		// holder.
		String code = smsInvite("13900000002");
		signIn("13900000002");
		SlidingMenuActivity menu = start(SlidingMenuActivity.class);
		// This user holds no house in the current community, so the drawer item opens a bind
		// dialog instead of InviteActivity.
		AlertDialog bind = openFromDrawer(menu);
		bind.findViewById(R.id.invite_bind_house_invite).performClick();
		// The invite option reveals the code-entry layout inside the same dialog.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.invite_bind_house_invite_layout).getVisibility());
		AlertDialog check = enterCode(bind, code);
		// The check dialog shows the address of the house the code belongs to.
		waitFor(() -> texts(check.getWindow().getDecorView()).contains("阳光花园2栋2单元202"));
		check.findViewById(R.id.check_house_finish).performClick();
		waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		TextView address = menu.findViewById(R.id.useraddress_tv);
		// After joining, the drawer's address line switches to the joined house.
		waitFor(() -> "阳光花园2栋2单元202".equals(address.getText().toString()));

		InviteActivity invite = openFromDrawer(menu, InviteActivity.class);
		waitFor(() -> texts(invite).contains("13900000002"));
		assertTrue(texts(invite).contains("13900000013"));
	}

	@Test
	public void unknownCodesAndCodesForAnotherPhoneAreRefused() {
		String other = smsInvite("13900000031");
		signIn("13900000001");
		PrefsUtil.putString(app(), "commid", "10000354"); // a community where this user holds no house
		SlidingMenuActivity menu = start(SlidingMenuActivity.class);
		AlertDialog bind = openFromDrawer(menu);
		bind.findViewById(R.id.invite_bind_house_invite).performClick();
		((EditText) bind.findViewById(R.id.invite_bind_house_invite_edit)).setText("000000");
		// Six digits are sent at once; an unknown code is refused and the bind dialog stays the
		// latest dialog, with no check dialog opened.
		waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(bind, ShadowAlertDialog.getLatestAlertDialog());

		// A code issued to another phone passes the lookup and opens the check dialog, but
		// finishing is refused.
		enterCode(openFromDrawer(menu), other).findViewById(R.id.check_house_finish).performClick();
		waitFor(() -> "邀请码与手机号不符".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The holder of 30000002 invites a phone by SMS from the invite screen; the code the phone reads. */
	private static String smsInvite(String mobile) {
		// Signs in as the holder even when the caller signed in as someone else.
		signIn("13900000001");
		InviteModeActivity mode = start(InviteModeActivity.class,
				new Intent(app(), InviteModeActivity.class).putExtra("houserId", "30000002"));
		clickText(mode, "短信");
		AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) sms.findViewById(R.id.sms_invite_edit)).setText(mobile);
		sms.findViewById(R.id.sms_invite_property).performClick();
		waitFor(() -> "短信邀请码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so a caller waiting on a later toast cannot match this one.
		ShadowToast.reset();
		return backend.smsCode(mobile);
	}

	/** Types a code into the bind dialog, which sends it at the sixth character; the house check dialog. */
	private static AlertDialog enterCode(AlertDialog bind, String code) {
		((EditText) bind.findViewById(R.id.invite_bind_house_invite_edit)).setText(code);
		// The bind dialog closes on the sixth character, before the check dialog has arrived.
		assertFalse(bind.isShowing());
		// Waits until a newer dialog than the bind dialog is the latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != bind);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the drawer's 邀请家庭成员 once the menu's own answers are in. */
	private static void clickInvite(SlidingMenuActivity menu) {
		// Half a second of wall-clock time, waited inside waitFor so queued work keeps running
		// meanwhile.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		ListView items = menu.findViewById(R.id.left_tabitem_listview);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// The item is found by its name, so the test does not depend on the drawer's order.
			if ("邀请家庭成员".equals(((SlidingMenuItem) items.getAdapter().getItem(i)).getName())) {
				items.performItemClick(null, i, i);
			}
		}
	}

	private static <T extends Activity> T openFromDrawer(SlidingMenuActivity menu, Class<T> expected) {
		clickInvite(menu);
		return follow(expected);
	}

	private static AlertDialog openFromDrawer(SlidingMenuActivity menu) {
		// Remembers the current dialog so the wait can tell when the click has produced a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		clickInvite(menu);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent waitForStarted() {
		Intent[] next = new Intent[1];
		// Takes the started intent off the queue, so a later nextStarted sees the one after.
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Drags a finger right to left across a row of the list, as a user swipes it. */
	private static void swipeLeft(ListView list, View row) {
		// All four events share one down time and are spaced 20 ms apart.
		long down = SystemClock.uptimeMillis();
		// Touches the row's vertical centre so every event lands on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		// The finger moves from near the right edge through the middle to 10 px and lifts there; a
		// list 480 px wide gives 470, 240, 10, 10.
		int[] xs = { list.getWidth() - 10, list.getWidth() / 2, 10, 10 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, actions[i], xs[i], y, 0);
			// Events go to the list, so its touch handling decides whether the row slides.
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
