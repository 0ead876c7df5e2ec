package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in acts of the neighbourhood shop, its orders and the local services. Tables
 * (seed-shop.json): goodsTypes {commid, catagory, catagoryname}; goods {goods_id, commid, the
 * fields the shop shows, goods_stock, limit_num per holder (0: none), and for a flash sale
 * sale_start (seconds after the goods are first listed) and sale_secs}; sellerActivities {commid, title,
 * url}; selected {commid, selectedtype, …}; homes {city (district id), hometype, …};
 * commActivities {id, communityId, linkType, …}. Orders {order_id, userid, commid, items
 * [{goods_id, goods_name, count}], money (fen), address, mobile, time, content, pay_mode, state:
 * 0 to pay online, 1 to pay on delivery, 2 paid} are made at checkout and listed by the
 * my-orders page (h5/myOrder.html), which loads and pays them through the app's page bridge.
 * Cards paid with are the wallet's (WalletActs: cards {holder_id, accNo, phoneNo}).
 */
public final class ShopActs {
	private static final int PAGE = 5;
	private static final String[] STATES = { "待付款", "货到付款", "已付款" };

	public static void register(Backend b) {
		b.seed("seed-shop.json");

		// the shop's goods types, or with a category the group types of that category (home design: 4)
		b.on("propmgntand/getGroupType", r -> {
			if (r.get("category") == null) {
				return Backend.ok(b.rows("goodsTypes", "commid", r.get("commid")));
			}
			JSONArray out = new JSONArray();
			for (Object o : b.rows("groupTypes", "category", r.get("category"))) {
				if (((JSONObject) o).getString("commid").equals(r.get("commid"))) {
					out.add(o);
				}
			}
			return Backend.ok(out);
		});
		b.on("trade/getSellerActivity", r -> Backend.ok(b.rows("sellerActivities", "commid", r.get("commid"))));
		b.on("trade/getHYMarketList", r -> {
			JSONArray goods = new JSONArray();
			for (Object o : b.rows("goods", "commid", r.get("commid"))) {
				String type = r.get("markettype");
				if (empty(type) || type.equals(((JSONObject) o).getString("goods_type"))) {
					goods.add(goodsView((JSONObject) o));
				}
			}
			return Backend.ok(page(goods, r.get("rownum"), Integer.MAX_VALUE));
		});
		b.on("trade/checkLimitNum", r -> {
			JSONObject g = b.row("goods", "goods_id", r.get("goods_id"));
			if (g == null) {
				return Backend.fail("商品不存在");
			}
			JSONObject out = Backend.ok(null);
			out.put("isPassChecked", withinLimit(b, g, r.get("holder_id"), Integer.parseInt(r.get("curPurNum"))) ? "1" : "0");
			return out;
		});
		b.on("tokenpay/getMarketOrderInfo", r -> {
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			if (empty(r.get("address")) || empty(r.get("mobile"))) {
				return Backend.fail("请填写送货地址和联系电话");
			}
			JSONArray items = new JSONArray();
			BigDecimal total = BigDecimal.ZERO;
			if (empty(r.get("fee_detail_id")) && !r.files.containsKey("filename0")) {
				return Backend.fail("请选择商品");
			}
			for (String part : empty(r.get("fee_detail_id")) ? new String[0] : r.get("fee_detail_id").split(";")) {
				String[] f = part.split("@");
				JSONObject g = b.row("goods", "goods_id", f[0]);
				int count = Integer.parseInt(f[1]);
				if (g == null || !g.getString("commid").equals(r.get("commid"))) {
					return Backend.fail("商品不存在");
				}
				if (count > g.getIntValue("goods_stock")) {
					return Backend.fail(g.getString("goods_name") + "库存不足");
				}
				if (!withinLimit(b, g, r.get("userid"), count)) {
					return Backend.fail(g.getString("goods_name") + "超出限购数量");
				}
				total = total.add(g.getBigDecimal("goods_price").multiply(BigDecimal.valueOf(count)));
				JSONObject item = new JSONObject();
				item.put("goods_id", f[0]);
				item.put("goods_name", g.getString("goods_name"));
				item.put("count", count);
				items.add(item);
			}
			if (total.movePointRight(2).intValue() != Integer.parseInt(r.get("money"))) {
				return Backend.fail("订单金额有误，请重新下单");
			}
			for (Object o : items) {
				JSONObject g = b.row("goods", "goods_id", ((JSONObject) o).getString("goods_id"));
				g.put("goods_stock", String.valueOf(g.getIntValue("goods_stock") - ((JSONObject) o).getIntValue("count")));
			}
			JSONObject order = new JSONObject();
			for (String key : new String[] { "userid", "commid", "money", "address", "mobile", "time", "content", "pay_mode" }) {
				order.put(key, r.get(key));
			}
			order.put("order_id", b.nextId("orders", "order_id"));
			order.put("items", items);
			order.put("voice", r.files.containsKey("filename0"));
			order.put("state", "1".equals(r.get("pay_mode")) ? "1" : "0");
			order.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			b.table("orders").add(order);
			JSONObject out = new JSONObject();
			out.put("order_id", order.getString("order_id"));
			return Backend.ok(out);
		});
		b.on("tokenpay/getSmsCheckCode", r -> {
			String error = payError(b, r);
			if (error != null) {
				return Backend.fail(error);
			}
			b.newSmsCode(r.get("phoneNo"));
			return Backend.answer("1", "验证码已发送至" + r.get("phoneNo"), null);
		});
		b.on("payment/doFeeTokenPay", r -> {
			String error = payError(b, r);
			String code = b.smsCode(r.get("phoneNo"));
			if (error == null && (code == null || !code.equals(r.get("smsCode")))) {
				error = "验证码错误";
			}
			if (error != null) {
				return Backend.fail(error);
			}
			b.row("orders", "order_id", r.get("order_id")).put("state", "2");
			return Backend.answer("1", "支付成功", null);
		});
		b.on("trade/getSelectedList", r -> {
			JSONArray rows = new JSONArray();
			for (Object o : b.rows("selected", "commid", r.get("commid"))) {
				if (((JSONObject) o).getString("selectedtype").equals(r.get("selectedtype"))) {
					rows.add(o);
				}
			}
			return Backend.ok(page(rows, r.get("rownum"), PAGE));
		});
		b.on("trade/getHomeList", r -> {
			JSONArray rows = new JSONArray();
			for (Object o : b.rows("homes", "city", r.get("city"))) {
				if (empty(r.get("hometype")) || r.get("hometype").equals(((JSONObject) o).getString("hometype"))) {
					rows.add(o);
				}
			}
			return Backend.ok(page(rows, r.get("rownum"), PAGE));
		});
		b.on("initialize/getCommActivity", r -> {
			JSONArray rows = new JSONArray();
			for (Object o : b.rows("commActivities", "communityId", r.get("commId"))) {
				if (((JSONObject) o).getString("linkType").equals(r.get("linkType"))) {
					rows.add(o);
				}
			}
			return Backend.ok(page(rows, "0", Integer.MAX_VALUE));
		});

		// The my-orders page: it asks the app for the user (initPage), then loads, shows and pays
		// the orders through the page bridge (_lzseller), the order detail being this page again.
		b.on("h5/myOrder.html", r -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的订单</title></head><body>"
				+ "<ul id=\"orders\"></ul><script>\n"
				+ "var api = location.href.replace(/h5\\/.*$/, ''), user, one;\n"
				+ "function call(o) { _lzseller.send(JSON.stringify(o)); }\n"
				+ "function load(act, paras, callback) { call({fid: 'doLoadData', server: api + 'trade.do?act=' + act, ptype: 'post', paras: paras, callback: callback}); }\n"
				+ "function initPage(p) { user = p.userid; one = p.order_id; load('getMyOrderList', {userid: user, order_id: one || ''}, 'showOrders'); }\n"
				+ "function showOrders(r) {\n"
				+ "  var h = '';\n"
				+ "  (r.data || []).forEach(function (o) {\n"
				+ "    h += '<li>' + o.order_id + ' ' + o.goods + ' ￥' + o.money + ' ' + o.state_name + ' ' + o.created\n"
				+ "      + (one ? ' <a href=\"javascript:call({fid:\\'callPhone\\',phone:\\'' + o.tel + '\\'})\">联系商家</a>'\n"
				+ "        + ' <a href=\"javascript:call({fid:\\'share\\',shareType:1,shareHttpUrl:location.href,shareMessage:\\'我在邻里商店下单了\\',shareImgUrl:\\'\\'})\">分享</a>'\n"
				+ "        + ' <a href=\"javascript:call({fid:\\'finish\\',ret:{order_id:one}})\">返回</a>'\n"
				+ "        : ' <a href=\"javascript:detail(\\'' + o.order_id + '\\')\">详情</a>')\n"
				+ "      + (o.state == '2' ? '' : ' <a href=\"javascript:load(\\'payOrder\\',{userid:user,order_id:\\'' + o.order_id + '\\'},\\'getOrderInfoRet\\')\">付款</a>') + '</li>';\n"
				+ "  });\n"
				+ "  document.getElementById('orders').innerHTML = h || (r.state == '1' ? '暂无订单' : r.message);\n"
				+ "  call({fid: 'updateTitle', title: one ? '订单详情' : '我的订单(' + (r.data || []).length + ')'});\n"
				+ "}\n"
				+ "function detail(id) { call({fid: 'toUI', ui: 'H5', url: location.href, callback: 'initPage', paras: JSON.stringify({order_id: id}), title: '订单详情'}); }\n"
				+ "function pageCallback(ret) { initPage({userid: user}); }\n"
				+ "function getOrderInfoRet(r) { if (r.state != '1') call({fid: 'showMessage', type: 0, text: r.message}); else initPage({userid: user, order_id: one}); }\n"
				+ "</script></body></html>");
		b.on("trade/getMyOrderList", r -> {
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			JSONArray out = new JSONArray();
			for (Object o : b.rows("orders", "userid", r.get("userid"))) {
				JSONObject order = (JSONObject) o;
				if (empty(r.get("order_id")) || r.get("order_id").equals(order.getString("order_id"))) {
					StringBuilder goods = new StringBuilder(order.getBooleanValue("voice") ? "语音订单 " : "");
					for (Object i : order.getJSONArray("items")) {
						goods.append(((JSONObject) i).getString("goods_name")).append("x").append(((JSONObject) i).getString("count")).append(" ");
					}
					JSONObject view = (JSONObject) order.clone();
					view.remove("items");
					view.put("goods", goods.toString().trim());
					view.put("money", new BigDecimal(order.getString("money")).movePointLeft(2).toPlainString());
					view.put("state_name", STATES[order.getIntValue("state")]);
					view.put("tel", "4000000000");
					out.add(0, view);
				}
			}
			return Backend.ok(out);
		});
		b.on("trade/payOrder", r -> {
			JSONObject order = b.row("orders", "order_id", r.get("order_id"));
			if (order == null || !order.getString("userid").equals(r.get("userid"))) {
				return Backend.fail("订单不存在");
			}
			if ("2".equals(order.getString("state"))) {
				return Backend.fail("订单已支付");
			}
			order.put("payment_no", "TN" + order.getString("order_id") + String.format("%06d", System.nanoTime() % 1000000));
			JSONObject out = new JSONObject();
			out.put("order_id", order.getString("order_id"));
			out.put("payment_no", order.getString("payment_no"));
			return Backend.ok(out);
		});
	}

	/** Why a card payment of the request's order cannot go on, or null. */
	private static String payError(Backend b, Backend.Request r) {
		JSONObject order = b.row("orders", "order_id", r.get("order_id"));
		if (order == null || !order.getString("userid").equals(r.get("holder_id"))) {
			return "订单不存在";
		}
		if ("2".equals(order.getString("state"))) {
			return "订单已支付";
		}
		if (!order.getString("money").equals(r.get("txnAmt"))) {
			return "支付金额有误";
		}
		for (Object o : b.rows("cards", "holder_id", r.get("holder_id"))) {
			if (((JSONObject) o).getString("accNo").equals(r.get("accNo"))) {
				return null;
			}
		}
		return "银行卡未绑定";
	}

	/** Whether a holder may have count more of the goods: its limit less what his orders hold. */
	private static boolean withinLimit(Backend b, JSONObject goods, String holderId, int count) {
		int limit = goods.getIntValue("limit_num");
		for (Object o : b.rows("orders", "userid", holderId)) {
			for (Object i : ((JSONObject) o).getJSONArray("items")) {
				if (((JSONObject) i).getString("goods_id").equals(goods.getString("goods_id"))) {
					count += ((JSONObject) i).getIntValue("count");
				}
			}
		}
		return limit == 0 || count <= limit;
	}

	/** Goods as the shop reads them; a flash sale's state and countdown are worked out now. */
	private static JSONObject goodsView(JSONObject g) {
		if (g.containsKey("sale_start") && !g.containsKey("start_ms")) {
			g.put("start_ms", System.currentTimeMillis() + g.getLongValue("sale_start") * 1000);
		}
		JSONObject view = (JSONObject) g.clone();
		if (g.containsKey("start_ms")) {
			long toStart = (g.getLongValue("start_ms") - System.currentTimeMillis()) / 1000;
			long toEnd = toStart + g.getLongValue("sale_secs");
			view.put("timelimit_state", toStart > 0 ? "0" : toEnd > 0 ? "1" : "2");
			view.put("countdown", hms(toStart > 0 ? toStart : Math.max(toEnd, 0)));
			view.put("limitTime", hms(g.getLongValue("sale_secs")));
		} else {
			view.put("timelimit_state", "9");
		}
		return view;
	}

	/** The rows after row number {@code rownum}, at most {@code size}, each with its rownum. */
	private static JSONArray page(JSONArray rows, String rownum, int size) {
		JSONArray out = new JSONArray();
		int from = empty(rownum) ? 0 : Integer.parseInt(rownum);
		for (int i = from; i < rows.size() && out.size() < size; i++) {
			JSONObject row = (JSONObject) rows.getJSONObject(i).clone();
			row.put("rownum", i + 1);
			out.add(row);
		}
		return out;
	}

	private static String hms(long s) {
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
