/*
 * Asks the server whether the logged-in user has an unfilled order. checkUnfilledOrder sends
 * userId as one JSON data parameter to isExistUnfilledOrderUrl. On header code "0000" the handler
 * reads isExistUnfilledOrder from data. It reports that flag to the callback as a boolean,
 * together with the whole data object.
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

public class UnfilledOrderChecker {
	
    public interface UnfilledOrderCallback {
        /**
         * isUnfilledOrder is true only for the string "1"; obj is the raw data object, so callers
         * can read other fields from it.
         */
        void onChecked(boolean isUnfilledOrder, JsonObject obj);
    }

    public static void checkUnfilledOrder(final Activity mActivity, final UnfilledOrderCallback getNoComplete) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
                Resp resp = JsonUtil.parseObject(content,Resp.class);
                
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if(header.getString("code").equals("0000"))
				{
                    try {
                        // If data is not a JsonObject, the cast throws and the catch skips the callback.
                        JsonObject obj = (JsonObject) resp.getData();
                        String isUnfilledOrder = obj.getString("isExistUnfilledOrder");
                        // Any value other than "1", for example "0" or "2", reports false; if
                        // getString returns null, equals throws and the catch skips the callback.
                        getNoComplete.onChecked(isUnfilledOrder.equals("1"), obj);
                        
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }else{
                	// A code other than "0000" shows header.message and leaves the callback
                	// uncalled.
                	Toast.makeText(mActivity, header.getString("message"), Toast.LENGTH_LONG).show();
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
        
        HashMap<String, String> hash = new HashMap<String, String>();
        
        hash.put("userId", PrefsUtil.getPref(mActivity, "user_id"));
        // Only userId is sent; this request carries no community id.
        params.add("data", JsonUtil.toJSON(hash).toString());
        
        RestClient.get(ApiConfig.isExistUnfilledOrderUrl, params, registerHandler);
    }
}
