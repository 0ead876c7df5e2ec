/*
 * Looks up the houses bound to a mobile number in a community and sends the user on by the result.
 * checkCommunityLogin sends comm_id and mobile in a GET to ApiConfig.getHolderHouseUrl. On state
 * "1" the anonymous handler stores the returned data array under the "houses" preference. It then
 * opens the invite screen or one of the house dialogs, chosen by isInvite and by whether a
 * non-empty pathName was found. Any other state skips storage and goes straight to the bind
 * dialogs.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.customview.BindHouseDialog;
import com.sf.myhome.customview.CheckHouseDialog;
import com.sf.myhome.customview.InviteBindHouseDialog;
import com.sf.myhome.invitemember.InviteActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityLoginChecker {
	
    /**
     * isInvite chooses between the invite path (InviteActivity or InviteBindHouseDialog) and the
     * check path (CheckHouseDialog or BindHouseDialog); both paths use the same request and
     * parsing.
     */
    public static void checkCommunityLogin(final Activity mActivity, String phone, String commid, final boolean isInvite) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
            	Resp resp = JsonUtil.parseObject(content,Resp.class);
            	if (resp.getState().equals("1")) {
            		try {
						JSONObject json = new JSONObject(content);
						JSONArray jsonArray = json.getJSONArray("data");
						int lenght = jsonArray.length();
						// only the last house's pathName is kept
						String pathName = null;
						for (int i = 0; i < lenght; i++) {
							pathName = jsonArray.getJSONObject(i).getString("pathName");
						}
						
						// The whole data array text is stored rather than the parsed pathName, so
						// the preference holds every house even though only the last one drives
						// the routing.
						PrefsUtil.setPref(mActivity, "houses", json.getString("data"));
						
						if(isInvite){
							// An empty array leaves pathName null, and a last house whose pathName
							// is "" is treated the same way, so both reach the bind dialog.
							if(pathName != null && !pathName.equals("")){
								Intent intent = new Intent(mActivity,InviteActivity.class);
								mActivity.startActivity(intent);
							}else{
								new InviteBindHouseDialog(mActivity);
							}
						}else{
							if(pathName != null && !pathName.equals("")){
								new CheckHouseDialog(mActivity,pathName);
							}else{
								new BindHouseDialog(mActivity,true);
							}
						}
							
					} catch (JSONException e) {
						// A missing data array or a house without pathName throws before the
						// preference is written, so nothing is stored and no dialog or screen
						// opens.
						e.printStackTrace();
					}
            	}else{
            		if(isInvite){
						new InviteBindHouseDialog(mActivity);
					}else{
						new BindHouseDialog(mActivity,true);
					}
            	}
            }

            @Override
            public void logFailure(Throwable error) {
            	// The network-failure toast is shown only when an error object is supplied; a null
            	// error shows nothing.
            	if (error != null) {
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG)
							.show();
				}

            }
        };
        
        RequestParams params = new RequestParams();
        params.put("comm_id", commid);
        params.put("mobile", phone);
        // The parameters go as a GET; all routing happens later in the handler above.
        RestClient.get(ApiConfig.getHolderHouseUrl, params, responseHandler);
        
    }
}
