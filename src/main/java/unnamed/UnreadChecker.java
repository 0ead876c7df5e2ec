/*
 * Checks whether the logged-in user has unread notices in the current community and reports the
 * answer as a boolean. checkUnread does nothing when no user_id is stored. Otherwise it sends a
 * GET to isNewNoticeUrl with the application's commId and the user id, and reports the result
 * through UnreadCallback.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadChecker {

	public static void checkUnread(final Activity activity, final UnreadCallback callback) {
		String user_id = PrefsUtil.getPref(activity, "user_id");
		// With no stored user id no request is made and the callback never fires.
		if (user_id != null && !user_id.equals("")) {
			try{
				RequestParams request = new RequestParams();
				// commId is taken from the DemoApp application object, not from the commid
				// preference the other loaders read; the cast requires the application context to
				// be a DemoApp.
				request.put("commId", ((DemoApp) activity.getApplicationContext()).commId);
				request.put("holderId", user_id); 
				RestClient.get(ApiConfig.isNewNoticeUrl, request, new DataResponseHandler(activity,false,false) {
					@Override
					public void handleResponse(String result) {
						super.handleResponse(result);
						Resp resp = JsonUtil.parseObject(result, Resp.class);
						if (resp.getState().equals("1")) {
							try {
								JSONObject json = new JSONObject(result);
								String data = json.getString("data");
								// "0" means there is nothing unread
								if (null != data && !data.equals("0")) {
									callback.onResult(true);
								} else {
									callback.onResult(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// A state other than "1" shows the message but never calls the
							// callback.
							Toast.makeText(activity, "" + resp.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	public interface UnreadCallback {
		void onResult(boolean hasUnread);
	}
}
