/*
 * Lists the user's repair reports, opens a tapped one in MyReportDetailActivity and lets a report
 * be deleted after confirmation. loadReports posts to the report endpoint with the last seen
 * infoid and appends the returned JSONObjects to reports, which ReportAdapter draws. It runs on
 * every onResume and on each pull from the list end. The delete control in each row carries its
 * position as a tag; tapping it leads through showDeleteDialog to deleteReport, which removes that
 * entry once the server confirms. reports and lastRecordId live for the whole activity, so each
 * load continues from where the previous one ended.
 */
package com.sf.myhome.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.MyReportActivity;
import com.sf.myhome.MyReportDetailActivity;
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

public class RepairTabActivity extends BaseActivity {

    /**
     * Shared by the load and delete handlers, which refresh it after changing reports.
     */
    ReportAdapter adapter;
    /**
     * Raw report objects in display order; this list is never cleared, so every load only adds to
     * it.
     */
    ArrayList<JSONObject> reports = new ArrayList<JSONObject>();
    /**
     * infoid of the last entry in reports, sent as lastrecordid; it stays 0, requesting the first
     * page, until a load returns data.
     */
    int lastRecordId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report_list);
        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling past the list end triggers a refresh, which loads the next page without the
        // progress display.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadReports(false);
            }
        });
        ListView listview = refreshListView.getRefreshableView();

        adapter = new ReportAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RepairTabActivity.this, MyReportDetailActivity.class);
                // The pull-to-refresh header occupies position 0
                intent.putExtra("value", reports.get(position - 1).toString());
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的报修记录");
        //友盟点击数统计
        MobclickAgent.onEvent(RepairTabActivity.this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RepairTabActivity.this, MyReportActivity.class));
            }
        });
        ((Button) findViewById(R.id.titleRight)).setText("上传");
    }

    /**
     * Runs on first show and on each return from another screen, such as the detail view. Each run
     * requests from the current lastRecordId and appends the result.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadReports(true);
    }

    /**
     * show is handed to DataResponseHandler; it is true when called from onResume and false when
     * called from a pull refresh.
     */
    private void loadReports(boolean show) {

        DataResponseHandler responseHandler = new DataResponseHandler(
                RepairTabActivity.this, show, false) {

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.debug("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if (resp.getState().equals("1")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray json2 = json.getJSONArray("data");
                        int count = json2.length();
                        // The server array is appended last element first. Example: a reply of ids
                        // 9, 8, 7 is added as 7, 8, 9, and lastRecordId becomes 9, the first
                        // element of the reply.
                        for (int i = count - 1; i >= 0; i--) {
                            reports.add(json2.getJSONObject(i));
                        }
                        // An empty reply keeps lastRecordId unchanged, so the next load asks from
                        // the same point again.
                        if (!reports.isEmpty()) {
                            lastRecordId = reports.get(reports.size() - 1).getInt("infoid");
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Items appended before the failing element stay in reports, so the list
                        // is redrawn to show them.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast("" + resp.getMessage());
                }
                // Reached for success and error states alike, as is the same call in logFailure,
                // so the pull indicator stops after every request.
                PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
                refreshListView.onRefreshComplete();
            }

            @Override
            public void logFailure(Throwable error) {
                LogUtil.error("MgqDataHandler",
                        "===in  onFailure==" + error.getMessage());
                showToast("网络连接失败");
                PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
                refreshListView.onRefreshComplete();
            }
        };

        RequestParams params = new RequestParams();
        params.put("commid", ((DemoApp) getApplicationContext()).commId);
        params.put("lastrecordid", String.valueOf(lastRecordId));
        // user_id is sent as saved, with no default value.
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        RestClient.post(ApiConfig.myReportUrl, params,
                responseHandler);
    }

    /**
     * All three dialog buttons share one listener; each one closes the dialog, and only the left
     * button goes on to delete the report at pos.
     */
    void showDeleteDialog(final int pos) {
        final Dialog mDialog = new Dialog(this, R.style.dialog);
        View.OnClickListener ls = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (R.id.left == v.getId()) {
                    deleteReport(pos);
                }

            }
        };
        mDialog.setContentView(R.layout.dialog_gift);
        ((TextView) mDialog.findViewById(R.id.title)).setText("温馨提示");
        ((TextView) mDialog.findViewById(R.id.content)).setText("确定删除该报修记录？");
        mDialog.findViewById(R.id.left).setOnClickListener(ls);
        mDialog.findViewById(R.id.right).setOnClickListener(ls);
        mDialog.findViewById(R.id.close).setOnClickListener(ls);
        ((Button) mDialog.findViewById(R.id.right)).setText("返回");
        mDialog.show();
    }

    /**
     * pos is the adapter position stored when the row's delete control was bound. The entry is
     * removed locally only after the server returns state "1".
     */
    private void deleteReport(final int pos) {

        DataResponseHandler responseHandler = new DataResponseHandler(
                RepairTabActivity.this, true, false) {

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.debug("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if (resp.getState().equals("1")) {
                    reports.remove(pos);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast("" + resp.getMessage());
                }
            }

            // Network failures are not shown to the user, and the list stays unchanged.
            @Override
            public void logFailure(Throwable error) {
            }
        };

        // If the report has no infoid, the request is still sent with an empty id.
        String info = "";
        try {
            info = reports.get(pos).getString("infoid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("infoid", info);

        RestClient.post(ApiConfig.deleteReportUrl, params,
                responseHandler);
    }

    /**
     * Caches the four child views of one item_report row.
     */
    public final class ReportViewHolder {
        public TextView title;
        public TextView time;
        public TextView result;
        public TextView delete;
    }

    /**
     * Also serves as the click listener for every row's delete control.
     */
    class ReportAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return reports.size();
        }

        /**
         * Returns null; the item click reads reports directly by position instead.
         */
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
            ReportViewHolder holder = null;
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_report, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.result = (TextView) convertView.findViewById(R.id.result);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            JSONObject item = reports.get(position);
            // The tag is reset on every bind, so a recycled row points at its current position.
            holder.delete.setTag(String.valueOf(position));
            holder.delete.setOnClickListener(this);
            try {
                // Turn "yyyy-MM-dd" into "yyyy年MM月dd日"
                StringBuffer time = new StringBuffer(item.getString("createtime"));
                // Indices 4 and 7 are the two dashes of a fixed-width "yyyy-MM-dd" value; any text
                // after the day stays in place, before the appended day character.
                time.replace(4, 5, "年");
                time.replace(7, 8, "月");
                time.append("日");

                holder.title.setText(item.getString("title"));
                holder.time.setText(time.toString());
                holder.result.setText(item.getString("infostatusname"));

                // Status 0 gets a highlight colour and every other status gets grey. The colour is
                // set on every bind, so a recycled row never keeps an old one.
                if (item.getInt("infostatus") == 0) {
                    holder.result.setTextColor(Color.rgb(239, 122, 26));
                } else {
                    holder.result.setTextColor(Color.rgb(204, 204, 204));
                }

            } catch (JSONException e) {
                // A missing field stops the rest of the binding, leaving earlier fields set and
                // later ones as the recycled row had them.
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the row position as a string, set in getView.
            int pos = Integer.valueOf((String) v.getTag());
            showDeleteDialog(pos);
        }

    }
}
