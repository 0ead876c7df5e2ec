/*
 * Lists the current user's patrol schedule entries for their community. onCreate builds the list
 * with TaskAdapter and calls loadTasks, which posts the community id and the stored "user_id". On
 * a state of "1", loadTasks appends every object of the reply's "data" array to tasks, then
 * refreshes the adapter. getView fills each row from the object's fields, turning the numeric
 * scheme_week into a weekday label with getWeekdayName and showing a year-and-month header only
 * above the first row.
 */
package com.sf.myhome.guard;

import android.content.Context;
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

public class GuarderTaskActivity extends BaseActivity {
    TaskAdapter adapter = null;
    /**
     * Raw JSON entries in server order; loadTasks appends to it, and since only onCreate calls
     * loadTasks, the list is never cleared.
     */
    ArrayList<JSONObject> tasks = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guarder_task);

        ((TextView) findViewById(R.id.tv_title)).setText("我的巡防任务");
        MobclickAgent.onEvent(GuarderTaskActivity.this,
                ((TextView) findViewById(R.id.tv_title)).getText().toString());
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new TaskAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

            }

        });

        loadTasks();

    }

    /**
     * Maps a zero-based index to a weekday label, with Monday at 0 and Sunday at 6; any other
     * value, such as 7 or -1, gives the empty string. For example, scheme_week 2 gives "周三".
     */
    String getWeekdayName(int index) {
        String title = "";
        switch (index) {
            case 0:
                title = "周一";
                break;
            case 1:
                title = "周二";
                break;
            case 2:
                title = "周三";
                break;
            case 3:
                title = "周四";
                break;
            case 4:
                title = "周五";
                break;
            case 5:
                title = "周六";
                break;
            case 6:
                title = "周日";
                break;

        }
        return title;
    }

    private void loadTasks() {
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
                            tasks.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Entries appended before the failing element are still shown by this
                        // refresh.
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

        // Uses the stored "area_id", falling back to DemoApp's commId when that is null or empty.
        String commid = PrefsUtil.getString(this, "area_id");
        if (commid == null || commid.length() == 0) {
            commid = ((DemoApp) getApplicationContext()).commId;
        }

        RequestParams params = new RequestParams();
        params.put("commid", commid);
        // The user id is taken only from preferences, with no fallback as the community id has.
        params.put("userid", PrefsUtil.getString(this, "user_id"));

        RestClient.post(ApiConfig.mySchemeUrl, params, responseHandler);

    }

    /**
     * Adapter that reads each position directly from tasks.
     */
    class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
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
            TaskViewHolder holder = null;
            // A row is inflated only when there is no recycled view to reuse; the new row's holder
            // is kept as its tag.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new TaskViewHolder();
                convertView = mInflater.inflate(R.layout.item_guarder_task, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.weekView = (TextView) convertView.findViewById(R.id.week);
                holder.timeView = (TextView) convertView.findViewById(R.id.guard_time);
                holder.areaView = (TextView) convertView.findViewById(R.id.guard_area);
                holder.posView = (TextView) convertView.findViewById(R.id.guard_pos);
                holder.memberView = (TextView) convertView.findViewById(R.id.guard_member);

                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }

            JSONObject item = tasks.get(position);
            try {
                // Visibility is reset first because a row hidden at a later position may be
                // recycled for position 0. The header text is the first four characters of
                // scheme_date followed by "年", then scheme_month followed by "月".
                holder.dateView.setVisibility(View.VISIBLE);
                // only the first row shows the year/month header
                if (position == 0)
                    holder.dateView.setText(item.getString("scheme_date").substring(0, 4) + "年" + item.getString("scheme_month") + "月");
                else {
                    holder.dateView.setVisibility(View.GONE);
                }
                holder.timeView.setText(item.getString("patrol_time"));
                holder.areaView.setText(item.getString("patrol_scope"));
                holder.posView.setText(item.getString("patrol_sign"));
                holder.memberView.setText(item.getString("user_name"));
                // The week cell puts scheme_day above the weekday label; for example, scheme_day
                // "12" with scheme_week 0 shows "12" on one line and "周一" on the next.
                holder.weekView.setText(item.getString("scheme_day") + "\n" + getWeekdayName(item.getInt("scheme_week")));
            } catch (JSONException e) {
                // A missing field leaves the rest of the row showing whatever the recycled or
                // newly inflated view already held.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds one row's text views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public final class TaskViewHolder {
        public TextView dateView;
        public TextView weekView;
        public TextView timeView;
        public TextView areaView;
        public TextView posView;
        public TextView memberView;

    }
}
