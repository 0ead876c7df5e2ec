/*
 * Logs a user in by posting mobile, password, client type and push device token to the login
 * endpoint, then picks the next screen from the reply. The one static method builds the response
 * handler first, so the immediate send and the deferred send share it. When no push registration
 * id exists yet, the post is stored in app.pushCallback and goes out only once something calls
 * that callback's onResult. The progress dialog is shown before any request and is dismissed on
 * cancel, on network failure, on a non-success reply, or just before navigating.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.SelectHomeActivity;
import com.sf.myhome.activity.AreaListActivity;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.login.RegisterOrFindPswActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {

    /**
     * An empty phone or password skips the network entirely and only shows a toast. Both strings
     * must be non-null, since length() is called on them.
     */
    public static void login(final Activity mActivity, final DemoApp app, final Dialog progressDialog, final String phoneNum, final String password){
        if(phoneNum.length()!=0 && password.length()!=0){
            progressDialog.show();
            DataResponseHandler responseHandler = new DataResponseHandler(mActivity, false, false){
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                // Dismisses the dialog that was shown before the request, so a cancelled login
                // does not leave it on screen.
                @Override
                public void onCancel() {
                    super.onCancel();
                    progressDialog.dismiss();
                }

                @Override
                public void handleResponse(String response) {
                    // A state of "1" means the reply carries a data array. Any other state
                    // dismisses the dialog and shows the server's message as a toast.
                    Resp resp = JsonUtil.parseObject(response, Resp.class);
                    if (resp.getState().equals("1")) {
                        try {
                            JSONObject jsnobj = new JSONObject(response);
                            // A missing data key throws JSONException, which is only printed; the
                            // dialog is not dismissed on that path.
                            JSONArray arrayJSON = jsnobj
                                    .getJSONArray("data");
                            // A non-empty array is treated as the user's houses. The credentials
                            // and the first entry's sex are saved, and the whole array is passed
                            // on as the house extra, as a JSON string.
                            if (arrayJSON != null && arrayJSON.length() > 0) {
                                PrefsUtil.putString(mActivity, "mobile", phoneNum);
                                PrefsUtil.putString(mActivity, "password", password);
                                PrefsUtil.putString(mActivity, "sex", arrayJSON.getJSONObject(0).getString("sex"));
                                progressDialog.dismiss();
                                // A password equal to this fixed literal sends the user to
                                // RegisterOrFindPswActivity, flagged as a default user and not as
                                // a registration, instead of to home selection.
                                if(password.equals("888888")){
                                    Intent intent = new Intent(mActivity, RegisterOrFindPswActivity.class);
                                    intent.putExtra("is_goto_register",false);
                                    intent.putExtra("is_default_user",true);
                                    intent.putExtra("house", arrayJSON.toString());
                                    intent.putExtra("mobile", phoneNum);
                                    mActivity.startActivity(intent);
                                }else{
                                    Intent intent = new Intent(mActivity, SelectHomeActivity.class);
                                    intent.putExtra("isLogin",true);
                                    intent.putExtra("house", arrayJSON.toString());
                                    mActivity.startActivity(intent);
                                }
                            } else {
                                // An empty data array opens AreaListActivity with request code 111
                                // and then finishes the calling activity.
                                Intent intent = new Intent(
                                        mActivity,
                                        AreaListActivity.class);
                                mActivity.startActivityForResult(intent, 111);
                                mActivity.finish();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                    else {
                        progressDialog.dismiss();
                        Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }


                }

                @Override
                public void logFailure(Throwable throwable) {

                    progressDialog.dismiss();
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();


                }
            };
            // A null or empty registration id means the token is not available yet. The request is
            // deferred to app.pushCallback, which clears itself before sending, so it fires once
            // and reads the id again at that moment.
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
                // When the token is already present, the request is sent at once with the same
                // four parameters.
                RequestParams params = new RequestParams();
                params.put("mobile", phoneNum);
                params.put("password", password);
                params.put("clienttype", "android");
                params.put("device_token", UmengRegistrar.getRegistrationId(mActivity));
                RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
            }
        }else{
            Toast.makeText(mActivity, "请输入帐号/密码", Toast.LENGTH_LONG).show();
        }
    }

}
