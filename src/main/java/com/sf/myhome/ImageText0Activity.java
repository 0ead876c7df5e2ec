/*
 * Shows a pull-up list of image-and-title items, backed first by a local imagetext table and then
 * by a server endpoint. On creation it reads the distinct group_type values stored locally and
 * shows the rows of the last group. It then asks the server for the first page, passing canCancel
 * true only when no local groups exist. Local rows and server rows are appended to one shared
 * items list that NewsAdapter renders. Each pull from the bottom steps groupIndex back one local
 * group; once none are left, each pull asks the server for records after lastRecordId. Tapping a
 * row opens WebviewActivity with that item's fields and stores its brand and phone on the
 * application object.
 */
package com.sf.myhome;

import android.content.Context;
import unnamed.JsonUtil;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//图文列表
public class ImageText0Activity extends BaseActivity {

    NewsAdapter adapter;

    /**
     * From the "category" extra. It is sent to the server, and any value other than 1 hides the
     * title-bar call button. The local queries always use category '1'.
     */
    int category;

    /**
     * Load-more footer, inflated once. It is removed before every request and added back only when
     * a response brings at least one group.
     */
    View footerView;

    /**
     * Rows shown by NewsAdapter, in append order. Local groups and server data both land here, and
     * nothing in this activity removes them.
     */
    ArrayList<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * One JSONObject per distinct group_type in the local table for category '1', ordered by
     * itemid ascending.
     */
    ArrayList<JSONObject> groupList = new ArrayList<JSONObject>();

    /**
     * Largest rownum seen in any server response so far; sent as lastrecordid when loading more.
     */
    int lastRecordId = 0;
    // 当前显示的分组
    int groupIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_text);

        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent()
                .getExtras().getString("title"));

        // 统计
        MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
                .getText().toString());

        // The button dials the "propertycenter" number saved in prefs. It is wired up for every
        // category but hidden unless category is 1.
        findViewById(R.id.titleRight).setBackgroundResource(R.drawable.head_call);
        findViewById(R.id.titleRight).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String companyphone = PrefsUtil.getString(ImageText0Activity.this,
                                "propertycenter");
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + companyphone));
                        startActivity(intent);
                    }
                });
        category = getIntent().getExtras().getInt("category");

        if (category != 1) {
            findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        }

        final PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling up at the list's end triggers onRefresh, which appends the next batch below
        // the current rows.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                        // Each pull steps back one group. With 3 local groups, creation showed
                        // groupList entry 2, the next two pulls append entries 1 and 0, and the
                        // pull after that, with groupIndex 0, goes to the server.
                        groupIndex--;

                        if (groupIndex > 0) {
                            ArrayList<JSONObject> array = new ArrayList<JSONObject>();
                            try {
                                ((DemoApp) getApplicationContext()).dataManager
                                        .queryList(array,
                                                "select * from imagetext where category='1' and group_type="
                                                        + groupList
                                                        .get(groupIndex - 1)
                                                        .getString(
                                                                "group_type"));
                                JSONArray jsonArray = new JSONArray();
                                int len = array.size();
                                for (int i = 0; i < len; i++) {
                                    jsonArray.put(i, array.get(i));
                                    items.add(array.get(i));
                                }
                                // The new rows are already appended to items; this redraws the
                                // list with them at the end.
                                adapter.notifyDataSetChanged();

                                // The Handler is created on the main thread, so handleMessage runs
                                // there. The Timer task runs on its own thread and only posts a
                                // message, so refreshListView.onRefreshComplete() runs on the UI thread 200 ms
                                // later.
                                final Handler handle = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        refreshListView.onRefreshComplete();
                                    }

                                };
                                new Timer().schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        handle.sendEmptyMessage(0);
                                    }

                                }, 200);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No local groups are left, so fetch from the server after
                            // lastRecordId, with bDown true.
                            loadData(false, true);
                        }

                    }
                });
        // The click handler subtracts 1 from the position, so the first position of this inner
        // list is treated as a header row, not an item.
        ListView listview = refreshListView.getRefreshableView();
        adapter = new NewsAdapter();
        listview.setAdapter(adapter);

        // 增加底部加载更多
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and reused across requests; loadData adds and removes this one
        // instance.
        footerView = inflater2.inflate(R.layout.more_foot, null);

        ((DemoApp) getApplicationContext()).dataManager
                .queryList(groupList,
                        "select distinct(group_type) from imagetext where category='1' order by itemid asc");

        // groupIndex starts at the group count, so the first group shown is the last entry in
        // groupList, e.g. entry 2 of 3.
        groupIndex = groupList.size();

        // With no local groups, nothing is read here and the list stays empty until the server
        // answers.
        if (groupIndex > 0) {
            ArrayList<JSONObject> array = new ArrayList<JSONObject>();
            try {
                ((DemoApp) getApplicationContext()).dataManager
                        .queryList(array,
                                "select * from imagetext where category='1' and group_type="
                                        + groupList.get(groupIndex - 1)
                                        .getString("group_type"));
                JSONArray jsonArray = new JSONArray();
                int len = array.size();
                for (int i = 0; i < len; i++) {
                    jsonArray.put(i, array.get(i));
                    items.add(array.get(i));
                }
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With local groups, refresh from record 0 with canCancel false; with none, the same
        // request with canCancel true.
        if (groupList.size() > 0) {
            loadData(false, false);
        } else {
            loadData(true, false);
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                try {
                    // arg2 - 1 maps the list position to an items index, e.g. position 1 opens
                    // items.get(0).
                    JSONObject obj = items.get(arg2 - 1);
                    String telephone = obj.getString("telephone");
                    String contenturl = obj.getString("contenturl");
                    String title = obj.getString("itemname");
                    String imgUrl = obj.getString("itempicurl");
                    Intent i = new Intent(ImageText0Activity.this,
                            WebviewActivity.class);
                    i.putExtra("url", contenturl);
                    i.putExtra("title", title);
                    i.putExtra("imgUrl", imgUrl);
                    i.putExtra("itemid", obj.getString("itemid"));
                    // type and name come from this activity's own launch extras, not from the
                    // clicked item.
                    i.putExtra("type",
                            getIntent().getExtras().getString("type"));
                    i.putExtra("telephone", telephone);
                    i.putExtra("name", getIntent().getExtras().getString("title"));
                    // Brand and phone are stored on the application object only after the screen
                    // is started. If one of those keys is missing, the JSONException skips the
                    // rest, but the Intent is already sent.
                    ImageText0Activity.this.startActivity(i);
                    ((DemoApp) getApplicationContext()).callBrandName = obj.getString("brandname");
                    ((DemoApp) getApplicationContext()).callBrandId = obj.getString("brandid");
                    ((DemoApp) getApplicationContext()).callPhone = obj.getString("telephone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    // 从服务器加载列表；bDown为true时从lastRecordId之后继续加载
    private void loadData(boolean canCancel, final boolean bDown) {

        // Takes the list again by id because this method is called from onCreate and from the
        // refresh listener.
        final PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        final ListView listview = refreshListView.getRefreshableView();

        // Removed up front so that a response with no groups, or a failure, leaves the list
        // without the load-more footer.
        listview.removeFooterView(footerView);

        DataResponseHandler responseHandler = new DataResponseHandler(this,
                canCancel, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.debug("MgqDataHandler", "response=" + response);

                // Resp supplies the state and message; the same text is parsed again below as a
                // JSONObject for the data array.
                Resp resp = unnamed.JsonUtil.parseObject(response, Resp.class);

                // State "1" is the only success case. Any other state shows the server's message
                // and stops the pull indicator.
                if (resp.getState().equals("1")) {
                    JSONArray ar;
                    int len;
                    try {
                        // 服务器返回的分组数据
                        JSONObject result = new JSONObject(response);
                        JSONArray newGroup = result.getJSONArray("data");

                        int groupNumber = newGroup.length();

                        // Each group's subdata rows are appended to items in order, after
                        // everything already shown.
                        for (int i = 0; i < groupNumber; i++) {
                            JSONObject obj = newGroup.getJSONObject(i);
                            int groupid = obj.getInt("rownum");
                            // Keeps the largest rownum: groups with rownum 5, 9 and 7 leave
                            // lastRecordId at 9.
                            if (lastRecordId == 0) {
                                lastRecordId = groupid;
                            } else {
                                if (groupid > lastRecordId) {
                                    lastRecordId = groupid;
                                }
                            }
                            ar = obj.getJSONArray("subdata");
                            len = ar.length();
                            for (int j = 0; j < len; j++) {
                                items.add(ar.getJSONObject(j));
                            }
                        }
                        // A response with zero groups adds no footer and does not redraw, since
                        // items did not change.
                        if (groupNumber > 0) {
                            listview.addFooterView(footerView);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        // Rows parsed before the JSON error stay in items and are drawn.
                        adapter.notifyDataSetChanged();
                    }

                    final PullToRefreshListView refreshListView = (PullToRefreshListView) ImageText0Activity.this
                            .findViewById(R.id.listview);

                    // Stops the pull indicator on success, whether or not any groups came back.
                    refreshListView.onRefreshComplete();

                } else {
                    showToast("" + resp.getMessage());
                    refreshListView.onRefreshComplete();
                }

            }

            // On a network failure, shows a toast and stops the pull indicator; items and
            // lastRecordId stay unchanged.
            @Override
            public void logFailure(Throwable error) {
                LogUtil.error("MgqDataHandler",
                        "===in  onFailure==" + error.getMessage());

                ImageText0Activity.this.showToast( "网络连接失败");
                refreshListView.onRefreshComplete();
            }

        };

        RequestParams params = new RequestParams();

        params.put("category", String.valueOf(category));

        // The community id comes from the application object, so the same category can return
        // different lists per community.
        params.put("commid", ((DemoApp) getApplicationContext()).commId);

        // lastrecordid 0 asks for the first page; otherwise the largest rownum seen so far is
        // sent.
        if (bDown == false) {
            params.put("lastrecordid", String.valueOf(0));
        } else {
            params.put("lastrecordid", String.valueOf(lastRecordId));
        }

        // An asynchronous GET. Its result arrives later through responseHandler, not by the time
        // this method returns.
        RestClient.get(ApiConfig.queryPropertyMgmtUrl, params, responseHandler);

    }

    /**
     * Renders items as notify_item rows that show only the title and icon; the time and content
     * views are hidden.
     */
    class NewsAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * getItem and getItemId return placeholders; the list's click handler reads items directly
         * instead.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder;
            // Reuses a recycled row when one is given and inflates a new one only when arg1 is
            // null.
            if (arg1 == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                arg1 = inflater.inflate(R.layout.notify_item, null);
                holder.titleView = (TextView) arg1.findViewById(R.id.title);
                holder.contentView = (TextView) arg1.findViewById(R.id.content);
                holder.timeView = (TextView) arg1.findViewById(R.id.time);
                holder.iconView = (ImageView) arg1.findViewById(R.id.icon);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }

            try {
                JSONObject item = items.get(arg0);
                // Hidden on every bind, because a recycled row could otherwise keep an earlier
                // visibility.
                holder.timeView.setVisibility(View.GONE);
                holder.titleView.setText(item.getString("itemname"));
                holder.contentView.setVisibility(View.GONE);

                // The default_design drawable is passed along with the image URL.
                ImageLoader3.displayImage(R.drawable.default_design, holder.iconView, item.getString("itempicurl"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return arg1;
        }

        /**
         * Opens the same detail screen as the list's item listener, but takes the item from the
         * clicked view's tag instead of from items.
         */
        @Override
        public void onClick(View arg0) {
            try {
                JSONObject obj = (JSONObject) arg0.getTag();
                String telephone = obj.getString("telephone");
                String contenturl = obj.getString("contenturl");
                String title = obj.getString("itemname");
                String imgUrl = obj.getString("itempicurl");
                Intent i = new Intent(ImageText0Activity.this,
                        WebviewActivity.class);
                i.putExtra("url", contenturl);
                i.putExtra("title", title);
                i.putExtra("imgUrl", imgUrl);
                i.putExtra("itemid", obj.getString("itemid"));
                i.putExtra("type", getIntent().getExtras().getString("type"));
                i.putExtra("telephone", telephone);
                i.putExtra("name", getIntent().getExtras().getString("title"));
                ImageText0Activity.this.startActivity(i);
                ((DemoApp) getApplicationContext()).callBrandName = obj.getString("brandname");
                ((DemoApp) getApplicationContext()).callBrandId = obj.getString("brandid");
                ((DemoApp) getApplicationContext()).callPhone = obj.getString("telephone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public ImageView iconView;

    }
}
