/*
 * Looks up the water and electricity type strings for a community and returns them through
 * UtilityTypeCallback. The community id is posted as the commid parameter. A reply whose Resp
 * state is 1 is parsed again with org.json to read both fields from its data object. A missing
 * field throws inside the try, which only prints the trace, and any other state is ignored
 * silently, so the callback is skipped in both cases. Network failures show a toast.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONObject;

public class UtilityTypeRequests {

    public interface UtilityTypeCallback {

        /**
         * Both values are the raw strings from the reply, water first, then electric.
         */
        void onTypes(String waterType, String eleType);

    }

    public static void fetchUtilityTypes(final Activity mActivity, String commId,
                                         final UtilityTypeCallback getType) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // A state other than 1 shows no message here, unlike FamilyMemberRequests.
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String waterType = data.getString("waterType");
                        String electricType = data.getString("electricType");
                        getType.onTypes(waterType, electricType);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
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
        params.put("commid", commId);
        RestClient.post(ApiConfig.getWaterEleTypeUrl, params, responseHandler);
    }
}
