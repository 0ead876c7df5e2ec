/*
 * Sends an error code to the server together with the mobile number and community id saved in
 * preferences. It then toasts either the server's reply or a network failure notice.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

public class ErrorReporter {
	public static void reportError(final Activity mActivity, String errCode) {
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity,
				true, false) {
			@Override
			public void handleResponse(String response) {
				// The reply message is shown whatever the state.
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				Toast.makeText(mActivity, resp.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void logFailure(Throwable throwable) {
				if (throwable != null) {
					Toast.makeText(mActivity, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		RequestParams params = new RequestParams();
		params.put("mobile", PrefsUtil.getString(mActivity, "mobile"));
		params.put("errCode", errCode);
		// The community id is read from the stored commid preference, not from the application
		// object.
		params.put("commId", PrefsUtil.getString(mActivity, "commid"));
		RestClient.get(ApiConfig.sendErrReportUrl, params,
				responseHandler);
	}
}
