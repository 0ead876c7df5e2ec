package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in acts of the server's accounts (usermgt: sign-in, register, SMS codes, passwords,
 * community search; settingMgt: profile and avatar; infomgt/sendErrReport). Users, their
 * passwords and communities live in the "users" table; districts (区 → 街道 → 社区) in seed-account.json.
 */
public final class AccountActs {
    private AccountActs() {
    }

    public static void register(Backend b) {
        b.seed("seed-account.json");
        // an account the property office made with the default password, and a house not yet claimed
        b.table("users").add(JSONObject.parseObject("{userid:'20000071',mobile:'13900000071',password:'888888',"
                + "username:'王五',sex:'1',property:'1',commids:['10000001','10031098']}"));
        b.table("houses").add(JSONObject.parseObject("{houseid:'30000072',commid:'10031098',mobile:'13900000072',"
                + "housename:'7栋2单元702',pathName:'湘江世纪城->7栋->2单元->702',memberNum:'1'}"));
        Set<String> verified = new HashSet<>();

        b.on("usermgt/getCaptcha", r -> {
            String mobile = r.get("mobile"), type = r.get("type");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return Backend.fail("请输入有效的手机号码");
            }
            boolean known = b.row("users", "mobile", mobile) != null;
            if ("3".equals(type) && known) {
                return Backend.fail("该手机号码已注册，是否继续获取验证码？");
            }
            if (("0".equals(type) || "2".equals(type)) && !known) {
                return Backend.fail("该手机号码未注册，是否继续获取验证码？");
            }
            // Only stores the code; no text message is sent, unlike a real SMS service, so a test
            // reads the code back with smsCode.
            b.newSmsCode(mobile);
            return Backend.answer("1", "验证码已发送至" + mobile, null);
        });
        b.on("usermgt/isCaptcha", r -> {
            String code = b.smsCode(r.get("mobile"));
            if (code == null || !code.equals(r.get("captcha"))) {
                return Backend.fail("验证码有误，请重新输入");
            }
            verified.add(r.get("mobile"));
            return Backend.ok(null);
        });
        b.on("usermgt/register", r -> {
            String mobile = r.get("mobile"), password = r.get("password"), code = b.smsCode(mobile);
            JSONObject comm = b.row("communities", "commid", r.get("commid"));
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return Backend.fail("请输入有效的手机号码");
            }
            if (b.row("users", "mobile", mobile) != null) {
                return Backend.fail("该手机号码已注册");
            }
            if (code == null || !code.equals(r.get("captcha"))) {
                return Backend.fail("验证码有误，请重新输入");
            }
            if (password == null || password.length() < 6) {
                return Backend.fail("密码不能少6位");
            }
            if (comm == null) {
                return Backend.fail("请选择小区");
            }
            JSONObject user = new JSONObject();
            user.put("userid", b.nextId("users", "userid"));
            user.put("mobile", mobile);
            user.put("password", password);
            user.put("username", r.get("username") == null ? mobile : r.get("username"));
            user.put("address", r.get("address"));
            user.put("sex", "0");
            user.put("property", "0");
            user.put("commids", new JSONArray());
            user.getJSONArray("commids").add(comm.getString("commid"));
            addUser(b, user);
            return Backend.ok(null);
        });
        b.on("usermgt/userlogin", r -> {
            String mobile = r.get("mobile"), password = r.get("password");
            if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
                return Backend.fail("请输入帐号/密码");
            }
            JSONObject user = b.row("users", "mobile", mobile);
            if (user != null) {
                return password.equals(user.getString("password")) ? Backend.ok(logins(b, user, null))
                        : Backend.fail("密码错误，请重新输入");
            }
            user = b.row("users", "openid", mobile);
            if (user != null) {
                return Backend.ok(logins(b, user, null));
            }
            // a QQ/WeChat account (openid) not yet bound to a mobile has no community
            return mobile.matches("1\\d{10}") ? Backend.fail("该手机号码未注册") : Backend.ok(new JSONArray());
        });
        b.on("usermgt/resetpwd", r -> {
            String mobile = r.get("mobile"), password = r.get("password"), old = r.get("oldpwd");
            JSONObject user = b.row("users", "mobile", mobile);
            if (user == null) {
                return Backend.fail("该手机号码未注册");
            }
            if (password == null || password.length() < 6 || "888888".equals(password)) {
                return Backend.fail(password == null || password.length() < 6 ? "密码不能少6位" : "新密码不能为888888");
            }
            if (old != null ? !old.equals(user.getString("password")) : !verified.remove(mobile)) {
                return Backend.fail(old != null ? "原密码错误" : "请先验证手机号码");
            }
            user.put("password", password);
            return Backend.ok(null);
        });
        b.on("usermgt/fogetpwd", r -> {
            JSONObject user = b.row("users", "mobile", r.get("mobile"));
            if (user == null) {
                return Backend.fail("该手机号码未注册");
            }
            JSONObject comm = b.row("communities", "commid", r.get("commid"));
            comm = comm != null ? comm : b.row("communities", "commid", user.getJSONArray("commids").get(0));
            JSONObject out = Backend.ok(null);
            out.put("username", user.getString("username"));
            out.put("sex", user.getString("sex"));
            out.put("phone", comm.getString("propertycenter"));
            return out;
        });
        b.on("usermgt/bindingMobile", r -> {
            String mobile = r.get("mobile"), openid = r.get("openId"), password = r.get("password");
            if (openid == null || openid.isEmpty()) {
                return Backend.fail("请先用QQ或微信登录");
            }
            if (password == null || password.length() < 6) {
                return Backend.fail("密码不能少6位");
            }
            if (!verified.remove(mobile)) {
                return Backend.fail("请先验证手机号码");
            }
            JSONObject user = b.row("users", "mobile", mobile);
            if (user == null) {
                user = new JSONObject();
                user.put("userid", b.nextId("users", "userid"));
                user.put("mobile", mobile);
                user.put("username", r.get("userName"));
                user.put("sex", "0");
                user.put("property", "0");
                user.put("commids", new JSONArray());
                addUser(b, user);
            }
            user.put("password", password);
            user.put("openid", openid);
            String commid = r.get("commId");
            if (b.row("communities", "commid", commid) != null && !user.getJSONArray("commids").contains(commid)) {
                user.getJSONArray("commids").add(commid);
            }
            return Backend.ok(logins(b, user, commid));
        });
        b.on("usermgt/updateName", r -> {
            JSONObject user = b.row("users", "userid", r.get("holderId"));
            String name = r.get("userName");
            if (user == null || name == null || name.trim().isEmpty()) {
                return Backend.fail(user == null ? "用户不存在" : "昵称不能为空");
            }
            user.put("username", name.trim());
            return Backend.ok(null);
        });
        b.on("usermgt/getHolderHouse", r -> {
            JSONObject user = b.row("users", "mobile", r.get("mobile"));
            JSONArray out = new JSONArray();
            for (Object o : b.table("houses")) {
                JSONObject house = (JSONObject) o;
                if (house.getString("commid").equals(r.get("comm_id")) && (user != null ? holds(b, user, house)
                        : r.get("mobile") != null && r.get("mobile").equals(house.getString("mobile")))) {
                    out.add(house);
                }
            }
            return Backend.ok(out);
        });
        b.on("usermgt/searchComm", r -> {
            JSONObject user = b.row("users", "mobile", r.get("mobile"));
            user = user != null ? user : b.row("users", "openid", r.get("mobile"));
            String name = r.get("commname") == null ? "" : r.get("commname");
            JSONArray comms = new JSONArray();
            for (Object o : b.table("communities")) {
                JSONObject comm = (JSONObject) o;
                if (comm.getString("commname").contains(name)) {
                    JSONObject c = new JSONObject();
                    for (String key : new String[] { "commid", "commname", "commtype", "districtid", "py" }) {
                        c.put(key, comm.getString(key));
                    }
                    c.put("isBinding", user != null && user.getJSONArray("commids").contains(comm.getString("commid")) ? "1" : "0");
                    comms.add(c);
                }
            }
            return comms.isEmpty() ? Backend.fail("暂无此小区") : byPy(comms);
        });
        b.on("usermgt/queryCommsByPcd", r -> {
            String district = r.get("district");
            JSONArray out = new JSONArray();
            for (Object o : b.table("communities")) {
                JSONObject comm = (JSONObject) o;
                if (comm.getString("province").equals(r.get("province")) && comm.getString("city").equals(r.get("city"))
                        && (district == null || district.isEmpty() || district.equals(comm.getString("districtid")))) {
                    JSONObject c = new JSONObject();
                    c.put("communityId", comm.getString("commid"));
                    c.put("communityName", comm.getString("commname"));
                    c.put("citycode", comm.getString("districtid"));
                    out.add(c);
                }
            }
            return Backend.answer("1", out.isEmpty() ? "该城市暂未开通小区" : "操作成功", out);
        });
        b.on("usermgt/findComm_new", r -> {
            String id = r.get("districtid");
            if ("4".equals(r.get("type"))) {
                JSONArray comms = new JSONArray();
                for (Object o : b.table("communities")) {
                    JSONObject comm = (JSONObject) o;
                    if (id != null && id.startsWith(comm.getString("districtid"))) {
                        comms.add(comm);
                    }
                }
                return comms.isEmpty() ? Backend.fail("该社区暂无小区") : byPy(comms);
            }
            JSONArray areas = b.rows("districts", "parent", "1".equals(r.get("type")) ? r.get("districtname") : id);
            JSONObject out = Backend.answer(areas.isEmpty() ? "0" : "1", areas.isEmpty() ? "该区域暂未开通" : "操作成功", null);
            out.put("districtdata", areas);
            return out;
        });
        b.on("usermgt/findComm", r -> {
            String id = r.get("districtid"), name = r.get("commname") == null ? "" : r.get("commname");
            JSONArray comms = new JSONArray(), areas = new JSONArray();
            for (Object o : b.table("communities")) {
                JSONObject comm = (JSONObject) o;
                JSONObject area = b.row("districts", "districtid", comm.getString("districtid"));
                if (area != null && !areas.contains(area)) {
                    areas.add(area);
                }
                if ((id == null || id.isEmpty() || id.equals(comm.getString("districtid"))) && comm.getString("commname").contains(name)) {
                    // browsing as a guest: the community's rows carry no account
                    JSONObject c = new JSONObject();
                    for (String key : new String[] { "commid", "commname", "commtype", "districtid", "commlogo", "py" }) {
                        c.put(key, comm.getString(key));
                    }
                    c.putAll(JSONObject.parseObject("{userid:'',username:'',sex:'',housenum:'0',property:'0'}"));
                    comms.add(c);
                }
            }
            JSONObject out = byPy(comms);
            out.put("districtdata", areas);
            return out;
        });
        b.on("settingMgt/mypic", r -> {
            JSONObject user = b.row("users", "userid", r.get("userid"));
            byte[] pic = r.files.get("filename0");
            if (user == null || pic == null || pic.length == 0) {
                return Backend.fail(user == null ? "用户不存在" : "请选择头像图片");
            }
            user.put("headurl", System.getProperty("myhome.server", "http://127.0.0.1:18080/") + b.keep("upload/head_"
                    + user.getString("userid") + "_" + pic.length + ".png", pic));
            return Backend.ok(null);
        });
        b.on("settingMgt/mydata", r -> {
            JSONObject user = b.row("users", "userid", r.get("userid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            JSONObject out = Backend.ok(null);
            for (String key : new String[] { "username", "mobile", "sex", "property", "headurl" }) {
                out.put(key, user.getString(key) == null ? "" : user.getString(key));
            }
            out.put("remark", user.getString("address") == null ? "" : user.getString("address"));
            out.put("qrcode", System.getProperty("myhome.server", "http://127.0.0.1:18080/") + "content/pic?name=qrcode" + user.getString("userid"));
            return out;
        });
        b.on("infomgt/sendErrReport", r -> {
            if (r.get("mobile") == null || r.get("mobile").isEmpty()) {
                return Backend.fail("请先登录");
            }
            JSONObject report = new JSONObject();
            report.put("mobile", r.get("mobile"));
            report.put("errCode", r.get("errCode"));
            report.put("commId", r.get("commId"));
            b.table("errReports").add(report);
            return Backend.answer("1", "已通知物业核实您的房屋信息", null);
        });
    }

    /** Whether the user holds the house or is a member of its family. */
    private static boolean holds(Backend b, JSONObject user, JSONObject house) {
        return user.getString("userid").equals(house.getString("holderid")) || b.rows("members", "houseid", house.getString("houseid"))
                .stream().anyMatch(m -> user.getString("userid").equals(((JSONObject) m).getString("userid")));
    }

    /** Stores a new user; the houses the property office registered under the mobile become the user's. */
    private static void addUser(Backend b, JSONObject user) {
        b.table("users").add(user);
        for (Object house : b.rows("houses", "mobile", user.getString("mobile"))) {
            if (((JSONObject) house).getString("holderid") == null) {
                ((JSONObject) house).put("holderid", user.getString("userid"));
            }
        }
    }

    /** One entry per community of the user (the first one first), as sign-in answers. */
    private static JSONArray logins(Backend b, JSONObject user, String first) {
        JSONArray out = new JSONArray();
        for (Object id : user.getJSONArray("commids")) {
            JSONObject comm = b.row("communities", "commid", id);
            JSONArray houses = new JSONArray();
            for (Object o : b.table("houses")) {
                JSONObject house = (JSONObject) o;
                if (house.getString("commid").equals(id) && holds(b, user, house)) {
                    houses.add(house);
                }
            }
            JSONObject entry = new JSONObject();
            for (String key : new String[] { "commid", "commname", "commtype", "commlogo", "districtid" }) {
                entry.put(key, comm.getString(key));
            }
            for (String key : new String[] { "userid", "username", "sex", "property" }) {
                entry.put(key, user.getString(key));
            }
            entry.put("volunteerid", user.getString("property"));
            entry.put("houses", houses.toJSONString());
            out.add(id.equals(first) ? 0 : out.size(), entry);
        }
        return out;
    }

    /** Communities grouped by their initial, as commdata[].subdata[]. */
    private static JSONObject byPy(JSONArray comms) {
        TreeMap<String, JSONArray> groups = new TreeMap<>();
        for (Object o : comms) {
            groups.computeIfAbsent(((JSONObject) o).getString("py"), k -> new JSONArray()).add(o);
        }
        JSONArray data = new JSONArray();
        groups.forEach((py, sub) -> {
            JSONObject group = new JSONObject();
            group.put("py", py);
            group.put("subdata", sub);
            data.add(group);
        });
        JSONObject out = Backend.ok(null);
        out.put("commdata", data);
        return out;
    }
}
