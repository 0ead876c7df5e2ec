/*
 * Shows the guarders of the current community in a list and, depending on the "type" extra, either
 * opens the dialer with a guarder's phone number or sends the intent's "anomaly_id" to the server
 * with the chosen guarder's user_id. onCreate reads the mode into listType, wires the adapter and
 * calls loadGuarders. The response handler of loadGuarders appends each object of the reply's
 * "data" array to guarders and refreshes the adapter. getView puts either the phone number or the
 * user id into each row's call view tag according to listType, and the row click handler reads
 * that tag back, so both must agree on the mode. A successful forward from dealAnomaly closes the
 * activity.
 */
package com.sf.myhome.guard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class GuarderListActivity extends BaseActivity {
    /**
     * Created in onCreate before loadGuarders runs, so the response handler always has an adapter
     * to notify.
     */
    GuarderListAdapter adapter = null;
    /**
     * Raw JSON rows backing the adapter, in server order; loadGuarders appends to it without
     * clearing, and only onCreate calls loadGuarders.
     */
    ArrayList<JSONObject> guarders = new ArrayList<JSONObject>();

    // 0: call a guarder, otherwise forward an anomaly to the chosen guarder
    int listType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guarder_list);

        Bundle extras = getIntent().getExtras();
        // getExtras() is used directly, so callers must start this activity with extras; a missing
        // "type" key yields 0, which is the dial mode.
        listType = extras.getInt("type");

        if (listType == 0) {
            ((TextView) findViewById(R.id.tv_title)).setText("联系巡防队员");
        }
        else {
            ((TextView) findViewById(R.id.tv_title)).setText("在线巡防队员");
        }
        // The analytics event is named by the title just chosen, so the two modes are counted
        // separately.
        MobclickAgent.onEvent(GuarderListActivity.this,
                ((TextView) findViewById(R.id.tv_title)).getText().toString());
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new GuarderListAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

            }

        });

        loadGuarders();
    }

    private void loadGuarders() {
        // A state of "1" means success; the "data" array is then read again from the raw response
        // with org.json, because Resp is used only for state and message.
        DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.log("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray array = obj.getJSONArray("data");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject item = array.getJSONObject(i);
                            guarders.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows appended before the failing element stay in guarders, so the
                        // adapter is refreshed here too so that they are shown.
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    showToast(resp.getMessage());
                }

            }

            @Override
            public void logFailure(Throwable error) {
                showToast("网络连接失败");
            }

        };

        // The community id comes from the stored "area_id" preference and falls back to the
        // application's commId when that is null or empty; for example, an empty stored value
        // sends DemoApp's commId.
        String commid = PrefsUtil.getString(this, "area_id");
        if (commid == null || commid.length() == 0) {
            commid = ((DemoApp) getApplicationContext()).commId;
        }

        RequestParams params = new RequestParams();
        params.put("commid", commid);

        RestClient.post(ApiConfig.getUserPositionUrl, params, responseHandler);

    }

    /**
     * Sends the anomaly named by the launching intent's "anomaly_id" extra to the given user; in
     * this class only the row click handler in forward mode calls it, passing a user_id.
     */
    private void dealAnomaly(String user) {
        DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.log("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if (resp.getState().equals("1")) {

                    showToast("转发成功");
                    // On success the activity closes and returns to whichever screen started it.
                    finish();
                } else {
                    showToast( resp.getMessage());

                }
            }

            @Override
            public void logFailure(Throwable error) {
                showToast("请检查网络");
            }

        };

        RequestParams params = new RequestParams();
        params.put("anomaly_id",getIntent().getStringExtra("anomaly_id"));
        params.put("deal_user", user);


        RestClient.post(ApiConfig.sendAnomalyUrl, params, responseHandler);
    }

    /**
     * Caches a row's text views so that recycled rows skip findViewById; it is also the row's tag,
     * which onClick reads back.
     */
    public final class ListViewHolder {
        public TextView dateView;
        public TextView titleView;
        public TextView callView;

    }

    /**
     * Adapter over guarders that is also the click listener of every row it builds.
     */
    class GuarderListAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return guarders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder = null;
            // convertView is null only when no recycled row is available; the row is then inflated
            // and its holder attached as the tag.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ListViewHolder();
                convertView = mInflater.inflate(R.layout.item_guarder, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.callView = (TextView) convertView.findViewById(R.id.call);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            JSONObject item = guarders.get(position);
            try {
                holder.titleView.setText(item.getString("user_name"));
                holder.dateView.setText(item.getString("user_tel"));
                // The call view's tag holds what onClick acts on: the phone number in dial mode,
                // or the user_id in forward mode, where the icon also changes to the forward
                // drawable. Because listType is fixed for the activity's life, recycled rows never
                // need the background reset.
                if (listType == 0)
                    holder.callView.setTag(item.getString("user_tel"));
                else {
                    holder.callView.setTag(item.getString("user_id"));
                    holder.callView.setBackgroundResource(R.drawable.ic_guard_forward);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener goes on the whole row rather than the call view, so tapping anywhere in
            // the row triggers the action.
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View arg0) {
            // arg0 is a row view, whose tag is the holder set in getView.
            ListViewHolder holder = (ListViewHolder) arg0.getTag();
            if (listType == 0) {
                // ACTION_DIAL only fills the dialer with "tel:" plus the number; the user still
                // places the call.
                Intent phoneIntent = new Intent(
                        "android.intent.action.DIAL", Uri.parse("tel:"
                        + (String) holder.callView.getTag()));
                startActivity(phoneIntent);
            } else {
                dealAnomaly((String) holder.callView.getTag());
            }
        }

    }
}
