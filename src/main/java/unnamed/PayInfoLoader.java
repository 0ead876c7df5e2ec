/*
 * Fetches the fee periods for one house and payment type and turns them into PayInfo items that
 * can be selected. loadPayInfo sends the same JSON-in-data request as the payment history loader,
 * but to getFeePeriodColsUrl. On header code "0000" the handler unwraps a nested data field and
 * copies six string fields and an int state from each element. It marks the unpaid items as
 * checked and passes the list to the callback.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.HashMap;

public class PayInfoLoader {
	
    public interface PayInfoCallback {
        void onLoaded(ArrayList<PayInfo> getPayInfo);
    }

    public static void loadPayInfo(final Activity mActivity, String paymentType, String houseId, final PayInfoCallback getPayInfo) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
                Resp resp = JsonUtil.parseObject(content,Resp.class);
                
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if(header.getString("code").equals("0000"))
				{
                    // The response data is an object whose own data field holds the period array
                    // as text, so two levels are unwrapped: first resp.data, then temp.data.
                    JsonObject temp = JsonUtil.parseObject(resp.getData().toString());
                    
                    JsonArray subArray = JsonUtil.parseArray(temp.getString("data"));
                    int size = subArray.size();
                    ArrayList<PayInfo> subSidyDatas = new ArrayList<PayInfo>();
                    // Example: three periods with states 0, 1 and 0 produce a list of three in
                    // which the first and third are set checked and the second is left untouched.
                    for (int i = 0; i < size; i++) {
                        JsonObject info = subArray.getJSONObject(i);
                        PayInfo payInfo = new PayInfo();
                        payInfo.setAmount(info.getString("amount"));
                        payInfo.setFee_item_id(info.getString("fee_item_id"));
                        payInfo.setPrepay_amount(info.getString("prepay_amount"));
                        payInfo.setFeeDetailId(info.getString("feeDetailId"));
                        payInfo.setPeriod(info.getString("period"));
                        payInfo.setFee_standards_id(info.getString("fee_standards_id"));
                        // state is read as an int, so the check below is numeric and only 0 leads
                        // to preselection.
                        payInfo.setState(info.getIntValue("state"));
                        // unpaid periods start out selected
                        if(payInfo.getState() == 0)
                            payInfo.setChecked(true);
                        subSidyDatas.add(payInfo);
                    }
                    
                    // onLoaded receives every period, paid or not; callers can tell them apart by
                    // state or by the checked flag.
                    getPayInfo.onLoaded(subSidyDatas);

                }else{
                	// A failed code shows header.message and skips the callback.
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
        // The four keys and the JSON packing are the same as in the payment history request; only
        // the URL differs.
        params.add("data", JsonUtil.toJSON(hash).toString());
        
        RestClient.get(ApiConfig.getFeePeriodColsUrl, params, registerHandler);
    }
}
