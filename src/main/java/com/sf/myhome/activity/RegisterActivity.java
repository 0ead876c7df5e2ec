/*
 * Collects a user name and community address, adds the phone, password, captcha and community id
 * passed in the launching Intent, and sends a registration request. When registration reports
 * success, it logs in with the same phone and password. It then copies the matching community
 * entry from the login reply into the application object and preferences. Finally it finishes
 * earlier activities and opens the sliding-menu screen.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class RegisterActivity extends BaseActivity {

    /**
     * Cleared after a successful registration and again in onDestroy; this class never sets it to
     * true.
     */
    public static boolean registering = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset here so the flag does not outlive the screen, even when registration never
        // succeeded.
        registering = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText("注册");

        /***统计***/
        MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());

        // The button with id btLogin acts as the register button on this screen.
        findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
    }

    private void submitRegister() {
        String etName = ((EditText) findViewById(R.id.etName)).getText().toString();
        String etAddress = ((EditText) findViewById(R.id.etAddress)).getText().toString();

        // Only empty text is rejected, so a name made of spaces passes. The name is checked first,
        // so when both fields are empty only the user-name prompt is shown.
        if (etName.length() == 0)
            Toast.makeText(RegisterActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
        else if (etAddress.length() == 0)
            Toast.makeText(RegisterActivity.this, "请输入所在社区的详细地址", Toast.LENGTH_LONG).show();
        else {
            DataResponseHandler responseHandler = new DataResponseHandler(RegisterActivity.this, true, false) {
                @Override
                public void handleResponse(String response) {
                    LogUtil.log("MgqDataHandler", "response=" + response);
                    Resp resp = JsonUtil.parseObject(response, Resp.class);
                    // A state of "1" means success. Any other state shows the server message; the
                    // "" + prefix turns a null message into the text "null" instead of failing.
                    if(resp.getState().equals("1")){
                        registering = false;
                        enterHome();
                    }else{
                        showToast("" + resp.getMessage());
                    }
                }

                @Override
                public void logFailure(Throwable error) {
                    // A failure with a null error shows nothing here, unlike the login handler in
                    // enterHome.
                    if (error != null) {
                        showToast("网络连接失败");
                    }
                }
            };

            RequestParams params = new RequestParams();
            // These values come from the extras "tel", "pwd", "code" and "commid" set by the
            // activity that started this one; getStringExtra gives null for a missing extra.
            params.put("mobile", getIntent().getStringExtra("tel"));
            params.put("password", getIntent().getStringExtra("pwd"));
            params.put("captcha", getIntent().getStringExtra("code"));
            params.put("commid", getIntent().getStringExtra("commid"));
            params.put("username", etName);
            params.put("address", etAddress);
            // Registration goes through RestClient.get, while the follow-up login in enterHome
            // uses RestClient.post.
            RestClient.get(ApiConfig.registerUrl, params, responseHandler);
        }
    }

    /**
     * Logs in with the phone and password just registered, to fetch the profile and community data
     * that the rest of the app reads from preferences.
     */
    private void enterHome() {
        DataResponseHandler responseHandler = new DataResponseHandler(RegisterActivity.this, true, false) {
            @Override
            public void handleResponse(String response) {
                LogUtil.log("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if(resp.getState().equals("1")){
                    JSONArray arr;
                    try {
                        // The "data" array can hold several community entries. Only the entry
                        // whose commid equals the one used for registration is stored. If none
                        // matches, nothing is saved, but the broadcast and navigation below still
                        // run.
                        arr = new JSONObject(response).getJSONArray("data");
                        for (int i = 0, l = arr.length(); i < l; i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            if (obj.getString("commid").equals(getIntent().getStringExtra("commid"))) {//选取用户所在小区
                                ((DemoApp) getApplicationContext()).commId = obj.getString("commid");
                                ((DemoApp) getApplicationContext()).commName = obj.getString("commname");
                                ((DemoApp) getApplicationContext()).commType = obj.getString("commtype");

                                PrefsUtil.putString(RegisterActivity.this, "commid", ((DemoApp) getApplicationContext()).commId);
                                PrefsUtil.putString(RegisterActivity.this, "commname", ((DemoApp) getApplicationContext()).commName);
                                PrefsUtil.putString(RegisterActivity.this, "commtype", ((DemoApp) getApplicationContext()).commType);

                                PrefsUtil.putString(RegisterActivity.this, "user_id", obj.getString("userid"));
                                PrefsUtil.putString(RegisterActivity.this, "username", obj.getString("username"));
                                PrefsUtil.putString(RegisterActivity.this, "sex", obj.getString("sex"));
                                PrefsUtil.putString(RegisterActivity.this, "houses", obj.getString("houses"));
                                PrefsUtil.putString(RegisterActivity.this, "commlogo", obj.getString("commlogo"));
                                // Both "volunteerid" and "property" get the value of the
                                // "property" field.
                                PrefsUtil.putString(RegisterActivity.this, "volunteerid", obj.getString("property"));
                                PrefsUtil.putString(RegisterActivity.this, "property", obj.getString("property"));
                                PrefsUtil.putString(RegisterActivity.this, "area_districtid", obj.getString("districtid"));
                                PrefsUtil.putString(RegisterActivity.this, "mobile", getIntent().getStringExtra("tel"));
                                // The plain password from the Intent is stored alongside the
                                // mobile number.
                                PrefsUtil.putString(RegisterActivity.this, "password", getIntent().getStringExtra("pwd"));
                                break;
                            }

                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed; execution falls through to the navigation
                        // below.
                        e.printStackTrace();
                    }

                    sendBroadcast(new Intent("com.sf.myhome.HomeActivity"));

                    // Starts at index size-2, so the last entry is never finished. It walks
                    // backwards, finishing and removing each activity until it reaches one whose
                    // class name equals locationText; that activity and all entries before it are
                    // kept. Example: with [A, B, C, D] and locationText naming B, C is finished
                    // and the loop stops at B. Walking backwards keeps lower indices valid after
                    // each removal.
                    List<Activity> actList = ((DemoApp) getApplicationContext()).getActivities();
                    int l = actList.size();
                    for (int i = l - 2; i >= 0; i--) {
                        Activity act = actList.get(i);
                        if (act.getClass().getName().equals(((DemoApp) getApplicationContext()).locationText))
                            break;

                        actList.remove(act);
                        act.finish();
                    }
                    // Opens the sliding-menu screen, then closes this activity.
                    Intent intent = new Intent(RegisterActivity.this, SlidingMenuActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void logFailure(Throwable error) {
                // Shows the toast for every failure, including a null error.
                showToast("网络连接失败");
            }
        };

        RequestParams params = new RequestParams();
        params.put("mobile", getIntent().getStringExtra("tel"));
        params.put("password", getIntent().getStringExtra("pwd"));
        // Sends "android" as the client type, which the registration request does not include.
        params.put("clienttype", "android");
        RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
    }
}
