/*
 * Shows a scrolling list of home-furnishing shops fetched page by page from the server, and lets
 * the user open a shop's pages, dial it or see it on a map. loadHouses posts a request, appends
 * each returned JSON row to the shared items list and raises lastRowNum to the highest "rownum"
 * seen, so the next pull from the bottom asks for the rows after it. HouseListAdapter draws items,
 * and its click handler reads rows back through a position string stored as each view's tag. The
 * single selectedPosition field decides which one row, if any, is shown expanded.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

/**
 * 
 * 家居列表
 * 
 */
public class HouseJuListActivity extends BaseActivity {
    /**
     * Built in onCreate before the first load, so the response handlers can always notify it.
     */
    HouseListAdapter adapter;
    /**
     * Rows in server order, shared by the adapter, the click handlers and the response handler;
     * rows are only appended, never removed or replaced.
     */
    ArrayList<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * lastRowNum is the paging cursor sent as "rownum" and starts at 0 for the first page;
     * selectedPosition is the adapter index of the expanded row, with -1 meaning none.
     */
    int lastRowNum = 0, selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_ju_list);
        ((TextView) findViewById(R.id.tv_title))
                .setText("家居");
        // Records an analytics event whose id is the title text just set, here "家居".
        MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
                .getText().toString());
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibBack).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling up at the end of the list triggers a refresh, so each pull appends the next
        // page instead of reloading from the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-triggered loads pass false for the handler's cancelable flag, while
                        // the first load in onCreate passes true.
                        loadHouses(false);
                    }

                });
        ListView listview = refreshListView.getRefreshableView();
        adapter = new HouseListAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 列表头部占一个位置
                JSONObject item = items.get(position - 1);
                try {
                    Intent intent = new Intent(HouseJuListActivity.this,
                            WebviewContentActivity.class);
                    intent.putExtra("title", "家居详情");
                    // Tapping the row body opens the same "homeshop" URL as the second shop
                    // button.
                    intent.putExtra("url", item.getString("homeshop"));
                    startActivity(intent);
                } catch (JSONException e) {
                    // A row without "homeshop" only logs the error and nothing opens.
                    e.printStackTrace();
                }
            }
        });

        // Runs with lastRowNum still 0, so it requests the first page.
        loadHouses(true);
    }

    private void loadHouses(boolean isCancelable) {

        DataResponseHandler responseHandler = new DataResponseHandler(this,
                isCancelable, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Only state "1" counts as success; any other state shows the server's message,
                // and the list and cursor stay unchanged.
                if (resp.getState().equals("1")) {
                    try {
                        JSONArray array = new JSONObject(response)
                                .getJSONArray("data");
                        int c = array.length();
                        for (int i = 0; i < c; i++) {
                            JSONObject o = array.getJSONObject(i);
                            // The cursor takes the maximum rather than the last row's value. Rows
                            // numbered 11, 12, 13 leave lastRowNum at 13, and the next request
                            // sends "13".
                            int num = o.getInt("rownum");
                            if (num > lastRowNum)
                                lastRowNum = num;
                            items.add(o);
                        }
                        // Rows are appended to whatever is already shown, so repeated pulls keep
                        // growing the list.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If a row fails to parse, the rows added before it stay in items, so the
                        // adapter is still notified to show them.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(""
                            + resp.getMessage());
                }
                ((PullToRefreshListView) HouseJuListActivity.this.findViewById(R.id.listview))
                        .onRefreshComplete();
            }

            @Override
            public void logFailure(Throwable error) {
                // The pull indicator must also be stopped here, or a failed pull would leave it
                // spinning.
                showToast("网络连接失败");
                ((PullToRefreshListView) HouseJuListActivity.this.findViewById(R.id.listview))
                        .onRefreshComplete();
            }
        };
        RequestParams params = new RequestParams();
        // The community id is read from the application object.
        params.put("commid",
                ((DemoApp) getApplicationContext()).commId);
        params.put("hometype", "");
        // The paging cursor; the server is given the highest row number already loaded.
        params.put("rownum", String.valueOf(lastRowNum));
        // The city comes from the saved "area_districtid" preference.
        params.put("city", PrefsUtil.getString(this, "area_districtid"));
        RestClient.post(ApiConfig.getHomeListUrl, params, responseHandler);
    }

    /**
     * 
     * 家居列表展示
     * 
     */
    class HouseListAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {

            // The count is the raw size of items, so adapter positions are indices into items. The
            // header offset applies only in the list's own item-click callback.
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            // Row data is read directly from items by position, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Standard holder pattern: child lookups happen once per inflated view and are reused
            // when the list recycles it.
            HouseViewHolder holder;
            if (null == convertView) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new HouseViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_house_ju, null);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.call = (ImageView) convertView
                        .findViewById(R.id.call);
                holder.address = (TextView) convertView
                        .findViewById(R.id.addr);
                holder.map = (TextView) convertView
                        .findViewById(R.id.map);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.microShop = (TextView) convertView
                        .findViewById(R.id.shop0);
                holder.homeShop = (TextView) convertView
                        .findViewById(R.id.shop1);
                holder.onlineShop = (TextView) convertView
                        .findViewById(R.id.shop2);
                holder.collapseButton = (ImageButton) convertView
                        .findViewById(R.id.shop3);
                holder.mainLayout = (RelativeLayout) convertView
                        .findViewById(R.id.layout0);
                holder.expandLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout1);
                convertView.setTag(holder);
            } else {
                holder = (HouseViewHolder) convertView
                        .getTag();
            }
            // A recycled view still holds the previous row's text, tags and listeners, so
            // everything below is reset on every bind.
            JSONObject item = items.get(position);

            try {
                ImageLoader3.displayImage(R.drawable.default_design,
                        holder.image, item.getString("homepic"));
                holder.title.setText(item.getString("homename"));
                // The loop treats every id from star0 to star4 as a star view. With starLevel 3,
                // offsets 0, 1 and 2 become visible and offsets 3 and 4 become invisible.
                int starLevel = item.getInt("starlevel");
                // 按星级显示星星
                for (int i = R.id.star0; i <= R.id.star4; i++) {
                    if ((i - R.id.star0) < starLevel)
                        convertView.findViewById(i).setVisibility(View.VISIBLE);
                    else
                        convertView.findViewById(i)
                                .setVisibility(View.INVISIBLE);
                }
                // Each clickable child stores its row index as a String, and onClick parses it
                // back to find the item.
                holder.call.setTag(String.valueOf(position));
                holder.call.setOnClickListener(this);
                holder.address.setText(item.getString("homeaddress"));
                holder.map.setTag(String.valueOf(position));
                holder.map.setOnClickListener(this);
                holder.content.setText(item.getString("homedesc"));
                holder.expandLayout.setVisibility(View.GONE);
                // Only the single selected row shows its expanded panel in place of the main
                // panel; every other row shows the main panel.
                if (selectedPosition == position) {
                    holder.mainLayout.setVisibility(View.GONE);
                    holder.expandLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.mainLayout.setVisibility(View.VISIBLE);
                    holder.expandLayout.setVisibility(View.GONE);
                }
                holder.mainLayout.setTag(String.valueOf(position));
                holder.mainLayout.setOnClickListener(this);
                holder.collapseButton.setTag(String.valueOf(position));
                holder.collapseButton.setOnClickListener(this);
                holder.microShop.setTag(String.valueOf(position));
                holder.homeShop.setTag(String.valueOf(position));
                holder.onlineShop.setTag(String.valueOf(position));
                // A shop button is clickable only when its URL is non-empty. Otherwise it is
                // greyed and its listener is cleared, which matters because a recycled view could
                // still carry the previous row's listener.
                String url = item.getString("microshop");
                if (url.length() > 0) {
                    holder.microShop.setBackgroundColor(Color.WHITE);
                    holder.microShop.setOnClickListener(this);
                } else {
                    holder.microShop.setBackgroundColor(Color
                            .parseColor("#cdcdcd"));
                    holder.microShop.setOnClickListener(null);
                }
                url = item.getString("homeshop");
                if (url.length() > 0) {
                    holder.homeShop.setBackgroundColor(Color.WHITE);
                    holder.homeShop.setOnClickListener(this);
                } else {
                    holder.homeShop.setBackgroundColor(Color
                            .parseColor("#cdcdcd"));
                    holder.homeShop.setOnClickListener(null);
                }
                url = item.getString("onlineshop");
                if (url.length() > 0) {
                    holder.onlineShop.setBackgroundColor(Color.WHITE);
                    holder.onlineShop.setOnClickListener(this);
                } else {
                    holder.onlineShop.setBackgroundColor(Color
                            .parseColor("#cdcdcd"));
                    holder.onlineShop.setOnClickListener(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If any field is missing, the binding stops at that field, and the rest of the view
            // keeps whatever the recycled view last showed.
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in getView, so it is an index straight into
            // items with no header offset.
            int position = Integer.valueOf((String) v.getTag());
            JSONObject item = items.get(position);
            try {
                if (v.getId() == R.id.call) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + item.getString("hometel")));
                    startActivity(intent);
                } else if (v.getId() == R.id.map) {
                    Intent intent2 = new Intent(HouseJuListActivity.this,
                            MapViewActivity.class);
                    // Coordinates are read as doubles. A missing or non-numeric field throws
                    // before the map screen starts, so nothing opens.
                    intent2.putExtra("lat", item.getDouble("latitude"));
                    intent2.putExtra("lng", item.getDouble("longitude"));
                    intent2.putExtra("add", item.getString("homeaddress"));
                    intent2.putExtra("tel", item.getString("hometel"));
                    intent2.putExtra("title", item.getString("homename"));
                    startActivity(intent2);
                } else if (v.getId() == R.id.layout0) {
                    // Selecting a new row replaces the old one, so at most one row is expanded.
                    // Redrawing the list makes every row re-check selectedPosition.
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.shop0) {
                    Intent intent = new Intent(HouseJuListActivity.this,
                            WebviewContentActivity.class);
                    intent.putExtra("title", "家居详情");
                    intent.putExtra("url", item.getString("microshop"));
                    startActivity(intent);
                } else if (v.getId() == R.id.shop1) {
                    Intent intent = new Intent(HouseJuListActivity.this,
                            WebviewContentActivity.class);
                    intent.putExtra("title", "家居详情");
                    intent.putExtra("url", item.getString("homeshop"));
                    startActivity(intent);
                } else if (v.getId() == R.id.shop2) {
                    Intent intent = new Intent(HouseJuListActivity.this,
                            WebviewContentActivity.class);
                    intent.putExtra("title", "家居详情");
                    intent.putExtra("url", item.getString("onlineshop"));
                    startActivity(intent);
                } else if (v.getId() == R.id.shop3) {
                    // The collapse button clears the selection, and redrawing returns every row to
                    // its main panel.
                    selectedPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created once per inflated row view and kept as that view's tag, so getView can reach the
     * children without searching again.
     */
    public final class HouseViewHolder {
        public ImageView image, call;
        public TextView title, address, map, content, microShop, homeShop,
                onlineShop;
        public ImageButton collapseButton;
        public RelativeLayout mainLayout;
        public LinearLayout expandLayout;
    }
}
