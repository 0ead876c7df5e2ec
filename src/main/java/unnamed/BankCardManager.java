/*
 * Sends bank-card requests for the signed-in user and reports the outcome. Each method builds a
 * DataResponseHandler, fills RequestParams with the account number and values read from PrefsUtil,
 * then posts to an ApiConfig URL. The handler runs when the reply arrives. bindBankCard answers
 * with a broadcast and a toast, while unbindBankCard reports only success, through UpdateCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

public class BankCardManager {

    /**
     * Posts holder_id, accNo and mobile to ApiConfig.deleteCustomerCardUrl. holder_id and mobile
     * come from the stored "user_id" and "mobile" preferences.
     */
    public static void bindBankCard(Activity mActivity, String accNo) {


        DataResponseHandler requestHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void logFailure(Throwable e) {
                super.logFailure(e);
            }

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);

                // The broadcast goes out whatever the response state, so receivers of
                // "com.sf.myhome.bankcard_info" hear about every reply that parses.
                Intent intent = new Intent();
                intent.setAction("com.sf.myhome.bankcard_info");
                mActivity.sendBroadcast(intent);
                Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        RequestParams params = new RequestParams();
        params.put("holder_id", PrefsUtil.getString(mActivity, "user_id"));
        params.put("accNo", accNo);
        params.put("mobile", PrefsUtil.getString(mActivity, "mobile"));

        RestClient.post(ApiConfig.deleteCustomerCardUrl, params, requestHandler);

    }

    public static void unbindBankCard(Activity mActivity, String accNo, UpdateCallback update) {

        DataResponseHandler requestHandler = new DataResponseHandler(mActivity, true, false) {

            // This override does not call super, so the base failure handling is skipped and the
            // caller hears nothing when the request fails.
            @Override
            public void logFailure(Throwable e) {
            }

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);

                // Only state "1" calls onSuccess; any other state ends silently, without a toast.
                if (resp.getState().equals("1")) {
                    update.onSuccess();
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("accNo", accNo);
        params.put("mobile", PrefsUtil.getString(mActivity, "mobile"));

        RestClient.post(ApiConfig.setDefaultCardUrl, params, requestHandler);

    }

    public interface UpdateCallback {
        void onSuccess();
    }

}
