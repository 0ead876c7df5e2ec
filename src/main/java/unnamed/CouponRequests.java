/*
 * Wraps five coupon and payment-period requests. Each static method builds a data JSON parameter
 * from its arguments and from the commid and user_id preferences, sends it with RestClient.get and
 * handles the reply in an anonymous DataResponseHandler. Replies are read as a Resp whose header
 * is parsed again and whose code is compared with 0000 before the data is touched. Matching
 * replies become bean lists passed to that method's callback, and three methods toast the header
 * message otherwise. Network failures show a fixed toast and never reach a callback. The methods
 * share no state apart from the stored preferences.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.Coupon;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.bean.PrefrtPolicy;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CouponRequests {

    /**
     * Receives the coupon list built by fetchCoupons.
     */
    public interface CouponListCallback {
        void onCoupons(ArrayList<Coupon> mDatas);
    }

    /**
     * Lists the coupons for the stored community and user. A header code other than 0000 is
     * ignored silently: there is neither a callback nor a toast.
     */
    public static void fetchCoupons(final Activity mActivity, final CouponListCallback getAll) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if (header.getString("code").equals("0000")) {
                    try {
                        ArrayList<Coupon> mDatas = new ArrayList<>();
                        // The data object must be a JsonObject whose couponList is read as a
                        // string and parsed again as an array. If the cast or the parse fails, the
                        // catch only prints the trace and the callback is skipped.
                        JsonArray subArray = JsonUtil.parseArray(((JsonObject)resp.getData()).getString("couponList"));
                        int size1 = subArray.size();
                        for (int i = 0; i < size1; i++) {
                            // Each element is turned back into a string and mapped onto Coupon by
                            // field names.
                            Coupon coupon = JsonUtil.parseObject(subArray.getString(i),
                                    Coupon.class);
                            mDatas.add(coupon);
                        }
                        getAll.onCoupons(mDatas);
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
        Map<String, String> hash = new HashMap<>();
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        hash.put("userId", PrefsUtil.getString(mActivity, "user_id"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.queryCouponListUrl, params, registerHandler);
    }

    /**
     * Sends the chosen coupon detail ids for the stored user. There is no callback; the header
     * message is shown as a toast whatever the code is.
     */
    public static void submitCoupons(final Activity mActivity, ArrayList<String> list) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                Toast.makeText(mActivity, header.getString("message"),
                        Toast.LENGTH_LONG).show();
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
        Map<String, Object> hash = new HashMap<>();
        // The list is serialized as a JSON array inside the data string, so an empty list is still
        // sent as [].
        hash.put("coupon_detail_ids", list);
        hash.put("userId", PrefsUtil.getString(mActivity, "user_id"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.getCouponsUrl, params, registerHandler);
    }

    /**
     * Receives the coupons filtered by state from fetchCouponsByState.
     */
    public interface CouponByStateCallback {
        void onCoupons(ArrayList<Coupon> mDatas);
    }

    /**
     * Works like fetchCoupons but adds the given coupon_state filter. It toasts the header message
     * when the code is not 0000.
     */
    public static void fetchCouponsByState(final Activity mActivity, String coupon_state,
                                           final CouponByStateCallback getCoupon) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if (header.getString("code").equals("0000")) {
                    try {
                        ArrayList<Coupon> mDatas = new ArrayList<>();
                        JsonArray subArray = JsonUtil.parseArray(((JsonObject)resp.getData()).getString("couponList"));
                        int size1 = subArray.size();
                        for (int i = 0; i < size1; i++) {
                            Coupon coupon = JsonUtil.parseObject(subArray.getString(i),
                                    Coupon.class);
                            mDatas.add(coupon);
                        }
                        // The callback gets the full list, empty if couponList is an empty array.
                        getCoupon.onCoupons(mDatas);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, header.getString("message"),
                            Toast.LENGTH_LONG).show();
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
        Map<String, Object> hash = new HashMap<>();
        hash.put("userId", PrefsUtil.getString(mActivity, "user_id"));
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        hash.put("coupon_state", coupon_state);
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.queryHolderCouponsUrl, params, registerHandler);
    }

    /**
     * Receives the coupons that apply to one house and payment type.
     */
    public interface PaymentCouponCallback {
        void onCoupons(ArrayList<Coupon> mDatas);
    }

    /**
     * Uses the same preferential-policy endpoint as PolicyRequests, but keeps only the policy's
     * coupon list and ignores its subsidy and preferential lists.
     */
    public static void fetchPaymentCoupons(final Activity mActivity, String paymentType,
                                           String houseId, final PaymentCouponCallback getCoupon) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if (header.getString("code").equals("0000")) {
                    try {
                        PrefrtPolicy policy = JsonUtil.parseObject(resp.getData().toString(),
                                PrefrtPolicy.class);
                        // The coupon list is turned into a string and parsed back into an array.
                        // If getCouponList returned null, toString would throw, the catch would
                        // print the trace and no callback would be made.
                        JsonArray subArray = JsonUtil.parseArray(policy.getCouponList().toString());
                        int size = subArray.size();
                        ArrayList<Coupon> subSidyDatas = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            Coupon subsidy = JsonUtil.parseObject(subArray.getString(i),
                                    Coupon.class);
                            subSidyDatas.add(subsidy);
                        }
                        getCoupon.onCoupons(subSidyDatas);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, header.getString("message"),
                            Toast.LENGTH_LONG).show();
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
        Map<String, Object> hash = new HashMap<>();
        hash.put("userId", PrefsUtil.getString(mActivity, "user_id"));
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        hash.put("paymentType", paymentType);
        hash.put("houseId", houseId);
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.getPreferentialPolicyUrl, params, registerHandler);
    }

    /**
     * Loads the fee period rows for a house, with the callback type taken from PayInfoLoader. This
     * handler has no try/catch, so a parse error propagates out of handleResponse.
     */
    public static void fetchPayInfo(final Activity mActivity, String paymentType,
                                    String houseId, final PayInfoLoader.PayInfoCallback getPayInfo) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if (header.getString("code").equals("0000")) {
                    JsonArray subArray = JsonUtil.parseArray(
                            JsonUtil.parseObject(resp.getData().toString()).getString("data"));
                    int size = subArray.size();
                    ArrayList<PayInfo> subSidyDatas = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        PayInfo payInfo = JsonUtil.parseObject(subArray.getString(i),
                                PayInfo.class);
                        // Rows with state 0 start checked. Rows with any other state keep the
                        // checked value they had after parsing.
                        if (payInfo.getState() == 0) {
                            payInfo.setChecked(true);
                        }
                        subSidyDatas.add(payInfo);
                    }
                    // The rows keep the order of the reply array.
                    getPayInfo.onLoaded(subSidyDatas);
                } else {
                    Toast.makeText(mActivity, header.getString("message"),
                            Toast.LENGTH_LONG).show();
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
        Map<String, String> hash = new HashMap<>();
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        hash.put("houseId", houseId);
        hash.put("userId", PrefsUtil.getString(mActivity, "user_id"));
        hash.put("paymentType", paymentType);
        params.add("data", JsonUtil.toJSON(hash).toString());
        // The map holds the same four keys as the policy request but goes to the fee-period
        // endpoint.
        RestClient.get(ApiConfig.getFeePeriodColsUrl, params, registerHandler);
    }
}
