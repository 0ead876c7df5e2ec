/*
 * Starts each older login, registration, password and community screen as Android would, fills its
 * fields, clicks its buttons by their labels, and then checks the next screen, the toast, the
 * saved preferences or the backend's rows. Some tests also check that passwordInAddress is false,
 * meaning the password did not appear in the request address. Verification codes are read from the
 * backend's SMS record via enterCode instead of being hard-coded. One test sets a location system
 * property and clears it in finally so later tests do not inherit it.
 */
package com.sf.myhome;

import static com.sf.myhome.AccountTest.clickRow;
import static com.sf.myhome.AccountTest.newUser;
import static com.sf.myhome.AccountTest.pref;
import static com.sf.myhome.AccountTest.rows;
import static com.sf.myhome.AccountTest.type;
import static com.sf.myhome.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sf.myhome.activity.AreaSearchActivity;
import com.sf.myhome.activity.ChooseSubActivity;
import com.sf.myhome.activity.GuestSearchActivity;
import com.sf.myhome.activity.LoginActivity;
import com.sf.myhome.activity.LoginActivityNew;
import com.sf.myhome.activity.RegisterActivity;
import com.sf.myhome.activity.RegisterPwdActivity;
import com.sf.myhome.activity.RegisterTipActivity;
import com.sf.myhome.activity.SelectCityActivity;
import com.sf.myhome.activity.SelectLoginActivity;
import com.sf.myhome.activity.TelCodeActivity;
import com.sf.myhome.activity.VerifyCodeActivity;
import com.sf.myhome.life.LifeFragment;
import com.sf.myhome.login.FindBackPasswordActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The older sign-in, registration, password and community screens, each started as Android starts it. */
public class OldLoginTest extends AppTest {

	static String text(Activity activity, int id) {
		// Works only for views that are TextViews, including EditText; any other view type throws
		// ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Requests a code on a TelCode-style screen and types the one the phone received. */
	static void enterCode(Activity screen, String mobile) {
		clickText(screen, "获取验证码");
		// The code exists only after the request reaches the backend, so the test waits for it
		// before typing it into etCode.
		waitFor(() -> backend.smsCode(mobile) != null);
		type(screen, R.id.etCode, backend.smsCode(mobile));
	}

	@Test
	public void selectLoginOpensTheOldScreens() {
		SelectLoginActivity select = start(SelectLoginActivity.class);
		clickText(select, "登录");
		follow(LoginActivity.class);
		clickText(select, "注册");
		follow(TelCodeActivity.class);
		clickText(select, "微信登录");
		follow(SelectCityActivity.class);
		// Queries are cleared first, so the check below sees only the requests made by the QQ
		// click.
		backend.queries.clear();
		clickText(select, "QQ登录");
		waitFor(() -> backend.queries.stream().anyMatch(q -> q.startsWith("act=userlogin")));
		// The sign-in request must not carry the password in its address.
		assertFalse(passwordInAddress("userlogin"));
	}

	@Test
	public void oldLoginSignsInAndResetsTheDefaultPassword() {
		// 888888 acts as the default password here: signing in with it sends the user to
		// verification and then to setting a new password.
		newUser("13900000081", "888888", "10031098");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etTel, "13900000081");
		type(login, R.id.etPwd, "888888");
		clickText(login, "登录");
		VerifyCodeActivity verify = follow(VerifyCodeActivity.class);
		assertEquals("13900000081", text(verify, R.id.etTel));
		enterCode(verify, "13900000081");
		clickText(verify, "下一步");
		SetPasswordActivity set = follow(SetPasswordActivity.class);
		type(set, R.id.pwd, "818181");
		type(set, R.id.pwd0, "818181");
		clickText(set, "确定");
		follow(SelectHomeActivity.class);
		follow(SlidingMenuActivity.class);
		// After the reset the saved community is the new user's own, 10031098, not the one from
		// the seed data.
		assertEquals("10031098", pref("commid"));
		assertEquals("818181", backend.row("users", "mobile", "13900000081").getString("password"));

		login = start(LoginActivity.class);
		// The login screen fills in the password saved at the last sign-in.
		assertEquals("818181", text(login, R.id.etPwd));
		// With both fields empty, "forgot password" asks for the phone number and "login" asks for
		// account and password.
		type(login, R.id.etTel, "");
		type(login, R.id.etPwd, "");
		clickText(login, "忘记密码");
		waitToast("请输入电话号码");
		clickText(login, "登录");
		waitToast("请输入帐号/密码");
		type(login, R.id.etTel, "13900000001");
		type(login, R.id.etPwd, "123456");
		clickText(login, "登录");
		follow(SelectHomeActivity.class);
	}

	@Test
	public void loginActivityNewSignsIn() {
		LoginActivityNew login = start(LoginActivityNew.class);
		type(login, R.id.etTel, "13900000001");
		type(login, R.id.etPwd, "1234567");
		clickText(login, "登录");
		// A wrong password shows a toast and keeps the screen open, so the same screen can retry.
		waitToast("密码错误，请重新输入");
		type(login, R.id.etPwd, "123456");
		clickText(login, "登录");
		follow(SelectHomeActivity.class);
	}

	@Test
	public void oldRegistrationTakesCodeCommunityPasswordAndName() {
		TelCodeActivity tel = start(TelCodeActivity.class);
		type(tel, R.id.etTel, "13900000082");
		enterCode(tel, "13900000082");
		clickText(tel, "下一步");
		AreaSearchActivity areas = follow(AreaSearchActivity.class);
		clickRow(areas.findViewById(R.id.listview), "阳光花园");
		RegisterPwdActivity pwd = follow(RegisterPwdActivity.class);
		type(pwd, R.id.etPwd, "828282");
		type(pwd, R.id.etPwd1, "828283");
		clickText(pwd, "下一步");
		// Mismatched entries (828282 vs 828283) show an inline tip instead of moving on.
		assertEquals("密码不一致", text(pwd, R.id.code_tip));
		type(pwd, R.id.etPwd1, "828282");
		clickText(pwd, "下一步");
		RegisterActivity register = follow(RegisterActivity.class);
		type(register, R.id.etName, "赵六");
		register.findViewById(R.id.btLogin).performClick();
		// A name alone is not enough; registration also needs the community address.
		waitToast("请输入所在社区的详细地址");
		type(register, R.id.etAddress, "阳光花园3栋");
		register.findViewById(R.id.btLogin).performClick();
		follow(SlidingMenuActivity.class);
		// Picking the 阳光花园 row leaves commid 10000001 saved, and user_id is set to the id the
		// backend gave the new row.
		assertEquals("10000001", pref("commid"));
		assertEquals("赵六", backend.row("users", "mobile", "13900000082").getString("username"));
		assertEquals(backend.row("users", "mobile", "13900000082").getString("userid"), pref("user_id"));
		assertFalse(passwordInAddress("userlogin"));
	}

	@Test
	public void telCodeRefusesKnownPhonesAndWrongCodes() {
		TelCodeActivity tel = start(TelCodeActivity.class);
		// Seven digits is not a valid mobile number, so no code is requested.
		type(tel, R.id.etTel, "1390000");
		clickText(tel, "获取验证码");
		waitToast("请输入有效的手机号码");
		type(tel, R.id.etTel, "13900000001");
		clickText(tel, "获取验证码");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().findViewById(R.id.content))
				.contains("该手机号码已注册，是否继续获取验证码？"));
		// Confirming the dialog about an already registered number closes this screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		assertTrue(tel.isFinishing());
		TelCodeActivity again = start(TelCodeActivity.class);
		type(again, R.id.etTel, "13900000086");
		enterCode(again, "13900000086");
		// Types a code that is sure to differ from the one sent: 111111 if the real code is
		// 000000, otherwise 000000.
		type(again, R.id.etCode, "000000".equals(backend.smsCode("13900000086")) ? "111111" : "000000");
		clickText(again, "下一步");
		waitFor(() -> text(again, R.id.code_tip).equals("验证码有误，请重新输入"));
	}

	@Test
	public void oldForgotPasswordAndChangePassword() {
		newUser("13900000083", "123456", "10000001");
		// Entering with a mobile extra and an empty house sends VerifyCode into the password-reset
		// path.
		VerifyCodeActivity verify = start(VerifyCodeActivity.class,
				new Intent(app(), VerifyCodeActivity.class).putExtra("mobile", "13900000083").putExtra("house", ""));
		enterCode(verify, "13900000083");
		clickText(verify, "下一步");
		SetPasswordActivity set = follow(SetPasswordActivity.class);
		type(set, R.id.pwd, "83838");
		type(set, R.id.pwd0, "83838");
		clickText(set, "确定");
		// A five-character password is rejected; six is the minimum.
		waitToast("密码不能少6位");
		type(set, R.id.pwd, "838383");
		type(set, R.id.pwd0, "838383");
		clickText(set, "确定");
		waitToast("密码设置成功，请登录");
		assertFalse(passwordInAddress("resetpwd"));

		signIn("13900000083");
		ModifyPwdActivity modify = start(ModifyPwdActivity.class);
		type(modify, R.id.old_pwd_edit, "123456");
		type(modify, R.id.new_pwd_edit, "848484");
		type(modify, R.id.verify_new_pwd_edit, "848484");
		clickText(modify, "确定");
		// 123456 no longer works because the reset above changed it to 838383.
		waitToast("原密码错误");
		type(modify, R.id.old_pwd_edit, "838383");
		clickText(modify, "确定");
		waitToast("密码修改成功");
		assertEquals("848484", backend.row("users", "mobile", "13900000083").getString("password"));
	}

	@Test
	public void forgetPasswordNamesThePropertyOfficeToCall() {
		signIn("13900000001");
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class,
				new Intent(app(), ForgetPasswordActivity.class).putExtra("mobile", "13900000001"));
		// The greeting is loaded after start, so the test waits for it.
		waitFor(() -> text(forget, R.id.head_tip).startsWith("尊敬的张三"));
		clickText(forget, "联系物业");
		// This call keeps the dash in the property office's number, unlike the bridge's callPhone.
		assertEquals("tel:0731-85000006", nextStarted().getData().toString());
		start(ForgetPasswordActivity.class, new Intent(app(), ForgetPasswordActivity.class).putExtra("mobile", "13900000098"));
		// An unregistered number shows a toast instead of a greeting.
		waitToast("该手机号码未注册");
	}

	@Test
	public void registerTipPicksTheCommunity() {
		RegisterTipActivity tip = start(RegisterTipActivity.class, new Intent(app(), RegisterTipActivity.class).putExtra("tel", "0731-86000006")
				.putExtra("item", "{commid:'10031098',commname:'湘江世纪城',commtype:'1'}"));
		// The sentence shown includes commname from the item extra.
		assertEquals("联系湘江世纪城物业，提交您的住户信息，您就完成注册了。", text(tip, R.id.wuye));
		clickText(tip, "确定");
		assertEquals("10031098", pref("commid"));
		assertTrue(tip.isFinishing());
	}

	@Test
	public void chooseSubWalksFromTheLocatedCityToACommunity() {
		// Comma-separated latitude, longitude, province, city and district; the screen starts in
		// the district list for that city.
		System.setProperty("myhome.location", "28.2,112.9,湖南省,长沙市,岳麓区");
		try {
			ChooseSubActivity city = start(ChooseSubActivity.class, new Intent(app(), ChooseSubActivity.class).putExtra("type", "1"));
			clickText(city, "下一步");
			// Clicking next with no row selected is refused with a toast.
			waitToast("您还没有选择任何选项");
			// List rows carry two leading spaces, so the labels must match them exactly.
			clickRow(city.findViewById(R.id.listview), "  岳麓区");
			clickText(city, "下一步");
			ChooseSubActivity street = follow(ChooseSubActivity.class);
			clickRow(street.findViewById(R.id.listview), "  望月湖街道");
			clickText(street, "下一步");
			ChooseSubActivity community = follow(ChooseSubActivity.class);
			assertEquals("选择社区", text(community, R.id.tv_title));
			clickRow(community.findViewById(R.id.listview), "  望月湖社区");
			clickText(community, "进入");
			follow(SlidingMenuActivity.class);
			waitFor(() -> true);
			// Entering the community opens the main screen and nothing else after it.
			assertNull(nextStarted());
			assertEquals("10000354", ((DemoApp) app()).commId);
			assertEquals("4301040101", pref("area_districtid"));
		} finally {
			System.clearProperty("myhome.location");
		}
	}

	@Test
	public void guestSearchRegistersInThePickedCommunity() {
		// This screen gets its code through the extras instead of requesting one, so the code is
		// issued before it starts.
		backend.newSmsCode("13900000085");
		GuestSearchActivity search = start(GuestSearchActivity.class, new Intent(app(), GuestSearchActivity.class)
				.putExtra("value1", "湖南省").putExtra("value2", "长沙市").putExtra("register_user_phone", "13900000085")
				.putExtra("register_user_password", "858585").putExtra("register_user_verificode", backend.smsCode("13900000085")));
		clickRow(search.findViewById(R.id.listview), "湘江世纪城");
		waitFor(() -> backend.row("users", "mobile", "13900000085") != null);
		// The new user is linked to the community of the picked row.
		assertEquals("10031098", backend.row("users", "mobile", "13900000085").getJSONArray("commids").getString(0));
		assertTrue(search.isFinishing());
		ListView all = start(GuestSearchActivity.class).findViewById(R.id.listview);
		// Started without extras, the screen lists every row in the communities table.
		waitFor(() -> all.getAdapter().getCount() == backend.table("communities").size());
	}

	@Test
	public void selectHouseBrowsesACommunityOfADistrict() {
		SelectHouseActivity select = start(SelectHouseActivity.class);
		ListView list = select.findViewById(R.id.listview);
		waitFor(() -> rows(list).contains("阳光花园"));
		assertEquals("岳麓区", text(select, R.id.city0));
		assertEquals("开福区", text(select, R.id.city1));
		clickText(select, "开福区");
		// Switching district replaces the list; it does not add to it.
		waitFor(() -> rows(list).contains("湘江世纪城") && !rows(list).contains("阳光花园"));
		clickRow(list, "湘江世纪城");
		SlidingMenuActivity main = follow(SlidingMenuActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Tab 1 hosts LifeFragment; waiting for it to resume shows that the life tab opens without
		// a signed-in user.
		waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LifeFragment && f.isResumed()));
		assertEquals("10031098", pref("commid"));
		// Browsing as a guest saves a community but leaves user_id empty.
		assertEquals("", pref("user_id"));
	}

	@Test
	public void oldStubScreensOnlyStepThroughTheirLayouts() {
		FindBackPasswordActivity find = start(FindBackPasswordActivity.class);
		type(find, R.id.findback_password_phone_edit, "13900000001");
		clickText(find, "发送验证码");
		// These screens make no requests; each click only swaps which layout is visible.
		assertTrue(find.findViewById(R.id.findback_password_get_verificode_layout).isShown());
		assertEquals("13900000001", text(find, R.id.findback_password_phone_textview));
		com.sf.myhome.login.RegisterActivity register = start(com.sf.myhome.login.RegisterActivity.class);
		clickText(register, "下一步");
		assertTrue(register.findViewById(R.id.register_set_password_layout).isShown());
		// "完成" brings back the verification-code layout instead of finishing the screen.
		clickText(register, "完成");
		View code = register.findViewById(R.id.register_verificode_layout);
		assertTrue(code.isShown());
	}
}
