/*
 * Sets and changes the wallet password for the user whose mobile number is stored in preferences.
 * Both calls put their fields in a HashMap, serialise it with JsonUtil and send it as a single
 * "data" parameter. Both judge the reply by the "code" field in Resp's header, where "0000" means
 * success.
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

public class WalletPasswordApi {

    public interface PasswordSetCallback {
        public void onPasswordSet();
    }

    /**
     * On success only the callback runs. On failure the server message is toasted, or a fixed text
     * when that message is null or empty, and the callback is not called.
     */
    public static void setWalletPassword(final Activity mActivity, String password, final PasswordSetCallback setPSW) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject listObj1 = JsonUtil.parseObject(resp.getHeader().toString());
                if (listObj1.getString("code").equals("0000")) {
                    setPSW.onPasswordSet();
                } else {
                    if (resp.getMessage() != null && !resp.getMessage().equals(""))
                        Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mActivity, "钱包密码设置失败!", Toast.LENGTH_LONG).show();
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
        HashMap<String, String> hash = new HashMap<String, String>();
        // Newlines are removed before sending, so "abc\n123" becomes "abc123". A null password
        // throws here before any request is made.
        hash.put("password", (password).replace("\n", ""));
        // The mobile comes from preferences, as last written by login or registration.
        hash.put("mobile", PrefsUtil.getString(mActivity, "mobile"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.setWalletPasswordUrl, params, responseHandler);
    }

    public static void changeWalletPassword(final Activity mActivity, String oldpassword, String newpassword) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject listObj1 = JsonUtil.parseObject(resp.getHeader().toString());
                // On "0000" the activity is finished. The header message is toasted in both cases,
                // taken from the header rather than from resp.getMessage().
                if (listObj1.getString("code").equals("0000")) {
                    mActivity.finish();
                }
                Toast.makeText(mActivity, listObj1.getString("message"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void logFailure(Throwable throwable) {
                if (throwable != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        RequestParams params = new RequestParams();
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("oldPassword", (oldpassword).replace("\n", ""));
        // Both passwords are stripped of newlines the same way before sending.
        hash.put("newPassword", (newpassword).replace("\n", ""));
        hash.put("mobile", PrefsUtil.getString(mActivity, "mobile"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.updateWalletPasswordUrl, params, responseHandler);
    }

}
