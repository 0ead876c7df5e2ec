/*
 * Fetches the preferential policy for a house and payment type. It merges the policy's subsidies,
 * preferential items and coupons into one mixed list for PolicyCallback, together with the
 * policy's current count. The data JSON parameter combines the arguments with commid and user_id
 * from PrefsUtil. The reply header code must equal 0000 before the body is parsed as a
 * PrefrtPolicy. Each list is turned into a string and parsed again element by element. A parse
 * error is printed and skips the callback, while a different header code shows its message as a
 * toast.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.Coupon;
import com.sf.myhome.bean.PrefrtPolicy;
import com.sf.myhome.bean.Subsidy;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PolicyRequests {

    public interface PolicyCallback {
        /**
         * mDatas holds Subsidy and Coupon objects together, so consumers must check each element's
         * type. count is the parsed currentCount of the policy.
         */
        void onPolicyLoaded(ArrayList<Object> mDatas, int count);
    }

    public static void fetchPreferentialPolicy(final Activity mActivity,
                                               String paymentType, String houseId,
                                               final PolicyCallback getActive) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if (header.getString("code").equals("0000")) {
                    try {
                        ArrayList<Object> mDatas = new ArrayList<>();
                        PrefrtPolicy policy = JsonUtil.parseObject(resp.getData().toString(),
                                PrefrtPolicy.class);

                        // If getSubsidyList returned null, toString would throw into the catch and
                        // no callback would be made, even if the other lists were present.
                        JsonArray subArray = JsonUtil.parseArray(policy.getSubsidyList().toString());
                        int size = subArray.size();
                        ArrayList<Subsidy> subSidyDatas = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            Subsidy subsidy = JsonUtil.parseObject(subArray.getString(i),
                                    Subsidy.class);
                            subSidyDatas.add(subsidy);
                        }

                        // Preferential entries are mapped onto the same Subsidy type as the
                        // subsidy list, so the two can be told apart only by position.
                        JsonArray preferentialArray = JsonUtil.parseArray(policy.getPreferentialList().toString());
                        int size1 = preferentialArray.size();
                        ArrayList<Subsidy> preferentialDatas = new ArrayList<>();
                        for (int i = 0; i < size1; i++) {
                            Subsidy subsidy = JsonUtil.parseObject(preferentialArray.getString(i),
                                    Subsidy.class);
                            preferentialDatas.add(subsidy);
                        }

                        JsonArray couponArray = JsonUtil.parseArray(policy.getCouponList().toString());
                        int size2 = couponArray.size();
                        ArrayList<Coupon> couponDatas = new ArrayList<>();
                        for (int i = 0; i < size2; i++) {
                            Coupon coupon = JsonUtil.parseObject(couponArray.getString(i),
                                    Coupon.class);
                            couponDatas.add(coupon);
                        }

                        // The merged order is fixed: subsidies, then preferential items, then
                        // coupons. For example 2, 1 and 3 entries fill indices 0 to 1, 2 and 3 to
                        // 5.
                        if (subSidyDatas.size() > 0) {
                            mDatas.addAll(subSidyDatas);
                        }
                        if (preferentialDatas.size() > 0) {
                            mDatas.addAll(preferentialDatas);
                        }
                        if (couponDatas.size() > 0) {
                            mDatas.addAll(couponDatas);
                        }

                        // currentCount must be an integer string. A null or non-numeric value
                        // makes parseInt throw NumberFormatException, which the catch prints, so
                        // no callback is made even though all three lists parsed.
                        getActive.onPolicyLoaded(mDatas, Integer.parseInt(policy.getCurrentCount()));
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
        Map<String, String> hash = new HashMap<>();
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        hash.put("houseId",houseId);
        hash.put("paymentType", paymentType);
        hash.put("userId", PrefsUtil.getString(mActivity, "user_id"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.getPreferentialPolicyUrl, params, registerHandler);
    }
}
