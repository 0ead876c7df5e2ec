/*
 * Registers a new account with phone, password, captcha and community id. On success it logs in
 * with the same credentials and copies the chosen community's profile into the application object
 * and preferences. register sends a GET to the register endpoint, and its handler, on state "1",
 * starts loginAndSaveProfile and then CommunityLoginChecker.checkCommunityLogin. Both requests
 * follow the same pattern: if the push registration id is not yet available, the request is stored
 * in app.pushCallback and sent only when that callback runs, reading the id afresh. The login
 * handler ends by broadcasting a HomeActivity action.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterApi {


    /**
     * Parameters go out as values of a GET request. commId is both sent to the server and used
     * later to pick the matching entry from the login reply.
     */
    public static void register(final Activity mActivity, final DemoApp app, final String phoneNum, final String password, final String verifiCode, final String commId) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Success triggers two follow-ups in this order: the login that saves the profile,
                // then the community-login check with false as its last argument. On failure, only
                // the server's message is shown.
                if (resp.getState().equals("1")) {
                    loginAndSaveProfile(mActivity, app, phoneNum, password, commId);
                    CommunityLoginChecker.checkCommunityLogin(mActivity, phoneNum, commId, false);
                } else {
                    Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void logFailure(Throwable throwable) {
                // A null throwable produces no toast, so a failure reported without an exception
                // stays silent.
                if (throwable != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        String device_token = UmengRegistrar.getRegistrationId(mActivity);
        // With no registration id yet, the request waits in app.pushCallback. The callback clears
        // that field before sending, so a later call does not resend. Any callback already stored
        // there is overwritten.
        if (device_token == null || device_token.equals("")) {
            app.pushCallback = new Callback<Boolean>() {
                @Override
                public void onResult(Boolean obj) {
                    app.pushCallback = null;
                    RequestParams params = new RequestParams();
                    params.put("mobile", phoneNum);
                    params.put("password", password);
                    params.put("captcha", verifiCode);
                    params.put("commid", commId);
                    params.put("device_token", UmengRegistrar.getRegistrationId(mActivity));
                    RestClient.get(ApiConfig.registerUrl, params, registerHandler);
                }
            };
        }else{
            RequestParams params = new RequestParams();
            params.put("mobile", phoneNum);
            params.put("password", password);
            params.put("captcha", verifiCode);
            params.put("commid", commId);
            params.put("device_token", UmengRegistrar.getRegistrationId(mActivity));
            RestClient.get(ApiConfig.registerUrl, params, registerHandler);
        }
    }

    /**
     * Logs in with the just-registered credentials and keeps only the data entry whose commid
     * equals commId. Unlike LoginApi, this shows no dialog and navigates nowhere; it only sends a
     * broadcast.
     */
    private static void loginAndSaveProfile(final Activity mActivity, final DemoApp app, final String phoneNum, final String password, final String commId) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                LogUtil.log("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Any state other than "1" ends silently: nothing is saved and no broadcast is
                // sent.
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject jsnobj = new JSONObject(response);
                        JSONArray arrayJSON = jsnobj
                                .getJSONArray("data");
                        // Example: for data [{commid:"5"},{commid:"7"}] and commId "7", index 0 is
                        // skipped, index 1 is copied, and the break stops the scan. With no match
                        // nothing is stored, but the broadcast below still goes out.
                        int hCount = arrayJSON.length();
                        for (int i = 0; i < hCount; i++) {
                            JSONObject obj = arrayJSON.getJSONObject(i);
                            // The matching entry sets commId, commName and commType on the
                            // application object. The same three values are then written to
                            // preferences from those fields, followed by the user, house, logo,
                            // volunteer, property and district values. Each getString throws if
                            // its key is missing, which leaves the earlier writes in place.
                            if (obj.getString("commid").equals(commId)) {
                                ((DemoApp) mActivity.getApplicationContext()).commId = obj
                                        .getString("commid");
                                ((DemoApp) mActivity.getApplicationContext()).commName = obj
                                        .getString("commname");
                                ((DemoApp) mActivity.getApplicationContext()).commType = obj
                                        .getString("commtype");
                                PrefsUtil.putString(mActivity, "commid",
                                        ((DemoApp) mActivity.getApplicationContext()).commId);
                                PrefsUtil
                                        .putString(
                                                mActivity,
                                                "commname",
                                                ((DemoApp) mActivity.getApplicationContext()).commName);
                                PrefsUtil
                                        .putString(
                                                mActivity,
                                                "commtype",
                                                ((DemoApp) mActivity.getApplicationContext()).commType);
                                PrefsUtil.putString(mActivity, "user_id",
                                        obj.getString("userid"));
                                PrefsUtil.putString(mActivity, "username",
                                        obj.getString("username"));
                                PrefsUtil.putString(mActivity, "sex",
                                        obj.getString("sex"));
                                PrefsUtil.putString(mActivity, "houses",
                                        obj.getString("houses"));
                                PrefsUtil.putString(mActivity, "commlogo",
                                        obj.getString("commlogo"));
                                PrefsUtil.putString(mActivity, "volunteerid",
                                        obj.getString("volunteerid"));
                                PrefsUtil.putString(mActivity, "property",
                                        obj.getString("property"));
                                PrefsUtil.putString(mActivity, "area_districtid",
                                        obj.getString("districtid"));
                                // Credentials are saved only when a matching community is found,
                                // and only after all the profile fields.
                                PrefsUtil.putString(mActivity, "mobile", phoneNum);
                                PrefsUtil.putString(mActivity, "password", password);

                                break;
                            }
                        }


                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    // Sent after the try block, so it fires even when parsing failed or no entry
                    // matched.
                    Intent intent2 = new Intent(
                            "com.sf.myhome.HomeActivity");
                    mActivity.sendBroadcast(intent2);
                }

            }

            // Network failures are ignored here: no toast, no broadcast, and nothing saved.
            @Override
            public void logFailure(Throwable throwable) {
            }
        };
        // Same deferral as in register: the post to the login endpoint waits in app.pushCallback
        // whenever no registration id is available.
        String device_token = UmengRegistrar.getRegistrationId(mActivity);
        if (device_token == null || device_token.equals("")) {
            app.pushCallback = new Callback<Boolean>() {
                @Override
                public void onResult(Boolean obj) {
                    app.pushCallback = null;
                    RequestParams params = new RequestParams();
                    params.put("mobile", phoneNum);
                    params.put("password", password);
                    params.put("clienttype", "android");
                    params.put("device_token", UmengRegistrar.getRegistrationId(mActivity));
                    RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
                }
            };
        }else{
            RequestParams params = new RequestParams();
            params.put("mobile", phoneNum);
            params.put("password", password);
            params.put("clienttype", "android");
            params.put("device_token", UmengRegistrar.getRegistrationId(mActivity));
            RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
        }
    }
}
