/*
 * Drives the wallet screens end to end under Robolectric, against a backend reseeded from
 * seed-wallet.json before every test. Each test signs in as a seeded mobile and opens 我的钱包 from
 * the drawer. It then taps rows, types into text fields and six-cell password grids, and reads
 * back the screens, the latest toast and the latest dialog. User 13900000001 starts with 200.00
 * and the cards 2221 and 4448, and 13900000002 with 30.00, no card and no coupon history. Some
 * tests write wallet rows straight into the backend (a password digest, a balance) and then reopen
 * the wallet, so the screen loads the new state.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.activity.PocketMoneyActivity;
import com.sf.myhome.lifecharge.CouponHistoryActivity;
import com.sf.myhome.lifecharge.SubsidyInfoActivity;
import com.sf.myhome.login.ChangePasswordActivity;
import com.sf.myhome.login.RegisterOrFindPswActivity;
import com.sf.myhome.password.GridPasswordView;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.tokenpay.activity.WebActivity;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.withdrawals.WithDrawalsSelectBankActivity;
import com.sf.myhome.withdrawals.WithdrawalsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The wallet, bank cards, balance history, withdrawals and the wallet password. */
public class WalletTest extends AppTest {
	/** Base64 of the digest the app sends for the wallet password 123456. */
	private static final String PSW_123456 = "ZTEwYWRjMzk0OWJhNTlhYmJlNTZlMDU3ZjIwZjg4M2U=";

	@Before
	public void freshWallets() {
		// Withdrawals, binding, unbinding and password changes all change backend rows, so
		// reseeding keeps one test's money and cards out of the next.
		backend.seed("seed-wallet.json");
	}

	/** Opens 我的钱包 from the main shell's drawer, signed in as this user. */
	private static SelectBankCardActivity openWallet(String mobile) {
		signIn(mobile);
		SlidingMenuActivity shell = start(SlidingMenuActivity.class);
		clickRow(shell.findViewById(R.id.left_tabitem_listview), "我的钱包");
		SelectBankCardActivity wallet = follow(SelectBankCardActivity.class);
		// Returns only once both fixed rows and a non-empty balance are shown, so callers always
		// read a wallet that has finished loading, also when it is reopened after a backend
		// change.
		waitFor(() -> texts(wallet).contains("添加银行卡") && texts(wallet).contains("历史优惠券")
				&& ((TextView) wallet.findViewById(R.id.balance)).length() > 0);
		return wallet;
	}

	/** Taps the list row that shows this text, as a finger would. */
	private static View clickRow(AdapterView<?> list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		// Goes through the list's item-click listener with the row's own position and id, the same
		// values a real tap reports.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return row;
	}

	private static View row(AdapterView<?> list, String text) {
		// The list fills only after its data arrives, so this waits for the text and then looks it
		// up again, because the value found inside the wait is not kept.
		waitFor(() -> find(list, text) != null);
		return find(list, text);
	}

	private static View find(AdapterView<?> list, String text) {
		// Searches only the row views now laid out, not the whole adapter, and returns the first
		// row whose texts contain the string, or null when none does.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the field (it takes the focus, which Robolectric keeps on its own) and types the text. */
	protected static void type(Activity activity, int id, String text) {
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types into a six-cell password grid (its hidden input field). */
	private static void typeGrid(View grid, String password) {
		((EditText) ((GridPasswordView) grid).getChildAt(0)).setText(password);
	}

	private static void waitForToast(String text) {
		// Only the most recent toast is compared, and it must match exactly; earlier toasts are
		// not looked at.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String balance(SelectBankCardActivity wallet) {
		// The text as the screen formats it, with two decimals, as in 200.00.
		return ((TextView) wallet.findViewById(R.id.balance)).getText().toString();
	}

	/** From the wallet's 提现 (password already set): withdraws the amount typed, with this password. */
	private static void withdraw(SelectBankCardActivity wallet, String amount, String password) {
		clickText(wallet, "提现");
		WithdrawalsActivity screen = follow(WithdrawalsActivity.class);
		type(screen, R.id.with_drawals_edit_amount, amount);
		clickText(screen, "确认提现");
		// Nothing is pressed after the grid is typed, so entering all six digits is what submits
		// the withdrawal.
		typeGrid(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gv2), password);
	}

	@Test
	public void walletShowsBalanceCardsAndCoupons() {
		SelectBankCardActivity wallet = openWallet("13900000001");
		assertEquals("我的钱包", ((TextView) wallet.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("200.00", balance(wallet));
		assertTrue(texts(wallet).containsAll(Arrays.asList("中国工商银行", "尾号2221", "招商银行", "尾号4448", "我的优惠券")));
		// This user's wallet has no frozen withdrawal, so the frozen-withdrawal block stays
		// hidden.
		assertFalse(wallet.findViewById(R.id.bankcard_freeze_withdralas_layout).isShown());
		ExpandableListView list = wallet.findViewById(R.id.bankCard_listview);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1)); // one coupon, then the history row

		clickRow(list, "历史优惠券");
		CouponHistoryActivity history = follow(CouponHistoryActivity.class);
		ListView coupons = history.findViewById(R.id.coupon_listview);
		// A single seeded coupon in history, so the empty-list text must stay hidden.
		waitFor(() -> coupons.getAdapter().getCount() == 1);
		assertFalse(history.findViewById(R.id.coupon_empty_text).isShown());

		// The wallet activity is still driven after the history screen has been started, because
		// both stay alive in the test.
		clickText(wallet, "活动规则");
		assertTrue(texts(follow(SubsidyInfoActivity.class)).contains("活动规则"));
	}

	@Test
	public void walletWithoutCardsOrHistory() {
		SelectBankCardActivity wallet = openWallet("13900000002");
		assertEquals("30.00", balance(wallet));
		// This user has an order in progress that holds 12.50 of the change, and the wallet says
		// so.
		assertTrue(texts(wallet).contains("您有一个正在进行中的订单，已使用零钱12.50元"));
		assertFalse(texts(wallet).contains("尾号2221"));
		clickText(wallet, "提现");
		// Without a bound card, 提现 is refused with a toast.
		assertEquals("请先绑定银行卡!", ShadowToast.getTextOfLatestToast());

		clickRow(wallet.findViewById(R.id.bankCard_listview), "历史优惠券");
		CouponHistoryActivity history = follow(CouponHistoryActivity.class);
		// With no history for this user, the empty text shows in place of a list.
		waitFor(() -> history.findViewById(R.id.coupon_empty_text).isShown());
	}

	@Test
	public void bindCardOpensTokenPayThenTheCardIsListed() {
		SelectBankCardActivity wallet = openWallet("13900000001");
		clickRow(wallet.findViewById(R.id.bankCard_listview), "添加银行卡");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = dialog.findViewById(R.id.bind_bankcard_edit);
		number.setText("6217003000555566661");
		// The field groups the digits in fours as they are set, so 19 digits become four groups of
		// four and one group of three.
		assertEquals("6217 0030 0055 5566 661", number.getText().toString());
		dialog.findViewById(R.id.bind_bankcard_confirm).performClick();

		WebActivity web = follow(WebActivity.class);
		// The token-pay web page gets its content through prefs, and that content names the card
		// by its last four digits.
		assertTrue(PrefsUtil.getString(app(), "token_pay_content").contains("卡号尾号6661"));
		web.findViewById(R.id.ibBack).performClick();
		waitFor(web::isFinishing);
		// Once the web page finishes, the wallet reloads its cards, and the new card shows with
		// its bank.
		waitFor(() -> texts(wallet).contains("尾号6661"));
		assertTrue(texts(wallet).contains("中国建设银行"));
	}

	@Test
	public void bindCardRules() {
		SelectBankCardActivity wallet = openWallet("13900000001");
		// Each case pairs a number with the toast it must give: 14 digits, which is too short; the
		// 19-digit number bound in the previous test with its last digit changed from 1 to 2; and
		// the number of the card already bound with tail 4448.
		String[][] cases = { { "62170030005555", "卡号位数无效" }, { "6217003000555566662", "卡号校验失败" },
				{ "6225882000333344448", "该银行卡已绑定" } };
		for (String[] c : cases) {
			clickRow(wallet.findViewById(R.id.bankCard_listview), "添加银行卡");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.bind_bankcard_edit)).setText(c[0]);
			dialog.findViewById(R.id.bind_bankcard_confirm).performClick();
			waitForToast(c[1]);
			// A refused number also closes the dialog, so the next case opens a fresh one from the
			// row.
			assertFalse(dialog.isShowing());
		}
		// None of the refused numbers may start another screen.
		assertEquals(null, nextStarted());
	}

	@Test
	public void tapSetsTheDefaultCardAndLongPressUnbindsOne() {
		SelectBankCardActivity wallet = openWallet("13900000001");
		ListView list = wallet.findViewById(R.id.bankCard_listview);
		// bank_card_select marks the default card, and 4448 starts without it.
		assertFalse(row(list, "尾号4448").findViewById(R.id.bank_card_select).isShown());
		clickRow(list, "尾号4448");
		waitFor(() -> row(list, "尾号4448").findViewById(R.id.bank_card_select).isShown());
		// A tap moves the mark: 4448 gets it and 2221 loses it.
		assertFalse(row(list, "尾号2221").findViewById(R.id.bank_card_select).isShown());

		// Opening the wallet again reloads it from the backend, which shows that the default was
		// saved and not only redrawn.
		SelectBankCardActivity again = openWallet("13900000001");
		ListView list2 = again.findViewById(R.id.bankCard_listview);
		assertTrue(row(list2, "尾号4448").findViewById(R.id.bank_card_select).isShown());

		// A long press is imitated by opening the row's context menu, which here brings up the
		// unbind confirmation.
		list2.showContextMenuForChild(row(list2, "尾号2221"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要解除绑定此卡?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("解绑成功");
		waitFor(() -> !texts(again).contains("尾号2221"));
		// A third load checks that the unbind reached the backend and did not only change the
		// list.
		List<String> reopened = texts(openWallet("13900000001"));
		assertTrue(reopened.contains("尾号4448") && !reopened.contains("尾号2221"));
	}

	@Test
	public void balanceHistoryListsTheWalletLog() {
		SelectBankCardActivity wallet = openWallet("13900000001");
		clickText(wallet, "明细");
		PocketMoneyActivity log = follow(PocketMoneyActivity.class);
		waitFor(() -> texts(log).contains("水费补贴"));
		// Each entry shows the user's mobile in brackets, its time and a signed amount.
		assertTrue(texts(log).containsAll(Arrays.asList("零钱明细", "(13900000001)", "2016-03-01 10:00:00", "+20.00", "推荐奖励", "+5.00")));
		assertFalse(texts(log).contains("物业费补贴"));
	}

	@Test
	public void firstWithdrawalSetsThePasswordThenLowersTheBalance() {
		SelectBankCardActivity wallet = openWallet("13900000001");
		// With no wallet password set yet, 提现 first opens a set-password dialog. gv1 takes the
		// password and gv2 its repeat, and a matching pair goes straight on to the withdrawal
		// screen.
		clickText(wallet, "提现");
		AlertDialog setPassword = ShadowAlertDialog.getLatestAlertDialog();
		typeGrid(setPassword.findViewById(R.id.gv1), "123456");
		typeGrid(setPassword.findViewById(R.id.gv2), "123456");
		WithdrawalsActivity screen = follow(WithdrawalsActivity.class);
		// The screen shows the default card as bank(last four) together with the balance.
		assertTrue(texts(screen).containsAll(Arrays.asList("中国工商银行(2221)", "200.00元")));

		type(screen, R.id.with_drawals_edit_amount, "80");
		clickText(screen, "确认提现");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog repeats the typed 80 as 80.00.
		assertEquals("80.00", ((TextView) dialog.findViewById(R.id.with_drawals_amount)).getText().toString());
		typeGrid(dialog.findViewById(R.id.gv2), "123456");
		waitForToast("提现成功");
		assertTrue(screen.isFinishing());

		SelectBankCardActivity after = openWallet("13900000001");
		// After a reload, 200.00 − 80.00 gives 120.00, and the withdrawal screen then offers that
		// amount.
		assertEquals("120.00", balance(after));
		clickText(after, "提现");
		assertTrue(texts(follow(WithdrawalsActivity.class)).contains("120.00元"));
	}

	@Test
	public void withdrawalRules() {
		SelectBankCardActivity wallet = openWallet("13900000001");
		clickText(wallet, "提现");
		AlertDialog setPassword = ShadowAlertDialog.getLatestAlertDialog();
		typeGrid(setPassword.findViewById(R.id.gv1), "123456");
		typeGrid(setPassword.findViewById(R.id.gv2), "654321");
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		// Mismatched entries toast and start nothing.
		assertEquals(null, nextStarted());

		// Writing the digest straight into the wallet row sets the password, so the next 提现 skips
		// the set-password dialog and opens the withdrawal screen at once.
		backend.row("wallets", "mobile", "13900000001").put("password", PSW_123456);
		wallet = openWallet("13900000001");
		clickText(wallet, "提现");
		WithdrawalsActivity screen = follow(WithdrawalsActivity.class);
		clickText(screen, "确认提现");
		assertEquals("请输入提现金额!", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.with_drawals_edit_amount, "30");
		clickText(screen, "确认提现");
		// 30 is below the 50 minimum.
		assertEquals("提现金额必须大于50元!", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.with_drawals_edit_amount, "500");
		// 500 is more than the 200.00 balance. The insufficient notice appears as soon as the
		// amount is typed, before any confirmation.
		assertTrue(screen.findViewById(R.id.insufficient).isShown());
		clickText(screen, "确认提现");
		assertEquals("钱包余额不足!", ShadowToast.getTextOfLatestToast());

		// another card, the whole balance, a wrong password, then again with the right one
		screen.findViewById(R.id.with_drawals_bankcard_layout).performClick();
		WithDrawalsSelectBankActivity pick = follow(WithDrawalsSelectBankActivity.class);
		clickRow(pick.findViewById(R.id.with_drawals_bank_listview), "尾号4448");
		// The picker's result is not passed back on its own here, so the test hands the picker's
		// result code and intent to the withdrawal screen through its shadow.
		shadowOf(screen).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(texts(screen).contains("招商银行(4448)"));
		type(screen, R.id.with_drawals_edit_amount, "100");
		// 全部提现 ignores the typed 100 and goes straight to the password dialog for the whole
		// balance, which is why the retry shows 200.00.
		clickText(screen, "全部提现");
		typeGrid(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gv2), "111111");
		waitForToast("密码错误");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		error.findViewById(R.id.error_dialog_input).performClick();
		// A wrong password leads to an error dialog, and its input button opens a new password
		// dialog for the same amount.
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("200.00", ((TextView) retry.findViewById(R.id.with_drawals_amount)).getText().toString());
		typeGrid(retry.findViewById(R.id.gv2), "123456");
		waitForToast("提现成功");
		assertEquals("0.00", balance(openWallet("13900000001")));
		// The withdrawal is logged as −200.00, with the target card's last four digits in the
		// remark.
		assertEquals("-200.00", backend.row("walletLogs", "remark", "提现至尾号4448").getString("change_money"));

		// 忘记密码 opens the wallet password's recovery
		backend.row("wallets", "mobile", "13900000001").put("balances", 100);
		// The balance is set back to 100, so a 60 withdrawal passes both the 50 minimum and the
		// balance check and only the password can fail.
		wallet = openWallet("13900000001");
		withdraw(wallet, "60", "111111");
		waitForToast("密码错误");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.error_dialog_find_psw).performClick();
		// Recovery is opened with find_bank_card_password set to true.
		assertTrue(follow(RegisterOrFindPswActivity.class).getIntent().getBooleanExtra("find_bank_card_password", false));
	}

	@Test
	public void aLoneDecimalPointIsNoAmount() {
		backend.row("wallets", "mobile", "13900000001").put("password", PSW_123456);
		clickText(openWallet("13900000001"), "提现");
		WithdrawalsActivity screen = follow(WithdrawalsActivity.class);
		// A lone decimal point is treated as no amount and gets the same toast as an empty field.
		type(screen, R.id.with_drawals_edit_amount, ".");
		clickText(screen, "确认提现");
		assertEquals("请输入提现金额!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeWalletPasswordFromTheSecurityMenu() {
		backend.row("wallets", "mobile", "13900000001").put("password", PSW_123456);
		SelectBankCardActivity wallet = openWallet("13900000001");
		clickText(wallet, "支付安全");
		// 支付安全 opens a popup window, and the test reaches its items through the latest popup
		// recorded.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.change_bank_card_psw).performClick();
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		type(change, R.id.change_password_old, "111111");
		// The old password is not checked at 下一步: the wrong 111111 still gets through to the
		// new-password fields and fails only at 完成.
		clickText(change, "下一步");
		type(change, R.id.change_password_new, "654321");
		type(change, R.id.change_password_new_confirm, "654321");
		clickText(change, "完成");
		waitForToast("原密码错误");
		// After the failure the screen stays open, so the old password can be entered again.
		assertFalse(change.isFinishing());

		// Back returns to the old-password step. The new password typed earlier is kept, since 完成
		// succeeds below without it being typed again.
		change.findViewById(R.id.ibBack).performClick();
		type(change, R.id.change_password_old, "123456");
		clickText(change, "下一步");
		clickText(change, "完成");
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());

		// The wallet opened before the change still works. The old password is now refused and the
		// new one is accepted.
		withdraw(wallet, "50", "123456");
		waitForToast("密码错误");
		withdraw(openWallet("13900000001"), "50", "654321");
		waitForToast("提现成功");
	}

	@Test
	public void recoverWalletPasswordBySmsCodeThenWithdrawWithIt() {
		backend.row("wallets", "mobile", "13900000001").put("password", PSW_123456);
		SelectBankCardActivity wallet = openWallet("13900000001");
		clickText(wallet, "支付安全");
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.find_bank_card_psw).performClick();
		RegisterOrFindPswActivity find = follow(RegisterOrFindPswActivity.class);
		// The recovery screen is prefilled with the signed-in mobile.
		assertEquals("13900000001", ((EditText) find.findViewById(R.id.findback_password_phone_edit)).getText().toString());
		clickText(find, "下一步");
		// 下一步 sends an SMS code. The backend records it, and the test reads it back to type it in.
		waitFor(() -> backend.smsCode("13900000001") != null);
		String code = backend.smsCode("13900000001");

		// Types a code that is sure to differ from the one sent.
		type(find, R.id.findback_password_verificode_edit, code.equals("000000") ? "111111" : "000000");
		type(find, R.id.findback_password_new, "246810");
		type(find, R.id.findback_password_new_confirm, "246810");
		clickText(find, "完成");
		waitForToast("验证码有误，请重新输入");
		type(find, R.id.findback_password_verificode_edit, code);
		// This time the code is right, but the confirmation differs from the new password by one
		// digit.
		type(find, R.id.findback_password_new_confirm, "246811");
		clickText(find, "完成");
		waitForToast("两次输入的密码不一致!");
		type(find, R.id.findback_password_new_confirm, "246810");
		clickText(find, "完成");
		// A successful reset finishes the recovery screen.
		waitFor(find::isFinishing);

		// set here through md5, checked at the withdrawal through encrypt
		withdraw(wallet, "50", "246810");
		waitForToast("提现成功");
	}
}
