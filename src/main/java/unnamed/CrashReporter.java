/*
 * Uploads one crash record with a GET to ApiConfig.addAppCrashLogUrl. Device model, OS version,
 * app version name and code, the activity name and the log text all travel as query parameters.
 * The reply's message is shown as a toast either way, and a network failure shows a
 * connection-failure toast.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

public class CrashReporter {

    /**
     * 上传错误信息
     */
    public static void reportError(Activity mActivity, String versionName, String versionCode, String content, String activityName, String osVersion, String mode) {

        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Both branches show resp.getMessage(), so the state decides only which branch
                // runs, not what the user sees.
                if (resp.getState().equals("1")) {
                    Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
                } else {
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
        // The "mode" argument fills deviceName and osVersion fills sysVersion; clientType is
        // always "android".
        params.put("deviceName", mode);
        params.put("sysVersion", osVersion);
        params.put("appVersionCode", versionCode);
        params.put("appVersionName", versionName);
        params.put("errActivity", activityName);
        params.put("errLogContent", content);
        params.put("clientType", "android");

        RestClient.get(ApiConfig.addAppCrashLogUrl, params, responseHandler);
    }
}
