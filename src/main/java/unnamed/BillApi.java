/*
 * Sends three GET requests to the bill service, and each one is tagged with the current user's id,
 * read from preferences under "user_id". Every method first builds a DataResponseHandler, then
 * fills RequestParams and passes both to RestClient. Results therefore arrive later through the
 * handler, not as return values. Replies are parsed into Resp, and a state of "1" counts as
 * success. List replies are read from the "data" array, turned into Bill or BillHistory objects,
 * and returned through the nested callback interfaces.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.Bill;
import com.sf.myhome.bean.BillHistory;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillApi {

    /**
     * Called once per user number: queryUserNums calls it once for each entry, so a reply with
     * three entries gives three calls and an empty array gives none.
     */
    public interface UserNumCallback {
        public void onUserNum(String num);
    }

    /**
     * Receives the whole history list in a single call, only after every entry has been parsed.
     */
    public interface BillHistoryCallback {
        public void onPayHistory(ArrayList<BillHistory> BillHistory);
    }


    /***
     * 保存用户缴费交易
     */
    public static void payBill(final Activity mActivity, String bussCode, String userNum, int usrNumType, String orderId, String tn, String amt) {
        // The server message is shown as a toast whatever the state, so success and rejection
        // differ only in the text. The caller gets no callback either way.
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void logFailure(Throwable throwable) {
                // A failure without a throwable is silent here, as in every handler in this class.
                if (throwable != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        RequestParams params = new RequestParams();
        // holderId is read from preferences at call time, so it reflects whichever user id was
        // stored last.
        params.put("holderId", PrefsUtil.getString(mActivity, "user_id"));
        params.put("usrNum", userNum);
        params.put("usrNumType", usrNumType);
        params.put("bussCode", bussCode);
        params.put("orderId", orderId);
        params.put("tn", tn);
        params.put("amt", amt);
        RestClient.get(ApiConfig.saveCvnUserNumInfoUrl, params, responseHandler);
    }

    public static void queryUserNums(final Activity mActivity, String bussCode, final UserNumCallback getUserNum) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Only state "1" counts as success. Any other state returns silently, with no
                // toast and no callback.
                boolean success = (resp.getState().equals("1"));
                try {
                    if (success) {
                        // The raw reply is parsed a second time with org.json because the entries
                        // are taken from its "data" array, not from Resp.
                        JSONObject jsn = new JSONObject(response);
                        JSONArray arrayJSON = jsn.getJSONArray("data");
                        int NumCount = arrayJSON.length();
                        for (int i = 0; i < NumCount; i++) {
                            JSONObject cn = arrayJSON.getJSONObject(i);
                            Bill b = JsonUtil.parseObject(cn.toString(), Bill.class);
                            // Each number is handed over as soon as its entry is parsed. If a
                            // later entry fails to parse, the caller keeps the numbers already
                            // delivered and the rest are dropped by the catch below.
                            getUserNum.onUserNum(b.getUsrNum());
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        params.put("holderId", PrefsUtil.getString(mActivity, "user_id"));
        params.put("bussCode", bussCode);
        RestClient.get(ApiConfig.getCvnUserNumInfoUrl, params, responseHandler);
    }

    public static void queryPayHistory(final Activity mActivity, String userNum, final BillHistoryCallback getPayHistory) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Unlike queryUserNums, a non-success state here shows the server message to the
                // user.
                boolean success = (resp.getState().equals("1"));
                if (success) {
                    try {
                        JSONObject jsn = new JSONObject(response);
                        JSONArray arrayJSON = jsn.getJSONArray("data");
                        int NumCount = arrayJSON.length();
                        // The list is filled completely before the callback runs, so an empty
                        // "data" array still delivers an empty list. A parse error delivers
                        // nothing.
                        ArrayList<BillHistory> mDatas = new ArrayList<>();
                        for (int i = 0; i < NumCount; i++) {
                            JSONObject cn = arrayJSON.getJSONObject(i);
                            BillHistory b = JsonUtil.parseObject(cn.toString(), BillHistory.class);
                            mDatas.add(b);
                        }
                        getPayHistory.onPayHistory(mDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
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
        params.put("holderId", PrefsUtil.getString(mActivity, "user_id"));
        params.put("usrNum", userNum);
        RestClient.get(ApiConfig.getCvnPmRecUrl, params, responseHandler);
    }


}
