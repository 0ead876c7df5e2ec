/*
 * Registers the welfare, bank-page and lucky routes through Backend.on, each as a lambda that
 * reads or changes Backend's in-memory tables after register has merged seed-charity.json into
 * them. Deadlines, claim days and prize end times are compared as "yyyy-MM-dd" text, and
 * red-envelope windows as "yyyy-MM-dd HH:mm:ss" text. A prize takes two calls: luckDraw takes one
 * from stock and records it in myGoods with an empty userid, then getGoods gives it to a user, so
 * claimed only sees prizes already given to that user. getProjectList, getGoodsList and myGoods
 * return at most ten rows after lastrecordid through page.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in acts of charity (welfare.do: projects, volunteers and their sign-ups, praises and
 * shares in "welfareActions", donation orders in "welfareOrders"), of the bank's web payment page
 * (app/ccbMain: the payment is never made, the order stays unpaid), and of the lucky draw and the
 * merchants' red envelopes (lucky.do): prizes in stock per community or red-envelope activity, a
 * draw hands out a code, a claim gives it to the user ("myGoods"), one claim per user a day per
 * community and one per activity.
 */
public final class CharityActs {
	private CharityActs() {
	}

	public static void register(Backend b) {
		b.seed("seed-charity.json");

		b.on("welfare/getInitList", r -> Backend.ok(b.rows("projects", "isrecommend", "1")));
		b.on("welfare/getProjectList", r -> Backend.ok(page(b.rows("projects", "type", r.get("type")), r.get("lastrecordid"))));
		b.on("welfare/getProjectDesc", r -> {
			JSONObject project = b.row("projects", "projectid", r.get("projectid"));
			return project == null ? Backend.fail("项目不存在") : Backend.ok(List.of(project));
		});
		b.on("welfare/addVolunteer", r -> {
			if (b.row("users", "userid", r.get("holderid")) == null) {
				return Backend.fail("请先登录");
			}
			if (!String.valueOf(r.get("contact")).matches("\\d{7,12}")) {
				return Backend.fail("请填写正确的联系电话");
			}
			if (!String.valueOf(r.get("age")).matches("[1-9]\\d?")) {
				return Backend.fail("请填写正确的年龄");
			}
			JSONObject volunteer = new JSONObject(new java.util.LinkedHashMap<String, Object>(r.params));
			volunteer.put("volunteerid", b.nextId("volunteers", "volunteerid"));
			b.table("volunteers").add(volunteer);
			return Backend.ok(volunteer.getString("volunteerid"));
		});
		// one sign-up, praise or share per volunteer and project: a repeat answers state "2"
		b.on("welfare/addAction", r -> {
			JSONObject project = b.row("projects", "projectid", r.get("projectid"));
			if (project == null) {
				return Backend.fail("项目不存在");
			}
			String kind = "1".equals(r.get("havevolunteers")) ? "havevolunteers" : "1".equals(r.get("praisenum")) ? "praisenum" : "sharenum";
			for (Object o : b.rows("welfareActions", "projectid", project.getString("projectid"))) {
				JSONObject action = (JSONObject) o;
				if (action.getString("volunteerid").equals(r.get("volunteerid")) && action.getString("kind").equals(kind)) {
					return Backend.answer("2", "已参与", null);
				}
			}
			if (today().compareTo(project.getString("deadline")) > 0) {
				return Backend.fail("活动已截止");
			}
			if (kind.equals("havevolunteers") && project.getIntValue("havevolunteers") >= project.getIntValue("planvolunteers")) {
				return Backend.fail("报名人数已满");
			}
			b.table("welfareActions").add(obj("projectid", project.getString("projectid"), "volunteerid", r.get("volunteerid"), "kind", kind));
			project.put(kind, String.valueOf(project.getIntValue(kind) + 1));
			return Backend.ok(null);
		});
		b.on("welfare/getOrderInfo", r -> {
			JSONObject project = b.row("projects", "projectid", r.get("projectid"));
			if (project == null || !"2".equals(project.getString("type"))) {
				return Backend.fail("该项目不接受捐款");
			}
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			if (!String.valueOf(r.get("payment")).matches("0*[1-9]\\d{0,5}")) {
				return Backend.fail("请选择或输入捐赠金额");
			}
			if (project.getIntValue("havemoney") >= project.getIntValue("planmoney")) {
				return Backend.fail("筹款已经完成");
			}
			String serial = b.nextId("welfareOrders", "serial");
			JSONObject order = obj("serial", serial, "orderid", "GY" + serial, "merchantid", "105430170110001", "posid", "100000001",
					"branched", "430000000", "payment", String.valueOf(Integer.parseInt(r.get("payment"))), "projectid", r.get("projectid"),
					"commid", r.get("commid"), "userid", r.get("userid"), "state", "unpaid");
			b.table("welfareOrders").add(order);
			return Backend.ok(List.of(order));
		});
		// the bank's payment page: checks the order and its MAC; no payment is made here
		b.on("app/ccbMain", r -> {
			JSONObject order = b.row("welfareOrders", "orderid", r.get("ORDERID"));
			String info = "MERCHANTID=" + r.get("MERCHANTID") + "&POSID=" + r.get("POSID") + "&BRANCHID=" + r.get("BRANCHID") + "&ORDERID="
					+ r.get("ORDERID") + "&PAYMENT=" + r.get("PAYMENT") + "&CURCODE=" + r.get("CURCODE") + "&TXCODE=" + r.get("TXCODE")
					+ "&REMARK1=" + r.get("REMARK1") + "&REMARK2=" + r.get("REMARK2");
			String body = order == null || !order.getString("payment").equals(r.get("PAYMENT")) ? "订单不存在"
					: !md5(info).equals(r.get("MAC")) ? "签名错误" : "订单 " + order.getString("orderid") + "，金额 " + order.getString("payment")
							+ " 元。支付未完成，交易已取消。";
			return "<html><head><title>建设银行网上支付</title></head><body><p>" + body + "</p></body></html>";
		});

		b.on("lucky/getGoodsList", r -> {
			JSONArray list = page(b.rows("envelopes", "commid", r.get("commid")), r.get("lastrecordid"));
			for (Object o : list) {
				((JSONObject) o).put("share_url", base() + "/lucky/share?activity_id=" + ((JSONObject) o).getString("activity_id"));
			}
			return Backend.ok(list);
		});
		b.on("lucky/share", r -> "<html><body><h3>" + b.row("envelopes", "activity_id", r.get("activity_id")).getString("activity_name")
				+ "</h3></body></html>");
		// with activity_id "1" while that red envelope is not yet drawn; with commid
		// "2" while the day's draw is open to the user; with neither "1" while a red envelope waits
		b.on("lucky/isDraw", r -> {
			String user = r.get("userid"), activity = r.get("activity_id"), comm = r.get("commid");
			if (b.row("users", "userid", user) == null) {
				return Backend.fail("请先登录");
			}
			if (activity != null && !activity.isEmpty()) {
				return claimed(b, user, activity, false) ? Backend.fail("您已抽过") : Backend.ok(null);
			}
			if (comm != null && !comm.isEmpty()) {
				return stock(b, "commid", comm) != null && !claimed(b, user, comm, true) ? Backend.answer("2", "今日还可抽奖", null)
						: Backend.fail("今日已参与抽奖");
			}
			for (Object o : b.table("envelopes")) {
				if (running((JSONObject) o) && !claimed(b, user, ((JSONObject) o).getString("activity_id"), false)) {
					return Backend.ok(null);
				}
			}
			return Backend.fail("暂无可抢的红包");
		});
		b.on("lucky/luckDraw", r -> {
			String activity = r.get("activity_id");
			String key = activity == null ? "commid" : "activity_id", pool = activity == null ? r.get("commid") : activity;
			if (activity == null ? b.rows("prizes", "commid", pool).isEmpty() : !running(b.row("envelopes", "activity_id", pool))) {
				return Backend.fail(activity == null ? "本社区暂无抽奖活动" : "活动未开始或已结束");
			}
			JSONObject prize = stock(b, key, pool);
			if (prize == null) {
				return Backend.fail("很遗憾，奖品已抽完");
			}
			prize.put("stock", prize.getIntValue("stock") - 1);
			JSONObject goods = new JSONObject(true);
			goods.putAll(prize);
			goods.remove("stock");
			goods.remove(key);
			String serial = b.nextId("myGoods", "serial");
			goods.putAll(obj("serial", serial, "goods_code", "LD" + serial, "userid", "", "pool", pool, "state", "2"));
			b.table("myGoods").add(goods);
			return Backend.ok(goods);
		});
		b.on("lucky/getGoods", r -> {
			JSONObject goods = b.row("myGoods", "goods_code", r.get("goods_code"));
			if (goods == null || !goods.getString("goods_id").equals(r.get("goods_id"))) {
				return Backend.fail("奖品不存在");
			}
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			String pool = goods.getString("pool");
			if (!goods.getString("userid").isEmpty() || claimed(b, r.get("userid"), pool, b.row("envelopes", "activity_id", pool) == null)) {
				return Backend.answer("2", "奖品已领过", null);
			}
			goods.putAll(obj("userid", r.get("userid"), "drawdate", today()));
			return Backend.ok(null);
		});
		// a user's prizes in the order won; state 1 or -1 is all, 2 to win, 3 used, 4 expired
		b.on("lucky/myGoods", r -> {
			String state = r.get("state");
			JSONArray mine = new JSONArray();
			for (Object o : b.rows("myGoods", "userid", r.get("userid"))) {
				JSONObject goods = shown((JSONObject) o);
				if ("1".equals(state) || "-1".equals(state) || goods.getString("state").equals(state)) {
					mine.add(goods);
				}
			}
			return Backend.ok(page(mine, r.get("lastrecordid")));
		});
		b.on("lucky/myGoodsDetail", r -> {
			JSONObject goods = b.row("myGoods", "goods_code", r.get("goods_code"));
			return goods == null || !goods.getString("userid").equals(r.get("userid")) ? Backend.fail("奖品不存在") : Backend.ok(shown(goods));
		});
	}

	/** The page of rows after rownum lastrecordid, ten at most, each with its rownum. */
	private static JSONArray page(JSONArray rows, String lastrecordid) {
		int last = lastrecordid == null || lastrecordid.isEmpty() ? 0 : Integer.parseInt(lastrecordid);
		JSONArray out = new JSONArray();
		for (int i = last; i < rows.size() && out.size() < 10; i++) {
			JSONObject row = (JSONObject) rows.getJSONObject(i).clone();
			row.put("rownum", i + 1);
			out.add(row);
		}
		return out;
	}

	/** A prize as listed: one unused past its end date is expired (state 4). */
	private static JSONObject shown(JSONObject goods) {
		JSONObject out = (JSONObject) goods.clone();
		if ("2".equals(out.getString("state")) && today().compareTo(out.getString("endtime")) > 0) {
			out.put("state", "4");
		}
		return out;
	}

	/** Whether the user has a prize from this pool (today's only, when daily). */
	private static boolean claimed(Backend b, String user, String pool, boolean daily) {
		Predicate<Object> match = o -> pool.equals(((JSONObject) o).getString("pool"))
				&& (!daily || today().equals(((JSONObject) o).getString("drawdate")));
		return b.rows("myGoods", "userid", user).stream().anyMatch(match);
	}

	private static JSONObject stock(Backend b, String key, String pool) {
		for (Object o : b.rows("prizes", key, pool)) {
			if (((JSONObject) o).getIntValue("stock") > 0) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static boolean running(JSONObject envelope) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return envelope != null && "1".equals(envelope.getString("activity_state")) && now.compareTo(envelope.getString("startdate")) >= 0
				&& now.compareTo(envelope.getString("enddate")) < 0;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base() {
		return System.getProperty("myhome.server", "http://127.0.0.1:18080/").replaceAll("/+$", "");
	}

	private static JSONObject obj(String... pairs) {
		JSONObject out = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			out.put(pairs[i], pairs[i + 1]);
		}
		return out;
	}
}
