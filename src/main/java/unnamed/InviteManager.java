/*
 * Wraps the family-invitation requests: sending an invite code, looking a code up, joining a house
 * with it, removing a family member and renaming one. Each public method builds a
 * DataResponseHandler, fills RequestParams and posts to an ApiConfig URL, with several fields read
 * from the user_id, username and mobile preferences. On the inviter side sendInvitation produces
 * the code. On the invitee side acceptInvitation passes the code and house details to
 * CheckInviteHouseDialog, and joinHouseByInvite takes inviter, houseId and invitationCode. Results
 * reach the UI as toasts, broadcasts or dialogs, never as return values.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.FamilyMember;
import com.sf.myhome.customview.CheckInviteHouseDialog;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteManager {

    /**
     * inviteType is both sent to the server and used here to pick the success action; isQQ matters
     * only when inviteType is "2".
     */
    public static void sendInvitation(final Activity mActivity, String houseId, final String inviteType, final String mobile, final boolean isQQ) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
            	Resp resp = JsonUtil.parseObject(content,Resp.class);
            	if (resp.getState().equals("1")) {
            		try {
						JSONObject json = new JSONObject(content);
						// The cast expects data to be a JSON string; a number or object throws
						// ClassCastException, which the broad catch below absorbs, so nothing is
						// shared or shown.
						String code = (String) json.get("data");
						// invite type "2" shares the code through QQ or WeChat, otherwise it was sent by SMS
						if(inviteType.equals("2"))
							shareToApp(mActivity,isQQ,code);
						else
							Toast.makeText(mActivity, "短信邀请码发送成功", Toast.LENGTH_LONG).show();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}else{
            		// A non-"1" state shows the server's message instead of sharing or showing the
            		// SMS toast.
            		Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
            	}
            }

            @Override
            public void logFailure(Throwable error) {

                if (error != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("houseId", houseId);
        params.put("inviteType", inviteType);
        // holderId is read from the stored user_id preference, so the caller supplies only the
        // house, type and mobile.
        params.put("holderId", PrefsUtil.getPref(mActivity, "user_id"));
        params.put("mobile", mobile);
        
        RestClient.post(ApiConfig.sendInviteCodeUrl, params, responseHandler);
    }
    
    /**
     * Sends the code as plain text to one of two fixed package names chosen by isQQ. Because
     * setPackage names the target, no chooser appears, and if that package cannot handle
     * ACTION_SEND, startActivity throws ActivityNotFoundException. That exception is caught by the
     * catch in sendInvitation.
     */
    private static void shareToApp(final Activity mActivity, boolean isQQ,String content) {
		String type;
		if (isQQ) {
			type = "com.tencent.mobileqq";
		} else {
			type = "com.tencent.mm";
		}
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setType("text/plain");
		sendIntent.setPackage(type);
		mActivity.startActivity(sendIntent);
	}
    
    /**
     * Looks up an invitation code. On state "1" the houseName, inviter and houseId from the data
     * object, together with the original code, are passed to CheckInviteHouseDialog.
     */
    public static void acceptInvitation(final Activity mActivity, final String invitationCode) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
                Resp resp = JsonUtil.parseObject(content,Resp.class);
            	if (resp.getState().equals("1")) {
            		try {
            			JSONObject json = new JSONObject(content);
						JSONObject obj = json.getJSONObject("data");
						// A missing key in data makes get throw JSONException, which is caught
						// below, so no dialog appears.
						new CheckInviteHouseDialog(mActivity,obj.get("houseName").toString(),obj.get("inviter").toString(),obj.get("houseId").toString(),invitationCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}else{
            		Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
            	}
            }

            @Override
            public void logFailure(Throwable error) {

                if (error != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("invitationCode", invitationCode);
        
        RestClient.post(ApiConfig.getInviteCodeInfoUrl, params, responseHandler);
    }
    
    /**
     * houseInfo is not sent to the server; it is carried only in the broadcast made after the
     * response.
     */
    public static void joinHouseByInvite(final Activity mActivity,String inviter,String houseId,String invitationCode,final String houseInfo){
    	DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
                Resp resp = JsonUtil.parseObject(content,Resp.class);
                // The broadcast and toast run for every response whatever its state, so receivers
                // of com.sf.myhome.house_info cannot assume the join succeeded.
                Intent intent = new Intent();
            	intent.setAction("com.sf.myhome.house_info");
            	intent.putExtra("user_invited_house_info", houseInfo);
            	mActivity.sendBroadcast(intent);
            	Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void logFailure(Throwable error) {

                if (error != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        RequestParams params = new RequestParams();
        // The holder's id, name and mobile are read from preferences when the call is made, not
        // passed in by the caller.
        params.put("holderId", PrefsUtil.getPref(mActivity, "user_id"));
        params.put("inviter", inviter);
        params.put("holderName", PrefsUtil.getPref(mActivity, "username"));
        params.put("mobile", PrefsUtil.getPref(mActivity, "mobile"));
        params.put("houseId", houseId);
        params.put("invitationCode", invitationCode);
        
        
        RestClient.post(ApiConfig.finishInvitationUrl, params, responseHandler);
    }
    
    /**
     * Sends holderId, memberId and houseId from the member to deleteFamilyMemberUrl. It then
     * broadcasts com.sf.myhome.family_member whatever the response state, just as
     * joinHouseByInvite does.
     */
    public static void updateFamilyMember(final Activity mActivity,FamilyMember member){
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
            	Resp resp = JsonUtil.parseObject(content,Resp.class);
                Intent intent = new Intent();
            	intent.setAction("com.sf.myhome.family_member");
            	mActivity.sendBroadcast(intent);
            	Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void logFailure(Throwable error) {

                if (error != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        RequestParams params = new RequestParams();
        
        params.put("holderId", member.getHolderId());
        params.put("memberId", member.getMemberId());
        params.put("houseId", member.getHouseId());
        
        RestClient.post(ApiConfig.deleteFamilyMemberUrl, params, responseHandler);
	}
    
    /**
     * Posts a new remark name for one member and only shows the server message; no broadcast is
     * sent, so other screens are not notified.
     */
    public static void updateRemark(final Activity mActivity,String memberId,String rmkName){
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
            	Resp resp = JsonUtil.parseObject(content,Resp.class);
            	Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void logFailure(Throwable error) {

                if (error != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        RequestParams params = new RequestParams();
        
        params.put("memberId", memberId);
        params.put("rmkName", rmkName);
        
        RestClient.post(ApiConfig.updateFamilyMemberRemarkNameUrl, params, responseHandler);
	}
}
