/*
 * Loads the family members attached to one house and passes them to FamilyMemberCallback. The
 * request sends houseId as a plain parameter rather than inside a data JSON string. The reply is
 * checked through Resp.getState and then read again with org.json. Each array element is copied
 * field by field into a FamilyMember. A server message or a network failure is shown as a toast
 * instead of a callback.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.FamilyMember;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyMemberRequests {

    public interface FamilyMemberCallback {

        void onFamilyMembers(ArrayList<FamilyMember> list);

    }

    public static void fetchFamilyMembers(final Activity mActivity, String houseId,
                                          final FamilyMemberCallback getFamilyMember) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Only state 1 leads to parsing; any other value shows resp.getMessage as a toast.
                if (resp.getState().equals("1")) {
                    try {
                        // The raw response is parsed again with org.json. getJSONArray and
                        // getString throw if data or any of the eight keys is missing. The catch
                        // then only prints the trace, so one incomplete member drops the whole
                        // list.
                        JSONArray array = new JSONObject(response).getJSONArray("data");
                        ArrayList<FamilyMember> mDatas = new ArrayList<>();
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject data = array.getJSONObject(i);
                            FamilyMember member = new FamilyMember();
                            member.setMemberId(data.getString("memberId"));
                            member.setMobile(data.getString("mobile"));
                            member.setName(data.getString("name"));
                            member.setRelType(data.getString("relType"));
                            member.setRmkName(data.getString("rmkName"));
                            member.setInviter(data.getString("inviter"));
                            member.setHouseId(data.getString("houseId"));
                            member.setHolderId(data.getString("holderId"));
                            mDatas.add(member);
                        }
                        // The callback is made once, after every member has been copied, in reply
                        // order.
                        getFamilyMember.onFamilyMembers(mDatas);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void logFailure(Throwable throwable) {
                if (throwable != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        RequestParams params = new RequestParams();
        // houseId goes in as an ordinary request parameter, not wrapped in JSON like the other
        // request classes.
        params.put("houseId", houseId);
        RestClient.get(ApiConfig.getFamilyMemberUrl, params, responseHandler);
    }
}
