/*
 * Two requests that read the stored commid, plus mobile for the first, and send them as a data
 * JSON string with RestClient.get. fetchUserInfo has no callback and only shows a non-empty
 * message from the Resp. checkEnabled reads an isEnabled flag from the reply data and reports it
 * through EnabledCallback, then shows any non-empty message too. Both handlers pass false for both
 * DataResponseHandler flags, while the other request classes pass true first.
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

import java.util.HashMap;
import java.util.Map;

public class UserRequests {

    public interface EnabledCallback {
        void onResult(boolean enabled);
    }

    /**
     * Only the reply message is used: it is toasted when non-null and non-empty, and otherwise
     * nothing visible happens.
     */
    public static void fetchUserInfo(final Activity mActivity) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, false, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonUtil.parseObject(resp.getHeader().toString());
                if (resp.getMessage() != null && !resp.getMessage().equals("")) {
                    Toast.makeText(mActivity, resp.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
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
        Map<String, String> hash = new HashMap<>();
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        hash.put("mobile", PrefsUtil.getString(mActivity, "mobile"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.acceptPromotionUrl, params, responseHandler);
    }

    public static void checkEnabled(final Activity mActivity, final EnabledCallback getGeneralized) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, false, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                // The callback runs only with a 0000 header code and an isEnabled key, so
                // otherwise the caller hears nothing. A value of 1 maps to true, and any other
                // integer, such as 0 or 2, maps to false. A non-numeric value makes parseInt
                // throw.
                if (header.getString("code").equals("0000")) {
                    JsonObject obj = (JsonObject) resp.getData();
                    if (obj.containsKey("isEnabled")) {
                        int enable = Integer.parseInt(obj.getString("isEnabled"));
                        getGeneralized.onResult(enable == 1);
                    }
                }
                // This toast runs whether or not the callback ran, and after it when it did.
                if (resp.getMessage() != null && !resp.getMessage().equals("")) {
                    Toast.makeText(mActivity, resp.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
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
        Map<String, String> hash = new HashMap<>();
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.getGeneralizedUrl, params, responseHandler);
    }
}
