/*
 * Shows a category's image-and-text items as a list of groups, one list row per group, each with a
 * time line and a stack of tappable entries. onCreate clears the local imagetext table, reads
 * whatever cached groups it still finds, shows the last of them and then calls loadData. loadData
 * fetches groups from the server and appends each group's subdata and createtime to the parallel
 * lists groupRows and groupTimes. Pulling at the end first steps back through the cached groups
 * and asks the server for more, from the highest rownum seen so far, once they run out.
 * ImageTextAdapter renders groupRows and opens WebviewActivity for a tapped entry.
 */
package com.sf.myhome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import unnamed.JsonUtil;

public class ImageTextActivity extends BaseActivity {
	ImageTextAdapter adapter;
	View footerView;
	/**
	 * One JSONArray of entries per list row, index-aligned with groupTimes for rows that came from
	 * the server. onDestroy sets it to null, and loadData's handler checks for that to drop late
	 * responses.
	 */
	ArrayList<JSONArray> groupRows = new ArrayList<JSONArray>();
	ArrayList<String> groupTimes = new ArrayList<String>();
	/**
	 * Rows of the distinct group_type query, ordered by itemid ascending; groupIndex counts down
	 * through them.
	 */
	ArrayList<JSONObject> groupTypes = new ArrayList<JSONObject>();
	/**
	 * Highest rownum seen in any server response so far, sent as lastrecordid when paging; it only
	 * grows.
	 */
	int maxRecordId = 0;
	/**
	 * Group groupIndex-1 is the cached group shown most recently. With 3 cached groups it starts
	 * at 3 (group 2 shown); pulls show group 1, then group 0, and the third pull reaches 0 and
	 * goes to the server.
	 */
	int groupIndex = 0;
	/**
	 * Category id from the intent extras: it is sent with every query, hides the dial button for
	 * 2, clears a push flag for 3 and adds commtype for 14 to 16.
	 */
	int category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_text);

		((DemoApp) getApplicationContext()).dataManager.execSql("delete from imagetext");

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getExtras().getString("title"));
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setBackgroundDrawable(getResources().getDrawable(R.drawable.home_frg_tel));
		findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the number stored under the propertycenter preference; ACTION_DIAL only
				// opens the dialer with it filled in and does not place the call.
				String companyphone = PrefsUtil.getString(ImageTextActivity.this, "propertycenter");
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyphone));
				startActivity(dialIntent);
			}
		});
		category = getIntent().getExtras().getInt("category");
		if (category == 2) {
			findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		}
		if (category == 3) {
			((DemoApp) getApplicationContext()).pushFlags[1] = false;
		}
		final PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only a pull from the bottom triggers onRefresh, which is how older groups are paged in.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Show the next cached group first, then ask the server for more
				groupIndex--;
				// While cached groups remain, the previous one is inserted at index 0 so it
				// appears above the rows already shown.
				if (groupIndex > 0) {
					ArrayList<JSONObject> array = new ArrayList<JSONObject>();
					try {
						((DemoApp) getApplicationContext()).dataManager.query(array,
								"select * from imagetext where category='1' and group_type="
										+ groupTypes.get(groupIndex - 1).getString("group_type"));
						JSONArray jsonArray = new JSONArray();
						for (int i = 0, len = array.size(); i < len; i++) {
							jsonArray.put(i, array.get(i));
						}
						groupRows.add(0, jsonArray);
						adapter.notifyDataSetChanged();
						// The Handler belongs to the UI thread while the Timer fires on its own
						// thread, so the message brings onRefreshComplete back to the UI thread
						// after 200 ms.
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
					// No cached group left, so continue from the server after maxRecordId.
					loadData(false, true);
				}
			}
		});

		ListView listview = refreshListView.getRefreshableView();
		adapter = new ImageTextAdapter();
		listview.setAdapter(adapter);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		footerView = mInflater.inflate(R.layout.more_foot, null);

		((DemoApp) getApplicationContext()).dataManager.query(groupTypes,
				"select distinct(group_type) from imagetext where category='1' order by itemid asc");
		// Start past the last cached group so that group (the last by itemid) is the first one
		// shown.
		groupIndex = groupTypes.size();
		if (groupIndex > 0) {
			ArrayList<JSONObject> array = new ArrayList<JSONObject>();
			try {
				((DemoApp) getApplicationContext()).dataManager.query(array,
						"select * from imagetext where category='1' and group_type="
								+ groupTypes.get(groupIndex - 1).getString("group_type"));
				JSONArray jsonArray = new JSONArray();
				for (int i = 0, len = array.size(); i < len; i++) {
					jsonArray.put(i, array.get(i));
				}
				groupRows.add(jsonArray);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The first argument is the handler's show flag; it is true only when no cached group was
		// put on screen.
		if (groupTypes.size() > 0) {
			loadData(false, false);
		} else {
			loadData(true, false);
		}
	}

	/**
	 * Fetches groups for this category and appends them after the rows already in groupRows.
	 * up=false asks from lastrecordid 0, up=true continues from maxRecordId. Every path in the
	 * handler ends the pull-to-refresh state except the early return after onDestroy.
	 */
	private void loadData(boolean show, final boolean up) {
		final PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		final ListView listview = refreshListView.getRefreshableView();
		// The footer is taken off before each request and put back only after a response that
		// brought at least one group.
		listview.removeFooterView(footerView);
		DataResponseHandler responseHandler = new DataResponseHandler(this, show, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				// onDestroy nulls groupRows; a response arriving after that is ignored here.
				if (groupRows == null) {
					return;
				}
				LogUtil.d("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject json = new JSONObject(response);
						JSONArray array = json.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = array.getJSONObject(i);
							int groupid = obj.getInt("rownum");
							// Keeps the largest rownum, e.g. rownums 5, 9, 7 leave 9. The zero
							// check lets the first value replace the initial 0 even when it is
							// smaller.
							if (maxRecordId == 0) {
								maxRecordId = groupid;
							} else if (groupid > maxRecordId) {
								maxRecordId = groupid;
							}
							groupRows.add(obj.getJSONArray("subdata"));
							groupTimes.add(obj.getString("createtime"));
						}
						if (count > 0) {
							listview.addFooterView(footerView);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ImageTextActivity.this, "暂无更多数据", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e1) {
						// On a malformed response the list still refreshes with any groups
						// appended before the error.
						adapter.notifyDataSetChanged();
					}
					PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
					refreshListView.onRefreshComplete();
				} else {
					showToast("" + resp.getMessage());
					refreshListView.onRefreshComplete();
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.e("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
				refreshListView.onRefreshComplete();
			}
		};
		RequestParams params = new RequestParams();
		params.put("category", String.valueOf(category));
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		if (category == 14 || category == 15 || category == 16) {
			params.put("commtype", ((DemoApp) getApplicationContext()).commType);
		}
		// The first load starts from 0; paging sends the largest rownum received so far.
		if (!up) {
			params.put("lastrecordid", String.valueOf(0));
		} else {
			params.put("lastrecordid", String.valueOf(maxRecordId));
		}
		RestClient.get(ApiConfig.queryPropertyMgmtUrl, params, responseHandler);
	}

	/**
	 * Each row is one group: the time header plus one inflated entry view per element of that
	 * group's JSONArray. The adapter itself is the click listener of every entry view.
	 */
	class ImageTextAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return groupRows.size();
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
			LayoutInflater mInflater = (LayoutInflater) ImageTextActivity.this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final ImageTextViewHolder holder;
			if (convertView == null) {
				holder = new ImageTextViewHolder();
				convertView = mInflater.inflate(R.layout.service_item, null);
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ImageTextViewHolder) convertView.getTag();
			}
			// Expects groupTimes to hold an entry at the same index as groupRows.
			holder.timeView.setText(groupTimes.get(position));
			// A recycled row still holds the previous group's entries, so they are removed before
			// this group's are added.
			holder.contentLayout.removeAllViewsInLayout();
			JSONArray array = groupRows.get(position);
			int count = array.length();
			for (int i = 0; i < count; i++) {
				View layout;
				// The first entry uses the top layout and the rest the bottom layout, e.g. a group
				// of 3 gets one top view and two bottom views.
				if (i == 0) {
					layout = mInflater.inflate(R.layout.image_text_top, null);
				} else {
					layout = mInflater.inflate(R.layout.image_text_bottom, null);
				}
				try {
					JSONObject obj = array.getJSONObject(i);
					// The entry's JSON rides on its view so onClick can read it back.
					layout.setTag(obj);
					layout.setOnClickListener(this);
					String imageUrl = obj.getString("itempicurl");
					ImageView imageView = (ImageView) layout.findViewById(R.id.img);
					ImageLoader3.displayImage(R.drawable.default_design, imageView, imageUrl);
					((TextView) layout.findViewById(R.id.title)).setText(obj.getString("itemname"));
					holder.contentLayout.addView(layout);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Opens WebviewActivity with the tapped entry's fields plus the type and title this
		 * activity was started with, then records brandname, brandid and telephone on the
		 * application object. A key missing before startActivity ends the tap with nothing opened.
		 */
		@Override
		public void onClick(View arg0) {
			try {
				JSONObject obj = (JSONObject) arg0.getTag();
				String telephone = obj.getString("telephone");
				String contenturl = obj.getString("contenturl");
				String title = obj.getString("itemname");
				String imgUrl = obj.getString("itempicurl");
				Intent intent = new Intent(ImageTextActivity.this, WebviewActivity.class);
				intent.putExtra("url", contenturl);
				intent.putExtra("title", title);
				intent.putExtra("imgUrl", imgUrl);
				intent.putExtra("itemid", obj.getString("itemid"));
				intent.putExtra("type", getIntent().getExtras().getString("type"));
				intent.putExtra("telephone", telephone);
				intent.putExtra("name", getIntent().getExtras().getString("title"));
				startActivity(intent);
				((DemoApp)getApplicationContext()).callBrandName=obj.getString("brandname");
				((DemoApp)getApplicationContext()).callBrandId=obj.getString("brandid");
				((DemoApp)getApplicationContext()).callPhone=obj.getString("telephone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Keeps a row's two views in its tag so recycled rows skip findViewById.
	 */
	public final class ImageTextViewHolder {
		public LinearLayout contentLayout;
		public TextView timeView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		groupRows.clear();
		groupRows = null;
		groupTimes.clear();
		groupTimes = null;
		groupTypes.clear();
		groupTypes = null;
	}
}
