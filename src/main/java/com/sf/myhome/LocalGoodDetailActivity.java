/*
 * Shows a paged list of merchants for one category, with the title and category code taken from
 * the intent extras "title" and "type". loadData posts the community id, the category and rowNum.
 * It appends every returned object to goodList and keeps the last object's "rownum" so the next
 * request continues from there. GoodAdapter renders goodList and sends taps on a row's call, map
 * and body views to a dialer, MapViewActivity or WebviewContentActivity. It finds the row by a
 * list index stored as a String tag on the tapped view. The first load runs in onCreate, and later
 * loads run only when the list is pulled at its end.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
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
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class LocalGoodDetailActivity extends BaseActivity {
	/**
	 * Entries accumulate across loads and are never cleared, so each page is appended after the
	 * previous ones.
	 */
	ArrayList<JsonObject> goodList = new ArrayList<JsonObject>();
	GoodAdapter adapter;
	/**
	 * Paging cursor sent as "rownum": it is 0 for the first request and is replaced after each
	 * successful page that is not empty.
	 */
	int rowNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_good_detail);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent()
				.getStringExtra("title"));
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling at the end of the list triggers a request, which loads the next page;
		// pulling down at the start does nothing.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadData(false);
					}
				});

		ListView listview = refreshListView.getRefreshableView();
		adapter = new GoodAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the list has a header view, so positions start at 1
				int index = arg2 - 1;
				// For example, tapping the first merchant gives arg2 = 1, which is index 0 in
				// goodList.
				JsonObject obj = goodList.get(index);

				Intent intent = new Intent(LocalGoodDetailActivity.this,
						WebviewContentActivity.class);
				intent.putExtra("url", obj.getString("selectedremark"));
				intent.putExtra("title", "商家详情");
				startActivity(intent);
			}
		});
		// The first load passes true as the handler's second argument, while pull-up loads pass
		// false.
		loadData(true);
	}

	private void loadData(boolean isShow) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, isShow, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					JsonArray jArr = JsonUtil.parseObject(response)
							.getJSONArray("data");
					int count = jArr.size();
					for (int i = 0; i < count; i++) {
						JsonObject obj = jArr.getJSONObject(i);
						goodList.add(obj);
						// Only the last element's rownum is kept; if a page's last item has rownum
						// 20, the next request sends "20". An empty page leaves rowNum unchanged.
						if (i == count - 1) {
							rowNum = obj.getIntValue("rownum");
						}
					}
				} else {
					showToast("" + resp.getMessage());
				}
				((PullToRefreshListView) findViewById(R.id.listview))
						.onRefreshComplete();
				// The tip view is made visible only when nothing at all has been loaded.
				if (goodList.size() == 0) {
					findViewById(R.id.tip).setVisibility(View.VISIBLE);
				}
				// Notifying after the append lets the ListView draw the new rows.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void logFailure(Throwable arg) {
				// On failure goodList and rowNum are untouched, so the next pull repeats the same
				// request; the refresh indicator is closed below.
				showToast("网络连接失败");
				((PullToRefreshListView) findViewById(R.id.listview))
						.onRefreshComplete();
			}
		};
		RequestParams params = new RequestParams();
		// The community id is read from the application object.
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("rownum", String.valueOf(rowNum));
		params.put("selectedtype", getIntent().getStringExtra("type"));
		RestClient.post(ApiConfig.getSelectedListUrl, params, responseHandler);
	}

	/**
	 * The adapter reads rows from goodList by position, and getItem and getItemId are not used for
	 * that. It is also the click listener for the per-row views, which pass their index through
	 * String tags.
	 */
	class GoodAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return goodList.size();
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
			ViewHolder holder;
			// Views are inflated and child lookups done only when there is no recycled view; a
			// recycled view carries its holder in its tag.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) LocalGoodDetailActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_house_ju, null);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.call = (ImageView) convertView.findViewById(R.id.call);
				holder.address = (TextView) convertView.findViewById(R.id.addr);
				holder.map = (TextView) convertView.findViewById(R.id.map);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.shop0 = (TextView) convertView.findViewById(R.id.shop0);
				holder.shop1 = (TextView) convertView.findViewById(R.id.shop1);
				holder.shop2 = (TextView) convertView.findViewById(R.id.shop2);
				holder.shop3 = (ImageButton) convertView
						.findViewById(R.id.shop3);
				holder.layout0 = (RelativeLayout) convertView
						.findViewById(R.id.layout0);
				holder.layout1 = (LinearLayout) convertView
						.findViewById(R.id.layout1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JsonObject obj = goodList.get(position);
			ImageLoader3.displayImage(R.drawable.default_design, holder.image,
					obj.getString("selectedpic"));
			holder.title.setText(obj.getString("selectedname"));
			int count = obj.getIntValue("selectedtype");
			// show as many of the five star views as the count says
			for (int i = 0; i < 5; i++) {
				// Ids star0 to star4 are looked up by name on every bind. For example, a count of
				// 3 shows star0 to star2 and hides star3 and star4, a count above 5 shows all
				// five, and 0 or less shows none.
				int id = getResources().getIdentifier("star" + i, "id", getPackageName());
				if (i < count) {
					convertView.findViewById(id).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(id).setVisibility(View.INVISIBLE);
				}
			}
			// Tags and listeners are set on every bind because a recycled view still carries the
			// tag of the position it showed before.
			holder.call.setTag(String.valueOf(position));
			holder.call.setOnClickListener(this);
			holder.address.setText(obj.getString("selectedaddress"));
			holder.map.setTag(String.valueOf(position));
			holder.map.setOnClickListener(GoodAdapter.this);
			holder.content.setText(obj.getString("selecteddec"));
			// layout1 is hidden on every bind.
			holder.layout1.setVisibility(View.GONE);
			holder.layout0.setTag(String.valueOf(position));
			holder.layout0.setOnClickListener(this);
			holder.shop3.setTag(String.valueOf(position));
			holder.shop3.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The tag string is parsed back into an index into goodList.
			int index = Integer.valueOf((String) v.getTag());
			JsonObject obj = goodList.get(index);
			if (v.getId() == R.id.call) {
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				Intent myIntentDial = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + obj.getString("selectedtel")));
				startActivity(myIntentDial);
			} else if (v.getId() == R.id.map) {
				Intent intent = new Intent(LocalGoodDetailActivity.this,
						MapViewActivity.class);
				// Coordinates go out as Double extras named "lat" and "lng", next to the address,
				// phone and name.
				intent.putExtra("lat",
						Double.valueOf(obj.getDouble("latitude")));// 纬度
				intent.putExtra("lng",
						Double.valueOf(obj.getDouble("longitude")));// 经度
				intent.putExtra("add", obj.getString("selectedaddress"));
				intent.putExtra("tel", obj.getString("selectedtel"));
				intent.putExtra("title", obj.getString("selectedname"));
				startActivity(intent);
			} else if (v.getId() == R.id.layout0) {
				Intent intent = new Intent(LocalGoodDetailActivity.this,
						WebviewContentActivity.class);
				intent.putExtra("url", obj.getString("selectedremark"));
				intent.putExtra("title", "商家详情");
				startActivity(intent);
			}
		}
	}

	/**
	 * Holds the child views of one inflated row, so a recycled row skips the findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView title; // 标题
		public ImageView call;
		public TextView address;
		public TextView map;
		public TextView content;
		public TextView shop0;
		public TextView shop1;
		public TextView shop2;
		public ImageButton shop3;
		public RelativeLayout layout0;
		public LinearLayout layout1;
	}
}
