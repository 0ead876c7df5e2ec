/*
 * Creates a payment order for unpaid fees and starts the matching payment step. submitOrder packs
 * the amounts, payment type, house, the stored community, user and mobile, and the activity and
 * fee lists into one JSON "data" field. It posts that field to ApiConfig.createPaymentOrderUrl. On
 * header code "0000" the order number is saved under "current_pay_order_no", and the flow then
 * branches on isUnionPay and paymentType. Three listed error codes close the activity, and any
 * other code only shows the header message.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.lifecharge.PropertyPayActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderSubmitter {

    /**
     * 提交未缴费用
     */
    public static void submitOrder(final Activity mActivity, String houseId, String orderAmount, String paymentAmount, String perfrtAmount, String paymentType, ArrayList<HashMap<String, String>> activeList, ArrayList<HashMap<String, String>> feeDetailList) {

        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                String code = header.getString("code");
                if (code.equals("0000")) {
                    Toast.makeText(mActivity, "订单生成成功，请在5分钟内完成支付！", Toast.LENGTH_LONG).show();
                    JsonObject data = (JsonObject) resp.getData();
                    // tn and order_no are read before any branch, so the order number is stored
                    // even when no payment screen opens.
                    final String tn = data.getString("tn");
                    final String order_no = data.getString("order_no");
                    PrefsUtil.putString(mActivity, "current_pay_order_no", order_no);

                    if (data.getString("isUnionPay").equals("1")) {//银联支付

                        // paymentType "4" opens PropertyPayActivity with request code 2 and passes
                        // it the three amounts, the activity list, tn and the order number. Other
                        // types start the UnionPay plugin directly, and only when tn is non-empty.
                        if (paymentType.equals("4")) {
                            Intent intent3 = new Intent(mActivity, PropertyPayActivity.class);
                            intent3.putExtra("property_totalAmount", orderAmount);//应付
                            intent3.putExtra("property_discountAmount", perfrtAmount);//优惠
                            intent3.putExtra("property_payAmount", paymentAmount);//实付
                            intent3.putExtra("property_activeList", activeList);
                            intent3.putExtra("property_tn", tn);
                            intent3.putExtra("property_order_no", order_no);
                            mActivity.startActivityForResult(intent3, 2);
                        } else if (tn != null && !tn.equals("")) {
                            UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, tn, "00");//银联支付
                        }


                    } else {
                        // Without UnionPay, a non-empty order number sets result 102 and closes
                        // the activity. An empty one leaves the screen open with only the earlier
                        // success toast.
                        if (order_no != null && !order_no.equals("")) {
                            mActivity.setResult(102);
                            mActivity.finish();
                        }
                    }
                } else if (code.equals("E9969") || code.equals("E9970") || code.equals("E9971")) {
                    Toast.makeText(mActivity, header.getString("message"), Toast.LENGTH_LONG).show();
                    // Closes the activity 500 ms after the message. new Handler() binds to the
                    // looper of the thread running handleResponse, so that thread must have one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    }, 500);
                } else {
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
        HashMap<String, Object> hash = new HashMap<>();
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        hash.put("houseId", houseId);
        hash.put("userId", PrefsUtil.getString(mActivity, "user_id"));
        hash.put("orderAmount", orderAmount);
        hash.put("paymentType", paymentType);
        hash.put("paymentAmount", paymentAmount);
        hash.put("perfrtAmount", perfrtAmount);
        hash.put("mobile", PrefsUtil.getString(mActivity, "mobile"));
        // Both lists are converted with JsonArray.toJSON and nested in the same map, so the server
        // gets them as JSON arrays inside "data".
        hash.put("activityList", JsonArray.toJSON(activeList));
        hash.put("feeDetailList", JsonArray.toJSON(feeDetailList));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.post(ApiConfig.createPaymentOrderUrl, params, responseHandler);
    }
}
