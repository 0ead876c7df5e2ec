/*
 * Registers in-memory handlers on the Backend for trades, their replies, collect and report
 * operations, markets, goods, shop details and market orders. They read and change its named JSON
 * tables, which are seeded from seed-trade.json plus the two rows added at the start of register.
 * Each handler checks its parameters in one chained conditional that returns the first failing
 * message, then filters rows. Lists come back newest first by reversing insertion order, then are
 * paged from a rownum offset. For example, page(rows, "10", 10) returns copies of rows 11 to 20
 * marked rownum 11 to 20, and an empty rownum starts at the first row.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in acts of the second-hand market (trade.do: trades, their replies, collects and reports,
 * seed-trade.json), the supermarket and local selections, the goods and "around" details
 * (infomgt.do) and the market order (payment.do?act=getMarketOrderInfo).
 */
public final class TradeActs {
	private TradeActs() {
	}

	public static void register(Backend b) {
		b.seed("seed-trade.json");
		// the shops of the local selections that are not supermarkets (ShopActs seeds those)
		b.table("selected").add(JSONObject.parseObject("{commid:'10000001',selectedtype:'1',selectedname:'湘味小厨',selecteddec:'家常湘菜 外卖',"
				+ "selectedpic:'',selectedtel:'0731-85007777',selectedaddress:'阳光花园东门',latitude:28.21,longitude:112.94,selectedremark:'shop.example.com/xiangwei'}"));
		// the banner of the goods page (table of infomgt/queryappadvert)
		b.table("adverts").add(JSONObject.parseObject("{adposition:'10',commid:'10000001',picurl:'',picname:'床品节',jumptype:0,"
				+ "jumpurl:'" + base() + "ad/bedding',telephone:'0731-85009999',brandname:'邻里优选',brandid:'70000001'}"));

		b.on("trade/getTradeCatagoryList", r -> Backend.ok(b.table("tradeCategories")));
		b.on("trade/getTradeList", r -> {
			List<String> cats = empty(r.get("catagory")) ? null : Arrays.asList(r.get("catagory").split(","));
			JSONArray rows = new JSONArray();
			for (JSONObject t : newestFirst(b.table("trades"))) {
				if (t.getString("type").equals(r.get("type")) && !"2".equals(t.getString("status"))
						&& (empty(r.get("commid")) || r.get("commid").equals(t.getString("community_id")))
						&& (cats == null || cats.contains(t.getString("catagory")))
						&& (!"1".equals(r.get("exchange_flag")) || "1".equals(t.getString("exchange_flag")))) {
					rows.add(t);
				}
			}
			return Backend.ok(page(rows, r.get("rownum"), 10));
		});
		b.on("trade/getMyTradeList", r -> {
			if (b.row("users", "userid", r.get("holderid")) == null) {
				return Backend.fail("请先登录");
			}
			return Backend.ok(page(newestFirst(b.rows("trades", "holderid", r.get("holderid"))), r.get("rownum"), 10));
		});
		b.on("trade/addTrade", r -> {
			JSONObject user = b.row("users", "userid", r.get("holderid"));
			JSONObject comm = b.row("communities", "commid", r.get("community_id"));
			String check = user == null ? "请先登录" : comm == null ? "请先选择小区" : empty(r.get("title")) ? "请输入宝贝标题"
					: !"1".equals(r.get("type")) && !"2".equals(r.get("type")) ? "交易类型有误"
					: !price(r.get("expected_price")) ? "请输入正确的价格" : null;
			if (check != null) {
				return Backend.fail(check);
			}
			JSONObject t = new JSONObject(true);
			for (String k : new String[] { "type", "catagory", "title", "remark", "expected_price", "original_price", "exchange_flag" }) {
				t.put(k, r.get(k) == null ? "" : r.get(k));
			}
			String no = b.nextId("trades", "trade_no");
			t.putAll(obj("trade_no", no, "community_id", comm.getString("commid"), "community_name", comm.getString("commname"),
					"holderid", user.getString("userid"), "holdername", user.getString("username"), "status", "0", "pub_time", now()));
			t.put("comp_num", 0);
			t.put("pics", pics(b, r, "trade/" + no));
			b.table("trades").add(t);
			return Backend.answer("1", "发布成功", obj("trade_no", no));
		});
		b.on("trade/getTradeReplyList", r -> {
			JSONArray replies = b.rows("tradeReplies", "trade_no", r.get("trade_no"));
			return replies.isEmpty() ? Backend.fail("暂无留言") : Backend.ok(page(replies, r.get("rownum"), 10));
		});
		b.on("trade/addTradeReply", r -> {
			JSONObject t = b.row("trades", "trade_no", r.get("trade_no"));
			JSONObject user = b.row("users", "userid", r.get("holderid"));
			String type = r.get("reply_type");
			String check = t == null ? "交易不存在" : user == null ? "请先登录" : !"0".equals(t.getString("status")) ? "该交易已结束"
					: "2".equals(type) ? (price(r.get("price")) ? null : "请输入正确的价格") : empty(r.get("contents")) ? "内容不能为空" : null;
			if (check != null) {
				return Backend.fail(check);
			}
			JSONObject reply = obj("trade_no", t.getString("trade_no"), "holderid", user.getString("userid"), "holdername",
					user.getString("username"), "reply_type", type, "price", r.get("price"), "contents", r.get("contents"), "reply_time", now());
			reply.put("pics", pics(b, r, "reply/" + t.getString("trade_no") + "-" + b.rows("tradeReplies", "trade_no", t.getString("trade_no")).size()));
			b.table("tradeReplies").add(reply);
			return Backend.answer("1", "留言成功", null);
		});
		b.on("trade/addTradeOper", r -> {
			JSONObject t = b.row("trades", "trade_no", r.get("trade_no"));
			if (t == null || b.row("users", "userid", r.get("holderid")) == null) {
				return Backend.fail(t == null ? "交易不存在" : "请先登录");
			}
			if ("1".equals(r.get("oper_type"))) {
				for (Object o : b.rows("tradeOpers", "trade_no", t.getString("trade_no"))) {
					if (r.get("holderid").equals(((JSONObject) o).getString("holderid")) && "1".equals(((JSONObject) o).getString("oper_type"))) {
						return Backend.fail("您已收藏过该交易");
					}
				}
			} else if (empty(r.get("remark"))) {
				return Backend.fail("举报内容不能为空");
			} else {
				t.put("comp_num", t.getIntValue("comp_num") + 1);
			}
			b.table("tradeOpers").add(obj("trade_no", t.getString("trade_no"), "holderid", r.get("holderid"), "oper_type",
					r.get("oper_type"), "remark", r.get("remark")));
			return Backend.ok(null);
		});
		// status 1: the deal is done, 2: it is called off (and leaves the market's lists)
		b.on("trade/endTrade", r -> {
			JSONObject t = b.row("trades", "trade_no", r.get("trade_no"));
			String check = t == null ? "交易不存在" : !"0".equals(t.getString("status")) ? "该交易已结束"
					: !"1".equals(r.get("status")) && !"2".equals(r.get("status")) ? "状态有误" : null;
			if (check != null) {
				return Backend.fail(check);
			}
			t.put("status", r.get("status"));
			return Backend.ok(null);
		});

		b.on("trade/getMarketTypeList", r -> Backend.ok(b.table("marketTypes")));
		b.on("trade/getMarketList", r -> {
			JSONArray rows = new JSONArray();
			for (Object o : b.rows("markets", "commid", r.get("commid"))) {
				if (empty(r.get("markettype")) || r.get("markettype").equals(((JSONObject) o).getString("markettype"))) {
					rows.add(o);
				}
			}
			return Backend.ok(page(rows, r.get("rownum"), 4));
		});
		b.on("trade/getSelectedTypeList", r -> Backend.ok(b.table("selectedTypes")));

		// the goods of a community, newest first, older than lastrecordid (a goodsid) when one is sent
		b.on("infomgt/queryGoods", r -> {
			int before = empty(r.get("lastrecordid")) ? 0 : Integer.parseInt(r.get("lastrecordid"));
			JSONArray rows = new JSONArray();
			for (JSONObject g : newestFirst(b.rows("enjoyGoods", "commid", r.get("commid")))) {
				if ((before == 0 || g.getIntValue("goodsid") < before) && rows.size() < 4) {
					JSONObject view = (JSONObject) g.clone();
					view.remove("intros");
					rows.add(view);
				}
			}
			return Backend.ok(rows);
		});
		b.on("infomgt/queryGoodsDetail", r -> {
			for (Object o : b.rows("enjoyGoods", "commid", r.get("commid"))) {
				if (((JSONObject) o).getString("goodsid").equals(r.get("goodsid"))) {
					JSONArray intros = new JSONArray();
					for (Object i : ((JSONObject) o).getJSONArray("intros")) {
						intros.add(obj("introname", ((JSONObject) i).getString("introname"), "introurl", base() + "upload/" + ((JSONObject) i).getString("introurl")));
					}
					return Backend.ok(intros);
				}
			}
			return Backend.fail("商品不存在");
		});
		// a shop's details with recnum of its items after item lastrecordid
		b.on("infomgt/queryarounddetail", r -> {
			JSONObject info = b.row("aroundInfos", "infoid", r.get("infoid"));
			if (info == null) {
				return Backend.fail("该商家不存在");
			}
			JSONArray items = new JSONArray();
			for (Object o : info.getJSONArray("items")) {
				if (((JSONObject) o).getIntValue("itemid") > Integer.parseInt(r.get("lastrecordid")) && items.size() < Integer.parseInt(r.get("recnum"))) {
					items.add(o);
				}
			}
			JSONObject out = Backend.ok(items);
			for (String k : new String[] { "infocontent", "extra_info", "recommendation", "telephone" }) {
				out.put(k, info.get(k));
			}
			return out;
		});

		b.on("payment/getMarketOrderInfo", r -> {
			String check = b.row("users", "userid", r.get("userid")) == null ? "请先登录"
					: empty(r.get("address")) || empty(r.get("mobile")) ? "请填写收货地址和电话"
					: empty(r.get("fee_detail_id")) && !r.files.containsKey("filename0") ? "请选择商品" : null;
			if (check != null) {
				return Backend.fail(check);
			}
			String no = b.nextId("marketOrders", "payment_no");
			JSONObject order = new JSONObject(new java.util.LinkedHashMap<String, Object>(r.params));
			order.putAll(obj("payment_no", no, "state", "0".equals(r.get("pay_mode")) ? "待付款" : "货到付款", "voice",
					r.files.containsKey("filename0") ? r.files.get("filename0").length + "" : ""));
			b.table("marketOrders").add(order);
			return Backend.ok(obj("payment_no", no));
		});
	}

	/** Uploaded files filename0.. as pictures; their addresses name the stand-in's upload folder. */
	private static JSONArray pics(Backend b, Backend.Request r, String name) {
		JSONArray pics = new JSONArray();
		for (int i = 0; i < 8; i++) {
			if (r.files.containsKey("filename" + i)) {
				pics.add(obj("file_path", base() + b.keep("upload/" + name + "-" + i + ".jpg", r.files.get("filename" + i))));
			}
		}
		return pics;
	}

	private static String base() {
		return System.getProperty("myhome.server", "http://127.0.0.1:18080/");
	}

	private static List<JSONObject> newestFirst(JSONArray rows) {
		List<JSONObject> out = new java.util.ArrayList<>();
		for (Object o : rows) {
			out.add(0, (JSONObject) o);
		}
		return out;
	}

	/** The rows after row number {@code rownum}, at most {@code size}, each with its rownum. */
	private static JSONArray page(List<?> rows, String rownum, int size) {
		JSONArray out = new JSONArray();
		for (int i = empty(rownum) ? 0 : Integer.parseInt(rownum); i < rows.size() && out.size() < size; i++) {
			JSONObject row = (JSONObject) ((JSONObject) rows.get(i)).clone();
			row.put("rownum", i + 1);
			out.add(row);
		}
		return out;
	}

	private static boolean price(String s) {
		return s != null && s.matches("\\d+(\\.\\d{1,2})?");
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject obj(String... pairs) {
		JSONObject out = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			out.put(pairs[i], pairs[i + 1]);
		}
		return out;
	}
}
