/*
 * Fetches the fee payment records for one house and payment type. loadPayHistory packs
 * communityId, houseId, paymentType and userId into one JSON string, sent as the data parameter of
 * a GET to getFeePaymentRecUrl. The handler checks the code in the response header, turns each
 * element of the data array into a PayHistoryInfo through JsonUtil, and passes the list to the
 * callback.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.PayHistoryInfo;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.HashMap;

public class PayHistoryLoader {
	
    public interface PayHistoryCallback {
        void onLoaded(ArrayList<PayHistoryInfo> getFeePay);
    }

    public static void loadPayHistory(final Activity mActivity, String paymentType, String houseId, final PayHistoryCallback getFeePay) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
                Resp resp = JsonUtil.parseObject(content,Resp.class);
                
                // Success here depends on header.code being "0000", not on the state field that
                // the invite and community requests check.
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if(header.getString("code").equals("0000"))
				{
                    try {
                    	ArrayList<PayHistoryInfo> mDatas = new ArrayList<PayHistoryInfo>();
                        // data is parsed again from its string form; an empty array results in an
                        // empty list being passed to onLoaded.
                        JsonArray subArray = JsonUtil.parseArray(resp.getData().toString());
                        int size = subArray.size();
                        for (int i = 0; i < size; i++) {
        					// An element that cannot be parsed throws out of the loop into the
        					// catch, which drops every record and skips the callback.
        					PayHistoryInfo info = JsonUtil.parseObject(subArray.getString(i), PayHistoryInfo.class);
        					mDatas.add(info);
        				}
                        getFeePay.onLoaded(mDatas);

                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }else{
                	// Any code other than "0000" shows header.message and leaves the callback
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
        
        hash.put("communityId", PrefsUtil.getPref(mActivity, "commid"));
        hash.put("houseId", houseId);
        hash.put("paymentType", paymentType);
        hash.put("userId", PrefsUtil.getPref(mActivity, "user_id"));
        
        // All four values travel as a single JSON text under the key data rather than as separate
        // request parameters.
        params.add("data", JsonUtil.toJSON(hash).toString());
        
        RestClient.get(ApiConfig.getFeePaymentRecUrl, params, registerHandler);
    }
}
