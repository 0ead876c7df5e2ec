/*
 * Shows the user's feedback records in one list filled by three chained POST requests.
 * loadFeedbackList queries queryAnomalyUrl, then its handler calls loadAnomalyList, whose handler
 * calls loadEventList; each handler appends the "data" array to the shared items list and
 * refreshes the adapter. Each next request starts once the previous response is handled, even when
 * its state is not "1", but a network failure ends the chain at that step. Tapping a row sends
 * that JSON object as a string to FeedbackDetailActivity.
 */
package com.sf.myhome.guard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class FeedBackListActivity extends BaseActivity {
    /**
     * Raw JSON rows from all three requests in arrival order; the adapter reads it directly and
     * nothing clears it.
     */
    ArrayList<JSONObject> items=new ArrayList<JSONObject>();
    FeedBackAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_list);
        /* 添加title */
        ((TextView) findViewById(R.id.tv_title)).setText("我的反馈");
        MobclickAgent.onEvent(this,((TextView) findViewById(R.id.tv_title)).getText().toString());
        findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.titleRight)).setVisibility(View.INVISIBLE);
        // 左上角返回按钮
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the upload screen with type 2, the complaint mode of BadUploadActivity.
        findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FeedBackListActivity.this,BadUploadActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        ListView listview=(ListView) findViewById(R.id.listview);
        adapter=new FeedBackAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent=new Intent(FeedBackListActivity.this,FeedbackDetailActivity.class);
                // The row is passed as its JSON text under "value", so the detail screen must
                // parse it again.
                intent.putExtra("value", items.get(position).toString());
                startActivity(intent);
            }
        });
        loadFeedbackList();
    }
    /**
     * Draws rows straight from items; getItem and getItemId are not used by this screen.
     */
    class FeedBackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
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
            ItemHolder holder;
            // Rows are inflated once and their views cached in an ItemHolder tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_feedback, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.resultView = (TextView) convertView.findViewById(R.id.result);
                holder.deleteView = (TextView) convertView.findViewById(R.id.delete);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            JSONObject obj=items.get(position);
            try {
                // Anomaly rows carry anomaly_desc and event rows carry event_title; a missing key
                // throws, so whichever exists ends up as the title.
                holder.titleView.setText(obj.getString("anomaly_desc"));
            } catch (JSONException e){
            }
            try {
            holder.titleView.setText(obj.getString("event_title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                holder.timeView.setText(obj.getString("create_time"));
                // State 0 shows "待处理" and any other number "已处理"; a missing create_time or state
                // skips both, leaving the recycled row's old text.
                if(obj.getInt("state")==0){
                    holder.deleteView.setText("待处理");
                }else{
                    holder.deleteView.setText("已处理");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    public final class ItemHolder {
        public TextView timeView;
        public TextView titleView;
        public TextView resultView;
        public TextView deleteView;
    }

    /**
     * First request in the chain; it also sends the stored "property" value, which the two event
     * requests do not.
     */
    private void loadFeedbackList() {
        // 定义回调函数
        DataResponseHandler responseHandler = new DataResponseHandler(
                FeedBackListActivity.this, true, false) {
            @Override
            public void handleResponse(String content) {
                // The base handler runs first, then the body is parsed twice: once into Resp for
                // the state and once as a JSONObject for the rows.
                super.handleResponse(content);
                // 解析JSON数据
                LogUtil.log("MgqDataHandler", "response=" +content);// 返回的Json数据
                final Resp resp = JsonUtil.parseObject(content, Resp.class);
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        JSONArray orderJsonList = obj.getJSONArray("data");
                        int orderJsonSize = orderJsonList.length();
                        // Rows are appended, not replaced, so the three responses build one
                        // combined list.
                        for (int i=0; i<orderJsonSize;i++){
                            JSONObject orderJson = orderJsonList.getJSONObject(i);
                            items.add(orderJson);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Called outside the state check, so the next request follows any handled
                // response, including one with state not "1".
                loadAnomalyList();
            }

            @Override
            public void logFailure(Throwable error) {
                // On failure only a toast is shown, and the later requests in the chain are never
                // sent.
                showToast("网络连接失败");
            }
        };

        // Preferences area_id is used when present; otherwise the application's commId.
        String commId = PrefsUtil.getString(this, "area_id");
        if (commId == null||commId.length()==0) {
            commId = ((DemoApp) getApplicationContext()).commId;
        }
        RequestParams params=new RequestParams();
        params.put("commid", commId);
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        params.put("property", PrefsUtil.getString(this, "property"));
        // state "1" is sent as a fixed filter on every request in the chain.
        params.put("state", "1");
        RestClient.post(ApiConfig.queryAnomalyUrl, params, responseHandler);
    }
    /**
     * Second request in the chain: events with event_type 2 from queryEventUrl.
     */
    private void loadAnomalyList() {
        // 定义回调函数
        DataResponseHandler responseHandler = new DataResponseHandler(FeedBackListActivity.this, true, false) {
            @Override
            public void handleResponse(String content) {
                super.handleResponse(content);
                // 解析JSON数据
                LogUtil.log("MgqDataHandler", "response=" +content);// 返回的Json数据
                final Resp resp = JsonUtil.parseObject(content, Resp.class);
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        JSONArray orderJsonList = obj.getJSONArray("data");
                        int orderJsonSize = orderJsonList.length();
                        for (int i=0; i<orderJsonSize;i++){
                            JSONObject orderJson = orderJsonList.getJSONObject(i);
                            items.add(orderJson);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Starts the last request once this response is handled, whatever its state.
                loadEventList();
            }

            @Override
            public void logFailure(Throwable error) {
                showToast("网络连接失败");
            }
        };
        String commId = PrefsUtil.getString(this, "area_id");
        if (commId == null||commId.length()==0) {
            commId = ((DemoApp) getApplicationContext()).commId;
        }
        RequestParams params=new RequestParams();
        params.put("commid", commId);
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        params.put("state", "1");
        params.put("event_type", "2");
        RestClient.post(ApiConfig.queryEventUrl, params, responseHandler);
    }
    /**
     * Last request in the chain: events with event_type 1; it starts no further request.
     */
    private void loadEventList() {
        // 定义回调函数
        DataResponseHandler responseHandler = new DataResponseHandler(FeedBackListActivity.this, true, false) {
            @Override
            public void handleResponse(String content) {
                super.handleResponse(content);
                LogUtil.log("MgqDataHandler", "response=" +content);
                final Resp resp = JsonUtil.parseObject(content, Resp.class);
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        JSONArray orderJsonList = obj.getJSONArray("data");
                        int orderJsonSize = orderJsonList.length();
                        for (int i=0; i<orderJsonSize;i++){
                            JSONObject orderJson = orderJsonList.getJSONObject(i);
                            items.add(orderJson);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void logFailure(Throwable error) {
                showToast("网络连接失败");
            }
        };
        String commId = PrefsUtil.getString(this, "area_id");
        if (commId == null||commId.length()==0) {
            commId = ((DemoApp) getApplicationContext()).commId;
        }
        RequestParams params=new RequestParams();
        params.put("commid", commId);
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        params.put("state", "1");
        params.put("event_type", "1");
        RestClient.post(ApiConfig.queryEventUrl, params, responseHandler);
    }
}
