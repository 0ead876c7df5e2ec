/*
 * Loads the wallet figures for the stored mobile number. loadWallet sends the mobile as one JSON
 * data parameter to getWalletBalancesUrl. On header code "0000" the handler passes balances,
 * frozen_balances and isSetPwd from data to the callback.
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

public class WalletLoader {
	
    public interface WalletCallback {
        /**
         * amount comes from balances, usableAmount from frozen_balances and isSetPay from
         * isSetPwd, in that order.
         */
        void onLoaded(float amount, float usableAmount, String isSetPay);
    }

    public static void loadWallet(final Activity mActivity, final WalletCallback getWallert) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, false, false) {
            @Override
            public void handleResponse(String content) {
            	Resp resp = JsonUtil.parseObject(content,Resp.class);
                
            	JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if(header.getString("code").equals("0000"))
				{

            		// No try block here. If data is not a JsonObject, the cast throws out of this method.
            		JsonObject obj = (JsonObject) resp.getData();
            		// The two numbers are read with getFloat and passed straight through, without
            		// rounding or checks.
            		getWallert.onLoaded(obj.getFloat("balances"), obj.getFloat("frozen_balances"), obj.getString("isSetPwd"));

                }else{
                	// Failure shows resp.getMessage rather than header.message, and the callback
                	// is not called.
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
        
        HashMap<String, String> hash = new HashMap<String, String>();
        
        // The mobile preference is the only input; no user id or community id is sent.
        hash.put("mobile", PrefsUtil.getPref(mActivity, "mobile"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        
        RestClient.get(ApiConfig.getWalletBalancesUrl, params, responseHandler);
    }
}
