package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Date;
import java.util.List;

/**
 * Stand-in acts for property and living charges: pay types, fee periods, subsidies,
 * wallets, payment orders and their results, staff rating, the utility-bill payment (cvnpay) and
 * its gateway's areas and units, the old bill screens, and UnionPay's notice of a paid order.
 * An order is paid when UnionPay's notice names its tn, or at once when nothing is left to pay.
 */
public final class PaymentActs {
	private static final long ORDER_TTL = 5 * 60 * 1000;

	public static void register(Backend b) {
		b.seed("seed-payment.json");
		b.table("users").addAll((JSONArray) b.db.remove("payusers"));
		b.table("houses").addAll((JSONArray) b.db.remove("payhouses"));
		b.table("myGoods").addAll((JSONArray) b.db.remove("payprizes"));

		b.on("payment/getPayType", r -> r.get("communityID") == null ? Backend.fail("缺少小区编号")
				: Backend.ok(cfg(b, r.get("communityID")).getString("payType")));
		b.on("payment/getWtrEleType", r -> {
			JSONObject c = b.row("payconfig", "commid", r.get("commid"));
			return c == null ? Backend.fail("本小区暂未开通缴费") : Backend.ok(obj("waterType", c.get("waterType"), "electricType", c.get("electricType")));
		});
		b.on("payment/getFeeYkt", r -> {
			for (Object o : b.rows("ykcards", "houseid", r.get("houseid"))) {
				if (((JSONObject) o).getString("fee_type").equals(r.get("fee_type"))) {
					return Backend.ok(o);
				}
			}
			return Backend.fail("您还没有绑定水电卡，请去物业办理绑定");
		});
		b.on("payment/isExistUnfilledOrder", r -> {
			String user = r.data().getString("userId");
			if (user == null) {
				return err("缺少用户编号");
			}
			JSONObject out = new JSONObject();
			out.put("isExistUnfilledOrder", "0");
			for (Object o : b.rows("payorders", "userId", user)) {
				JSONObject order = (JSONObject) o;
				if ("4".equals(order.getString("paymentType")) && open(order) && !order.getBooleanValue("old")) {
					out.put("isExistUnfilledOrder", "1");
					out.put("feeDetailList", fees(b, order.getJSONArray("feeIds")));
					JSONArray acts = new JSONArray();
					for (Object a : order.getJSONArray("activityList")) {
						JSONObject act = (JSONObject) a;
						acts.add(obj("action_id", act.get("subsidy_id"), "action_amount", act.get("subsidy_amount"),
								"action_type", act.get("activity_type"), "action_title", act.get("subsidy_name"), "pic_url", ""));
					}
					out.put("activityList", acts);
					out.put("orderInfo", obj("order_amount", order.get("orderAmount"), "order_no", order.get("order_no"),
							"other_amount", order.get("perfrtAmount"), "tn", order.get("tn"), "user_amount", order.get("paymentAmount")));
				}
			}
			return head(out);
		});
		b.on("payment/getFeePeriodCols", r -> {
			JSONObject d = r.data();
			if (d.getString("houseId") == null || d.getString("houseId").isEmpty()) {
				return err("请先选择房屋");
			}
			JSONArray out = new JSONArray();
			for (Object o : b.rows("fees", "houseid", d.getString("houseId"))) {
				JSONObject fee = (JSONObject) o;
				if (fee.getString("paymentType").equals(d.getString("paymentType")) && !fee.getBooleanValue("paid")) {
					out.add(fee);
				}
			}
			return head(obj("data", out));
		});
		b.on("payment/getPrefrtPolicy", r -> {
			JSONObject d = r.data(), out = new JSONObject();
			for (String list : new String[] { "subsidyList", "preferentialList", "couponList" }) {
				out.put(list, new JSONArray());
			}
			for (Object o : b.rows("subsidies", "commid", d.getString("communityId"))) {
				JSONObject s = (JSONObject) o;
				if (s.getString("paymentType").equals(d.getString("paymentType"))) {
					out.getJSONArray(s.getString("list")).add(s);
				}
			}
			for (Object o : b.rows("paycoupons", "userid", d.getString("userId"))) {
				if (((JSONObject) o).getString("paymentType").equals(d.getString("paymentType"))) {
					out.getJSONArray("couponList").add(o);
				}
			}
			out.put("currentCount", new SimpleDateFormat("yyyyMMdd").format(new Date()));
			return head(out);
		});
		b.on("wallet/getWalletBalances", r -> {
			String mobile = r.data().getString("mobile");
			if (b.row("users", "mobile", mobile) == null) {
				return err("用户不存在");
			}
			JSONObject w = wallet(b, mobile);
			return head(obj("balances", w.get("balances"), "frozen_balances", w.get("frozen_balances"),
					"isSetPwd", w.getString("password").isEmpty() ? "0" : "1"));
		});
		b.on("payment/createPaymentOrder", r -> createOrder(b, r.data()));
		b.on("payment/getFeePaymentRec", r -> {
			JSONObject d = r.data();
			JSONArray out = new JSONArray();
			for (Object o : b.rows("payorders", "houseId", d.getString("houseId"))) {
				JSONObject order = (JSONObject) o;
				if ("1".equals(order.getString("state")) && order.getString("paymentType").equals(d.getString("paymentType"))) {
					JSONArray fees = fees(b, order.getJSONArray("feeIds"));
					String period = fees.isEmpty() ? order.getString("paidTime") : fees.getJSONObject(0).getString("period")
							+ (fees.size() > 1 ? "至" + fees.getJSONObject(fees.size() - 1).getString("period") : "");
					out.add(obj("period", period, "orderAmount", order.get("orderAmount"), "paymentAmount", order.get("paymentAmount")));
				}
			}
			return head(out);
		});
		b.on("payment/queryOrderAmount", r -> {
			JSONObject order = b.row("payorders", "order_no", r.data().getString("order_no"));
			if (order == null) {
				return err("订单不存在");
			}
			JSONArray other = new JSONArray();
			for (Object a : order.getJSONArray("activityList")) {
				JSONObject act = (JSONObject) a;
				other.add(obj("action_type", act.get("activity_type"), "action_amount", act.get("subsidy_amount")));
			}
			return head(obj("orderAmount", order.get("orderAmount"), "userAmount", order.get("paymentAmount"), "otherAmountList", other));
		});
		b.on("payment/getWyPersonList", r -> {
			String comm = r.data().getString("communityId");
			return head(obj("wyPersonList", b.rows("wypersons", "commid", comm), "isOpenDzFunction", cfg(b, comm).getString("isOpenDzFunction")));
		});
		b.on("payment/dianZanToWyPerson", r -> {
			JSONObject d = r.data();
			JSONObject order = b.row("payorders", "order_no", d.getString("order_no"));
			if (b.row("wypersons", "wyPersonId", d.getString("wyPersonId")) == null) {
				return err("物业人员不存在");
			}
			if (order == null || !"1".equals(order.getString("state")) || !order.getString("userId").equals(d.getString("userId"))) {
				return err("该订单未支付，不能评价");
			}
			if (b.row("grades", "order_no", d.getString("order_no")) != null) {
				return err("您已评价过该订单");
			}
			b.table("grades").add(d);
			return Backend.header("0000", "评价成功", null);
		});
		b.on("usermgt/getShareLink", r -> {
			JSONObject d = r.data();
			return b.row("users", "userid", d.getString("userId")) == null ? err("用户不存在")
					: head(obj("shareLink", System.getProperty("myhome.server", "http://127.0.0.1:18080/")
							+ "h5/share.html?userId=" + d.getString("userId") + "&communityId=" + d.getString("communityId")));
		});
		b.on("usermgt/getCommunitySubHouses", r -> head(obj("subHouses", b.rows("subhouses", "parentId", r.data().getString("parentId")))));
		b.on("unionpay/notify", r -> {
			for (String table : new String[] { "payorders", "cvnorders" }) {
				JSONObject order = b.row(table, "tn", r.get("tn"));
				if (order != null && "0".equals(order.getString("state"))) {
					settle(b, order);
					return Backend.ok(null);
				}
			}
			return Backend.fail("交易不存在");
		});

		// the utility-bill payment (cvnpay) and its gateway
		b.on("s/areas", r -> r.data().getString("userId") == null ? Backend.fail("缺少用户编号") : b.table("costareas"));
		for (Object o : b.table("costunits")) {
			String city = ((JSONObject) o).getString("city");
			b.on("categories/" + city, r -> b.rows("costunits", "city", city));
		}
		b.on("cvnpay/getCvnUsrNumInfo", r -> Backend.ok(match(b.rows("usrnums", "holderId", r.get("holderId")), "bussCode", r.get("bussCode"))));
		b.on("cvnpay/queryBillInfo", r -> {
			String num = JSON.parseObject(r.get("billQueryInfo")).getString("usr_num");
			JSONArray bills = match(b.rows("utilitybills", "usrNum", num), "bussCode", r.get("bussCode"));
			if (bills.isEmpty()) {
				return Backend.fail("未查询到该用户编号的账单，请核对后再试");
			}
			JSONObject bill = bills.getJSONObject(0);
			if ("1".equals(bill.getString("isLocked")) && Double.parseDouble(bill.getString("amount")) <= 0) {
				return Backend.fail("该户暂无欠费");
			}
			String n = b.nextId("cvnqueries", "n");
			b.table("cvnqueries").add(obj("n", n, "queryId", "Q" + n, "usrNum", num, "bussCode", r.get("bussCode")));
			return Backend.answer("1", "查询成功", obj("queryId", "Q" + n, "amount", bill.get("amount"), "isLocked", bill.get("isLocked")));
		});
		b.on("cvnpay/payBillInfo", r -> {
			JSONObject query = b.row("cvnqueries", "queryId", r.get("queryId"));
			if (query == null || !query.getString("usrNum").equals(r.get("usrNum")) || !query.getString("bussCode").equals(r.get("bussCode"))) {
				return Backend.fail("查询已失效，请重新查询");
			}
			long fen = Long.parseLong(r.get("txnAmt"));
			if (fen <= 0) {
				return Backend.fail("缴费金额有误");
			}
			String id = b.nextId("cvnorders", "orderId");
			JSONObject order = obj("orderId", id, "tn", "CV" + id, "state", "0");
			for (String k : new String[] { "holderId", "usrNum", "bussCode", "usrNumType" }) {
				order.put(k, r.get(k));
			}
			order.put("amt", String.format("%.2f", fen / 100.0));
			order.put("createTime", now());
			b.table("cvnorders").add(order);
			return Backend.ok(obj("tn", order.get("tn"), "orderId", id));
		});
		b.on("cvnpay/saveCvnUsrNumInfo", r -> {
			if (r.get("holderId") == null || r.get("usrNum") == null || r.get("usrNum").isEmpty()) {
				return Backend.fail("缺少用户编号");
			}
			if (match(match(b.rows("usrnums", "holderId", r.get("holderId")), "bussCode", r.get("bussCode")), "usrNum", r.get("usrNum")).isEmpty()) {
				JSONObject num = obj("id", b.nextId("usrnums", "id"));
				for (String k : new String[] { "holderId", "usrNum", "usrNumType", "bussCode" }) {
					num.put(k, r.get(k));
				}
				b.table("usrnums").add(num);
			}
			return Backend.answer("1", "保存成功", null);
		});
		b.on("cvnpay/getCvnPmRec", r -> {
			JSONArray out = new JSONArray();
			for (Object o : match(b.rows("cvnorders", "holderId", r.get("holderId")), "usrNum", r.get("usrNum"))) {
				if ("1".equals(((JSONObject) o).getString("state"))) {
					out.add(o);
				}
			}
			return Backend.ok(out);
		});

		// the old bill screens and the parking page
		b.on("payment/getHouseInfo", r -> {
			JSONArray out = new JSONArray();
			for (Object o : match(b.rows("subhouses", "commid", r.get("commid")), "SUBTYPE", r.get("subtype"))) {
				JSONObject h = (JSONObject) o;
				if (r.get("parentid").equals(r.get("commid")) || r.get("parentid").equals(h.getString("parentId"))) {
					out.add(obj("infoid", h.get("SUBID"), "infoname", h.get("SUBNAME")));
				}
			}
			return Backend.ok(out);
		});
		b.on("payment/getInfo", r -> {
			JSONObject c = b.row("payconfig", "commid", r.get("commid")), user = b.row("users", "userid", r.get("userid"));
			if (c == null || user == null || r.get("houseid") == null || r.get("houseid").isEmpty()) {
				return Backend.fail("未找到缴费信息");
			}
			JSONArray sub = new JSONArray();
			double money = 0;
			for (Object o : match(b.rows("fees", "houseid", r.get("houseid")), "paymentType", r.get("type"))) {
				JSONObject fee = (JSONObject) o;
				if ("0".equals(fee.getString("state")) && !fee.getBooleanValue("paid")) {
					YearMonth month = YearMonth.parse(fee.getString("period"));
					sub.add(obj("fee_detail_id", fee.get("feeDetailId"), "billing_startdate", month.atDay(1).toString(),
							"billing_enddate", month.atEndOfMonth().toString(), "receivable", fee.get("amount")));
					money += fee.getDoubleValue("amount");
				}
			}
			JSONObject w = wallet(b, user.getString("mobile"));
			return Backend.ok(new JSONArray(List.of(obj("merchantid", c.get("merchantid"),
					"merchantname", b.row("communities", "commid", r.get("commid")).getString("commname") + "物业服务中心",
					"balance", String.format("%.2f", w.getDoubleValue("balances") - w.getDoubleValue("frozen_balances")),
					"money", sub.isEmpty() ? "" : String.format("%.2f", money), "subdata", sub))));
		});
		b.on("payment/getOrderInfo", r -> oldOrder(b, r));
		b.on("payment/getHistoryCar", r -> {
			JSONArray cars = match(b.rows("parkcars", "userid", r.get("userId")), "commid", r.get("communityID"));
			return cars.isEmpty() ? Backend.fail("暂无车辆记录") : Backend.ok(cars.getJSONObject(0).getString("card_id"));
		});
	}

	/** createPaymentOrder: checks the periods, the amounts and the wallet, then opens the order. */
	private static JSONObject createOrder(Backend b, JSONObject d) {
		String user = d.getString("userId"), house = d.getString("houseId"), type = d.getString("paymentType");
		if (user == null || house == null || house.isEmpty() || type == null) {
			return err("请先选择房屋");
		}
		JSONArray feeIds = new JSONArray();
		for (Object o : d.getJSONArray("feeDetailList")) {
			JSONObject fee = b.row("fees", "feeDetailId", ((JSONObject) o).getString("feeDetailId"));
			if (fee == null || !fee.getString("houseid").equals(house) || fee.getBooleanValue("paid")) {
				return Backend.header("E9969", "账单已缴费，请刷新后重试", null);
			}
			for (Object other : b.rows("payorders", "userId", user)) {
				if (open((JSONObject) other) && !((JSONObject) other).getBooleanValue("old") && ((JSONObject) other).getJSONArray("feeIds").contains(fee.getString("feeDetailId"))) {
					return Backend.header("E9971", "该账单已有未完成的订单，请先完成支付", null);
				}
			}
			feeIds.add(fee.getString("feeDetailId"));
		}
		if ("4".equals(type) && feeIds.isEmpty()) {
			return err("您还没有选择缴费周期!");
		}
		double amount = d.getDoubleValue("orderAmount"), pay = d.getDoubleValue("paymentAmount"), withdraw = 0;
		if (amount <= 0 || Math.abs(amount - d.getDoubleValue("perfrtAmount") - pay) > 0.005) {
			return err("订单金额有误");
		}
		for (Object o : d.getJSONArray("activityList")) {
			if ("40".equals(((JSONObject) o).getString("activity_type"))) {
				withdraw += ((JSONObject) o).getDoubleValue("subsidy_amount");
			}
		}
		JSONObject w = wallet(b, d.getString("mobile"));
		if (withdraw > w.getDoubleValue("balances") - w.getDoubleValue("frozen_balances") + 0.005) {
			return Backend.header("E9970", "零钱余额不足", null);
		}
		String no = b.nextId("payorders", "order_no");
		JSONObject order = obj("order_no", no, "tn", "TN" + no, "state", "0");
		for (String k : new String[] { "userId", "houseId", "communityId", "mobile", "paymentType", "orderAmount", "paymentAmount", "perfrtAmount", "activityList" }) {
			order.put(k, d.get(k));
		}
		order.put("feeIds", feeIds);
		order.put("withdraw", withdraw);
		order.put("time", System.currentTimeMillis());
		b.table("payorders").add(order);
		if (pay < 0.005) {
			settle(b, order);
		}
		return head(obj("tn", order.get("tn"), "order_no", no, "isUnionPay", pay < 0.005 ? "0" : "1"));
	}

	/** getOrderInfo of the old bill screens: money in fen, deduction (wallet) and red envelopes in yuan. */
	private static JSONObject oldOrder(Backend b, Backend.Request r) {
		JSONObject user = b.row("users", "userid", r.get("userid"));
		double amount = r.get("money") == null ? 0 : Double.parseDouble(r.get("money")) / 100;
		if (user == null || r.get("houseid") == null || r.get("houseid").isEmpty() || amount <= 0) {
			return Backend.fail("缴费信息有误");
		}
		JSONArray feeIds = new JSONArray();
		for (String id : r.get("fee_detail_id") == null ? new String[0] : r.get("fee_detail_id").split(",")) {
			JSONObject fee = b.row("fees", "feeDetailId", id);
			if (!id.isEmpty() && (fee == null || fee.getBooleanValue("paid") || !fee.getString("houseid").equals(r.get("houseid")))) {
				return Backend.fail("账单已缴费或不存在");
			}
			if (fee != null) {
				feeIds.add(id);
			}
		}
		JSONObject w = wallet(b, user.getString("mobile"));
		double deduction = r.get("deduction") == null ? 0 : Double.parseDouble(r.get("deduction")), red = r.get("redmoney") == null ? 0 : Double.parseDouble(r.get("redmoney"));
		if (deduction > w.getDoubleValue("balances") - w.getDoubleValue("frozen_balances") + 0.005) {
			return Backend.fail("零钱余额不足");
		}
		double reds = 0;
		for (Object o : redEnvelopes(b, user.getString("userid"))) {
			reds += ((JSONObject) o).getDoubleValue("facevalue");
		}
		if (red > reds) {
			return Backend.fail("红包余额不足");
		}
		String no = b.nextId("payorders", "order_no");
		JSONObject order = obj("order_no", no, "tn", "TN" + no, "state", "0", "userId", user.getString("userid"), "houseId", r.get("houseid"),
				"mobile", user.getString("mobile"), "paymentType", r.get("type"), "orderAmount", String.format("%.2f", amount),
				"paymentAmount", String.format("%.2f", Math.max(0, amount - deduction - red)), "activityList", new JSONArray(),
				"feeIds", feeIds, "withdraw", deduction, "redmoney", red, "time", System.currentTimeMillis(), "old", true);
		b.table("payorders").add(order);
		boolean paid = amount - deduction - red < 0.005;
		if (paid) {
			settle(b, order);
		}
		return Backend.ok(obj("payment_no", paid ? "" : order.get("tn"), "order_no", no));
	}

	/** Marks an order paid: its periods paid, the wallet, coupons and red envelopes it used spent. */
	private static void settle(Backend b, JSONObject order) {
		order.put("state", "1");
		order.put("paidTime", now());
		if (order.containsKey("usrNum")) {
			for (Object o : match(b.rows("utilitybills", "usrNum", order.getString("usrNum")), "bussCode", order.getString("bussCode"))) {
				((JSONObject) o).put("amount", "0");
			}
			return;
		}
		for (Object id : order.getJSONArray("feeIds")) {
			b.row("fees", "feeDetailId", id).put("paid", true);
		}
		JSONObject w = wallet(b, order.getString("mobile"));
		w.put("balances", w.getBigDecimal("balances").subtract(BigDecimal.valueOf(order.getDoubleValue("withdraw"))).setScale(2, RoundingMode.HALF_UP));
		for (Object a : order.getJSONArray("activityList")) {
			JSONObject coupon = b.row("paycoupons", "coupon_detail_id", ((JSONObject) a).getString("subsidy_id"));
			if (coupon != null && "30".equals(((JSONObject) a).getString("activity_type"))) {
				coupon.put("isUsed", "0");
			}
		}
		if (order.getDoubleValue("redmoney") > 0) {
			for (Object o : redEnvelopes(b, order.getString("userId"))) {
				((JSONObject) o).put("state", "3");
			}
		}
	}

	/** A user's wallet by mobile (the table of WalletActs), opened empty on first use. */
	private static JSONObject wallet(Backend b, String mobile) {
		JSONObject w = b.row("wallets", "mobile", mobile);
		if (w == null) {
			w = obj("mobile", mobile, "balances", BigDecimal.ZERO, "frozen_balances", BigDecimal.ZERO, "password", "");
			b.table("wallets").add(w);
		}
		return w;
	}

	/** A user's unused, unexpired cash red envelopes (the prizes of CharityActs). */
	private static JSONArray redEnvelopes(Backend b, String user) {
		JSONArray out = new JSONArray();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (Object o : match(b.rows("myGoods", "userid", user), "goods_type", "1")) {
			if ("2".equals(((JSONObject) o).getString("state")) && today.compareTo(((JSONObject) o).getString("endtime")) <= 0) {
				out.add(o);
			}
		}
		return out;
	}

	/** An unpaid order still within the five minutes it may be paid in. */
	private static boolean open(JSONObject order) {
		return "0".equals(order.getString("state")) && System.currentTimeMillis() - order.getLongValue("time") < ORDER_TTL;
	}

	private static JSONArray fees(Backend b, JSONArray ids) {
		JSONArray out = new JSONArray();
		for (Object id : ids) {
			out.add(b.row("fees", "feeDetailId", id));
		}
		return out;
	}

	private static JSONObject cfg(Backend b, String commid) {
		JSONObject c = b.row("payconfig", "commid", commid);
		return c == null ? obj("payType", "", "isOpenDzFunction", "0") : c;
	}

	private static JSONArray match(JSONArray rows, String key, String value) {
		JSONArray out = new JSONArray();
		for (Object o : rows) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				out.add(o);
			}
		}
		return out;
	}

	/** An object of the given keys and values, in turn. */
	private static JSONObject obj(Object... kv) {
		JSONObject out = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			out.put((String) kv[i], kv[i + 1]);
		}
		return out;
	}

	private static JSONObject head(Object data) {
		return Backend.header("0000", "操作成功", data);
	}

	private static JSONObject err(String message) {
		return Backend.header("E0001", message, null);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
