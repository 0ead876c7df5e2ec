package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Stand-in acts of the community-affairs services (serviceapply.do): each service type's page and
 * form (seed-service.json), the applications sent with their photos (table "serviceApplies"), and
 * the virtual community that handles a residential community's affairs.
 */
public final class ServiceActs {
	private ServiceActs() {
	}

	public static void register(Backend b) {
		b.seed("seed-service.json");
		// a district whose residential communities (commtype 0) are served by a virtual one (1)
		for (String c : new String[] { "10000500,锦绣家园,0", "10000501,中南路街道,1", "10000502,万豪城,0" }) {
			String[] f = c.split(",");
			b.table("communities").add(obj("commid", f[0], "commname", f[1], "commtype", f[2], "districtid", "420106",
					"province", "湖北省", "city", "武汉市", "py", "Z", "commlogo", "", "policetele", "110"));
		}
		// the banners of the affairs hub (answered by infomgt/queryappadvert)
		b.table("adverts").add(obj("adposition", "12", "commid", "10000001", "picurl", "", "picname", "社区办事指南",
				"jumpurl", page("info?servicetype=1"), "telephone", "0731-85000005", "brandname", "", "brandid", ""));

		b.on("serviceapply/getServiceInfo", r -> {
			JSONObject service = b.row("services", "servicetype", r.get("servicetype"));
			if (b.row("communities", "commid", r.get("commid")) == null) {
				return Backend.fail("社区不存在");
			}
			if (service == null) {
				return Backend.fail("该社区暂未开通此项服务");
			}
			JSONObject out = Backend.ok(null);
			out.put("registcondition", service.get("registcondition"));
			out.put("handleways", service.get("handleways"));
			out.put("serviceinfo", obj("infourl", page("info?servicetype=" + r.get("servicetype")), "downloadurl",
					service.getString("sheet").isEmpty() ? "" : page("sheet?servicetype=" + r.get("servicetype"))));
			return out;
		});
		b.on("service/info", r -> "<html><body><h1>" + b.row("services", "servicetype", r.get("servicetype")).getString("name")
				+ "</h1></body></html>");
		b.on("service/sheet", r -> b.row("services", "servicetype", r.get("servicetype")).getString("sheet") + "\n姓名：\n身份证号：\n");

		b.on("serviceapply/addServiceApply", r -> {
			JSONObject service = b.row("services", "servicetype", r.get("servicetype"));
			if (b.row("users", "userid", r.get("userid")) == null) {
				return Backend.fail("请先登录");
			}
			if (service == null || b.row("communities", "commid", r.get("commid")) == null) {
				return Backend.fail("该社区暂未开通此项服务");
			}
			if (r.files.isEmpty() && String.valueOf(r.get("name")).replaceAll("[-@]|null", "").isEmpty()) {
				return Backend.fail("请填写申请信息或上传证件照片");
			}
			String id = b.nextId("serviceApplies", "applyid");
			JSONObject apply = new JSONObject(new java.util.LinkedHashMap<String, Object>(r.params));
			JSONObject files = new JSONObject();
			for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
				files.put(file.getKey(), file.getValue().length);
			}
			apply.putAll(obj("applyid", id, "handlingcontent", "您的" + service.getString("name") + "申请（编号" + id + "）已受理，正在审核中"));
			apply.put("files", files);
			b.table("serviceApplies").add(apply);
			return Backend.ok(obj("applyid", id));
		});

		b.on("serviceapply/queryVirtualCommID", r -> {
			JSONObject comm = b.row("communities", "commid", r.get("commid"));
			if (comm == null) {
				return Backend.fail("社区不存在");
			}
			for (Object o : "1".equals(comm.getString("commtype")) ? java.util.List.of(comm)
					: b.rows("communities", "districtid", comm.getString("districtid"))) {
				JSONObject virtual = (JSONObject) o;
				if ("1".equals(virtual.getString("commtype"))) {
					return Backend.ok(obj("commid", virtual.getString("commid"), "commname", virtual.getString("commname")));
				}
			}
			return Backend.fail("该社区暂未开通社区办事");
		});
	}

	private static JSONObject obj(String... pairs) {
		JSONObject out = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			out.put(pairs[i], pairs[i + 1]);
		}
		return out;
	}

	/** The address of a page that the stand-in serves. */
	private static String page(String path) {
		return System.getProperty("myhome.server", "http://127.0.0.1:18080/").replaceAll("/+$", "") + "/service/" + path;
	}
}
