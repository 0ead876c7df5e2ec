/*
 * Shows a registration tip for one community passed in as the JSON string extra "item", with the
 * number from the "tel" extra shown as a link that opens the dialer. The btLogin button starts out
 * as a plain close button. Once the extra parses, it is rebound to do more: it stores the
 * community's id, name and type on DemoApp and in preferences, and sends a broadcast with the
 * action "com.sf.myhome.HomeActivity". It then finishes the activities in DemoApp's list, walking
 * back until one whose class name equals locationText.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTipActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_tip);

        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        // This close-only listener stays in place only if the "item" extra fails to parse;
        // otherwise the listener set further down replaces it.
        findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("小区注册");
        MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());//友盟页面统计
        try {
            // A malformed string or a missing "commname" key throws JSONException. The wuye text
            // then keeps its layout value and btLogin only closes the screen.
            final JSONObject item = new JSONObject(this.getIntent().getStringExtra("item"));
            ((TextView) findViewById(R.id.wuye)).setText("联系" + item.getString("commname") + "物业，提交您的住户信息，您就完成注册了。");
            findViewById(R.id.btLogin).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ((DemoApp) getApplicationContext()).commId = item.getString("commid");
                                ((DemoApp) getApplicationContext()).commName = item.getString("commname");
                                ((DemoApp) getApplicationContext()).commType = item.getString("commtype");
                                // The values are copied from the DemoApp fields just set, so the
                                // app object and the saved preferences hold the same id, name and
                                // type under the same keys.
                                PrefsUtil.putString(RegisterTipActivity.this, "commid", ((DemoApp) getApplicationContext()).commId);
                                PrefsUtil.putString(RegisterTipActivity.this, "commname", ((DemoApp) getApplicationContext()).commName);
                                PrefsUtil.putString(RegisterTipActivity.this, "commtype", ((DemoApp) getApplicationContext()).commType);
                                sendBroadcast(new Intent("com.sf.myhome.HomeActivity"));

                                List<Activity> activities = ((DemoApp) getApplicationContext()).getActivities();

                                int n = activities.size();
                                int i;
                                // Walks back from the second-to-last entry and leaves the last one
                                // alone. Each activity is removed and finished until one whose
                                // class name equals locationText is reached; that one and
                                // everything below it are kept. For example, with 5 entries and a
                                // match at index 1, indices 3 and 2 are finished. With no match,
                                // indices n-2 down to 0 are all finished.
                                for (i = n - 2; i >= 0; i--) {
                                    Activity act = activities.get(i);
                                    if (act.getClass().getName().equals(((DemoApp) getApplicationContext()).locationText)) {
                                        break;
                                    }
                                    // Removing index i while counting down leaves lower indices
                                    // unshifted, so the loop still visits each earlier entry.
                                    activities.remove(act);
                                    act.finish();
                                }
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.tel)).setText(this.getIntent().getStringExtra("tel"));
        findViewById(R.id.tel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The DIAL action opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(
                        "android.intent.action.DIAL",
                        Uri.parse("tel:" + getIntent().getStringExtra("tel")));
                startActivity(intent);
            }
        });
    }
}
