package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the server's repair and complaint acts (infomgt, report): a user's reports (table
 * "reports", info_type 1 repairs, 2 complaints) with the photos and voice note uploaded with them
 * (kept by Backend.keep in table "uploads"), the report categories, and closing a report the property
 * has handled.
 */
public final class ReportActs {
	private static final String[] LISTED = { "infoid", "remark", "statusname", "deal_content", "report_time",
			"assigned_username", "assigned_usertel", "repair_no" };

	public static void register(Backend b) {
		b.seed("seed-report.json");
		b.on("infomgt/getReportType", r -> {
			JSONObject out = Backend.ok(null);
			out.put("reporType", b.table("reportTypes"));
			out.put("reportSubType", b.table("reportSubTypes"));
			return out;
		});
		// newest first, rownum counting from 1; a page is the next 10 after rownum lastrecordid
		b.on("infomgt/myreport", r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (Object o : b.rows("reports", "userid", r.get("userid"))) {
				JSONObject row = (JSONObject) o;
				if (row.getString("commid").equals(r.get("commid"))
						&& (r.get("info_type") == null || row.getString("info_type").equals(r.get("info_type")))) {
					mine.add(row);
				}
			}
			mine.sort((x, y) -> y.getString("infoid").compareTo(x.getString("infoid")));
			int last = Integer.parseInt(r.get("lastrecordid") == null ? "0" : r.get("lastrecordid"));
			JSONArray page = new JSONArray();
			for (int i = last; i < mine.size() && page.size() < 10; i++) {
				JSONObject row = mine.get(i), item = new JSONObject();
				for (String key : LISTED) {
					item.put(key, row.getString(key));
				}
				item.put("rownum", i + 1);
				JSONArray media = new JSONArray();
				for (Object m : row.getJSONArray("media")) {
					JSONObject one = new JSONObject();
					one.put("media_type", ((JSONObject) m).getIntValue("media_type"));
					one.put("media_url", base() + ((JSONObject) m).getString("path"));
					media.add(one);
				}
				item.put("media", media);
				// the older list (RepairTabActivity) reads these
				item.put("title", row.getString("remark"));
				item.put("createtime", row.getString("report_time").substring(0, 10));
				item.put("infostatus", "待处理".equals(row.getString("statusname")) ? 0 : 1);
				item.put("infostatusname", row.getString("statusname"));
				page.add(item);
			}
			return Backend.ok(page);
		});
		b.on("infomgt/publishreport", r -> {
			JSONObject user = b.row("users", "userid", r.get("userid"));
			if (user == null) {
				return Backend.fail("请先登录");
			}
			// the older form (ApplyActivity) sends no house: a repair for the community
			if (r.get("houseid") != null && b.row("houses", "houseid", r.get("houseid")) == null) {
				return Backend.fail("请选择房号");
			}
			String message = r.get("message") == null ? "" : r.get("message").trim();
			if (message.isEmpty()) {
				return Backend.fail("请填写" + ("2".equals(r.get("info_type")) ? "投诉" : "报修") + "内容");
			}
			String id = b.nextId("reports", "infoid");
			JSONObject row = new JSONObject();
			for (String key : new String[] { "commid", "houseid", "userid", "username", "usertel", "info_type", "repair_type" }) {
				row.put(key, r.get(key));
			}
			row.put("infoid", id);
			row.putIfAbsent("info_type", "1");
			row.put("message", message);
			row.put("remark", message);
			row.put("statusname", "待处理");
			row.put("deal_content", "");
			row.put("assigned_username", "");
			row.put("assigned_usertel", "");
			row.put("report_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			row.put("repair_no", "BX" + id);
			JSONArray media = new JSONArray();
			for (int i = 0; i <= 6; i++) {
				byte[] file = r.files.get("filename" + i);
				if (file != null) {
					JSONObject m = new JSONObject();
					m.put("media_type", i == 6 ? 2 : 1);
					m.put("path", b.keep("upload/report/" + id + "_" + i + (i == 6 ? ".mp3" : ".jpg"), file));
					media.add(m);
				}
			}
			row.put("media", media);
			b.table("reports").add(row);
			return Backend.answer("1", "提交成功", null);
		});
		b.on("infomgt/delreport", r -> {
			JSONObject row = b.row("reports", "infoid", r.get("infoid"));
			if (row == null) {
				return Backend.fail("该记录不存在");
			}
			b.table("reports").remove(row);
			return Backend.answer("1", "删除成功", null);
		});
		b.on("report/closeReport", r -> {
			JSONObject row = b.row("reports", "repair_no", r.get("reportId"));
			if (row == null) {
				return Backend.fail("该报修不存在");
			}
			if ("已结束".equals(row.getString("statusname"))) {
				return Backend.fail("该报修已结束");
			}
			row.put("statusname", "已结束");
			return Backend.answer("1", "操作成功", null);
		});
	}

	/** The stand-in's own address, where the uploaded files are kept. */
	private static String base() {
		return System.getProperty("myhome.server", "http://127.0.0.1:18080/");
	}
}
