/*
 * Fetches the service phone numbers for the current community, using the commId held on the
 * DemoApp application, and stores each one in preferences under a key of the same name.
 */
package unnamed;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactNumberLoader {
	public static void loadContactNumbers(final Activity mActivity) {
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity,
				false, false) {
			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						// All six keys are read from the data object; if one is missing, the
						// exception stops at that key, leaving earlier keys saved and later ones
						// unchanged.
						obj = obj.getJSONObject("data");
						PrefsUtil.saveString(mActivity, "watertele", obj.getString("watertele"));
						PrefsUtil.saveString(mActivity, "gastele", obj.getString("gastele"));
						PrefsUtil.saveString(mActivity, "electtele", obj.getString("electtele"));
						PrefsUtil.saveString(mActivity, "policetele", obj.getString("policetele"));
						PrefsUtil.saveString(mActivity, "servicetele", obj.getString("servicetele"));
						PrefsUtil.saveString(mActivity, "propertycenter", obj.getString("propertycenter"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Failures are ignored silently, and previously saved numbers stay in place.
			@Override
			public void logFailure(Throwable throwable) {
			}
		};
		RequestParams params = new RequestParams();

		params.put("commid", ((DemoApp)mActivity.getApplication()).commId);
		RestClient.get(ApiConfig.queryTelUrl, params, responseHandler);
	}
}
