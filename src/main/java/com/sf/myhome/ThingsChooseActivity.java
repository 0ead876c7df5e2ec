/*
 * Step screen of a community errand flow. It reads two JSON arrays from the extras, shows four
 * registration conditions and two handling ways as rows, and lets the user pick one row in each
 * group. Choices go straight into the static ChooseThingsTypeActivity.labels: slot 0 holds the
 * condition id and slot 1 the way id, which is how the next screen receives them. Next opens
 * ChooseThingsTypeActivity; previous and back close this screen.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

public class ThingsChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * registConditions fills rows type_0..type_3, and handleWays fills type_4 and type_5.
     */
    JSONArray registConditions, handleWays;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_things_choose);
        ((TextView) findViewById(R.id.tv_title)).setText("社区办事");
        // Records an analytics event through Umeng each time the screen opens.
        MobclickAgent.onEvent(this, "社区办事：生育证");
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

        findViewById(R.id.ibBack).setOnClickListener(this);

        try {
            // Both extras must be JSON array strings; handleWays is parsed first.
            handleWays = new JSONArray(getIntent().getExtras().getString("handleways"));
            registConditions = new JSONArray(getIntent().getExtras().getString("registcondition"));
            ((TextView) findViewById(R.id.type_0)).setText(registConditions.getJSONObject(0).getString("content"));
            ((TextView) findViewById(R.id.type_1)).setText(registConditions.getJSONObject(1).getString("content"));
            ((TextView) findViewById(R.id.type_2)).setText(registConditions.getJSONObject(2).getString("content"));
            ((TextView) findViewById(R.id.type_3)).setText(registConditions.getJSONObject(3).getString("content"));
            ((TextView) findViewById(R.id.type_4)).setText(handleWays.getJSONObject(0).getString("content"));
            ((TextView) findViewById(R.id.type_5)).setText(handleWays.getJSONObject(1).getString("content"));
            // Defaults each group to its first entry, so labels holds ids even if the user taps
            // nothing. An array shorter than the rows it fills throws JSONException at that index,
            // which skips every later line in the try, including these defaults.
            ChooseThingsTypeActivity.labels[0] = registConditions.getJSONObject(0).getString("id");
            ChooseThingsTypeActivity.labels[1] = handleWays.getJSONObject(0).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.type_0).setOnClickListener(this);
        findViewById(R.id.type_1).setOnClickListener(this);
        findViewById(R.id.type_2).setOnClickListener(this);
        findViewById(R.id.type_3).setOnClickListener(this);
        findViewById(R.id.type_4).setOnClickListener(this);
        findViewById(R.id.type_5).setOnClickListener(this);

        findViewById(R.id.pre).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.pre:
                finish();
                break;
            case R.id.next:
                startActivity(new Intent(this, ChooseThingsTypeActivity.class));
                break;
            case R.id.ibBack:
                finish();
                break;
            // The four condition rows act as one group: all are reset to check_off, then the
            // tapped row gets check_on.
            case R.id.type_0:
            case R.id.type_1:
            case R.id.type_2:
            case R.id.type_3:
                ((TextView) findViewById(R.id.type_0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_off, 0);
                ((TextView) findViewById(R.id.type_1)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_off, 0);
                ((TextView) findViewById(R.id.type_2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_off, 0);
                ((TextView) findViewById(R.id.type_3)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_off, 0);
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_on, 0);
                try {
                    // The nested conditional maps the tapped view to its index: type_0 to 0,
                    // type_1 to 1, type_2 to 2, and anything else reaching here (type_3) to 3.
                    ChooseThingsTypeActivity.labels[0] = registConditions.getJSONObject(view==findViewById(R.id.type_0)?0:(view==findViewById(R.id.type_1)?1:(view==findViewById(R.id.type_2)?2:3))).getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.type_4:
            case R.id.type_5:
                ((TextView) findViewById(R.id.type_4)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_off, 0);
                ((TextView) findViewById(R.id.type_5)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_off, 0);
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_on, 0);
                try {
                    // type_4 maps to handleWays index 0, and type_5 to 1.
                    ChooseThingsTypeActivity.labels[1] = handleWays.getJSONObject(view==findViewById(R.id.type_4)?0:1).getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
