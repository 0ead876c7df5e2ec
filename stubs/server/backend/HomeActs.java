package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in acts of the home shell: phone numbers, notices and their reads and likes, ads, the
 * owner's guide, questions online, rent and sale, service progress, about, coupons handed out,
 * the invite page and promotion, crash logs and merchant call counts. Tables (seed-home.json):
 * notices, adverts, propItems (grouped by rownum and group type), consults, leases, about, promotions,
 * spreadInvites {inviter, mobile, commid, accepted}, issuedCoupons (moved to "holderCoupons" when taken),
 * serviceApplies; made at run time: noticeReads, actions, crashLogs, calls.
 */
public final class HomeActs {
	private static final int PAGE = 5;

	public static void register(Backend b) {
		// rows that areas registered earlier put in these tables stay
		JSONObject earlier = (JSONObject) b.db.clone();
		b.seed("seed-home.json");
		earlier.forEach((table, rows) -> {
			if (b.db.get(table) != rows) {
				b.table(table).addAll((JSONArray) rows);
			}
		});
		// residents of 10000001: one with two houses, one handed a coupon, one a friend to invite
		for (String u : new String[] { "20000061,13900000061,孙七", "20000062,13900000062,周八", "20000063,13900000063,吴九" }) {
			String[] f = u.split(",");
			b.table("users").add(obj("userid", f[0], "mobile", f[1], "password", "123456", "username", f[2], "sex", "1", "property", "0",
					"commids", new JSONArray(List.of("10000001"))));
		}
		for (String h : new String[] { "30000061,3栋1单元301", "30000062,3栋2单元602" }) {
			String[] f = h.split(",");
			b.table("houses").add(obj("houseid", f[0], "commid", "10000001", "holderid", "20000061", "housename", f[1],
					"pathName", "阳光花园->" + f[1].replace("栋", "栋->").replace("单元", "单元->"), "memberNum", "1"));
		}

		b.on("infomgt/querytel", r -> {
			JSONObject c = b.row("communities", "commid", r.get("commid"));
			if (c == null) {
				return Backend.fail("小区不存在");
			}
			JSONObject out = new JSONObject();
			for (String k : new String[] { "watertele", "gastele", "electtele", "policetele", "servicetele", "propertycenter" }) {
				out.put(k, c.getString(k) == null ? "" : c.getString(k));
			}
			return Backend.ok(out);
		});
		b.on("initialize/getCommBPic", r -> {
			JSONObject c = b.row("communities", "commid", r.get("commid"));
			return c == null ? Backend.fail("小区不存在") : Backend.ok(obj("pic1", c.getString("pic1") == null ? "" : c.getString("pic1")));
		});
		b.on("initialize/getHomePageNotice", r -> {
			String comm = r.data().getString("communityId");
			if (b.row("communities", "commid", comm) == null) {
				return Backend.header("1001", "小区不存在", null);
			}
			JSONObject out = new JSONObject();
			JSONArray notices = new JSONArray();
			for (JSONObject n : page(b, "notices", "infoid", "0", 3, n -> comm.equals(n.getString("commid")) && "10000004".equals(n.getString("typeid")))) {
				notices.add(notice(b, n, null));
			}
			out.put("notices", notices);
			return Backend.header("0000", "", out);
		});
		b.on("infomgt/isNewNotice", r -> {
			int unread = 0;
			for (Object o : b.rows("notices", "commid", r.get("commId"))) {
				unread += "10000004".equals(((JSONObject) o).getString("typeid")) && !read(b, (JSONObject) o, r.get("holderId")) ? 1 : 0;
			}
			return Backend.ok(String.valueOf(unread));
		});
		b.on("infomgt/queryinfo", r -> {
			String comm = r.get("commid"), type = r.get("typeid");
			JSONArray out = new JSONArray();
			for (JSONObject n : page(b, "notices", "infoid", r.get("lastrecordid"), PAGE, n -> n.getString("commid").equals(comm)
					&& n.getString("typeid").equals(type))) {
				out.add(notice(b, n, r.get("userid")));
			}
			return Backend.ok(out);
		});
		b.on("infomgt/updateAppMsgState", r -> {
			if (b.row("notices", "infoid", r.get("infoid")) == null) {
				return Backend.fail("信息不存在");
			}
			if (!read(b, b.row("notices", "infoid", r.get("infoid")), r.get("holderid"))) {
				b.table("noticeReads").add(obj("infoid", r.get("infoid"), "holderid", r.get("holderid")));
			}
			return Backend.ok(null);
		});
		b.on("infomgt/addAction", r -> {
			JSONObject n = b.row("notices", "infoid", r.get("infoid"));
			if (n == null || b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail(n == null ? "信息不存在" : "请先登录");
			}
			for (Object o : b.rows("actions", "infoid", r.get("infoid"))) {
				if (r.get("userid").equals(((JSONObject) o).getString("userid")) && "3".equals(((JSONObject) o).getString("type"))) {
					return Backend.answer("2", "您已经赞过", null);
				}
			}
			b.table("actions").add(obj("infoid", r.get("infoid"), "userid", r.get("userid"), "type", r.get("type")));
			n.put("praisenum", String.valueOf(n.getIntValue("praisenum") + Integer.parseInt(r.get("praisenum"))));
			return Backend.ok(null);
		});
		b.on("ZHSQInt/info.jsp", r -> {
			JSONObject n = r.get("infoid") != null ? b.row("notices", "infoid", r.get("infoid")) : b.row("propItems", "itemid", r.get("itemid"));
			return n == null ? "<html><body>页面不存在</body></html>" : "<html><body><h3>" + n.getString(n.containsKey("title") ? "title" : "itemname")
					+ "</h3>" + n.getString(n.containsKey("infocontent") ? "infocontent" : n.containsKey("content") ? "content" : "infopuretext") + "</body></html>";
		});
		b.on("infomgt/queryappadvert", r -> {
			JSONArray out = new JSONArray();
			for (Object o : b.rows("adverts", "commid", r.get("commid"))) {
				JSONObject ad = (JSONObject) ((JSONObject) o).clone();
				if (ad.getString("adposition").equals(r.get("adposition"))) {
					ad.put("jumpurl", url(ad.getString("jumpurl")));
					out.add(ad);
				}
			}
			return Backend.ok(out);
		});
		b.on("propmgntand/queryPropmgntand", r -> {
			int after = Integer.parseInt(r.get("lastrecordid"));
			List<JSONObject> groups = new ArrayList<>();
			for (Object o : b.rows("propItems", "commid", r.get("commid"))) {
				JSONObject item = (JSONObject) ((JSONObject) o).clone();
				int row = item.getIntValue("rownum");
				if (!item.getString("category").equals(r.get("category")) || row <= after
						|| r.get("grouptypeid") != null && !r.get("grouptypeid").equals(item.getString("grouptypeid"))) {
					continue;
				}
				item.put("contenturl", url("ZHSQInt/info.jsp?itemid=" + item.getString("itemid")));
				JSONObject group = groups.stream().filter(g -> g.getIntValue("rownum") == row).findFirst().orElse(null);
				if (group == null) {
					groups.add(group = obj("rownum", row, "createtime", item.getString("createtime"), "subdata", new JSONArray()));
				}
				group.getJSONArray("subdata").add(item);
			}
			groups.sort(Comparator.comparingInt(g -> g.getIntValue("rownum")));
			return Backend.ok(groups.subList(0, Math.min(3, groups.size())));
		});
		b.on("propmgntand/queryconsult", r -> {
			String item = r.get("itemid") == null ? "" : r.get("itemid");
			return Backend.ok(page(b, "consults", "consultid", r.get("lastrecordid"), 10, c -> item.equals(c.getString("itemid"))));
		});
		b.on("propmgntand/publishconsult", r -> {
			JSONObject u = b.row("users", "userid", r.get("userid"));
			if (u == null || r.get("content") == null || r.get("content").isEmpty()) {
				return Backend.fail(u == null ? "请先登录" : "请输入咨询内容");
			}
			b.table("consults").add(obj("consultid", b.nextId("consults", "consultid"), "itemid", r.get("itemid") == null ? "" : r.get("itemid"),
					"userid", u.getString("userid"), "holdername", u.getString("username"), "headurl", u.getString("headurl") == null ? "" : u.getString("headurl"),
					"createtime", now("yyyy-MM-dd HH:mm:ss"), "content", r.get("content"), "subdata", new JSONArray()));
			return Backend.answer("1", "提交成功", null);
		});
		b.on("serviceapply/queryServiceApply", r -> {
			String content = "";
			for (Object o : b.rows("serviceApplies", "userid", r.get("userid"))) {
				JSONObject a = (JSONObject) o;
				if (a.getString("commid").equals(r.get("commid")) && a.getString("servicetype").equals(r.get("servicetype"))) {
					content = a.getString("handlingcontent");
				}
			}
			return Backend.ok(obj("handlingcontent", content));
		});
		b.on("infomgt/querylease", r -> {
			int recnum = Integer.parseInt(r.get("recnum"));
			JSONArray out = new JSONArray();
			for (JSONObject l : page(b, "leases", "infoid", r.get("lastrecordid"), recnum, l -> l.getString("commid").equals(r.get("commid"))
					&& l.getString("type").equals(r.get("type")))) {
				JSONObject row = obj("picurl", l.getJSONArray("pics").isEmpty() ? "" : l.getJSONArray("pics").getString(0));
				for (String k : new String[] { "infoid", "type", "title", "content", "money", "phone", "publishtime" }) {
					row.put(k, l.getString(k));
				}
				out.add(row);
			}
			return Backend.ok(out);
		});
		b.on("infomgt/queryleasedetail", r -> {
			JSONObject l = b.row("leases", "infoid", r.get("infoid"));
			if (l == null) {
				return Backend.fail("房源信息不存在");
			}
			JSONArray pics = new JSONArray();
			for (Object p : l.getJSONArray("pics")) {
				pics.add(obj("picurl", url((String) p)));
			}
			JSONObject out = Backend.ok(pics);
			for (String k : new String[] { "title", "createtime", "money", "form", "housetype", "renovation", "area", "face", "floor", "content", "phone" }) {
				out.put(k, l.getString(k));
			}
			return out;
		});
		b.on("infomgt/publishlease", r -> {
			JSONObject u = b.row("users", "userid", r.get("userid"));
			if (u == null || r.get("title") == null || r.get("title").trim().isEmpty()) {
				return Backend.fail(u == null ? "请先登录" : "请输入标题内容");
			}
			String id = b.nextId("leases", "infoid");
			JSONArray pics = new JSONArray();
			for (int i = 0; i < 6; i++) {
				if (r.files.containsKey("filename" + i)) {
					pics.add(b.keep("upload/lease/" + id + "_" + i + ".jpg", r.files.get("filename" + i)));
				}
			}
			String type = "2".equals(r.get("leasetype")) ? "2" : "1";
			b.table("leases").add(obj("infoid", id, "commid", r.get("commid"), "userid", u.getString("userid"), "type", type,
					"form", new String[] { "整租", "合租", "出售" }[Math.max(0, Math.min(2, Integer.parseInt(r.get("leaseform")) - 1))],
					"title", r.get("title"), "content", r.get("message") == null ? "" : r.get("message"), "money", "面议", "phone", u.getString("mobile"),
					"publishtime", now("yyyy-MM-dd"), "createtime", now("yyyy-MM-dd HH:mm:ss"), "housetype", "", "renovation", "", "area", "",
					"face", "", "floor", "", "pics", pics));
			return Backend.answer("1", "发布成功", null);
		});
		b.on("settingMgt/about", r -> {
			JSONObject a = b.row("about", "clienttype", r.get("clienttype"));
			if (a == null || b.row("communities", "commid", r.get("commid")) == null) {
				return Backend.fail(a == null ? "不支持的客户端" : "小区不存在");
			}
			JSONObject out = Backend.ok(null);
			out.putAll(a);
			return out;
		});
		b.on("initialize/getGeneralized", r -> {
			JSONObject p = b.row("promotions", "commid", r.data().getString("communityId"));
			return Backend.header("0000", "", obj("isEnabled", p == null ? "0" : p.getString("isEnabled")));
		});
		b.on("ZHSQInt/spread.jsp", r -> {
			JSONObject inviter = b.row("users", "mobile", r.get("inviter"));
			if (inviter == null) {
				return "<html><body>邀请链接无效</body></html>";
			}
			String name = inviter.getString("username") + "(" + inviter.getString("mobile").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") + ")";
			String mobile = r.get("mobile");
			if (mobile != null && mobile.matches("1\\d{10}") && b.row("spreadInvites", "mobile", mobile) == null) {
				b.table("spreadInvites").add(obj("inviter", inviter.getString("mobile"), "mobile", mobile, "commid", inviter.getJSONArray("commids").getString(0), "accepted", "0"));
				return "<html><body>已接受" + name + "的邀请，下载应用并登录即可领取奖励</body></html>";
			}
			return "<html><body><p>" + name + "邀请您加入社区生活</p><form action=\"spread.jsp\"><input type=\"hidden\" name=\"inviter\" value=\""
					+ inviter.getString("mobile") + "\"/><input name=\"mobile\" placeholder=\"手机号码\"/><button>接受邀请</button></form></body></html>";
		});
		b.on("usermgt/acceptPromotion", r -> {
			JSONObject d = r.data(), invite = b.row("spreadInvites", "mobile", d.getString("mobile"));
			JSONObject p = b.row("promotions", "commid", d.getString("communityId"));
			if (invite == null || !"0".equals(invite.getString("accepted")) || p == null || !"1".equals(p.getString("isEnabled"))) {
				return Backend.header("0000", "", null);
			}
			invite.put("accepted", "1");
			return Backend.header("0000", "您已接受" + b.row("users", "mobile", invite.getString("inviter")).getString("username") + "的推荐，奖励将发放到双方钱包", null);
		});
		b.on("payment/queryCouponList", r -> {
			JSONObject d = r.data();
			if (b.row("users", "userid", d.getString("userId")) == null) {
				return Backend.header("1001", "用户不存在", null);
			}
			JSONArray list = new JSONArray();
			for (Object o : b.rows("issuedCoupons", "userId", d.getString("userId"))) {
				if (d.getString("communityId").equals(((JSONObject) o).getString("communityId"))) {
					list.add(o);
				}
			}
			return Backend.header("0000", "查询成功", obj("couponList", list));
		});
		b.on("payment/getCoupons", r -> {
			JSONObject d = r.data();
			JSONArray ids = d.getJSONArray("coupon_detail_ids");
			List<JSONObject> taken = new ArrayList<>();
			for (Object id : ids == null ? new JSONArray() : ids) {
				JSONObject c = b.row("issuedCoupons", "coupon_detail_id", id);
				if (c == null || !c.getString("userId").equals(d.getString("userId"))) {
					return Backend.header("1002", "优惠券不存在或已领取", null);
				}
				taken.add(c);
			}
			if (taken.isEmpty()) {
				return Backend.header("1002", "没有可领取的优惠券", null);
			}
			for (JSONObject c : taken) {
				b.table("issuedCoupons").remove(c);
				c.put("coupon_state", "0");
				b.table("holderCoupons").add(c);
			}
			return Backend.header("0000", "已领取" + taken.size() + "张优惠券，已放入钱包", null);
		});
		b.on("usermgt/addAppCrashLog", r -> {
			if (r.get("errLogContent") == null || r.get("errLogContent").isEmpty()) {
				return Backend.fail("错误日志为空");
			}
			JSONObject log = new JSONObject();
			log.putAll(r.params);
			b.table("crashLogs").add(log);
			return Backend.answer("1", "错误日志已上传", null);
		});
		b.on("report/businesstele", r -> {
			if (r.get("businessid") == null || r.get("businessid").isEmpty()) {
				return Backend.fail("商家不存在");
			}
			JSONObject call = new JSONObject();
			call.putAll(r.params);
			b.table("calls").add(call);
			return Backend.ok(null);
		});
	}

	/** Rows of a table that match, newest (highest id) first, after the id last shown ("0": from the start). */
	private static List<JSONObject> page(Backend b, String table, String key, String last, int size, Predicate<JSONObject> match) {
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : b.table(table)) {
			JSONObject row = (JSONObject) o;
			if (match.test(row) && (last == null || "0".equals(last) || row.getLongValue(key) < Long.parseLong(last))) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue(key)).reversed());
		return rows.subList(0, Math.min(size, rows.size()));
	}

	/** A notice as the lists show it: whether this user read it, and its page on the stand-in. */
	private static JSONObject notice(Backend b, JSONObject n, String user) {
		JSONObject row = (JSONObject) n.clone();
		row.put("isRead", read(b, n, user) ? "1" : "0");
		row.put("contenturl", url("ZHSQInt/info.jsp?infoid=" + n.getString("infoid")));
		return row;
	}

	private static boolean read(Backend b, JSONObject notice, String holder) {
		for (Object o : b.rows("noticeReads", "infoid", notice.getString("infoid"))) {
			if (((JSONObject) o).getString("holderid").equals(holder)) {
				return true;
			}
		}
		return false;
	}

	/** A path on the stand-in as the app reaches it. */
	private static String url(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : System.getProperty("myhome.server", "http://127.0.0.1:18080/") + path;
	}

	private static String now(String format) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(format));
	}

	private static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}
}
