/*
 * Drives the app's account screens end to end: each test types into real activities, clicks views
 * by their visible text and follows every Activity the app starts, while the shared backend
 * supplies users, houses and SMS codes and records each query. Every asynchronous result is
 * checked through AppTest's waitFor, which idles the main looper until a condition holds, or
 * through follow, which waits for the next started Activity and fails if it is a different class.
 * Tests seed users with newUser or put a signed-in user in place with signIn. They then assert on
 * preferences read through PrefsUtil, on DemoApp fields and on backend tables. Rows added to the
 * backend are not removed here, so tests that create users give them their own mobile numbers.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sf.myhome.activity.AreaListActivity;
import com.sf.myhome.activity.SelectCityActivity;
import com.sf.myhome.login.ChangePasswordActivity;
import com.sf.myhome.login.LoginActivity;
import com.sf.myhome.login.RegisterOrFindPswActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Log in, register, recover and change the password, QQ/WeChat sign-in, log out, switch community. */
public class AccountTest extends AppTest {

	/** A user as the property office registers one, in these communities. */
	static void newUser(String mobile, String password, String... commids) {
		// Starts from a parsed object with sex and property preset to '1'; signIn later copies
		// both into preferences, and copies property into volunteerid as well.
		JSONObject user = JSONObject.parseObject("{sex:'1',property:'1'}");
		// The id is requested from the backend on each call rather than fixed, because all tests
		// in the class add users to one users table.
		user.put("userid", backend.nextId("users", "userid"));
		user.put("mobile", mobile);
		user.put("password", password);
		// The display name takes the mobile from index 7 on, so "13900000071" gives the suffix
		// "0071"; a mobile shorter than 8 characters would throw here.
		user.put("username", "用户" + mobile.substring(7));
		// signIn reads the first of these ids as the community to sign in to, so callers pass at
		// least one.
		user.put("commids", commids);
		backend.table("users").add(user);
	}

	/**
	 * Dialog overload of AppTest.type; the cast fails if the id names a view that is not an
	 * EditText.
	 */
	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * ShadowToast.showedToast searches every toast shown so far, not only the latest, so a text
	 * toasted earlier in the same test already satisfies this wait.
	 */
	static void waitToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The texts of a list's rows. */
	static List<String> rows(ListView list) {
		// Each row is built afresh with getView and no view to reuse, so rows scrolled out of
		// sight are read too; texts skips views that are not VISIBLE, so hidden parts of a row are
		// left out.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** Clicks the row of a list that shows this text, once the list has it. */
	static void clickRow(ListView list, String text) {
		// A one-element array carries the found index out of the lambda, since captured locals
		// must be effectively final.
		int[] at = { -1 };
		// The adapter can stay empty until the app's answer arrives, so the search is retried
		// until some row contains the text; the first matching row wins.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// The click passes a null view and id 0, so only the position reaches the list's item
		// listener.
		list.performItemClick(null, at[0], 0);
	}

	/** Opens an item of the main shell's drawer menu. */
	static void menu(SlidingMenuActivity main, String item) {
		// Rows are matched through the adapter, so the drawer does not have to be opened first.
		clickRow(main.findViewById(R.id.left_tabitem_listview), item);
	}

	static LoginActivity logIn(String mobile, String password) {
		// A fresh LoginActivity is started on every call, so repeated logIn calls in one test
		// never reuse an earlier screen's fields.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_activity_user_name, mobile);
		type(login, R.id.login_activity_user_password, password);
		// The click only sends the request; callers see its outcome by following the next Activity
		// or waiting for a toast.
		clickText(login, "登录");
		return login;
	}

	/** Asks for the SMS code, types what the phone received, the new password twice, and finishes. */
	static void confirmCode(RegisterOrFindPswActivity screen, String mobile, String password) {
		// A code exists only after the screen has asked for one, so the caller must already have
		// clicked the button that requests it; when the code is already there, as on a second
		// call, the wait passes at once.
		waitFor(() -> backend.smsCode(mobile) != null);
		type(screen, R.id.findback_password_verificode_edit, backend.smsCode(mobile));
		type(screen, R.id.findback_password_new, password);
		type(screen, R.id.findback_password_new_confirm, password);
		// The same helper serves registration, recovery, the forced reset and phone binding, which
		// all use these field ids.
		clickText(screen, "完成");
	}

	static void installApp(String packageName) {
		// A PackageInfo with only its package name is enough for the shadow package manager to
		// list the app as installed; without it the login screen shows neither third-party sign-in
		// button.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static String pref(String key) {
		// Keys the app has removed read back as null, which several tests assert.
		return PrefsUtil.getString(app(), key);
	}

	@Test
	public void logInWithMobileAndPassword() {
		logIn("13900000001", "123456");
		// Because follow checks the class it gets, these two calls also assert that the community
		// choice comes before the main shell.
		follow(SelectHomeActivity.class);
		follow(SlidingMenuActivity.class);
		assertEquals("20000001", pref("user_id"));
		assertEquals("10000001", ((DemoApp) app()).commId);
		// The houses preference holds a JSON array; this seed user is expected to have two houses.
		assertEquals(2, com.alibaba.fastjson.JSON.parseArray(pref("houses")).size());
		// Login has to keep the password out of the query string; passwordInAddress checks every
		// recorded query for act=userlogin.
		assertFalse(passwordInAddress("userlogin"));
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPasswords() {
		logIn("13900000001", "");
		// A condition that is already true still idles the looper once for 20 ms, so posted work
		// runs before the next assertion.
		waitFor(() -> true);
		// nextStarted removes the intent it returns from Robolectric's queue, so each null here
		// means nothing new was started since the last check.
		assertNull(nextStarted());
		logIn("13900000001", "654321");
		waitToast("密码错误，请重新输入");
		logIn("13900000099", "123456");
		waitToast("该手机号码未注册");
		assertNull(nextStarted());
	}

	@Test
	public void defaultPasswordIsChangedBeforeTheCommunityIsChosen() {
		// The user's password 888888 is the one the app forces users to change. With two
		// communities, the community list offers a choice afterwards.
		newUser("13900000071", "888888", "10000001", "10031098");
		logIn("13900000071", "888888");
		RegisterOrFindPswActivity reset = follow(RegisterOrFindPswActivity.class);
		assertEquals("登陆", ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
		clickText(reset, "获取验证码");
		// Reusing 888888 as the new password is refused with a toast and the screen stays open, so
		// the second confirmCode types again into the same fields.
		confirmCode(reset, "13900000071", "888888");
		waitToast("新密码不能为888888");
		confirmCode(reset, "13900000071", "717171");
		SelectHomeActivity home = follow(SelectHomeActivity.class);
		clickRow(home.findViewById(R.id.listview), "湘江世纪城");
		follow(SlidingMenuActivity.class);
		assertEquals("10031098", pref("commid"));
		// Only the new password logs in after the reset, which shows the backend row was updated.
		logIn("13900000071", "888888");
		waitToast("密码错误，请重新输入");
		logIn("13900000071", "717171");
		follow(SelectHomeActivity.class);
	}

	@Test
	public void registerWithSmsCodeFindsTheHouse() {
		// The house is keyed by the mobile about to register, so once its community is chosen the
		// app finds the house and asks the user to check it.
		backend.table("houses").add(JSONObject.parseObject("{houseid:'30000072',commid:'10031098',mobile:'13900000072',"
				+ "housename:'7栋2单元702',pathName:'湘江世纪城->7栋->2单元->702',memberNum:'1'}"));
		clickText(start(LoginActivity.class), "注册");
		RegisterOrFindPswActivity register = follow(RegisterOrFindPswActivity.class);
		type(register, R.id.findback_password_phone_edit, "13900000072");
		clickText(register, "下一步");
		confirmCode(register, "13900000072", "727272");
		AreaListActivity areas = follow(AreaListActivity.class);
		clickRow(areas.findViewById(R.id.listview), "湘江世纪城");
		// The wait covers both the dialog and the saved commid, so the dialog is not read before
		// the community is stored.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "10031098".equals(pref("commid")));
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(List.of("湘江世纪城->7栋->2单元->702"), rows(check.findViewById(R.id.check_house_listview)));
		check.findViewById(R.id.check_house_message_error).performClick();
		waitToast("已通知物业核实您的房屋信息");
		// Reading entry 0 assumes no earlier test of the class has filed an error report.
		assertEquals("13900000072", backend.table("errReports").getJSONObject(0).getString("mobile"));
		check.findViewById(R.id.check_house_finish).performClick();
		follow(SlidingMenuActivity.class);
		// Registration ends with a login whose user_id may arrive after the main shell starts, so
		// the match with the new backend row is polled.
		waitFor(() -> backend.row("users", "mobile", "13900000072").getString("userid").equals(pref("user_id")));
		assertFalse(passwordInAddress("userlogin"));
		logIn("13900000072", "727272");
		follow(SelectHomeActivity.class);
	}

	@Test
	public void registerRefusesWrongCodesAndKnownPhonesAndMayFindNoHouse() {
		clickText(start(LoginActivity.class), "注册");
		RegisterOrFindPswActivity register = follow(RegisterOrFindPswActivity.class);
		type(register, R.id.findback_password_phone_edit, "13900000001");
		clickText(register, "下一步");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().findViewById(R.id.content))
				.contains("该手机号码已注册，是否继续获取验证码？"));
		// Choosing the right button on the already-registered dialog ends the screen instead of
		// sending a code.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		assertTrue(register.isFinishing());

		// The screen is started directly with is_goto_register set to true, not through the login
		// screen.
		register = start(RegisterOrFindPswActivity.class, new Intent().putExtra("is_goto_register", true));
		type(register, R.id.findback_password_phone_edit, "13900000074");
		clickText(register, "下一步");
		waitFor(() -> backend.smsCode("13900000074") != null);
		// The typed code always differs from the real one: if the real code is "000000", "111111"
		// is typed; otherwise "000000" is.
		type(register, R.id.findback_password_verificode_edit, "000000".equals(backend.smsCode("13900000074")) ? "111111" : "000000");
		clickText(register, "完成");
		waitToast("验证码有误，请重新输入");
		assertNull(nextStarted());
		// The right code is then accepted on the same screen; confirmCode does not wait, because
		// the code is already recorded.
		confirmCode(register, "13900000074", "747474");
		AreaListActivity areas = follow(AreaListActivity.class);
		clickText(areas, "查找小区");
		// The search panel is a fragment added under the tag "search", so the test waits for the
		// tag before reading its views.
		waitFor(() -> areas.getSupportFragmentManager().findFragmentByTag("search") != null);
		View search = areas.getSupportFragmentManager().findFragmentByTag("search").getView();
		((EditText) search.findViewById(R.id.search_comm_key)).setText("梅溪");
		ListView found = search.findViewById(R.id.search_comm_list);
		// Typing the key triggers the search; the wait ends when exactly one community matches.
		waitFor(() -> found.getAdapter().getCount() == 1);
		clickRow(found, "梅溪湖小区");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(bind.getWindow().getDecorView()).contains("您还没有绑定房屋，请联系物业绑定"));
		// Cancelling the no-house dialog still goes on to the main shell with the chosen community
		// stored.
		bind.findViewById(R.id.bind_house_cancel).performClick();
		follow(SlidingMenuActivity.class);
		assertEquals("10000354", pref("commid"));
	}

	@Test
	public void recoverThePasswordWithAnSmsCode() {
		newUser("13900000075", "123456", "10000001");
		clickText(start(LoginActivity.class), "忘记密码");
		RegisterOrFindPswActivity find = follow(RegisterOrFindPswActivity.class);
		assertEquals("找回密码", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
		type(find, R.id.findback_password_phone_edit, "13900000075");
		clickText(find, "下一步");
		waitFor(() -> backend.smsCode("13900000075") != null);
		type(find, R.id.findback_password_verificode_edit, backend.smsCode("13900000075"));
		type(find, R.id.findback_password_new, "757575");
		// The confirmation differs from the new password by one digit, which is refused before
		// anything is saved.
		type(find, R.id.findback_password_new_confirm, "757576");
		clickText(find, "完成");
		waitToast("两次密码输入不一致");
		confirmCode(find, "13900000075", "757575");
		waitToast("密码设置成功，请登录");
		assertTrue(find.isFinishing());
		// The reset request, like login, has to keep the password out of its address.
		assertFalse(passwordInAddress("resetpwd"));
		logIn("13900000075", "757575");
		follow(SelectHomeActivity.class);
	}

	@Test
	public void signInWithQq() {
		installApp("com.tencent.mobileqq");
		clickText(start(LoginActivity.class), "QQ登录");
		AreaListActivity areas = follow(AreaListActivity.class);
		clickRow(areas.findViewById(R.id.listview), "梅溪湖小区");
		follow(SlidingMenuActivity.class);
		assertEquals("qq", pref("user_login_style"));
		assertEquals("10000354", ((DemoApp) app()).commId);
		// A QQ guest gets a community but no user id.
		assertNull(pref("user_id"));
	}

	@Test
	public void signInButtonsNeedTheAppsAndWeChatSignsInAlike() {
		LoginActivity login = start(LoginActivity.class);
		// Neither button shows while its app is missing; isShown is also false if an ancestor is
		// hidden.
		assertFalse(login.findViewById(R.id.login_activity_with_qq).isShown());
		assertFalse(login.findViewById(R.id.login_activity_with_weixin).isShown());
		installApp("com.tencent.mm");
		clickText(start(LoginActivity.class), "微信登录");
		AreaListActivity areas = follow(AreaListActivity.class);
		clickRow(areas.findViewById(R.id.listview), "阳光花园");
		follow(SlidingMenuActivity.class);
		assertEquals("weixin", pref("user_login_style"));
		assertTrue(pref("weixin_user_nickname").startsWith("微信用户"));
	}

	@Test
	public void bindAMobileToAWeChatAccount() {
		installApp("com.tencent.mm");
		clickText(start(LoginActivity.class), "微信登录");
		clickRow(follow(AreaListActivity.class).findViewById(R.id.listview), "阳光花园");
		SlidingMenuActivity main = follow(SlidingMenuActivity.class);
		menu(main, "设置");
		CommonSettingsActivity settings = follow(CommonSettingsActivity.class);
		clickText(settings, "修改密码");
		AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
		// A seven-digit number is refused before any screen starts.
		type(phone, R.id.other_login_phone_edit, "1390000");
		phone.findViewById(R.id.check_house_finish).performClick();
		waitToast("请输入有效的手机号码");
		type(phone, R.id.other_login_phone_edit, "13900000073");
		phone.findViewById(R.id.check_house_finish).performClick();
		RegisterOrFindPswActivity bind = follow(RegisterOrFindPswActivity.class);
		assertEquals("绑定手机", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
		clickText(bind, "获取验证码");
		// Asking for the code brings up a dialog with left and right buttons; choosing left lets
		// the flow go on to the SMS that confirmCode waits for.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.left) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
		confirmCode(bind, "13900000073", "737373");
		waitFor(bind::isFinishing);
		JSONObject user = backend.row("users", "mobile", "13900000073");
		// The backend row for the mobile now holds the WeChat openid, which links later WeChat
		// sign-ins to this user.
		assertEquals(pref("openid"), user.getString("openid"));
		assertEquals(user.getString("userid"), pref("user_id"));
		// The nickname and head image are synced after binding, so both are polled.
		waitFor(() -> pref("weixin_user_nickname").equals(user.getString("username")) && user.getString("headurl") != null);
		assertEquals(pref("weixin_user_nickname"), pref("username"));

		// With all preferences cleared, signing in with WeChat again finds the bound user by
		// openid and goes to the community choice rather than the area list.
		PrefsUtil.clearAll(app());
		clickText(start(LoginActivity.class), "微信登录");
		follow(SelectHomeActivity.class);
		assertEquals(user.getString("userid"), pref("user_id"));
	}

	@Test
	public void changeThePassword() {
		newUser("13900000076", "123456", "10000001");
		signIn("13900000076");
		menu(start(SlidingMenuActivity.class), "设置");
		clickText(follow(CommonSettingsActivity.class), "修改密码");
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		// A wrong old password is typed first, so the later refusals can be checked one at a time
		// on the same screen.
		type(change, R.id.change_password_old, "123457");
		clickText(change, "下一步");
		type(change, R.id.change_password_new, "767676");
		type(change, R.id.change_password_new_confirm, "767676");
		clickText(change, "完成");
		waitToast("原密码错误");
		// Only the confirmation is set to 888888 while the new field keeps 767676, and the
		// default-password refusal still shows.
		type(change, R.id.change_password_new_confirm, "888888");
		clickText(change, "完成");
		waitToast("新密码不能为888888");
		type(change, R.id.change_password_old, "123456");
		type(change, R.id.change_password_new_confirm, "767676");
		clickText(change, "完成");
		waitToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals("767676", pref("password"));
		// The change reaches both the stored preference and the backend row.
		assertEquals("767676", backend.row("users", "mobile", "13900000076").getString("password"));
	}

	@Test
	public void logOutOrExit() {
		signIn("13900000001");
		SlidingMenuActivity main = start(SlidingMenuActivity.class);
		menu(main, "设置");
		CommonSettingsActivity settings = follow(CommonSettingsActivity.class);
		clickText(settings, "注销账号");
		// The logout_with_app choice closes the app but keeps the user signed in.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logout_with_app).performClick();
		assertTrue(settings.isFinishing());
		// Robolectric does not pass a finished Activity's result back on its own, so result code 2
		// is handed to the main shell with the intent settings was started with; the main shell
		// finishes on it.
		shadowOf(main).receiveResult(settings.getIntent(), 2, null);
		assertTrue(main.isFinishing());
		assertEquals("20000001", pref("user_id"));

		main = start(SlidingMenuActivity.class);
		menu(main, "设置");
		clickText(follow(CommonSettingsActivity.class), "注销账号");
		// The logout_with_user choice signs the user out and goes back to the login screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logout_with_user).performClick();
		follow(LoginActivity.class);
		assertNull(pref("user_id"));
		assertNull(pref("password"));
		assertNull(((DemoApp) app()).commId);
		// After logout FIRST_LOGIN is true, as signIn sets it.
		assertTrue(PrefsUtil.getBoolean(app(), "FIRST_LOGIN"));
	}

	@Test
	public void switchCommunityBySigningInAgain() {
		signIn("13900000002");
		menu(start(SlidingMenuActivity.class), "设置");
		clickText(follow(CommonSettingsActivity.class), "切换小区");
		SelectHomeActivity home = follow(SelectHomeActivity.class);
		assertEquals(2, ((ListView) home.findViewById(R.id.listview)).getAdapter().getCount());
		clickRow(home.findViewById(R.id.listview), "湘江世纪城");
		follow(SlidingMenuActivity.class);
		assertEquals("10031098", pref("commid"));
		// Switching replaces the houses preference with those of the chosen community.
		assertTrue(pref("houses").contains("30000003"));
		assertFalse(passwordInAddress("userlogin"));
	}

	@Test
	public void guestSwitchesCommunityByCity() {
		// Preferences are set as a QQ guest would leave them, with an openid and a community but
		// no user_id; DemoApp.commId is set as well, since the app reads it from there.
		PrefsUtil.putString(app(), "openid", "QQ0000000000000000000000000001");
		PrefsUtil.putBoolean(app(), "user_is_qq_or_weixin_login", true);
		PrefsUtil.putBoolean(app(), "FIRST_LOGIN", true);
		PrefsUtil.putString(app(), "commid", "10000001");
		PrefsUtil.putString(app(), "area_districtid", "430104");
		((DemoApp) app()).commId = "10000001";
		menu(start(SlidingMenuActivity.class), "设置");
		clickText(follow(CommonSettingsActivity.class), "切换小区");
		SelectCityActivity city = follow(SelectCityActivity.class);
		// The city list loads asynchronously, so the test waits for a city before clicking it.
		waitFor(() -> texts(city).contains("长春"));
		clickText(city, "长春");
		// The area list started for the first city only toasts that it has no communities; the
		// next click goes to the city screen instance still held.
		follow(AreaListActivity.class);
		waitToast("该城市暂未开通小区");
		clickText(city, "长沙");
		AreaListActivity areas = follow(AreaListActivity.class);
		clickRow(areas.findViewById(R.id.listview), "梅溪湖小区");
		follow(SlidingMenuActivity.class);
		assertEquals("10000354", pref("commid"));
	}
}
