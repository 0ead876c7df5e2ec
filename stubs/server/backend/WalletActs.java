/*
 * Registers handlers for wallet passwords, withdrawals, the balance log, bank cards and holder
 * coupons. Wallet and coupon acts read the request's data object and answer through Backend.header
 * codes, while card acts use plain parameters with Backend.ok and fail. A wallet is created with
 * an empty password on the first lookup of a known mobile. updateWalletPassword and withDrawCash
 * fail while the password is empty, so setWalletPassword comes first. A withdrawal of 50 up to the
 * balance subtracts the amount and puts a negated two-decimal entry at the head of walletLogs.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in acts of the wallet (wallet password, withdrawals, balance log), the token-pay
 * bank cards and the holder's coupons. Tables (seed-wallet.json): wallets {mobile, balances,
 * frozen_balances, password as the app sends it}, cards {holder_id, accNo, phoneNo, isDefaultPay},
 * walletLogs {mobile, remark, change_date, change_money, change_type: 1 in, 2 out}, holderCoupons
 * {userId, communityId, coupon_state: 0 usable, 1 history, and the coupon's fields}.
 */
public final class WalletActs {

	public static void register(Backend b) {
		b.seed("seed-wallet.json");

		b.on("wallet/setWalletPassword", r -> {
			JSONObject w = wallet(b, r.data().getString("mobile"));
			String password = r.data().getString("password");
			if (w == null || empty(password)) {
				return Backend.header("0001", w == null ? "用户不存在" : "请输入密码", null);
			}
			w.put("password", password);
			return Backend.header("0000", "密码设置成功", null);
		});
		b.on("wallet/updateWalletPassword", r -> {
			JSONObject d = r.data();
			JSONObject w = wallet(b, d.getString("mobile"));
			if (w == null || empty(w.getString("password")) || !w.getString("password").equals(d.getString("oldPassword"))) {
				return Backend.header("0001", "原密码错误", null);
			}
			w.put("password", d.getString("newPassword"));
			return Backend.header("0000", "密码修改成功", null);
		});
		b.on("wallet/withDrawCash", r -> {
			JSONObject d = r.data();
			JSONObject w = wallet(b, d.getString("mobile"));
			if (w == null || empty(w.getString("password"))) {
				return Backend.header("0001", "请先设置提现密码", null);
			}
			if (!w.getString("password").equals(d.getString("password"))) {
				return Backend.header("0002", "密码错误", null);
			}
			JSONObject user = b.row("users", "mobile", d.getString("mobile"));
			if (card(b, user.getString("userid"), d.getString("accNo")) == null) {
				return Backend.header("0003", "银行卡未绑定", null);
			}
			BigDecimal money = new BigDecimal(d.getString("money"));
			BigDecimal balance = w.getBigDecimal("balances");
			if (money.compareTo(new BigDecimal(50)) < 0 || money.compareTo(balance) > 0) {
				return Backend.header("0004", money.compareTo(balance) > 0 ? "钱包余额不足" : "提现金额必须大于50元", null);
			}
			w.put("balances", balance.subtract(money));
			JSONObject log = new JSONObject();
			log.put("mobile", d.getString("mobile"));
			log.put("remark", "提现至尾号" + d.getString("accNo").substring(d.getString("accNo").length() - 4));
			log.put("change_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			log.put("change_money", money.setScale(2).negate().toPlainString());
			log.put("change_type", "2");
			b.table("walletLogs").add(0, log);
			return Backend.header("0000", "提现成功", null);
		});
		b.on("wallet/queryWltBlsLog", r -> {
			JSONArray logs = new JSONArray();
			for (Object o : b.rows("walletLogs", "mobile", r.data().getString("mobile"))) {
				String type = r.data().getString("change_type");
				if (empty(type) || type.equals(((JSONObject) o).getString("change_type"))) {
					logs.add(o);
				}
			}
			JSONObject out = new JSONObject();
			out.put("wltBlsLogs", logs);
			return Backend.header("0000", "查询成功", out);
		});

		b.on("tokenpay/getHolderCards", r -> {
			JSONArray cards = b.rows("cards", "holder_id", r.get("holder_id"));
			return cards.isEmpty() ? Backend.fail("您还没有绑定银行卡") : Backend.ok(cards);
		});
		b.on("tokenpay/saveCustomerCard", r -> {
			String accNo = r.get("accNo");
			if (accNo == null || !accNo.matches("\\d{16}|\\d{19}") || b.row("users", "userid", r.get("holder_id")) == null) {
				return Backend.fail("银行卡号无效");
			}
			if (card(b, r.get("holder_id"), accNo) != null) {
				return Backend.fail("该银行卡已绑定");
			}
			JSONObject card = new JSONObject();
			card.put("holder_id", r.get("holder_id"));
			card.put("accNo", accNo);
			card.put("phoneNo", r.get("mobile"));
			card.put("isDefaultPay", b.rows("cards", "holder_id", r.get("holder_id")).isEmpty());
			b.table("cards").add(card);
			return Backend.ok(null);
		});
		b.on("tokenpay/getOpenTokenParams", r -> {
			JSONObject card = b.row("cards", "accNo", r.get("accNo"));
			if (card == null) {
				return Backend.fail("银行卡未保存");
			}
			return Backend.ok("<html><body><form id=\"open_form\" method=\"post\"><p>开通银联无卡支付</p>"
					+ "<input type=\"hidden\" name=\"accNo\" value=\"" + card.getString("accNo") + "\"/>"
					+ "<input type=\"hidden\" name=\"phoneNo\" value=\"" + card.getString("phoneNo") + "\"/>"
					+ "<p>卡号尾号" + card.getString("accNo").substring(card.getString("accNo").length() - 4)
					+ "</p></form></body></html>");
		});
		b.on("tokenpay/setDefaultCard", r -> {
			JSONObject user = b.row("users", "mobile", r.get("mobile"));
			if (user == null || card(b, user.getString("userid"), r.get("accNo")) == null) {
				return Backend.fail("银行卡不存在");
			}
			for (Object o : b.rows("cards", "holder_id", user.getString("userid"))) {
				((JSONObject) o).put("isDefaultPay", r.get("accNo").equals(((JSONObject) o).getString("accNo")));
			}
			return Backend.ok(null);
		});
		b.on("tokenpay/delCustomerCard", r -> {
			JSONObject card = card(b, r.get("holder_id"), r.get("accNo"));
			if (card == null) {
				return Backend.fail("银行卡不存在");
			}
			b.table("cards").remove(card);
			return Backend.answer("1", "解绑成功", null);
		});

		b.on("payment/queryHolderCoupons", r -> {
			JSONObject d = r.data();
			JSONArray coupons = new JSONArray();
			for (Object o : b.rows("holderCoupons", "userId", d.getString("userId"))) {
				JSONObject c = (JSONObject) o;
				if (c.getString("communityId").equals(d.getString("communityId"))
						&& c.getString("coupon_state").equals(d.getString("coupon_state"))) {
					coupons.add(c);
				}
			}
			JSONObject out = new JSONObject();
			out.put("couponList", coupons);
			return Backend.header("0000", "查询成功", out);
		});
	}

	/** The wallet of a user by mobile, opened empty on first use; null for an unknown mobile. */
	private static JSONObject wallet(Backend b, String mobile) {
		if (b.row("users", "mobile", mobile) == null) {
			return null;
		}
		JSONObject w = b.row("wallets", "mobile", mobile);
		if (w == null) {
			w = new JSONObject();
			w.put("mobile", mobile);
			w.put("balances", BigDecimal.ZERO);
			w.put("frozen_balances", BigDecimal.ZERO);
			w.put("password", "");
			b.table("wallets").add(w);
		}
		return w;
	}

	private static JSONObject card(Backend b, String holderId, String accNo) {
		for (Object o : b.rows("cards", "holder_id", holderId)) {
			if (((JSONObject) o).getString("accNo").equals(accNo)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
