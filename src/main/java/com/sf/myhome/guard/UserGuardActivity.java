/*
 * Shows the community's patrol regulation: an image, a short text and two buttons that open the
 * dialer with the regulation's telephone and emcall numbers. loadDetail fetches the "data" object
 * with a GET. On success it stores that object in detail, records regulation_id and puts the two
 * numbers into the tags of guard_0 and guard_1. Both the button handler and the image click
 * handler depend on that load: before it succeeds the buttons only show a toast and the image does
 * nothing. The title bar's right button opens UserGuardUploadActivity.
 */
package com.sf.myhome.guard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.AdWebviewActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class UserGuardActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Empty until a load succeeds; onClick uses this emptiness to decide whether dialing is
     * possible.
     */
    String regulationId = "";
    /**
     * The whole "data" object of the regulation reply, null until loaded; the image click reads
     * its content_url, pic_url and emcall.
     */
    JSONObject detail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guard);

        ((TextView) findViewById(R.id.tv_title)).setText("网格安全巡防");
        MobclickAgent.onEvent(UserGuardActivity.this,
                ((TextView) findViewById(R.id.tv_title)).getText().toString());
        findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.titleRight)).setText("上传");
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(UserGuardActivity.this, UserGuardUploadActivity.class));

            }
        });

        findViewById(R.id.guard_0).setOnClickListener(this);
        findViewById(R.id.guard_1).setOnClickListener(this);

        // Opens the regulation's full content in AdWebviewActivity, passing the page URL, the
        // image URL, the emergency number and type "5".
        findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (detail != null) {
                    try {
                        Intent intent = new Intent(UserGuardActivity.this, AdWebviewActivity.class);
                        intent.putExtra("url", detail.getString("content_url"));
                        intent.putExtra("title", "网络安全巡防");
                        intent.putExtra("imgUrl", detail.getString("pic_url"));
                        intent.putExtra("type", "5");
                        intent.putExtra("telephone", detail.getString("emcall"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        loadDetail();
    }

    /**
     * Shared by guard_0 and guard_1; the clicked view's tag supplies the number, which is
     * telephone for guard_0 and emcall for guard_1.
     */
    @Override
    public void onClick(View arg0) {
        if (regulationId.length() == 0) {
            showToast("号码为空，无法联系");
        } else {
            Intent phoneIntent = new Intent(
                    "android.intent.action.DIAL", Uri.parse("tel:"
                    + (String) arg0.getTag()));
            startActivity(phoneIntent);

        }
    }

    private void loadDetail() {
        DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.log("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        detail = obj.getJSONObject("data");

                        regulationId = detail.getString("regulation_id");
                        findViewById(R.id.guard_0).setTag(detail.getString("telephone"));
                        findViewById(R.id.guard_1).setTag(detail.getString("emcall"));
                        ImageLoader3.display(R.drawable.default_design, (ImageView) findViewById(R.id.icon), detail.getString("pic_url"));
                        ((TextView) findViewById(R.id.content)).setText(detail.getString("content_brief"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null to showToast.
                    showToast(resp.getMessage() + "");
                }
            }

            @Override
            public void logFailure(Throwable error) {
                LogUtil.logError("MgqDataHandler",
                        "===in  onFailure==" + error.getMessage());
                showToast("连接网络失败请检查网络");
            }

        };

        String commid = PrefsUtil.getString(this, "area_id");
        if (commid == null || commid.length() == 0) {
            commid = ((DemoApp) getApplicationContext()).commId;
        }

        RequestParams params = new RequestParams();
        params.put("commid", commid);

        // Unlike the requests in the other guard screens, this one is sent with GET.
        RestClient.get(ApiConfig.queryRegulationUrl, params, responseHandler);
    }
}
