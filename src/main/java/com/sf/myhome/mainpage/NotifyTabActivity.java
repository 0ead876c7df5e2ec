/*
 * Shows a paged list of notices fetched from the server's info query, and opens a tapped notice in
 * WebviewActivity. onCreate wires up the list and requests the first page with a last-record id of
 * "0". After that, a scroll listener asks for the next page, passing the infoid of the last loaded
 * notice, whenever the list bottom is reached. loadNotices sends the request, and its handler
 * merges the returned Property items into the shared properties list, which NoticeAdapter renders.
 * The loading flag links the two: it is set once a request is sent and cleared only when a reply
 * carries at least one item.
 */
package com.sf.myhome.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.WebviewActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.h5.JsonUtils;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Property;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import unnamed.JsonUtil;

public class NotifyTabActivity extends BaseActivity {

    /**
     * Created in onCreate and set to null in onDestroy; the response handler calls
     * notifyDataSetChanged on it after merging a page.
     */
    NoticeAdapter adapter;
    /**
     * Backing list for the adapter and for the click and scroll lookups; list positions match
     * indexes here because this ListView has no header. It is nulled in onDestroy, which getCount
     * handles by reporting zero rows.
     */
    private ArrayList<Property> properties = new ArrayList<Property>();
    /**
     * True from the moment a request is sent until a reply brings at least one notice; an empty
     * page, an error state or a network failure leaves it true, so later scrolling sends no
     * further requests.
     */
    private boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new NoticeAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The "type" value "10" and the title-bar text are passed with every notice,
                // whatever its position.
                Intent intent = new Intent(NotifyTabActivity.this,
                        WebviewActivity.class);
                // If the position has no item, the url, infoid and title extras are left out but
                // the activity still starts.
                try {
                    intent.putExtra("url", properties.get(position).getContenturl());
                    intent.putExtra("infoid", properties.get(position).getInfoid());
                    intent.putExtra("title", properties.get(position).getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("imgUrl", "");
                intent.putExtra("type", "10");
                intent.putExtra("telephone", "");
                intent.putExtra("name", ((TextView) findViewById(R.id.tv_title)).getText().toString());
                startActivity(intent);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the last item becomes visible
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && properties != null && !loading) {
                    // Example: with 20 notices and items 15 to 19 on screen, 15 + 5 == 20, so the
                    // request uses the infoid of item 19 as its last-record id. With an empty list
                    // the index is -1 and the lookup throws, which the catch only logs.
                    try {
                        loadNotices(properties.get(firstVisibleItem + visibleItemCount - 1).getInfoid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("通知");
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        // "0" requests the first page; this call also sets loading, so scroll events from the
        // first layout do not send a second request.
        loadNotices("0");
        //友盟点击数统计
        MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());

        //返回
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NotifyTabActivity.this.finish();
            }
        });
    }

    /**
     * Requests the page of notices that follows lastRecodeId for the saved community and the
     * notice type id, and merges the reply into properties when the server reports success.
     */
    private void loadNotices(String lastRecodeId) {

        DataResponseHandler responseHandler = new DataResponseHandler(
                NotifyTabActivity.this, true, false) {

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.debug("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);

                // State "1" marks success; any other state shows the server message and leaves
                // both the list and the loading flag unchanged.
                if (resp.getState().equals("1")) {
                    try {
                        ArrayList<Property> data = new ArrayList<Property>();
                        JSONObject json = new JSONObject(response);
                        data = JsonUtils.parseJsonArray(json.getJSONArray("data"), Property.class);
                        // Only a non-empty page re-enables paging, so a reply with no items ends
                        // loading on scroll.
                        if (data.size() > 0) {
                            loading = false;
                        }
                        // Each returned notice is appended only when properties does not already
                        // contain an equal one, so a page that overlaps what is already shown adds
                        // no duplicates.
                        if (properties.size() != 0) {
                            for (int i = 0; i < properties.size(); i++) {
                                for (int k = 0; k < data.size(); k++) {
                                    if (!properties.contains(data.get(k))) {
                                        properties.add(data.get(k));
                                    }
                                }
                            }

                        } else {
                            // On the first page nothing can collide, so the whole page is appended
                            // in server order.
                            properties.addAll(data);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("" + resp.getMessage());
                }
            }

            @Override
            public void logFailure(Throwable error) {
                LogUtil.error("MgqDataHandler",
                        "===in  onFailure==" + error.getMessage());
                showToast("网络连接失败");
            }
        };

        // A missing or empty saved user_id is sent as "1".
        RequestParams params = new RequestParams();
        if (PrefsUtil.getString(NotifyTabActivity.this, "user_id") != null && !PrefsUtil.getString(NotifyTabActivity.this, "user_id").equals("")) {
            params.put("userid", PrefsUtil.getString(NotifyTabActivity.this, "user_id"));
        } else {
            params.put("userid", "1");
        }
        params.put("commid", ((DemoApp) getApplicationContext()).commId);
        params.put("lastrecordid", lastRecodeId);
        params.put("typeid", "10000004");
        RestClient.get(ApiConfig.queryInfoUrlAlt, params, responseHandler);
        // Marks a request as pending; the scroll listener checks this flag before asking for
        // another page.
        loading = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, a response that arrives late fails inside its try block and is only logged,
        // and getCount reports zero rows.
        properties.clear();
        properties = null;
        adapter = null;
    }


    class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return properties == null ? 0 : properties.size();
        }

        @Override
        public Object getItem(int position) {
            Object ite = null;
            try {
                ite = properties.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ite;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Read notices (isRead "1") get type 0 and all others get type 1, so a recycled row is
         * only reused for a notice with the same read state. A missing item or a null isRead also
         * yields 0.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                Property item = properties.get(position);
                if (item.getIsRead().equals("1")) {
                    return 0;
                }
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Must stay above the largest value getItemViewType returns, which is 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored as the view's tag, so the findViewById
            // lookups run only once per inflated row.
            NoticeViewHolder holder = null;
            if (convertView == null) {
                holder = new NoticeViewHolder();
                convertView = LayoutInflater.from(NotifyTabActivity.this).inflate(
                        R.layout.notify_item_modify, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }
            try {
                Property item = properties.get(position);
                // A publish time in "yyyy-MM-dd" form is shown as month and day with unit
                // characters. An unparsable value leaves the time view showing whatever a recycled
                // row held before.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
                try {
                    Date date = sdf.parse(item.getPublishtime());
                    String data = sdf1.format(date);
                    holder.time.setText(data);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.title.setText(item.getTitle());
                // Only "1" counts as read; any other value gets the unread colour.
                if (item.getIsRead().equals("1")) {
                    holder.title.setTextColor(getResources().getColor(R.color.notification_read_text_color));
                } else {
                    holder.title.setTextColor(getResources().getColor(R.color.notification_unread_text_color));
                }
                // The plain-text field still goes through Html.fromHtml, so markup and entities in
                // it are rendered rather than shown literally.
                holder.content.setText(Html.fromHtml(item
                        .getInfopuretext().trim()));
                ImageLoader3.displayImage(R.drawable.default_design, holder.icon,
                        item.getThumburl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Caches the four child views of one notify_item_modify row.
     */
    public final class NoticeViewHolder {
        public TextView title;
        public TextView content;
        public TextView time;
        public ImageView icon;
    }

}
