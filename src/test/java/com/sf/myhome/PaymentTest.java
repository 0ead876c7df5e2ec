/*
 * Drives the life-charge screens end to end under Robolectric. Each test signs in a seed user,
 * opens the 缴费 hub with openLifeCharge, moves between screens with follow and returnTo, and checks
 * shown texts, toasts and alert messages. Payments pass through the UnionPay PayActivity, whose
 * outcome is set ahead with setNextResult; where a test leaves it unset, it expects the 用户取消了支付
 * alert. Some tests first add coupon or card rows to backend tables, and one reads the stored
 * order back afterwards. The private helpers at the end open the property screen with its subsidy
 * settled, pick a bill city, and walk the tenant room picker.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sf.myhome.lifecharge.ChooseHouseActivity;
import com.sf.myhome.lifecharge.CostAreaActivity;
import com.sf.myhome.lifecharge.DiscountActivity;
import com.sf.myhome.lifecharge.LifeChargeActivity;
import com.sf.myhome.lifecharge.ParkingActivity;
import com.sf.myhome.lifecharge.PayResultActivity;
import com.sf.myhome.lifecharge.PropertyActivity;
import com.sf.myhome.lifecharge.PropertyBillActivity;
import com.sf.myhome.lifecharge.PropertyPayActivity;
import com.sf.myhome.lifecharge.RenterActivity;
import com.sf.myhome.lifecharge.SearchCostActivity;
import com.sf.myhome.lifecharge.SelectHouseActivity;
import com.sf.myhome.lifecharge.UserRecordActivity;
import com.sf.myhome.lifecharge.WaterChargeActivity;
import com.sf.myhome.util.PrefsUtil;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Property and living charges, from the start's 缴费 screen. */
public class PaymentTest extends ChargeScreens {

	/**
	 * Owner path with a wallet: the owed periods total 360, the 满300减20 rule takes 20, and the ¥40
	 * wallet covers part of the rest.
	 */
	@Test
	public void propertyFeeIsPaidWithSubsidyAndBalanceFromTheStart() {
		signIn("13900000005");
		LifeChargeActivity life = openLifeCharge();
		PropertyActivity property = openProperty(life);
		// Worked numbers: 360 meets the 300 threshold, so 360 - 20 = 340 is shown, and the pay
		// button offers the 40 in the wallet.
		shows(property, "¥340.00", "立即缴费  (我的可用零钱: ¥40.00元)", "2025-01", "2025-02", "物业费满300减20", "已优惠¥20.00元");
		assertTrue(((CheckBox) property.findViewById(R.id.property_activity_list_title_check)).isChecked());
		property.findViewById(R.id.property_activity_pay).performClick();
		// Pressing pay raises a dialog first; choosing 使用零钱 puts the wallet on this order, as the
		// pay screen's button text then shows.
		clickText(dialog(), "使用零钱");
		PropertyPayActivity pay = follow(PropertyPayActivity.class);
		// 340 minus the 40 wallet leaves 300 to pay, while the original 360 is still shown.
		shows(pay, "原价¥360.00", "¥300.00", "确认支付(已使用乐住零钱: ¥40.00)");
		// Sets the outcome the payment screen reports next; payThrough then carries the pay screen
		// through it.
		PayActivity.setNextResult("success");
		pay.findViewById(R.id.property_activity_pay).performClick();
		payThrough(pay);
		// The screens are returned from in the order they were opened, pay then property, and only
		// then does the result screen appear from the hub.
		returnTo(property, pay);
		returnTo(life, property);
		PayResultActivity result = follow(PayResultActivity.class);
		// The result lists 300 paid, 360 original and 40 taken from the wallet.
		shows(result, "300.00元", "360.00元", "40.00元");
		// paid: nothing is owed any more, the wallet is spent and the bill lists the periods
		clickItem(life, "物业费");
		// With everything paid, 物业费 leads to the property screen again.
		PropertyActivity again = follow(PropertyActivity.class);
		// The original total now reads 原价0.0 and the wallet 0.00, and the first period has left
		// the list.
		shows(again, "原价0.0", "立即缴费  (我的可用零钱: ¥0.00元)");
		assertFalse(texts(again).contains("2025-01"));
		clickText(again, "缴费记录");
		PropertyBillActivity bill = follow(PropertyBillActivity.class);
		// The bill covers the whole span paid, 2025-01 to 2025-03, at 360 before and 300 after the
		// subsidy and wallet.
		shows(bill, "物业费账单", "2025-01至2025-03", "360.00元", "300.00元");
	}

	/**
	 * Second owner: switches house, reads the discount list, is refused an order with no period
	 * ticked, and has a cancelled payment that the hub later offers to resume and pay.
	 */
	@Test
	public void propertyFeeRulesHouseChoiceDiscountsAndAnUnfinishedOrder() {
		signIn("13900000006");
		LifeChargeActivity life = openLifeCharge();
		PropertyActivity property = openProperty(life);
		// The house shown at first owes 200.
		shows(property, "¥200.00");
		property.findViewById(R.id.property_activity_address_layout).performClick();
		SelectHouseActivity houses = follow(SelectHouseActivity.class);
		clickItem(houses, "阳光花园6栋1单元602");
		returnTo(property, houses);
		// Waits for the screen's answers after the switch before checking the chosen house and its
		// periods.
		answered(property, 4);
		shows(property, "阳光花园6栋1单元602", "2025-02");
		property.findViewById(R.id.property_activity_active_layout).performClick();
		DiscountActivity discounts = follow(DiscountActivity.class);
		// The discount list shows the rule and its 20.0 subsidy.
		shows(discounts, "物业费满300减20", "20.0");
		discounts.findViewById(R.id.ibBack).performClick();
		returnTo(property, discounts);
		// nothing chosen: no order
		property.findViewById(R.id.property_activity_list_title_check).performClick();
		// The 全选 box was just cleared, so no period is ticked and pressing pay raises only the
		// toast.
		property.findViewById(R.id.property_activity_pay).performClick();
		assertEquals("您还没有选择缴费周期!", ShadowToast.getTextOfLatestToast());
		// Ticking 全选 again restores every period, and the subsidy brings 360 down to 340.
		property.findViewById(R.id.property_activity_list_title_check).performClick();
		shows(property, "¥340.00");
		// the payment is cancelled: the order stays unpaid and is offered again
		property.findViewById(R.id.property_activity_pay).performClick();
		// No result is set for the payment screen here, so payThrough ends in the cancel alert
		// checked next.
		PropertyPayActivity pay = follow(PropertyPayActivity.class);
		pay.findViewById(R.id.property_activity_pay).performClick();
		payThrough(pay);
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickItem(life, "物业费");
		// Reopening 物业费 now shows a dialog offering the unpaid order; 去支付 reopens its pay screen.
		waitFor(() -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("去支付"));
		clickText(dialog(), "去支付");
		PropertyPayActivity resumed = follow(PropertyPayActivity.class);
		// The resumed order keeps its amounts, 360 before and 340 after the subsidy, and its
		// periods 2025-02 and 2025-03.
		shows(resumed, "原价¥360.00", "¥340.00", "2025-02", "2025-03");
		PayActivity.setNextResult("success");
		resumed.findViewById(R.id.property_activity_pay).performClick();
		payThrough(resumed);
		// This pay screen was opened from the hub, so returnTo goes straight back to it.
		returnTo(life, resumed);
		PayResultActivity result = follow(PayResultActivity.class);
		// The result lists 340 paid and 360 original.
		shows(result, "340.00元", "360.00元");
		// paid: no unfinished order is offered any more
		clickItem(life, "物业费");
		// With the order paid, 物业费 leads to the property screen rather than the resume dialog.
		follow(PropertyActivity.class);
	}

	/**
	 * Tenant path: a room is chosen through the picker, the 2-month option of 180 is taken, and
	 * the 满100减10 coupon brings it to 170.
	 */
	@Test
	public void tenantChoosesARoomAndPaysItsPropertyFeeWithACoupon() {
		// a later coupon that the payment does not reach takes nothing from the first one's subsidy
		JSONObject far = JSONObject.parseObject("{userid:'20000003',paymentType:'4',coupon_id:'3',coupon_detail_id:'51000003',"
				+ "coupon_title:'物业费满500减50',activity_type:'30',pic_url:'',coupon_startdate:'2024-01-01',coupon_enddate:'2099-12-31',"
				+ "coupon_expression:{payment:'500',subsidyMoney:'50'},isUsed:'1'}");
		// This larger coupon is in the table while the order is built and is taken out once the
		// pay screen shows 170; 180 never reaches its 500 threshold, so the subsidy stays 10.
		backend.table("paycoupons").add(far);
		signIn("13900000003");
		LifeChargeActivity life = openLifeCharge();
		clickItem(life, "物业费");
		RenterActivity renter = follow(RenterActivity.class);
		chooseRoom(renter, "1102");
		// Worked numbers: one month costs 100.0 and two months 180.0, both meeting the coupon's
		// 100 threshold.
		shows(renter, "A区5栋1单元1102", "物业费满100减10", "1个月", "100.0元", "2个月", "180.0元");
		clickItem(renter, "2个月");
		PropertyPayActivity pay = follow(PropertyPayActivity.class);
		// 180 - 10 = 170.
		shows(pay, "原价¥180.00", "¥170.00");
		backend.table("paycoupons").remove(far);
		PayActivity.setNextResult("success");
		pay.findViewById(R.id.property_activity_pay).performClick();
		payThrough(pay);
		// The pay screen was opened from the tenant screen, so it is left first, then the tenant
		// screen.
		returnTo(renter, pay);
		returnTo(life, renter);
		// The result lists 170 paid, 180 original and 10 subsidy.
		shows(follow(PayResultActivity.class), "170.00元", "180.00元", "10.00元");
		// the room owes nothing now, the coupon is spent and the bill lists the months
		clickItem(life, "物业费");
		RenterActivity again = follow(RenterActivity.class);
		chooseRoom(again, "1102");
		// The coupon is spent, so the room shows 您无可用优惠券, and the 1-month option is gone because
		// nothing is owed.
		shows(again, "您无可用优惠券");
		assertFalse(texts(again).contains("1个月"));
		clickText(again, "缴费记录");
		// The bill covers 2025-02 to 2025-03 at 180 before and 170 after.
		shows(follow(PropertyBillActivity.class), "2025-02至2025-03", "180.00元", "170.00元");
	}

	/**
	 * Tenant water top-up: the amount field appears only for a room with a bound card, and an
	 * amount under the 10-yuan floor is refused.
	 */
	@Test
	public void tenantTopUpNeedsTheRoomsCardAndTenYuan() {
		signIn("13900000003");
		LifeChargeActivity life = openLifeCharge();
		clickItem(life, "水费");
		RenterActivity renter = follow(RenterActivity.class);
		shows(renter, "水费缴纳", "50元");
		// Until a room is chosen, no pay button is shown.
		assertFalse(texts(renter).contains("立即缴费"));
		chooseRoom(renter, "1101");
		// Room 1101 has no card, so a toast asks for one to be bound and the amount field stays
		// hidden.
		waitFor(() -> "您还没有绑定水电卡，请去物业办理绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(renter.findViewById(R.id.amount_edit_layout).isShown());
		chooseRoom(renter, "1102");
		// Room 1102 has a card, so the amount field is shown once its answer arrives.
		waitFor(() -> renter.findViewById(R.id.amount_edit_layout).isShown());
		EditText amount = renter.findViewById(R.id.renter_activity_amount_edit);
		amount.setText("5");
		renter.findViewById(R.id.renter_activity_amount_edit_commit).performClick();
		// 5 is under the floor, so only the toast results.
		assertEquals("缴费金额必须大于10元!", ShadowToast.getTextOfLatestToast());
		amount.setText("60");
		renter.findViewById(R.id.renter_activity_amount_edit_commit).performClick();
		// 60 passes the floor; no result is set, so the payment ends in the cancel alert.
		payThrough(renter);
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * A typed amount beginning with a decimal point must still reach the amount check.
	 */
	@Test
	public void tenantsTypedAmountMayStartWithADecimalPoint() {
		signIn("13900000003");
		LifeChargeActivity life = openLifeCharge();
		clickItem(life, "水费");
		RenterActivity renter = follow(RenterActivity.class);
		chooseRoom(renter, "1102");
		waitFor(() -> renter.findViewById(R.id.amount_edit_layout).isShown());
		EditText amount = renter.findViewById(R.id.renter_activity_amount_edit);
		// The field holds a lone "." before the digit follows, as when a user types it; 0.5 is
		// then under 10, so the floor toast shows.
		amount.setText(".");
		amount.setText(".5");
		renter.findViewById(R.id.renter_activity_amount_edit_commit).performClick();
		assertEquals("缴费金额必须大于10元!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A 满50减5 water coupon and a card row for this user's house are added before signing in.
	 */
	@Test
	public void waterTopUpOfATypedAmountTakesTheCouponOnce() {
		backend.table("paycoupons").add(JSONObject.parseObject("{userid:'20000006',paymentType:'2',coupon_id:'2',coupon_detail_id:'51000002',"
				+ "coupon_title:'水费满50减5',activity_type:'30',pic_url:'',coupon_startdate:'2024-01-01',coupon_enddate:'2099-12-31',"
				+ "coupon_expression:{payment:'50',subsidyMoney:'5'},isUsed:'1'}"));
		backend.table("ykcards").add(JSONObject.parseObject("{houseid:'30000008',fee_type:'2',cardno:'W30000008'}"));
		signIn("13900000006");
		LifeChargeActivity life = openLifeCharge();
		clickItem(life, "水费");
		WaterChargeActivity water = follow(WaterChargeActivity.class);
		shows(water, "水费充100送5", "100元");
		((EditText) water.findViewById(R.id.charge_activity_amount_edit)).setText("60");
		// 60 is under the 100 tier, so only the coupon applies: 60 - 5 = 55.00.
		shows(water, "售价：55.00元");
		PayActivity.setNextResult("success");
		water.findViewById(R.id.charge_activity_amount_edit_commit).performClick();
		payThrough(water);
		returnTo(life, water);
		// The result lists 55 paid, 60 original and the 5 subsidy once.
		shows(follow(PayResultActivity.class), "55.00元", "60.00元", "5.00元");
	}

	/**
	 * A user with no wallet tops up 100, which meets the 充100送5 tier and costs 95; the result
	 * screen then takes ratings and shares.
	 */
	@Test
	public void waterIsToppedUpInTheAppAndTheResultIsRatedAndShared() {
		signIn("13900000004");
		LifeChargeActivity life = openLifeCharge();
		clickItem(life, "水费");
		WaterChargeActivity water = follow(WaterChargeActivity.class);
		shows(water, "水费缴纳", "缴费单位：阳光花园物业服务中心", "水费充100送5", "100元", "售价：95.0元", "我的零钱: 0.00元");
		PayActivity.setNextResult("success");
		// Tapping the 100元 item starts the payment directly, with no amount typed.
		clickItem(water, "100元");
		payThrough(water);
		returnTo(life, water);
		PayResultActivity result = follow(PayResultActivity.class);
		shows(result, "95.00元", "100.00元", "5.00元");
		// rate a staff member once, then share the app's link
		waitFor(() -> result.findViewById(R.id.pay_result_confirm).isShown());
		// The first rating is accepted and a second one for the same order is refused, so the loop
		// expects these toasts in turn.
		String[] answers = { "评价成功", "您已评价过该订单" };
		for (int i = 0; i < answers.length; i++) {
			clickText(result, "评价服务人员");
			Dialog rating = dialog();
			// Waits for the staff name to fill in, so the dialog's data has arrived before stars
			// are set.
			waitFor(() -> texts(rating.getWindow().getDecorView()).contains("赵管家"));
			((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(4 + i);
			clickText(rating, "确定");
			// The lambda may only capture effectively final locals and i is not one, so the
			// expected answer is copied out first.
			String answer = answers[i];
			waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		}
		clickText(result, "微信好友");
		// The WeChat share is answered with the 分享成功 toast.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		clickText(result, "短信");
		// 短信 opens an invitation dialog for a phone number.
		waitFor(() -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("短信邀请"));
		((EditText) dialog().findViewById(R.id.sms_invite_edit)).setText("13912345678");
		clickText(dialog(), "确定");
		// Confirming a valid number starts an SMS intent to it whose body ends with the share page
		// carrying this user's and community's ids.
		Intent sms = nextStarted();
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("h5/share.html?userId=20000004&communityId=10000001"));
		// the top-up is on the water bill; a typed amount above the tier gets its subsidy
		clickItem(life, "水费");
		// Back on the water screen, the tier offer is still shown.
		WaterChargeActivity again = follow(WaterChargeActivity.class);
		shows(again, "水费充100送5");
		((EditText) again.findViewById(R.id.charge_activity_amount_edit)).setText("150");
		// 150 is above the 100 tier and still gets its 5: 150 - 5 = 145.00.
		shows(again, "售价：145.00元");
		clickText(again, "缴费记录");
		// The water bill lists the 100 top-up and the 95 paid.
		shows(follow(PropertyBillActivity.class), "水费账单", "100.00元", "95.00元");
	}

	/**
	 * Starts the result screen directly for an order number the backend reports unpaid, then
	 * checks the rating and SMS refusals.
	 */
	@Test
	public void resultScreenRefusesRatingAnUnpaidOrderAndAWrongPhone() {
		signIn("13900000004");
		// The result screen reads its order number from this preference.
		PrefsUtil.putString(app(), "current_pay_order_no", "99999999");
		PayResultActivity result = start(PayResultActivity.class);
		waitFor(() -> result.findViewById(R.id.pay_result_confirm).isShown());
		clickText(result, "评价服务人员");
		Dialog rating = dialog();
		// Confirming with no stars set closes the dialog and raises no toast at all.
		clickText(rating, "确定");
		assertFalse(rating.isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		clickText(result, "评价服务人员");
		// Reopened, the dialog waits for the staff name, then five stars are sent and refused
		// because the order is unpaid.
		waitFor(() -> texts(dialog().getWindow().getDecorView()).contains("钱师傅"));
		((RatingBar) dialog().findViewById(R.id.ratingBar1)).setRating(5);
		clickText(dialog(), "确定");
		waitFor(() -> "该订单未支付，不能评价".equals(ShadowToast.getTextOfLatestToast()));
		clickText(result, "短信");
		waitFor(() -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("短信邀请"));
		((EditText) dialog().findViewById(R.id.sms_invite_edit)).setText("1391234");
		clickText(dialog(), "确定");
		// A seven-digit number is refused by the toast, and no SMS intent is started.
		assertEquals("手机号码有误!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());
	}

	/**
	 * Electricity is looked up by city, unit and user number, and the fixed bill of 93.60 is paid.
	 */
	@Test
	public void electricityBillIsLookedUpAndPaidThroughBillPayment() {
		signIn("13900000004");
		LifeChargeActivity life = openLifeCharge();
		clickItem(life, "电费");
		SearchCostActivity search = follow(SearchCostActivity.class);
		chooseCity(search, "长沙");
		shows(search, "电费缴纳", "长沙", "国网长沙电力公司");
		((EditText) search.findViewById(R.id.search_cost_user_num_edit)).setText("0731001");
		search.findViewById(R.id.search_cost_button).performClick();
		// The app's own bill screen, not the UnionPay PayActivity imported above.
		com.sf.myhome.lifecharge.PayActivity bill = follow(com.sf.myhome.lifecharge.PayActivity.class);
		shows(bill, "93.60");
		// This bill has a fixed amount, so the amount field is hidden.
		assertFalse(bill.findViewById(R.id.pay_amount_layout).isShown());
		PayActivity.setNextResult("success");
		bill.findViewById(R.id.pay_activity_button).performClick();
		payThrough(bill);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付成功！", shadowOf(done).getMessage().toString());
		// The success alert's negative button leads to the 保存成功 toast.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		clickText(bill, "缴费历史");
		// History lists the user number and the amount paid.
		shows(follow(UserRecordActivity.class), "0731001", "93.60");
		// the number is kept for the unit, and the bill is settled
		clickItem(life, "电费");
		SearchCostActivity again = follow(SearchCostActivity.class);
		chooseCity(again, "长沙");
		EditText number = again.findViewById(R.id.search_cost_user_num_edit);
		// The kept number is filled in again once the city is chosen.
		waitFor(() -> "0731001".equals(number.getText().toString()));
		again.findViewById(R.id.search_cost_button).performClick();
		// The bill is settled, so searching again raises only the toast.
		waitFor(() -> "该户暂无欠费".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Starts the search directly for water with 长沙市 stored as the city; the screen shows it as 长沙
	 * with that city's water unit.
	 */
	@Test
	public void billSearchRulesNumberUnitCityAndAnOpenAmount() {
		signIn("13900000004");
		PrefsUtil.putString(app(), "user_current_city", "长沙市");
		Intent intent = new Intent(app(), SearchCostActivity.class).putExtra("life_charge_title", "水费").putExtra("life_charge_type", 2);
		SearchCostActivity search = start(SearchCostActivity.class, intent);
		shows(search, "水费缴纳", "长沙", "长沙供水有限公司");
		// An empty user number is refused first.
		search.findViewById(R.id.search_cost_button).performClick();
		assertEquals("用户编号不能为空", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.search_cost_unit_layout).performClick();
		// Picks the unit from its dialog list.
		clickItem(dialog().getWindow().getDecorView(), "长沙供水有限公司");
		EditText number = search.findViewById(R.id.search_cost_user_num_edit);
		number.setText("0000");
		search.findViewById(R.id.search_cost_button).performClick();
		// 0000 finds no bill.
		waitFor(() -> "未查询到该用户编号的账单，请核对后再试".equals(ShadowToast.getTextOfLatestToast()));
		number.setText("0731002");
		search.findViewById(R.id.search_cost_button).performClick();
		com.sf.myhome.lifecharge.PayActivity bill = follow(com.sf.myhome.lifecharge.PayActivity.class);
		// This number's bill has an open amount, so the amount field is shown and must be filled.
		assertTrue(bill.findViewById(R.id.pay_amount_layout).isShown());
		bill.findViewById(R.id.pay_activity_button).performClick();
		assertEquals("缴纳金额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) bill.findViewById(R.id.pay_activity_amount_text)).setText("30.5");
		bill.findViewById(R.id.pay_activity_button).performClick();
		// 30.5 goes to payment, which is cancelled since no result is set.
		payThrough(bill);
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JSONArray orders = backend.table("cvnorders");
		// Even cancelled, the order is stored with its amount in two decimals: 30.5 becomes 30.50.
		assertEquals("30.50", orders.getJSONObject(orders.size() - 1).getString("amt"));
	}

	/**
	 * The plate row opens a picker dialog fragment; a touch on its province field brings up a
	 * list, and picking 湘 fills the field.
	 */
	@Test
	public void parkingFeeScreenTakesAPlateNumber() {
		signIn("13900000004");
		LifeChargeActivity life = openLifeCharge();
		clickItem(life, "停车费");
		ParkingActivity parking = follow(ParkingActivity.class);
		shows(parking, "停车费", "车牌号码：点击设置");
		parking.findViewById(R.id.parking_num_layout).performClick();
		// The fragment is found by its parking_num tag, which is only there once it has been
		// shown.
		waitFor(() -> parking.getSupportFragmentManager().findFragmentByTag("parking_num") != null);
		View plate = ((DialogFragment) parking.getSupportFragmentManager().findFragmentByTag("parking_num")).getDialog().getWindow().getDecorView();
		EditText province = plate.findViewById(R.id.parking_province);
		// A single ACTION_DOWN at the origin is enough to bring up the province list that the next
		// step taps.
		province.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		clickItem(plate, "湘");
		assertEquals("湘", province.getText().toString());
	}

	/**
	 * Opens the property fee screen and waits for its answers. The subsidy counts when the periods
	 * are totted up after the policy came, so 全选 is tapped off and on as a user would.
	 */
	private static PropertyActivity openProperty(LifeChargeActivity life) {
		clickItem(life, "物业费");
		PropertyActivity property = follow(PropertyActivity.class);
		// Totals must be made after the answers arrive, so the screen's answers are waited for
		// before the 全选 taps.
		answered(property, 2);
		// Two taps clear 全选 and set it again, leaving every period ticked with the subsidy
		// applied.
		for (int i = 0; i < 2; i++) {
			property.findViewById(R.id.property_activity_list_title_check).performClick();
		}
		return property;
	}

	/** Picks a city in the bill search's city list. */
	private static void chooseCity(SearchCostActivity search, String city) {
		// Waits for the screen's answer before the city list is opened; after returnTo the search
		// screen shows the city and its unit.
		answered(search, 1);
		search.findViewById(R.id.search_cost_city_layout).performClick();
		CostAreaActivity areas = follow(CostAreaActivity.class);
		clickItem(areas, city);
		returnTo(search, areas);
	}

	/** Walks the tenant's room picker down to this room of 湘江世纪城 A区5栋1单元. */
	private static void chooseRoom(Activity renter, String room) {
		renter.findViewById(R.id.renter_activity_address_layout).performClick();
		ChooseHouseActivity choose = follow(ChooseHouseActivity.class);
		// Each tap goes one level down: area, building, unit, then the room.
		for (String level : new String[] { "A区", "5栋", "1单元", room }) {
			clickItem(choose, level);
		}
		returnTo(renter, choose);
	}

}
