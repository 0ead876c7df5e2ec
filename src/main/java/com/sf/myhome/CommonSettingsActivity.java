/*
 * Settings screen: the title bar and each settings row are wired to one click handler that
 * dispatches on the view id. Chosen font sizes are saved as a preference index. Switching area
 * deletes the cached home data first. With no stored user id it then opens city selection;
 * otherwise it re-posts the stored mobile and password to the login API and, on success, opens
 * house selection with the returned data. The preference keys user_id, mobile and password are
 * shared between the login, area-switch and logout paths.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.LoginActivity;
import com.sf.myhome.activity.SelectCityActivity;
import com.sf.myhome.customview.LogoutDialog;
import com.sf.myhome.login.ChangePasswordActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

/**
 * the common setting activity
 */
public class CommonSettingsActivity extends BaseActivity implements View.OnClickListener{

    public static final int REQUEST_CHANGE_CITY=1;
    public static final int REQUEST_LOGIN=2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there looks up
        // views in this layout.
        setContentView(R.layout.activity_common_settings);
        initViews();
    }

    /**
     * Clears the title's drawables and hides the right-hand title button. Every row then uses this
     * activity as its listener, so all row taps go through onClick.
     */
    private void initViews() {
        ((TextView)findViewById(R.id.tv_title)).setText("设置");
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

        findViewById(R.id.ibBack).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.user_info).setOnClickListener(this);
        findViewById(R.id.user_favo).setOnClickListener(this);
        findViewById(R.id.change).setOnClickListener(this);
        findViewById(R.id.qrcode).setOnClickListener(this);
        findViewById(R.id.exchange_area_tv).setOnClickListener(this);
        // The analytics event name is read back from the title view, so it equals the title text
        // set a few lines above.
        MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());

        findViewById(R.id.exit_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info:
                // The bound check runs first; when it fails, the login check and the password
                // screen are skipped.
                if(!isWechatBound())break;
                if (isUserLoggedIn(CommonSettingsActivity.this)) {
                    startActivity(new Intent(CommonSettingsActivity.this, ChangePasswordActivity.class));
                }
                break;

            case R.id.user_favo:
                showToast("缓存清除成功");
                break;

            case R.id.change:
                new AlertDialog.Builder(this).setTitle("选择字体大小").setItems(new String[]{"小号", "正常", "大号", "超大号", "取消"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Indices 0 to 3 are the four sizes and 4 is the cancel entry. For
                                // example, picking the third item stores 2 under lezhu_font, while
                                // cancel stores nothing. The dialog is dismissed either way.
                                if (arg1 < 4) {
                                    PrefsUtil.putInt(CommonSettingsActivity.this, "lezhu_font", arg1);
                                }
                                arg0.dismiss();
                            }
                        }).show();
                break;

            case R.id.exchange_area_tv:
                try {
                    // A failed delete is only printed, and the area switch still goes ahead.
                    FileCache.deleteRecursively(FileCache.cachePath+"user_home_datas");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //判断是否登录，没有登录进地域选择页面，登录了重新登录后进入选择房屋页面
                String user_id=PrefsUtil.getString(CommonSettingsActivity.this, "user_id");
                // A null or empty user_id both count as logged out, and logout writes an empty
                // string to this key.
                if(user_id==null || user_id.length()==0){
                    //进入选择地域页面
                    startActivity(new Intent (CommonSettingsActivity.this, SelectCityActivity.class));
                    // Finishing here keeps this screen out of the back stack once city selection
                    // opens.
                    CommonSettingsActivity.this.finish();
                }
                else{
                    // A logged-in user is re-authenticated instead, so house selection receives a
                    // fresh house list.
                    reLogin();
                }

                break;

            case R.id.qrcode:
                startActivity(new Intent(CommonSettingsActivity.this, AboutUsActivity.class));
                break;

            case R.id.exit_tv://注销账号
                new LogoutDialog(CommonSettingsActivity.this);
                break;

            default:
                break;
        }

    }

    private void reLogin(){
        DataResponseHandler responseHandler=new DataResponseHandler(CommonSettingsActivity.this, true, false){
            @Override
            public void handleResponse(String response) {
                LogUtil.debug("MgqDataHandler","response="+response);
                Resp resp=JsonUtil.parseObject(response, Resp.class);
                // A state of "1" means success. Any other state shows the server message, and the
                // string concatenation turns a null message into text for the toast.
                if(resp.getState().equals("1")){
                    try{
                        ((DemoApp) CommonSettingsActivity.this.getApplicationContext()).locationText=CommonSettingsActivity.this.getClass().getName();
                        // The data array is passed on as JSON text, so house selection gets the
                        // raw list rather than parsed objects.
                        JSONArray jarr=new JSONObject(response).getJSONArray("data");

                        //转到选择房屋界面
                        Intent intent=new Intent(CommonSettingsActivity.this,SelectHomeActivity.class);
                        intent.putExtra("house", jarr.toString());
                        intent.putExtra("mobile", "");
                        CommonSettingsActivity.this.startActivity(intent);
                    } catch(JSONException e){
                        // On a parse error the exception is only printed and no screen is opened.
                        e.printStackTrace();
                    }
                }
                else{
                    showToast(resp.getMessage()+"");
                }
            }

            @Override
            public void logFailure(Throwable error) {
                // The error may be null, so it is logged only when present; the toast is shown in
                // both cases.
                if (error != null) {
                    LogUtil.error("MgqDataHandler", "===in " + " onFailure==" +error.getMessage());
                }
                showToast("网络连接失败");
            }
        };

        RequestParams params=new RequestParams();
        // The credentials come from the same preference keys that the logout confirmation clears.
        params.put("mobile", PrefsUtil.getString(CommonSettingsActivity.this,"mobile"));
        params.put("password", PrefsUtil.getString(CommonSettingsActivity.this,"password"));
        RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
    }

    /**
     * Confirming writes empty strings to user_id, mobile and password and then opens the login
     * screen. The cancel button has a null listener, so it only closes the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonSettingsActivity.this);
        builder.setMessage("确定注销该帐号？");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                PrefsUtil.putString(CommonSettingsActivity.this,"user_id", "");
                PrefsUtil.putString(CommonSettingsActivity.this,"mobile", "");
                PrefsUtil.putString(CommonSettingsActivity.this,"password", "");
                startActivity(new Intent(CommonSettingsActivity.this, LoginActivity.class));
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
