/*
 * Exercises the older charge screens started directly with their intents: the charge menu, the
 * property bill with bill selection and a red envelope, top-ups with a fixed amount and a house
 * picked for someone else, the screens for users without a property account, and the bank payment
 * page for electricity. Payments pass through PayActivity via payThrough, and outcomes are read
 * from toasts, alert dialogs and the backend's fees and payorders tables. pickHouse walks the
 * house picker level by level and is reused wherever a screen needs a house first.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sf.myhome.activity.HouseInfoActivity;
import com.sf.myhome.activity.NoWuyeInfoActivity;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.lifecharge.ElectricActivity;
import com.sf.myhome.util.PrefsUtil;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigDecimal;
import java.util.List;

/** The old bill screens, started as Android starts them, the parking page, and the bank's page for electricity. */
public class OldBillTest extends ChargeScreens {

	@Test
	public void oldChargeMenuOpensTheFeePagesAndAsksForAHouseFirst() {
		signIn("13900000004");
		MoneyActivity money = start(MoneyActivity.class);
		answered(money, 1);
		clickText(money, "燃气费");
		// Gas is not enabled for this community, so the entry only shows a toast.
		assertEquals("本小区暂未开通该功能", ShadowToast.getTextOfLatestToast());
		clickText(money, "电费");
		H5Activity fee = follow(H5Activity.class);
		shows(fee, "电费缴纳", "缴费记录");
		ShadowWebView page = shadowOf((WebView) fee.findViewById(R.id.h5_webview));
		// Electricity opens the shared H5 screen on the fee page; the fee type and the user's
		// community and user ids arrive in initPage.
		assertTrue(page.getLastLoadedUrl().endsWith("/h5/sdFee.html"));
		// Finishing the page by hand is what makes the screen load initPage.
		page.getWebViewClient().onPageFinished(fee.findViewById(R.id.h5_webview), page.getLastLoadedUrl());
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:initPage({\"fee_type\":1,\"communityid\":\"10000001\",\"userid\":\"20000004\""));
		// the parking page gets the user's last car once the page is up
		clickText(money, "更多缴费");
		H5Activity parking = follow(H5Activity.class);
		ShadowWebView parkingPage = shadowOf((WebView) parking.findViewById(R.id.h5_webview));
		assertTrue(parkingPage.getLastLoadedUrl().endsWith("/h5/parkingFee.html"));
		parkingPage.getWebViewClient().onPageFinished(parking.findViewById(R.id.h5_webview), parkingPage.getLastLoadedUrl());
		// The car data comes later than the page, so the wait ends only on an initPage call
		// carrying the user's last card_id.
		waitFor(() -> parkingPage.getLastLoadedUrl().startsWith("javascript:initPage(") && parkingPage.getLastLoadedUrl().contains("\"card_id\":\"湘A12345\""));
		// no house yet: the house is picked first, then the property page opens
		PrefsUtil.putString(app(), "houses", "[]");
		clickText(money, "物业费");
		HouseInfoActivity picker = pickHouse();
		assertTrue(picker.isFinishing());
		// Confirming stores the picked house id in the houses preference, with an empty name.
		assertEquals("[{\"houseid\":\"30000001\",\"housename\":\"\"}]", PrefsUtil.getString(app(), "houses"));
		// With a house saved, the same entry now opens the property fee page.
		clickText(money, "物业费");
		shows(follow(H5Activity.class), "物业费缴纳");
	}

	@Test
	public void oldPropertyBillIsPaidWithARedEnvelope() {
		signIn("13900000004");
		// "4" is the property fee type, the same value the fees rows carry as paymentType.
		Intent intent = new Intent(app(), MoneyWuyeActivity.class).putExtra("type", "4").putExtra("title", "物业费");
		MoneyWuyeActivity bill = start(MoneyWuyeActivity.class, intent);
		shows(bill, "物业费", "赵六", "阳光花园物业服务中心", "100.00", "您当前有红包：5元");
		TextView amount = bill.findViewById(R.id.pay4);
		clickText(bill, "应缴账单▼");
		// Unticking the only bill drops the amount to 0.0, and confirming is then refused with a
		// toast.
		clickItem(bill, "2025-03-01 至 2025-03-31");
		assertEquals("0.0", amount.getText().toString());
		clickText(bill, "确认缴费");
		assertEquals("亲，您还不需要缴费哦", ShadowToast.getTextOfLatestToast());
		// Ticking it again restores 100.0, shown with one decimal after a change, unlike the
		// 100.00 first shown.
		clickItem(bill, "2025-03-01 至 2025-03-31");
		assertEquals("100.0", amount.getText().toString());
		clickText(bill, "使用红包");
		// The pay screen's answer is set before the pay button starts it.
		PayActivity.setNextResult("success");
		clickText(bill, "为自己缴费");
		payThrough(bill);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付成功！", shadowOf(done).getMessage().toString());
		// The negative button of the success dialog closes the bill screen.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(bill::isFinishing);
		// paid: the bill is gone and the envelope spent
		MoneyWuyeActivity again = start(MoneyWuyeActivity.class, intent);
		shows(again, "阳光花园物业服务中心", "您当前有红包：0元");
		assertEquals("0.00", ((TextView) again.findViewById(R.id.pay4)).getText().toString());
	}

	@Test
	public void oldPropertyBillAmountStaysInCentsWhenABillIsUnticked() {
		signIn("13900000004");
		// two bills with cents for the house, taken out again at the end
		JSONObject may = JSONObject.parseObject("{feeDetailId:'40000091',houseid:'30000006',paymentType:'4',period:'2025-05',amount:'12.30',state:'0'}");
		JSONObject june = JSONObject.parseObject("{feeDetailId:'40000092',houseid:'30000006',paymentType:'4',period:'2025-06',amount:'45.60',state:'0'}");
		backend.table("fees").addAll(List.of(may, june));
		try {
			MoneyWuyeActivity bill = start(MoneyWuyeActivity.class, new Intent(app(), MoneyWuyeActivity.class).putExtra("type", "4").putExtra("title", "物业费"));
			shows(bill, "阳光花园物业服务中心");
			TextView amount = bill.findViewById(R.id.pay4);
			// The starting total is read from the screen because it also includes the house's
			// other bills.
			BigDecimal all = new BigDecimal(amount.getText().toString());
			clickText(bill, "应缴账单▼");
			clickItem(bill, "2025-05-01 至 2025-05-31");
			// Unticking must subtract exactly 12.30; comparing doubles with zero tolerance catches
			// float drift, e.g. a total of 57.90 must become 45.6, not 45.599999.
			assertEquals(all.subtract(new BigDecimal("12.30")).doubleValue(), Double.parseDouble(amount.getText().toString()), 0);
		} finally {
			backend.table("fees").removeAll(List.of(may, june));
		}
	}

	@Test
	public void oldTopUpAsksForTheUserNumberAndAFixedAmount() {
		signIn("13900000004");
		Intent intent = new Intent(app(), MoneyWaterActivity.class).putExtra("type", "1").putExtra("title", "电费");
		MoneyWaterActivity water = start(MoneyWaterActivity.class, intent);
		shows(water, "电费", "阳光花园物业服务中心");
		// Without a user number the next step is refused with a toast.
		clickText(water, "下一步");
		assertEquals("请输入用户编号", ShadowToast.getTextOfLatestToast());
		((EditText) water.findViewById(R.id.pay1)).setText("0731001");
		clickText(water, "下一步");
		MoneyWuyeActivity bill = follow(MoneyWuyeActivity.class);
		shows(bill, "电费", "20", "缴费记录");
		// The amount field opens a list of fixed amounts; picking item 2 sets 50 in place of the
		// first shown 20.
		bill.findViewById(R.id.pay4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("50", ((TextView) bill.findViewById(R.id.pay4)).getText().toString());
		clickText(bill, "确认缴费");
		// payThrough drives the pay screen; this screen reports the cancelled payment in a dialog,
		// not a toast.
		payThrough(bill);
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// with the red envelopes, for another house: the picked house is ordered and paid
		clickText(bill, "使用红包");
		clickText(bill, "为他人缴费");
		HouseInfoActivity picker = pickHouse(); // it answers with an intent of its own: the request is matched by its class
		// The request is rebuilt as an intent naming HouseInfoActivity so receiveResult finds the
		// pending request, and the picker's result code and intent reach the bill screen.
		shadowOf(bill).receiveResult(new Intent(bill, HouseInfoActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		payThrough(bill);
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The user's newest payorders row must carry the house picked in the picker, 30000001.
		List<Object> orders = backend.rows("payorders", "userId", "20000004");
		assertEquals("30000001", ((JSONObject) orders.get(orders.size() - 1)).getString("houseId"));
	}

	/** Picks 一区 1栋 1单元 101 in the house picker the app opened, and confirms. */
	private static HouseInfoActivity pickHouse() {
		// The picker was already started by the app; follow takes it.
		HouseInfoActivity picker = follow(HouseInfoActivity.class);
		clickItem(picker, "一区");
		// Each level is a button that opens a list, and the item is then picked from that list.
		for (String[] level : new String[][] { { "楼栋", "1栋" }, { "单元", "1单元" }, { "门牌", "101" } }) {
			clickText(picker, level[0]);
			clickItem(picker, level[1]);
		}
		clickText(picker, "确定");
		return picker;
	}

	@Test
	public void billsWithoutAPropertyAccountAndTheBanksPageForElectricity() {
		signIn("13900000006");
		// A user without a property account gets a screen that shows the bill and closes itself
		// once confirmed.
		NoWuyeInfoActivity info = start(NoWuyeInfoActivity.class, new Intent(app(), NoWuyeInfoActivity.class).putExtra("type", "4").putExtra("title", "物业费"));
		shows(info, "周八", "阳光花园6栋1单元601", "阳光花园物业服务中心", "200.00");
		clickText(info, "确认缴费");
		waitFor(info::isFinishing);
		// The merchant JSON the electricity screen reads from its info extra; its ids reappear in
		// the bank URL.
		String merchant = "{\"merchantid\":\"M10000001\",\"merchantname\":\"国网长沙电力公司\",\"balance\":\"0.00\",\"money\":\"86\","
				+ "\"posid\":\"P001\",\"branched\":\"B001\",\"subdata\":[]}";
		MoneyElecActivity elec = start(MoneyElecActivity.class,
				new Intent(app(), MoneyElecActivity.class).putExtra("info", merchant).putExtra("number", "0731001"));
		shows(elec, "周八", "0731001", "国网长沙电力公司", "86");
		clickText(elec, "确认缴费");
		BankPayActivity bank = follow(BankPayActivity.class);
		String url = shadowOf((WebView) bank.findViewById(R.id.webview)).getLastLoadedUrl();
		// The bank URL carries merchant, POS and branch from the info extra, the field named
		// branched being sent as BRANCHID.
		assertTrue(url, url.startsWith(System.getProperty("myhome.server") + "app/ccbMain?MERCHANTID=M10000001&POSID=P001&BRANCHID=B001&ORDERID="));
		// The amount 86 is written as a double, 86.0.
		assertTrue(url, url.contains("&PAYMENT=86.0&CURCODE=01&TXCODE=520100"));
		// The newer electricity screen opens on the same fee and record labels.
		shows(start(ElectricActivity.class), "电费缴纳", "缴费记录");
	}
}
