package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * Stand-in for the server's family-member acts (usermgt): a house holder's members (table
 * "members"), the invitation codes a holder sends for a house (table "invites") and joining a
 * house with one.
 */
public final class FamilyActs {
	private static final Random RANDOM = new Random();

	public static void register(Backend b) {
		b.seed("seed-family.json");
		b.on("usermgt/getFamilyMember", r -> {
			if (b.row("houses", "houseid", r.get("houseId")) == null) {
				return Backend.fail("房屋不存在");
			}
			JSONArray out = new JSONArray();
			for (Object o : b.rows("members", "houseid", r.get("houseId"))) {
				JSONObject m = (JSONObject) o, row = new JSONObject();
				for (String key : new String[] { "memberId", "mobile", "name", "relType", "rmkName", "inviter", "holderId" }) {
					row.put(key, m.getString(key));
				}
				row.put("houseId", m.getString("houseid"));
				out.add(row);
			}
			return Backend.ok(out);
		});
		b.on("usermgt/delFmyMember", r -> {
			JSONObject house = b.row("houses", "houseid", r.get("houseId"));
			JSONObject m = b.row("members", "memberId", r.get("memberId"));
			if (house == null || m == null || !house.getString("houseid").equals(m.getString("houseid"))) {
				return Backend.fail("该成员不存在");
			}
			if (!house.getString("holderid").equals(r.get("holderId"))) {
				return Backend.fail("只有户主可以删除成员");
			}
			b.table("members").remove(m);
			house.put("memberNum", String.valueOf(house.getIntValue("memberNum") - 1));
			return Backend.answer("1", "删除成功", null);
		});
		b.on("usermgt/updateFmyMebRmkName", r -> {
			JSONObject m = b.row("members", "memberId", r.get("memberId"));
			if (m == null) {
				return Backend.fail("该成员不存在");
			}
			if (r.get("rmkName") == null || r.get("rmkName").isEmpty()) {
				return Backend.fail("请输入备注名");
			}
			m.put("rmkName", r.get("rmkName"));
			return Backend.answer("1", "修改成功", null);
		});
		// inviteType 1 texts the code to the mobile (a test reads it with Backend.smsCode), 2 hands it back to share
		b.on("usermgt/sendInviteCode", r -> {
			JSONObject house = b.row("houses", "houseid", r.get("houseId"));
			String mobile = r.get("mobile") == null ? "" : r.get("mobile");
			if (house == null || !house.getString("holderid").equals(r.get("holderId"))) {
				return Backend.fail("您不是该房屋的户主");
			}
			if ("1".equals(r.get("inviteType")) && !mobile.matches("1\\d{10}")) {
				return Backend.fail("手机号码有误");
			}
			for (Object o : b.rows("members", "houseid", house.getString("houseid"))) {
				if (!mobile.isEmpty() && mobile.equals(((JSONObject) o).getString("mobile"))) {
					return Backend.fail("该用户已是家庭成员");
				}
			}
			String code;
			do {
				code = "1".equals(r.get("inviteType")) ? b.newSmsCode(mobile) : String.format("%06d", RANDOM.nextInt(1000000));
			} while (b.row("invites", "code", code) != null);
			JSONObject invite = new JSONObject();
			invite.put("code", code);
			invite.put("houseId", house.getString("houseid"));
			invite.put("inviter", r.get("holderId"));
			invite.put("mobile", mobile);
			b.table("invites").add(invite);
			return Backend.ok(code);
		});
		b.on("usermgt/getInviteCodeInfo", r -> {
			JSONObject invite = b.row("invites", "code", r.get("invitationCode"));
			if (invite == null) {
				return Backend.fail("邀请码无效");
			}
			JSONObject info = new JSONObject();
			info.put("houseName", b.row("houses", "houseid", invite.getString("houseId")).getString("pathName"));
			info.put("inviter", invite.getString("inviter"));
			info.put("houseId", invite.getString("houseId"));
			return Backend.ok(info);
		});
		b.on("usermgt/finishInvitation", r -> {
			JSONObject invite = b.row("invites", "code", r.get("invitationCode"));
			if (invite == null || !invite.getString("houseId").equals(r.get("houseId"))) {
				return Backend.fail("邀请码无效");
			}
			if (!invite.getString("mobile").isEmpty() && !invite.getString("mobile").equals(r.get("mobile"))) {
				return Backend.fail("邀请码与手机号不符");
			}
			JSONObject house = b.row("houses", "houseid", r.get("houseId"));
			if (house.getString("holderid").equals(r.get("holderId")) || member(b, r.get("houseId"), r.get("holderId")) != null) {
				return Backend.fail("您已是该房屋成员");
			}
			JSONObject m = new JSONObject();
			m.put("memberId", b.nextId("members", "memberId"));
			m.put("houseid", r.get("houseId"));
			m.put("userid", r.get("holderId"));
			m.put("mobile", r.get("mobile"));
			m.put("name", r.get("holderName"));
			m.put("rmkName", "");
			m.put("relType", "2");
			m.put("inviter", r.get("inviter"));
			m.put("holderId", house.getString("holderid"));
			b.table("members").add(m);
			b.table("invites").remove(invite);
			house.put("memberNum", String.valueOf(house.getIntValue("memberNum") + 1));
			return Backend.answer("1", "加入成功", null);
		});
	}

	private static JSONObject member(Backend b, String houseId, String userId) {
		for (Object o : b.rows("members", "houseid", houseId)) {
			if (((JSONObject) o).getString("userid").equals(userId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
