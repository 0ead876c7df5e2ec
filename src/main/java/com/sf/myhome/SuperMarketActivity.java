/*
 * Shows a paged list of supermarket products, two to a row, with a choice between all products and
 * one category picked from up to five filter buttons. Each tab or filter tap resets rowNum and
 * marketType, empties markets and calls loadMarkets. loadMarkets posts the community id, the type
 * and the offset, then appends the reply. Pulling at the list end calls it again to append the
 * next page. While categories is empty, each market reply triggers loadCategories, which labels
 * and tags the filter buttons. loadSeq lets only the newest request's reply count, and tapping a
 * product opens SuperMarketDetailActivity with that product's JSON.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;

import java.util.ArrayList;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class SuperMarketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Flat list of loaded products in server order; list row r shows entries 2r and 2r+1.
     */
    ArrayList<JsonObject> markets = new ArrayList<JsonObject>();
    /**
     * Categories shown on the filter buttons; while this is empty, each market reply requests them
     * again.
     */
    ArrayList<JsonObject> categories = new ArrayList<JsonObject>();
    MarketAdapter marketAdapter;
    /**
     * Paging offset sent as "rownum": 0 asks for the first page. After that it holds the "rownum"
     * of the last product received, e.g. 10 if the last item of a page carries rownum 10.
     */
    int rowNum = 0;
    /**
     * Category code sent as "markettype"; the all-products tab uses the empty string, otherwise it
     * is the tag of a filter button.
     */
    String marketType = "";
    /**
     * Counts loadMarkets calls. A response is used only if no newer request was made after it.
     */
    int loadSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_market);
        ((TextView) findViewById(R.id.tv_title)).setText("生活超市");
        PullToRefreshListView refreshListView = (PullToRefreshListView) this.findViewById(R.id.listview);
        // Only pulling up at the bottom triggers a load, and that load keeps markets and rowNum so
        // the next page is appended.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag is false here, while every tap-driven load passes true; loadMarkets
                // forwards it to DataResponseHandler.
                loadMarkets(false);
            }
        });

        ListView listview = refreshListView.getRefreshableView();
        marketAdapter = new MarketAdapter();
        listview.setAdapter(marketAdapter);

        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets paging and category so the reload starts at the first page of all
                // products. The list is cleared and redrawn before the request, so old rows don't
                // stay visible while it runs.
                rowNum = 0;
                marketType = "";
                markets.removeAll(markets);
                marketAdapter.notifyDataSetChanged();
                ((Button) findViewById(R.id.left)).setSelected(true);
                ((Button) findViewById(R.id.right)).setSelected(false);
                // The filter bar is hidden because no category applies on this tab.
                findViewById(R.id.filter).setVisibility(View.GONE);
                loadMarkets(true);
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowNum = 0;
                // Starts the category tab on the first filter, using the category code that
                // loadCategories stored as that button's tag.
                marketType = (String)((Button) findViewById(R.id.filter0)).getTag();
                markets.removeAll(markets);
                marketAdapter.notifyDataSetChanged();
                findViewById(R.id.filter).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.left)).setSelected(false);
                ((Button) findViewById(R.id.right)).setSelected(true);

                ((Button) findViewById(R.id.filter0)).setSelected(true);
                ((Button) findViewById(R.id.filter1)).setSelected(false);
                ((Button) findViewById(R.id.filter2)).setSelected(false);
                ((Button) findViewById(R.id.filter3)).setSelected(false);
                ((Button) findViewById(R.id.filter4)).setSelected(false);

                loadMarkets(true);
            }
        });
        // All five filter buttons share the activity's onClick, which reads the category from the
        // tapped button's tag.
        findViewById(R.id.filter0).setOnClickListener(this);
        findViewById(R.id.filter1).setOnClickListener(this);
        findViewById(R.id.filter2).setOnClickListener(this);
        findViewById(R.id.filter3).setOnClickListener(this);
        findViewById(R.id.filter4).setOnClickListener(this);

        ((Button) findViewById(R.id.left)).setSelected(true);
        // Initial load: first page of all products, with the all tab marked selected.
        loadMarkets(true);
    }
    /**
     * Fetches the category list and copies entries onto filter0..filter4, with text from
     * "catagoryname" and tag from "catagory". The tag is what a filter tap later sends as
     * markettype. Only loadMarkets calls this, and only while categories is empty.
     */
    private void loadCategories()
    {
        DataResponseHandler responseHandler = new DataResponseHandler(this, false, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.info("MgqDataHandler", "response=" + response);

                com.sf.myhome.vo.Resp resp = JsonUtil.parseObject(response, com.sf.myhome.vo.Resp.class);
                // State "1" means success; any other state shows the server's message instead.
                if (resp.getState().equals("1")) {
                    JsonArray array = JsonUtil.parseObject(response).getJSONArray("data");
                    int count = array.size();
                    // at most five filter buttons, filter0..filter4
                    for (int i=0; i<count&&i<5; i++)
                    {
                        // R.id.filter0+i addresses the i-th filter button, so this relies on the
                        // five generated ids being consecutive.
                        JsonObject item = array.getJSONObject(i);
                        categories.add(item);
                        ((Button) findViewById(R.id.filter0+i)).setText(item.getString("catagoryname"));
                        ((Button) findViewById(R.id.filter0+i)).setTag(item.getString("catagory"));
                    }
                } else {
                    showToast("" + resp.getMessage());
                }

                ((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
            }

            @Override
            public void logFailure(Throwable error) {
                showToast("网络连接失败");
                ((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
            }
        };
        RequestParams params = new RequestParams();
        RestClient.post(ApiConfig.getMarketTypeListUrl, params, responseHandler);
    }

    /**
     * Posts a market-list request for the current commid, marketType and rowNum and appends the
     * reply's products to markets. Callers set that state first: taps reset rowNum to 0 and clear
     * markets, while pull-to-refresh keeps both so the new page is appended.
     */
    private void loadMarkets(final boolean show)
    {
        // Each call takes the next number. If a filter tap starts request 2 while request 1 is
        // still running, request 1's reply sees loadSeq 2 and is dropped, so rows for the old
        // filter never reach the new list.
        final int seq = ++loadSeq;
        DataResponseHandler responseHandler = new DataResponseHandler(this, show, false) {
            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                // The check comes after super.handleResponse, so the base handler's own processing
                // still runs for dropped replies.
                if (seq != loadSeq) {
                    return;
                }
                LogUtil.info("MgqDataHandler", "response=" + response);

                com.sf.myhome.vo.Resp resp = JsonUtil.parseObject(response, com.sf.myhome.vo.Resp.class);
                if (resp.getState().equals("1")) {
                    JsonArray array = JsonUtil.parseObject(response).getJSONArray("data");
                    int count = array.size();
                    for (int i=0; i<count; i++)
                    {
                        JsonObject item = array.getJSONObject(i);
                        markets.add(item);
                        // Only the last item's rownum becomes the next offset. An empty page
                        // leaves rowNum unchanged, so the next pull sends the same offset again.
                        if (i==count-1) {
                            rowNum = item.getIntValue("rownum");
                        }
                    }
                    marketAdapter.notifyDataSetChanged();
                } else {
                    showToast("" + resp.getMessage());
                }
                // Categories are requested after a market reply whether or not it succeeded, and
                // again after each later reply until the list is non-empty.
                if (categories.size() == 0) {
                    loadCategories();
                }
                ((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
            }

            @Override
            public void logFailure(Throwable error) {
                showToast("网络连接失败");
                ((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
            }
        };
        RequestParams params = new RequestParams();
        // The community id comes from the application object.
        params.put("commid", ((com.sf.myhome.sys.DemoApp) getApplicationContext()).commId);
        params.put("markettype", marketType);
        params.put("rownum", String.valueOf(rowNum));
        RestClient.post(ApiConfig.getMarketListUrl, params, responseHandler);
    }

    /**
     * Handles the five filter buttons. It switches marketType to the tapped button's tag, resets
     * paging and the list, and moves the selection highlight to that button alone. Then it loads
     * the first page of that category.
     */
    @Override
    public void onClick(View view) {
        rowNum = 0;
        marketType = (String)view.getTag();
        markets.removeAll(markets);
        marketAdapter.notifyDataSetChanged();
        ((Button) findViewById(R.id.filter0)).setSelected(false);
        ((Button) findViewById(R.id.filter1)).setSelected(false);
        ((Button) findViewById(R.id.filter2)).setSelected(false);
        ((Button) findViewById(R.id.filter3)).setSelected(false);
        ((Button) findViewById(R.id.filter4)).setSelected(false);
        ((Button) view).setSelected(true);
        loadMarkets(true);
    }

    /**
     * Lays markets out two per row. getItem and getItemId play no part in lookup; each product's
     * index travels as a view tag instead.
     */
    class MarketAdapter extends BaseAdapter implements View.OnClickListener{
        // two products per row
        @Override
        public int getCount() {
            // Rows are half the product count rounded up: 5 products give 2 + 1 = 3 rows, 4 give
            // 2, and none give 0.
            int result = 0;
            int count = markets.size();
            result = count / 2;
            if (count % 2 == 0) {
                result += 0;
            } else {
                result += 1;
            }
            return result;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            FoodHolder holder;
            // Rows are recycled: a new row is inflated, with its child views cached in a
            // FoodHolder tag, only when convertView is null.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new FoodHolder();

                convertView = mInflater.inflate(R.layout.item_super_market, null);
                holder.leftTitle = ((TextView) convertView.findViewById(R.id.title0));
                holder.leftIcon = ((ImageView) convertView.findViewById(R.id.icon0));
                holder.leftPrice = ((TextView) convertView.findViewById(R.id.price0));
                holder.leftContent = ((TextView) convertView.findViewById(R.id.content0));

                holder.rightTitle = ((TextView) convertView.findViewById(R.id.title1));
                holder.rightIcon = ((ImageView) convertView.findViewById(R.id.icon1));
                holder.rightPrice = ((TextView) convertView.findViewById(R.id.price1));
                holder.rightContent = ((TextView) convertView.findViewById(R.id.content1));
                holder.leftLayout = (LinearLayout)convertView.findViewById(R.id.left_layout);
                holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.right_layout);

                convertView.setTag(holder);
            } else {
                holder = (FoodHolder) convertView.getTag();
            }
            // Row p shows product 2p on the left; for p = 2 that is markets[4], with markets[5] on
            // the right if it exists.
            JsonObject item = markets.get(position * 2);
            holder.leftTitle.setText(item.getString("marketname"));
            holder.leftPrice.setText("￥" + item.getString("marketprice"));
            ImageLoader3.display(R.drawable.default_design, holder.leftIcon, item.getString("marketurl"));
            // The product index is stored as a String tag and read back by onClick. It is
            // rewritten on every bind, so a recycled row opens its current product.
            holder.leftLayout.setTag(String.valueOf(position * 2));
            if (position * 2 + 1 < markets.size()) {
                JsonObject item1 = markets.get(position * 2 + 1);
                holder.rightTitle.setText(item1.getString("marketname"));
                holder.rightPrice.setText("￥" + item1.getString("marketprice"));
                ImageLoader3.display(R.drawable.default_design, holder.rightIcon, item1.getString("marketurl"));
                holder.rightLayout.setTag(String.valueOf(position * 2 + 1));
                holder.rightLayout.setVisibility(View.VISIBLE);
            } else {
                // With an odd count the last row has no right product. INVISIBLE hides that half
                // but keeps its space, so the left item keeps its width.
                holder.rightLayout.setVisibility(View.INVISIBLE);
            }
            // Listeners are set on every bind, and both halves share this adapter's onClick.
            holder.leftLayout.setOnClickListener(this);
            holder.rightLayout.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // Reads the index from the tapped half's tag and passes that product's JSON text as
            // the "info" extra, which SuperMarketDetailActivity parses.
            int index = Integer.valueOf((String)view.getTag());
            Intent intent = new Intent(SuperMarketActivity.this, SuperMarketDetailActivity.class);
            intent.putExtra("info", markets.get(index).toString());
            startActivity(intent);
        }
    }

    /**
     * Child views of one list row, cached so a recycled row needs no further lookups.
     */
    public final class FoodHolder {
        public ImageView leftIcon;//左边商品图标
        public TextView leftTitle;//左边商品标题
        public TextView leftPrice;//左边商品价格
        public TextView leftContent;//左边商品介绍

        public ImageView rightIcon;//右边商品图标
        public TextView rightTitle;//右边商品标题
        public TextView rightPrice;//右边商品价格
        public TextView rightContent;//右边商品介绍

        public LinearLayout leftLayout;//左边商品layout
        public LinearLayout rightLayout;//右边商品layout
    }
}
