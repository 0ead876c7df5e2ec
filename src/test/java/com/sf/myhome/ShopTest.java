/*
 * Exercises the neighbourhood shop from the life tab's banner through checkout in
 * TokenPayActivity, paying on delivery, by token card with an SMS code, or by voice order. Goods
 * are added through the plus button of their row, and each add clears the toasts first so a later
 * wait sees only the toast that click caused. The checkout intent the shop starts is replayed into
 * a TokenPayActivity, and its results are handed back to the shop with receiveResult. Orders,
 * stock and SMS codes are read from the backend, whose wallet seed is restored and orders cleared
 * before each test.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sf.myhome.activity.MarketActivity;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.tokenpay.activity.ChangeUserPayInfoActivity;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.tokenpay.activity.TokenPayActivity;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Browse and buy in the neighbourhood shop, and pay its order with a token card. */
public class ShopTest extends LifeTabTest {

	/** Each test starts with the wallet's seeded cards and no orders. */
	@Before
	public void reopenShop() {
		// Restoring the wallet seed and emptying orders keeps limits and order lookups from
		// depending on earlier tests.
		backend.seed("seed-wallet.json");
		backend.table("orders").clear();
	}

	@Test
	public void buyFromTheLifeBannerAndPayOnDelivery() {
		MarketActivity market = openShop("13900000001");
		// Stock is read before buying so the drop of exactly two greens can be checked.
		int greens = backend.row("goods", "goods_id", "101").getIntValue("goods_stock");
		shows(market, "邻里商店", "1.本周蔬菜满30元免费送货上门", "3.宅超市简介", "蔬菜",
				"粮油蛋", "日用品", "库存0件", "8折", "抢购结束倒计时", "距离开抢时间");
		String left = text(row(market, "土鸡蛋10枚"), R.id.goods_price_time);
		// The flash sale countdown reads 01:5x:xx when the shop opens.
		assertTrue(left, left.matches("01:5\\d:\\d\\d"));
		waitFor(() -> !left.equals(text(row(market, "土鸡蛋10枚"), R.id.goods_price_time))); // the sale counts down
		// A width above zero shows the countdown is laid out, not only set.
		assertTrue(row(market, "土鸡蛋10枚").findViewById(R.id.goods_price_time).getWidth() > 0);
		add(market, "青菜");
		add(market, "青菜");
		add(market, "土鸡蛋10枚");
		add(market, "香油500ml");
		waitFor(() -> "1".equals(text(row(market, "土鸡蛋10枚"), R.id.goods_num)));
		// The basket is two greens, one egg pack and one bottle of oil; the shop shows 29.8 and
		// checkout 29.80.
		assertEquals("29.8", text(market.getWindow().getDecorView(), R.id.total_price));
		clickText(market, "去结算");
		Intent checkout = next();
		TokenPayActivity pay = start(TokenPayActivity.class, checkout);
		shows(pay, "29.80", "青菜", "x 2", "土鸡蛋10枚", "x 1", "送货地址： 阳光花园1栋1单元101");

		pay.findViewById(R.id.pay_send_info).performClick();
		Intent edit = next();
		ChangeUserPayInfoActivity info = start(ChangeUserPayInfoActivity.class, edit);
		// The image next to the address field is clicked before the text is set.
		info.findViewById(R.id.change_pay_send_address_img).performClick();
		((EditText) info.findViewById(R.id.change_pay_send_address)).setText("阳光花园2栋2单元202");
		shadowOf(info).setCurrentFocus(info.getWindow().getCurrentFocus()); // Robolectric's activity keeps its own focus
		clickText(info, "提交");
		shadowOf(pay).receiveResult(edit, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		waitFor(() -> texts(pay).contains("阳光花园2栋2单元202"));
		pay.findViewById(R.id.pay_sendtime_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_time_ok_tv).performClick();
		String time = text(pay.getWindow().getDecorView(), R.id.pay_send_time);
		// Confirming the time dialog fills a from-to window with month, day, hour and minute on
		// both sides.
		assertTrue(time, time.matches("\\d+月\\d+日\\d+:\\d+ 到 \\d+月\\d+日\\d+:\\d+"));

		pay.findViewById(R.id.pay_delivery).performClick();
		waitFor(pay::isFinishing);
		assertEquals("生成订单成功，敬请期待送货", ShadowToast.getTextOfLatestToast());
		JSONObject order = lastOrder("20000001");
		// The backend keeps money in hundredths, so 29.80 is stored as 2980; pay on delivery gives
		// pay_mode 1 and state 1.
		assertEquals("阳光花园2栋2单元202 1 1 2980 " + time, order.getString("address") + " " + order.getString("pay_mode") + " "
				+ order.getString("state") + " " + order.getString("money") + " " + order.getString("time"));
		assertEquals(greens - 2, backend.row("goods", "goods_id", "101").getIntValue("goods_stock"));
		// A finished order records its goods in the buyhistory0 pref.
		assertTrue(PrefsUtil.getString(app(), "buyhistory0").contains("土鸡蛋10枚"));
		// RESULT_OK from checkout makes the shop empty its basket, so the total drops to 0.0.
		shadowOf(market).receiveResult(checkout, Activity.RESULT_OK, null);
		assertEquals("0.0", text(market.getWindow().getDecorView(), R.id.total_price));
	}

	@Test
	public void payTheShopOrderByTokenCard() {
		MarketActivity market = openShop("13900000001");
		add(market, "洗衣液2kg");
		clickText(market, "去结算");
		TokenPayActivity pay = start(TokenPayActivity.class, next());
		AlertDialog dialog = payDialog(pay);
		// The dialog shows the amount, the bound card ending 2221 and the phone that gets the
		// code.
		shows(dialog.getWindow().getDecorView(), "25.00", "2221", "13900000001");
		dialog.findViewById(R.id.pay_bank_card_layout).performClick();
		Intent cards = next();
		assertEquals(SelectBankCardActivity.class.getName(), cards.getComponent().getClassName());
		// Choosing another card closes the dialog and starts the card picker for a result.
		assertFalse(dialog.isShowing());
		BankCard card = new BankCard();
		card.setBankcard("6225882000333344448");
		card.setPhone("13900000001");
		// The chosen card comes back as a BankCard extra, and a new dialog shows its last four
		// digits, 4448.
		shadowOf(pay).receiveResult(cards, Activity.RESULT_OK, new Intent().putExtra("select_bank_card_datas", card));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shows(dialog.getWindow().getDecorView(), "25.00", "4448");
		dialog.findViewById(R.id.get_verification_code).performClick();
		waitFor(() -> "验证码已发送至13900000001".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) dialog.findViewById(R.id.verification_code_edit)).setText(backend.smsCode("13900000001"));
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertEquals("2", lastOrder("20000001").getString("state"));
	}

	@Test
	public void limitsStockCodesAndCardsAreChecked() {
		MarketActivity market = openShop("13900000001");
		// Each add waits for its count, so the third add meets the limit of two rather than a
		// pending update.
		for (int i = 1; i <= 2; i++) {
			add(market, "土鸡蛋10枚");
			String count = String.valueOf(i);
			waitFor(() -> count.equals(text(row(market, "土鸡蛋10枚"), R.id.goods_num)));
		}
		add(market, "土鸡蛋10枚");
		waitFor(() -> "本商品限购2个".equals(ShadowToast.getTextOfLatestToast()));
		add(market, "西红柿");
		add(market, "抽纸6包");
		assertEquals("2", text(row(market, "土鸡蛋10枚"), R.id.goods_num));
		assertEquals("19.8", text(market.getWindow().getDecorView(), R.id.total_price));

		// A wrong code is refused and the order stays unpaid, holding the two eggs of the limit.
		clickText(market, "去结算");
		TokenPayActivity pay = start(TokenPayActivity.class, next());
		AlertDialog dialog = payDialog(pay);
		dialog.findViewById(R.id.get_verification_code).performClick();
		waitFor(() -> "验证码已发送至13900000001".equals(ShadowToast.getTextOfLatestToast()));
		String code = backend.smsCode("13900000001");
		((EditText) dialog.findViewById(R.id.verification_code_edit)).setText(code.equals("000000") ? "111111" : "000000");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused payment leaves an order in state 0, and it already counts the two eggs.
		assertEquals("0", lastOrder("20000001").getString("state"));
		ShadowToast.reset();
		pay.findViewById(R.id.pay_quickly).performClick();
		// Paying again is refused because the unpaid order holds the two eggs of the limit.
		waitFor(() -> "土鸡蛋10枚超出限购数量".equals(ShadowToast.getTextOfLatestToast()));
		MarketActivity again = openShop("13900000001");
		add(again, "土鸡蛋10枚");
		// The limit is now full even in a new shop screen with an empty basket.
		waitFor(() -> "本商品限购已满".equals(ShadowToast.getTextOfLatestToast()));

		// Goods sold meanwhile are refused.
		add(again, "洗衣液2kg");
		clickText(again, "去结算");
		TokenPayActivity pay2 = start(TokenPayActivity.class, next());
		JSONObject detergent = backend.row("goods", "goods_id", "301");
		String stock = detergent.getString("goods_stock");
		// Stock is zeroed after checkout opens, so the check happens on sending, and it is
		// restored after so the row is left as found.
		detergent.put("goods_stock", "0"); // sold meanwhile
		pay2.findViewById(R.id.pay_delivery).performClick();
		waitFor(() -> "洗衣液2kg库存不足".equals(ShadowToast.getTextOfLatestToast()));
		detergent.put("goods_stock", stock);
		assertFalse(pay2.isFinishing());

		// With no house there is no address; with no card bound, paying online asks to bind one.
		MarketActivity other = openShop("13900000002");
		add(other, "青菜");
		clickText(other, "去结算");
		TokenPayActivity pay3 = start(TokenPayActivity.class, next());
		pay3.findViewById(R.id.pay_delivery).performClick();
		waitFor(() -> "请填写送货地址和联系电话".equals(ShadowToast.getTextOfLatestToast()));
		pay3.findViewById(R.id.pay_quickly).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bind_bankcard_edit) != null);
		// Neither refusal creates an order for this user.
		assertNull(backend.row("orders", "userid", "20000002"));
	}

	@Test
	public void orderByVoice() {
		MarketActivity market = openShop("13900000001");
		View voice = market.findViewById(R.id.voice_switch_pannel);
		touch(voice, MotionEvent.ACTION_DOWN);
		// 2300 ms of real time is waited, past the two-second minimum the short recording below is
		// refused under.
		long end = System.currentTimeMillis() + 2300;
		waitFor(() -> System.currentTimeMillis() > end);
		touch(voice, MotionEvent.ACTION_UP);
		Intent checkout = next();
		// A voice order goes to checkout with isvoice set and an empty basket.
		assertTrue(checkout.getBooleanExtra("isvoice", false));
		TokenPayActivity pay = start(TokenPayActivity.class, checkout);
		assertTrue(texts(pay).contains("0.00"));
		pay.findViewById(R.id.pay_delivery).performClick();
		waitFor(pay::isFinishing);
		JSONObject order = lastOrder("20000001");
		assertTrue(order.getBooleanValue("voice"));
		// The voice order is stored with money 0 and state 1, as paid on delivery.
		assertEquals("0 1", order.getString("money") + " " + order.getString("state"));
		// Returning RESULT_OK empties the basket before the short recording is tried.
		shadowOf(market).receiveResult(checkout, Activity.RESULT_OK, null);

		// A recording under two seconds is dropped.
		touch(voice, MotionEvent.ACTION_DOWN);
		touch(voice, MotionEvent.ACTION_UP);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("对不起，您的语音录制时长不足2秒钟，请重新录入"));
		// A dropped recording starts no checkout.
		assertNull(nextStarted());
	}

	/** Signs in and opens the shop from the life tab's banner, once its goods are shown. */
	private static MarketActivity openShop(String mobile) {
		// Toasts from a previous shop screen are cleared so waits below see only new ones.
		ShadowToast.reset();
		SlidingMenuActivity shell = lifeTab(mobile);
		shell.findViewById(R.id.life_activity_active_img).performClick();
		MarketActivity market = follow(MarketActivity.class);
		// The screen is returned only once a known row is shown, so rows can be looked up at once.
		waitFor(() -> texts(market).contains("土鸡蛋10枚"));
		return market;
	}

	private static View row(Activity market, String goods) {
		return row((ListView) market.findViewById(R.id.list), goods);
	}

	private static void add(Activity market, String goods) {
		// Clearing first means a later wait for a toast sees only the one this click produced.
		ShadowToast.reset();
		row(market, goods).findViewById(R.id.price_add).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static AlertDialog payDialog(TokenPayActivity pay) {
		pay.findViewById(R.id.pay_quickly).performClick();
		// The same getter returns the bind-card dialog for a user without cards, so the wait also
		// requires the code button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.get_verification_code) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static JSONObject lastOrder(String userId) {
		List<Object> orders = backend.rows("orders", "userid", userId);
		// Orders are appended, so the last row for the user is the newest; a user without orders
		// throws here.
		return (JSONObject) orders.get(orders.size() - 1);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Times come from the uptime clock and the point is the view's centre, so the event falls
		// inside the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2, view.getHeight() / 2, 0));
	}
}
