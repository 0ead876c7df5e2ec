/*
 * Fetches the wallet balance change log for the user whose mobile is stored in preferences and
 * passes the parsed entries to a callback. The request sends a JSON "data" parameter holding the
 * mobile and change_type "1". A header code of "0000" means success; any other code shows the
 * header message.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.WltblsLog;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.HashMap;

public class WltBlsLogApi {

    public interface WltBlsLogCallback {
        public void onWltBlsLogs(ArrayList<WltblsLog> WltblsLog);
    }

    public static void queryWltBlsLogs(final Activity mActivity, final  WltBlsLogCallback wltblslog) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, false, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject listObj1 = JsonUtil.parseObject(resp.getHeader().toString());
                if (listObj1.getString("code").equals("0000")) {
                    try {
                        ArrayList<WltblsLog> mDatas = new ArrayList<>();
                        // The entries come from the "wltBlsLogs" string inside resp.getData(),
                        // which is cast to JsonObject. A cast or parse failure is caught, and the
                        // callback is skipped.
                        JsonArray listObj = JsonUtil.parseArray(((JsonObject) resp.getData()).getString("wltBlsLogs"));
                        int size1 = listObj.size();
                        for (int i = 0; i < size1; i++) {
                            // Each element is parsed from its string form. The list is delivered
                            // once, after all entries are parsed, and an empty array gives an
                            // empty list.
                            WltblsLog wltblsLog = JsonUtil.parseObject(listObj.getString(i), WltblsLog.class);
                            mDatas.add(wltblsLog);
                        }
                        wltblslog.onWltBlsLogs(mDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, listObj1.getString("message"), Toast.LENGTH_LONG).show();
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
        hash.put("mobile", PrefsUtil.getString(mActivity, "mobile"));
        // change_type is always sent as "1".
        hash.put("change_type", "1");
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.queryWalletBalanceLogUrl, params, registerHandler);
    }

}
