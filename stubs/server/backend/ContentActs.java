package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in acts of the older home screens and content pages: the old home's index, flash news and
 * modules, the usage report, home-design pictures, house designs and 3D styles, beauty news, the
 * community map and a notice's detail (seed-content.json); the pages and pictures their links name
 * ("content/page", "content/pic"). Usage reports are kept in "appUsers".
 */
public final class ContentActs {
	private ContentActs() {
	}

	public static void register(Backend b) {
		b.seed("seed-content.json");
		// notices of the community (the table the notice acts of HomeActs keep)
		b.table("notices").add(obj("infoid", "50000101", "commid", "10000001", "typeid", "10000004", "title", "停车位年检通知",
				"publishtime", "2024-06-03", "thumburl", "", "infopuretext", "地下车库车位6月10日前完成年检登记。", "praisenum", "0",
				"honorific", "尊敬的业主:", "noticeSign", "阳光花园物业服务中心"));
		b.table("notices").add(obj("infoid", "50000102", "commid", "10000001", "typeid", "10000004", "title", "二次供水清洗",
				"publishtime", "2024-06-12", "thumburl", "", "infopuretext", "6月15日清洗水箱，当日上午停水。", "praisenum", "0",
				"honorific", "", "noticeSign", "阳光花园物业服务中心"));
		// the design and owner's-guide items (HomeActs' table), grouped by rownum; category 4 by group type
		String[][] items = { { "4", "1", "1", "2024-05-02", "客厅吊顶效果", "0731-89000001" }, { "4", "1", "1", "2024-05-02", "瓷砖选购指南", "" },
				{ "4", "2", "2", "2024-05-09", "全屋定制套餐", "0731-89000002" }, { "4", "2", "1", "2024-05-16", "乳胶漆环保标准", "" },
				{ "1", "", "1", "2024-04-01", "物业服务指南", "0731-85000006" } };
		for (String[] f : items) {
			String id = b.nextId("propItems", "itemid");
			b.table("propItems").add(obj("itemid", id, "commid", "10000001", "category", f[0], "grouptypeid", f[1], "rownum", f[2], "createtime", f[3],
					"itemname", f[4], "itempicurl", pic("item" + id), "telephone", f[5], "brandname", "", "brandid", "", "content", f[4] + "。"));
		}
		// the banners of the design (5), beauty (13) and convenience (11) screens, in the table queryappadvert reads
		for (String[] f : new String[][] { { "5", "家装节满减" }, { "13", "美容院开业" }, { "13", "美发七折" }, { "11", "便民服务周" } }) {
			b.table("adverts").add(obj("adposition", f[0], "commid", "10000001", "picurl", pic("ad" + f[1].hashCode()), "picname", f[1],
					"jumpurl", page("advert", java.net.URLEncoder.encode(f[1], java.nio.charset.StandardCharsets.UTF_8)), "jumptype", 0,
					"telephone", "0731-89000009", "brandname", f[1], "brandid", "73000001"));
		}

		b.on("initialize/getIndex", r -> {
			JSONObject comm = b.row("communities", "commid", r.get("commid"));
			if (comm == null) {
				return Backend.fail("小区不存在");
			}
			JSONArray notices = new JSONArray(), pics = new JSONArray();
			for (Object o : b.rows("notices", "commid", r.get("commid"))) {
				JSONObject n = (JSONObject) o;
				if ("10000004".equals(n.getString("typeid"))) {
					notices.add(obj("infoid", n.getString("infoid"), "title", n.getString("title"),
							"thumburl", pic("notice" + n.getString("infoid")), "contenturl", page("notice", n.getString("infoid"))));
				}
			}
			for (Object o : b.rows("homePics", "commid", r.get("commid"))) {
				pics.add(obj("picurl", pic(((JSONObject) o).getString("picid"))));
			}
			JSONObject out = Backend.ok(null);
			out.putAll(obj("latitude", comm.getString("latitude") == null ? "" : comm.getString("latitude"),
					"longitude", comm.getString("longitude") == null ? "" : comm.getString("longitude"), "notice", notices, "homepicurl", pics));
			return out;
		});
		b.on("report/appuser", r -> {
			if (b.row("communities", "commid", r.get("communityid")) == null) {
				return Backend.fail("小区不存在");
			}
			b.table("appUsers").add(new JSONObject(new java.util.LinkedHashMap<String, Object>(r.params)));
			return Backend.ok(null);
		});
		b.on("infomgt/queryappmodule", r -> Backend.ok(b.rows("appModules", "commid", r.get("commid"))));
		b.on("initialize/queryflash", r -> {
			JSONArray out = new JSONArray();
			for (Object o : b.rows("flashTypes", "commid", r.get("commid"))) {
				JSONObject t = (JSONObject) ((JSONObject) o).clone();
				List<JSONObject> typed = flash(b, r.get("commid"), t.getString("itemtype"));
				t.put("content", typed.isEmpty() ? "" : typed.get(0).getString("itemname"));
				t.put("itempicurl", pic("flash" + t.getString("itemtype")));
				out.add(t);
			}
			return Backend.ok(out);
		});
		b.on("initialize/queryflashlist", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject item : paged(flash(b, r.get("commid"), r.get("itemtype")), r.get("lastrecordid"), 10)) {
				item.putAll(obj("infoid", item.getString("itemid"), "contenturl", page("flash", item.getString("itemid")),
						"itempicurl", pic(item.getString("itemid"))));
				out.add(item);
			}
			return Backend.ok(out);
		});

		b.on("homepic/queryHomePicClass", r -> b.row("communities", "commid", r.get("commid")) == null ? Backend.fail("小区不存在")
				: Backend.ok(b.rows("picClasses", "parentclassid", r.get("parentclassid"))));
		b.on("homepic/queryHomePic", r -> {
			JSONArray out = new JSONArray();
			for (Object o : b.rows("designPics", "picclassid", r.get("picclassid"))) {
				JSONObject p = (JSONObject) ((JSONObject) o).clone();
				p.putAll(obj("thumburl", pic("s" + p.getString("picid")), "bibpicurl", pic(p.getString("picid"))));
				out.add(p);
			}
			return Backend.ok(out);
		});
		b.on("homedesign/queryHomeDesign", r -> {
			JSONObject comm = b.row("communities", "commid", r.get("commid"));
			if (comm == null) {
				return Backend.fail("小区不存在");
			}
			JSONArray out = new JSONArray();
			for (Object o : b.rows("houseDesigns", "commid", r.get("commid"))) {
				JSONObject d = (JSONObject) ((JSONObject) o).clone();
				// a path under the server, as the designs' pictures come
				d.putAll(obj("contenturl", page("design", d.getString("designid")), "designthumburl", "content/pic?name=design" + d.getString("designid")));
				out.add(d);
			}
			JSONObject answer = Backend.ok(out);
			answer.put("commdesigndesc", comm.getString("commname") + "共" + out.size() + "种户型设计");
			return answer;
		});
		b.on("infomgt/queryViewHouse", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject s : paged(rowsOf(b, "viewHouses"), r.get("lastrecordid"), 2)) {
				s.putAll(obj("external_url", page("style", s.getString("styleid")), "style_pic_url", pic("style" + s.getString("styleid"))));
				out.add(s);
			}
			return Backend.ok(out);
		});
		b.on("infomgt/queryBeauty", r -> {
			JSONArray out = new JSONArray();
			List<JSONObject> all = new ArrayList<>();
			for (Object o : b.rows("beauties", "type", r.get("type"))) {
				all.add((JSONObject) ((JSONObject) o).clone());
			}
			for (JSONObject a : paged(all, r.get("lastrecordid"), 10)) {
				a.putAll(obj("beauty_context", page("beauty", a.getString("beautyid")), "beauty_pic_url", pic("beauty" + a.getString("beautyid"))));
				out.add(a);
			}
			return Backend.ok(out);
		});
		b.on("infomgt/querymap", r -> {
			JSONArray out = new JSONArray();
			for (Object o : b.rows("commMaps", "commid", r.get("commid"))) {
				out.add(obj("picpath", pic("map" + ((JSONObject) o).getString("mapid")), "mapname", ((JSONObject) o).getString("mapname")));
			}
			return Backend.ok(out);
		});
		b.on("infomgt/queryintdetail", r -> {
			JSONObject n = b.row("notices", "infoid", r.get("infoid"));
			return n == null ? Backend.fail("该通知不存在") : Backend.ok(obj("publishtime", n.getString("publishtime"), "content", n.getString("infopuretext")));
		});

		b.on("content/page", r -> {
			String[] from = { "flash", "flashItems", "itemid", "itemname", "content", "design", "houseDesigns", "designid", "housetypename",
					"housetypedesc", "style", "viewHouses", "styleid", "style_name", "style_desc", "beauty", "beauties", "beautyid",
					"beauty_title", "beauty_brief", "notice", "notices", "infoid", "title", "infopuretext", "item", "propItems", "itemid", "itemname",
					"content", "advert", "adverts", "picname", "picname", "brandname" };
			for (int i = 0; i < from.length; i += 5) {
				JSONObject row = from[i].equals(r.get("kind")) ? b.row(from[i + 1], from[i + 2], r.get("id")) : null;
				if (row != null) {
					return "<html><body><h1>" + row.getString(from[i + 3]) + "</h1><p>" + row.getString(from[i + 4]) + "</p></body></html>";
				}
			}
			return "<html><body>页面不存在</body></html>";
		});
		b.on("content/pic", r -> {
			BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(new Color(String.valueOf(r.get("name")).hashCode() & 0xffffff));
			g.fillRect(0, 0, 120, 80);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", bytes);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return bytes.toByteArray();
		});
	}

	/** A community's flash items of one type, newest first. */
	private static List<JSONObject> flash(Backend b, String commid, String type) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : b.rows("flashItems", "commid", commid)) {
			if (((JSONObject) o).getString("itemtype").equals(type)) {
				out.add((JSONObject) ((JSONObject) o).clone());
			}
		}
		out.sort((x, y) -> y.getString("createtime").compareTo(x.getString("createtime")));
		return out;
	}

	private static List<JSONObject> rowsOf(Backend b, String table) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : b.table(table)) {
			out.add((JSONObject) ((JSONObject) o).clone());
		}
		return out;
	}

	/** Numbers the rows from 1 (rownum) and gives the next {@code size} after rownum {@code last}. */
	private static List<JSONObject> paged(List<JSONObject> rows, String last, int size) {
		int from = last == null || last.isEmpty() ? 0 : Integer.parseInt(last);
		List<JSONObject> out = new ArrayList<>();
		for (int i = from; i < rows.size() && out.size() < size; i++) {
			rows.get(i).put("rownum", i + 1);
			out.add(rows.get(i));
		}
		return out;
	}

	private static String base() {
		return System.getProperty("myhome.server", "http://127.0.0.1:18080/").replaceAll("/+$", "") + "/";
	}

	private static String page(String kind, String id) {
		return base() + "content/page?kind=" + kind + "&id=" + id;
	}

	private static String pic(String name) {
		return base() + "content/pic?name=" + name;
	}

	private static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}
}
