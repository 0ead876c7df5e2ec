/*
 * Holds payment state (houses, discount policies, usable coupons, fee lines and wallet balance)
 * for screens that build on it, and turns that state into one order request. loadSubsidies and
 * loadBalance fill the fields asynchronously and tell the caller's Handler with message 0 or 4.
 * checkWithdrawals asks whether to use the balance when there is any and passes the answer to
 * onWithdrawalDecided. submitOrder then collects the checked subsidies, the qualifying coupons and
 * the checked fee lines into maps and hands them to OrderSubmitter.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.sf.myhome.bean.Coupon;
import com.sf.myhome.bean.CouponExpression;
import com.sf.myhome.bean.Expression;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.bean.Subsidy;
import com.sf.myhome.util.CouponValidator;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.vo.Room;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BalancePayDialog;
import unnamed.JsonUtil;
import unnamed.OrderSubmitter;
import unnamed.PolicyRequests;
import unnamed.WalletLoader;

public class PayMentActivity extends BaseActivity {
	
	private Activity activity;
	public ArrayList<Room> rooms = new ArrayList<Room>();
	public int currentNum;
	public ArrayList<Object> fetchedItems = new ArrayList<Object>();
	public float amount = 0;
	public DecimalFormat decimalFormat;
	public ArrayList<Subsidy> subsidies = new ArrayList<Subsidy>();
	public ArrayList<Coupon> usableCoupons = new ArrayList<Coupon>();
	public ArrayList<PayInfo> payInfos = new ArrayList<PayInfo>();
	/**
	 * Sent as the balance entry's amount when submitOrder is told to use the balance.
	 */
	public float withdrawalsMoney = 0;// 用户提现的总额
	public float frozenBalance = 0;// 冻结金额
	public float availableBalance = 0;// 可用金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Formats money with two decimals, so 12.5 becomes "12.50".
		decimalFormat = new DecimalFormat("0.00");
		refreshRooms();
	}

	public void refreshRooms() {
		rooms = this.loadHouses();
	}

	public void loadSubsidies(String paymentType, final Handler handler, String houseid) {
		PolicyRequests.fetchPreferentialPolicy(PayMentActivity.this,
				paymentType, houseid, new PolicyRequests.PolicyCallback() {

					@Override
					public void onPolicyLoaded(ArrayList<Object> list,
							int curentNum) {
						PayMentActivity.this.currentNum = curentNum;
						// All three lists are cleared first, so each load replaces the previous
						// policy set rather than adding to it.
						usableCoupons.clear();//清空优惠券
						subsidies.clear();//清空优惠政策
						fetchedItems.clear();//清空优惠政策&优惠券
						fetchedItems.addAll(list);
						// Every Subsidy is kept, but a Coupon is kept only when getIsUsed() is
						// "1".
						for (int i = 0; i < fetchedItems.size(); i++) {
							if (fetchedItems.get(i) instanceof Subsidy) {
								subsidies.add((Subsidy) fetchedItems.get(i));
							} else if (fetchedItems.get(i) instanceof Coupon) {
								if (((Coupon) fetchedItems.get(i)).getIsUsed()
										.equals("1")) {
									usableCoupons
											.add((Coupon) fetchedItems.get(i));
								}
							}
						}

						handler.sendEmptyMessage(0);
					}
				});
	}

	public void loadBalance(final Handler handler) {

		WalletLoader.loadWallet(this, new WalletLoader.WalletCallback() {

			@Override
			public void onLoaded(float amount, float frozen_balances,
					String hasPSW) {
				PayMentActivity.this.amount = amount;
				PayMentActivity.this.frozenBalance = frozen_balances;
				// Available balance is the wallet amount minus the frozen part, for example 100 -
				// 30 = 70.
				PayMentActivity.this.availableBalance = PayMentActivity.this.amount
						- PayMentActivity.this.frozenBalance;// 可用余额
				
				handler.sendEmptyMessage(4);// 给Handler发消息
			}
		});
	}

	public void checkWithdrawals() {

		// The balance dialog appears only when some balance is available; otherwise the decision
		// is "no" at once.
		if (this.availableBalance > 0) {
			new BalancePayDialog(activity,
					decimalFormat.format(amount - frozenBalance),
					new BalancePayDialog.BalanceCallback() {

						@Override
						public void onChoice(boolean isDo) {
							onWithdrawalDecided(isDo);
						}
					});
		} else {
			onWithdrawalDecided(false);
		}
	}

	/**
	 * Empty here, so the choice made in checkWithdrawals has no effect unless this method is
	 * overridden.
	 */
	public void onWithdrawalDecided(boolean isDoWithdrawals) {

	}

	public void submitOrder(String houseId, String orderAmount, String paymentAmount, String perfrtAmount, String paymentType, boolean isUseWithdrawals) {

		ArrayList<HashMap<String, String>> activeList = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> feeDetailList = new ArrayList<HashMap<String, String>>();// 缴费列表
		
		// The balance goes in as a pseudo-subsidy with id "0" and activity type "40".
		if (isUseWithdrawals) {
			HashMap<String, String> withdrawalsHash = new HashMap<String, String>();
			withdrawalsHash.put("subsidy_id", "0");
			withdrawalsHash.put("subsidy_amount",decimalFormat.format(withdrawalsMoney));
			withdrawalsHash.put("activity_type", "40");
			withdrawalsHash.put("subsidy_name", "余额");
			if (withdrawalsHash != null && !withdrawalsHash.isEmpty()) {
				activeList.add(withdrawalsHash);
			}
		}

		for (Subsidy subsidy : subsidies) {
			if (subsidy.isChecked()) {
				Expression pression = JsonUtil.parseObject(
						subsidy.getSubsidy_expression(), Expression.class);
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("subsidy_id", subsidy.getSubsidy_id());
				hash.put("subsidy_amount", pression.getSubsidyMoney()); 
				hash.put("activity_type", subsidy.getActivity_type());
				hash.put("subsidy_name", subsidy.getSubsidy_name());
				activeList.add(hash);
			}
		}

		// A coupon is sent only when its minimum payment is no more than orderAmount,
		// CouponValidator accepts it and getIsUsed() is "1".
		for (Coupon coupon : usableCoupons) {
			CouponExpression pression = JsonUtil
					.parseObject(coupon.getCoupon_expression().toString(),
							CouponExpression.class);
			HashMap<String, String> hash = new HashMap<String, String>();
			if ((Float.parseFloat(pression.getPayment()) <= Float
					.parseFloat(orderAmount))
					&& CouponValidator.isValid(coupon)) {
				if (coupon.getIsUsed().equals("1")) {
					hash.put("subsidy_id", coupon.getCoupon_detail_id());
					hash.put("subsidy_amount", pression.getSubsidyMoney());
					hash.put("activity_type", coupon.getActivity_type());
					hash.put("subsidy_name", coupon.getCoupon_title());
					activeList.add(hash);
				}
			}

			// Runs for every coupon whether or not it qualified, so the stored picture url ends up
			// being the last coupon's.
			PrefsUtil.putString(PayMentActivity.this, "current_pay_pic_url",
					coupon.getPic_url());
		}

		// Only checked fee lines become order details.
		for (PayInfo info : payInfos) {
			if (info.isChecked()) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("feeDetailId", info.getFeeDetailId());
				hash.put("fee_item_id", info.getFee_item_id());
				hash.put("fee_standards_id", info.getFee_standards_id());
				hash.put("period", info.getPeriod());
				hash.put("amount", info.getAmount());
				hash.put("state", info.getState()+"");
				feeDetailList.add(hash);
			}
		}
		
		OrderSubmitter.submitOrder(this, houseId, orderAmount, paymentAmount, perfrtAmount, paymentType, activeList, feeDetailList);
	}
}
