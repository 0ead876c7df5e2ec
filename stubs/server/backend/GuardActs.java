package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

/**
 * Stand-in acts of the grid safety patrol and of exposures, complaints and suggestions
 * (serviceapply.do): each community's patrol regulation and the members' schedules
 * (seed-guard.json), the anomalies residents report (table "anomalies": state 0 new, 1 answered,
 * 2 sent to a patrol member), the positions the patrol members upload (table "positions") and the
 * events residents post (table "events", event_type 1 exposure, 2 complaint or suggestion).
 */
public final class GuardActs {
	private GuardActs() {
	}

	public static void register(Backend b) {
		b.seed("seed-guard.json");
		// two patrol members (property 5) and the patrol centre (property 4) of 阳光花园
		for (String u : new String[] { "20001601,13900001601,王五,5", "20001602,13900001602,孙七,5", "20001604,13900001604,赵六,4" }) {
			String[] f = u.split(",");
			JSONObject user = obj("userid", f[0], "mobile", f[1], "password", "123456", "username", f[2], "sex", "1", "property", f[3]);
			user.put("commids", new JSONArray(java.util.List.of("10000001")));
			b.table("users").add(user);
		}

		b.on("serviceapply/queryRegulation", r -> {
			JSONObject reg = b.row("regulations", "commid", r.get("commid"));
			if (reg == null) {
				return Backend.fail("该社区暂未开通网格安全巡防");
			}
			JSONObject out = (JSONObject) reg.clone();
			out.put("content_url", base() + "guard/regulation?id=" + reg.getString("regulation_id"));
			return Backend.ok(out);
		});
		b.on("guard/regulation", r -> {
			JSONObject reg = b.row("regulations", "regulation_id", r.get("id"));
			return "<html><body><h1>" + reg.getString("title") + "</h1><p>" + reg.getString("content_brief") + "</p></body></html>";
		});

		b.on("serviceapply/addAnomaly", r -> {
			JSONObject user = b.row("users", "userid", r.get("userid"));
			if (user == null) {
				return Backend.fail("请先登录");
			}
			if (b.row("communities", "commid", r.get("commid")) == null) {
				return Backend.fail("社区不存在");
			}
			if (r.get("desc") == null || r.get("desc").trim().isEmpty()) {
				return Backend.fail("请输入异常信息描述");
			}
			String id = b.nextId("anomalies", "anomaly_id");
			JSONObject row = obj("anomaly_id", id, "commid", r.get("commid"), "userid", user.getString("userid"), "holder_tel",
					user.getString("mobile"), "anomaly_desc", r.get("desc"), "create_time", now(), "state", "0", "isimportant", "0",
					"deal_user", "", "deal_time", "", "reply_content", "");
			media(b, r, row, "anomaly");
			b.table("anomalies").add(row);
			return Backend.answer("1", "上传成功", null);
		});

		// the centre (property 4) sees the community's anomalies, a patrol member (5) those sent
		// to him, anyone else his own; a state, when sent, picks those in it
		b.on("serviceapply/queryAnomaly", r -> {
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			String property = String.valueOf(r.get("property")), state = r.get("state");
			return Backend.ok(newest(b.rows("anomalies", "commid", r.get("commid")), "anomaly_id",
					a -> ("4".equals(property) || r.get("userid").equals(a.getString("5".equals(property) ? "deal_user" : "userid")))
							&& (state == null || state.isEmpty() || state.equals(a.getString("state")))));
		});

		// one address, two forms: the important mark (isimportant) or the centre's answer (reply_content)
		b.on("serviceapply/replyAnomaly", r -> {
			JSONObject a = b.row("anomalies", "anomaly_id", r.get("anomaly_id"));
			if (a == null) {
				return Backend.fail("该异常信息不存在");
			}
			if (r.get("isimportant") != null) {
				a.put("isimportant", "1".equals(r.get("isimportant")) ? "1" : "0");
				return Backend.ok(null);
			}
			JSONObject user = b.row("users", "userid", r.get("userid"));
			if (user == null || !"4".equals(user.getString("property"))) {
				return Backend.fail("只有巡防中心可以回复");
			}
			a.putAll(obj("reply_content", r.get("reply_content"), "deal_time", now(), "state", "1"));
			return Backend.ok(null);
		});

		b.on("serviceapply/sendAnomaly", r -> {
			JSONObject a = b.row("anomalies", "anomaly_id", r.get("anomaly_id"));
			if (a == null) {
				return Backend.fail("该异常信息不存在");
			}
			if (!member(b.row("users", "userid", r.get("deal_user")), a.getString("commid"))) {
				return Backend.fail("该队员不是本社区巡防队员");
			}
			a.putAll(obj("deal_user", r.get("deal_user"), "state", "2"));
			return Backend.ok(null);
		});

		b.on("serviceapply/myScheme", r -> {
			if (!member(b.row("users", "userid", r.get("userid")), r.get("commid"))) {
				return Backend.fail("您还不是本社区的巡防队员");
			}
			JSONArray out = new JSONArray();
			for (Object o : b.rows("schemes", "userid", r.get("userid"))) {
				if (((JSONObject) o).getString("commid").equals(r.get("commid"))) {
					out.add(o);
				}
			}
			out.sort((x, y) -> ((JSONObject) x).getString("scheme_date").compareTo(((JSONObject) y).getString("scheme_date")));
			return Backend.ok(out);
		});

		// a member's last position in the community replaces the one before
		b.on("serviceapply/addUserPostion", r -> {
			JSONObject user = b.row("users", "userid", r.get("userid"));
			if (!member(user, r.get("commid"))) {
				return Backend.fail("您还不是本社区的巡防队员");
			}
			JSONArray positions = b.table("positions");
			positions.removeIf(p -> ((JSONObject) p).getString("user_id").equals(r.get("userid"))
					&& ((JSONObject) p).getString("commid").equals(r.get("commid")));
			positions.add(obj("commid", r.get("commid"), "user_id", r.get("userid"), "user_name", user.getString("username"),
					"user_tel", user.getString("mobile"), "latitude", r.get("latitude"), "longitude", r.get("longitude"),
					"update_time", now()));
			return Backend.ok(null);
		});
		b.on("serviceapply/getUserPostion", r -> {
			if (b.row("communities", "commid", r.get("commid")) == null) {
				return Backend.fail("社区不存在");
			}
			return Backend.ok(b.rows("positions", "commid", r.get("commid")));
		});

		b.on("serviceapply/addEvent", r -> {
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			if (b.row("communities", "commid", r.get("commid")) == null) {
				return Backend.fail("社区不存在");
			}
			if (!"1".equals(r.get("event_type")) && !"2".equals(r.get("event_type"))) {
				return Backend.fail("类型有误");
			}
			if (r.get("event_title") == null || r.get("event_title").trim().isEmpty()) {
				return Backend.fail("请输入标题");
			}
			String id = b.nextId("events", "event_id");
			JSONObject row = obj("event_id", id, "commid", r.get("commid"), "userid", r.get("userid"), "event_type", r.get("event_type"),
					"event_title", r.get("event_title"), "event_content", String.valueOf(r.get("event_content")), "create_time", now(),
					"state", "0", "deal_time", "", "reply_content", "");
			media(b, r, row, "event");
			b.table("events").add(row);
			return Backend.answer("1", "提交成功", null);
		});

		// state "1" (the only one the app sends) asks for the user's own posts, else the community's
		b.on("serviceapply/queryEvent", r -> {
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			return Backend.ok(newest(b.rows("events", "commid", r.get("commid")), "event_id",
					e -> e.getString("event_type").equals(r.get("event_type"))
							&& (!"1".equals(r.get("state")) || e.getString("userid").equals(r.get("userid")))));
		});
	}

	private static boolean member(JSONObject user, String commid) {
		return user != null && "5".equals(user.getString("property")) && user.getJSONArray("commids").contains(commid);
	}

	/** The uploads filename0-2 (photos) and filename3 (the voice note) as the row's media. */
	private static void media(Backend b, Backend.Request r, JSONObject row, String kind) {
		JSONArray media = new JSONArray();
		JSONObject sizes = new JSONObject(true);
		for (int i = 0; i < 4; i++) {
			byte[] file = r.files.get("filename" + i);
			if (file != null) {
				JSONObject m = new JSONObject(true);
				m.put("media_type", i == 3 ? 2 : 1);
				m.put("media_url", base() + b.keep("upload/" + kind + "/" + row.getString(kind + "_id") + "_" + i + (i == 3 ? ".mp3" : ".jpg"), file));
				media.add(m);
				sizes.put("filename" + i, file.length);
			}
		}
		row.put("media", media);
		row.put("files", sizes);
	}

	private static JSONArray newest(JSONArray rows, String key, Predicate<JSONObject> keep) {
		JSONArray out = new JSONArray();
		for (Object o : rows) {
			if (keep.test((JSONObject) o)) {
				out.add(o);
			}
		}
		out.sort((x, y) -> ((JSONObject) y).getString(key).compareTo(((JSONObject) x).getString(key)));
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static JSONObject obj(String... pairs) {
		JSONObject out = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			out.put(pairs[i], pairs[i + 1]);
		}
		return out;
	}

	private static String base() {
		return System.getProperty("myhome.server", "http://127.0.0.1:18080/");
	}
}
