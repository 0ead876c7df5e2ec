/*
 * Shows a paged list of projects of one type, either volunteer sign-ups when the "type" extra is
 * "1" or donations otherwise, plus an auto-rotating image pager of the recommended ones. loadData
 * posts the type and the highest row number seen so far, then splits each returned object by its
 * isrecommend flag: recommended ones go to recommendData and get a pager page, and the rest go to
 * listData for GongYiAdapter. Pulling up from the list's end calls loadData again, so later pages
 * are appended to both lists. A timer on a background thread posts to a main-thread Handler every
 * three seconds to advance the pager, and PageChangeListener keeps currentIndex, the indicator
 * dots and the header title in step with the visible page.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class GongYiListActivity extends BaseActivity {

	/**
	 * Backs the main list; it reads listData directly, so it must be notified after loadData
	 * appends rows.
	 */
	GongYiAdapter adapter;
	/**
	 * Non-recommended projects in arrival order; it only grows, because later pages are appended
	 * and never replace it.
	 */
	ArrayList<JSONObject> listData = new ArrayList<JSONObject>();
	/**
	 * Recommended projects in arrival order; an entry's position here is also its pager page, its
	 * dot offset and its image view id minus 10000.
	 */
	ArrayList<JSONObject> recommendData = new ArrayList<JSONObject>();
	/**
	 * Sent with every request; it also picks the title, where "1" means volunteer sign-up.
	 */
	String type = "";
	/**
	 * Largest rownum seen in any response, sent as lastrecordid so the next pull-up asks for rows
	 * after it; it starts at 0 for the first load.
	 */
	int lastRecordId = 0;
	private ViewPager viewPager;
	private Timer timer;
	private List<ImageView> pageViews = new ArrayList<ImageView>();
	/**
	 * Index of the pager page last reported as selected; it starts at 0 and is read by the timer
	 * Handler and by the header text code.
	 */
	int currentIndex;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gong_yi_list);
		// Requires a "type" extra; with no extras or no such key this line or the equals below
		// throws.
		type = getIntent().getExtras().getString("type");
		if (type.equals("1")) {
			((TextView) findViewById(R.id.tv_title)).setText("志愿者报名");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("公益捐赠");
		}
		MobclickAgent.onEvent(GongYiListActivity.this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling up at the end triggers a refresh, so the list loads more pages and is never
		// reloaded from the top.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadData(false);
					}
				});
		ListView listview = refreshListView.getRefreshableView();
		adapter = new GongYiAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					Intent intent = new Intent(GongYiListActivity.this, BecomeVolunteerActivity.class);
					// Subtracts one from the clicked position because the refreshable list carries
					// one header row ahead of the adapter's rows, so position 1 maps to listData
					// index 0.
					intent.putExtra("id", listData.get(arg2 - 1).getString("projectid"));
					intent.putExtra("title", listData.get(arg2 - 1).getString("title"));
					intent.putExtra("time", listData.get(arg2 - 1).getString("deadline"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Passes true only on this first load; pull-up loads pass false, and the flag goes
		// straight to DataResponseHandler.
		loadData(true);


		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Created here on the main thread, so handleMessage runs there and may touch the pager,
		// which the Timer thread must not do; it wraps to page 0 after the last one, so with 3
		// recommended items the pages go 0, 1, 2, 0.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (currentIndex < recommendData.size() - 1)
					viewPager.setCurrentItem(currentIndex + 1);
				else
					viewPager.setCurrentItem(0);
			}
		};
		timer = new Timer();
		// Runs on the Timer's own thread and only posts a message; while recommendData is empty
		// nothing is posted and the pager stays still.
		TimerTask task = new TimerTask() {  
        public void run() {   
        	if (recommendData.size() != 0) {
        		handler.sendEmptyMessage(0);  
        	} 
        }   
		};   
		// First tick after 3000 ms, then one every 3000 ms, until onDestroy cancels it.
		timer.schedule(task, 3000, 3000);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the Timer thread, so no ticks reach the Handler after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Each call appends to the existing lists rather than replacing them, and the pull-to-refresh
	 * spinner is stopped on success and on failure alike.
	 */
	private void loadData(final boolean show) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, show,
				false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				// A state other than "1" only shows the server's message; nothing is added and
				// lastRecordId is unchanged.
				if (resp.getState().equals("1")) {
					try {
						JSONArray array = new JSONObject(response)
								.getJSONArray("data");
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Turns the view id back into a recommendData index, so id 10002
								// opens recommendData.get(2).
								int i = arg0.getId() - 10000;
								try {
									Intent intent = new Intent(GongYiListActivity.this, BecomeVolunteerActivity.class);
									intent.putExtra("id", recommendData.get(i).getString("projectid"));
									intent.putExtra("title", recommendData.get(i).getString("title"));
									intent.putExtra("time", recommendData.get(i).getString("deadline"));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						// lastRecordId is raised for every row, recommended or not, so the next
						// request continues after the highest rownum in this page.
						for (int i = 0, len = array.length(); i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							int l = obj.getInt("rownum");
							if (l > lastRecordId) {
								lastRecordId = l;
							}
							// An isrecommend of 1 sends the item to the pager; any other value
							// sends it to the list.
							if (obj.getInt("isrecommend") == 1) {
								recommendData.add(obj);
								// position of this item within the recommended list and the pager
								int index = recommendData.size() - 1;
								String imageUrl = obj.getString("bigpic");
								ImageView imageView = new ImageView(GongYiListActivity.this);
								// The 10000 offset lets the shared click listener recover the
								// index from the id.
								imageView.setId(10000 + index);
								imageView.setOnClickListener(listener);
								imageView.setBackgroundColor(0xFFCCCCCC);
								imageView.setTag(imageUrl);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								// The first recommended item clears pageViews, which drops the
								// placeholder page added when an earlier load found none.
								if (index == 0) {
									pageViews.clear();
								}
								pageViews.add(imageView);
								ImageLoader3.display(R.drawable.default_design, imageView,
										imageUrl);
								// The indicator dots have consecutive ids starting at dot0; index
								// 2 makes dot0 + 2 visible, and an index past the last dot gets none.
								View dot = findViewById(R.id.dot0 + index);
								if (dot != null) dot.setVisibility(View.VISIBLE);
								// A fresh adapter is set after each added page so the pager picks
								// up the new count.
								viewPager.setAdapter(new ImagePagerAdapter());
							} else {
								listData.add(obj);
							}
						} 
						// The header shows the title of the page at currentIndex, which is 0 until
						// a page change is reported.
						if (recommendData.size() > 0) {
							try {
								((TextView) findViewById(R.id.title)).setText(recommendData.get(currentIndex).getString("title"));
								((TextView) findViewById(R.id.time)).setText("活动截止: " + recommendData.get(currentIndex).getString("deadline"));	
								// The deadline text is filled in but hidden in the header;
								// PageChangeListener later updates its text without making it
								// visible.
								findViewById(R.id.time).setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// With no recommended items so far, the pager gets a single grey
							// placeholder page showing the default drawable, and no dot is made
							// visible.
							ImageView imageView = new ImageView(GongYiListActivity.this);
							imageView.setBackgroundColor(0xFFCCCCCC);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setImageResource(R.drawable.default_design);
							pageViews.clear();
							pageViews.add(imageView);
							viewPager.setAdapter(new ImagePagerAdapter());
						}
						// Needed for the list to show rows appended to listData during this
						// response.
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						// Rows parsed before the exception stay in listData, so the list is still
						// refreshed to show them.
						adapter.notifyDataSetChanged();
					}
				} else {
					showToast("" + resp.getMessage());
				}

				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}

			// Network failure leaves both lists and lastRecordId unchanged, so the next pull-up
			// repeats the same request.
			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler",
						"===in  onFailure==" + error.getMessage());

				showToast("网络连接失败");

				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}

		};

		RequestParams params = new RequestParams();
		params.put("type", type);
		// lastRecordId goes out as a decimal string, "0" on the first load.
		params.put("lastrecordid", String.valueOf(lastRecordId));
		RestClient.post(ApiConfig.getProjectListUrl, params, responseHandler);
	}

	/**
	 * Serves the views held in pageViews, one page each, so getCount follows that list's size.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * The page's own view is returned as its key object, which is why isViewFromObject
		 * compares by identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int i) {
			((ViewPager) arg0).addView(pageViews.get(i));
			return pageViews.get(i);
		}

		@Override
		public void destroyItem(View arg0, int i, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Moves the focused dot and rewrites the header from recommendData whenever a page is
	 * selected, whether by swipe or by the timer.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			// The old dot is reset before currentIndex changes, so exactly one dot carries the
			// focused drawable; a null lookup means there is no dot for that index.
			View oldDot = findViewById(R.id.dot0 + currentIndex);
			if (oldDot != null)
				oldDot.setBackgroundResource(R.drawable.dot_normal_2);
			currentIndex = i;
			View newDot = findViewById(R.id.dot0 + currentIndex);
			if (newDot != null)
				newDot.setBackgroundResource(R.drawable.dot_focused_2);
			try {
				((TextView) findViewById(R.id.title)).setText(recommendData.get(currentIndex).getString("title"));
				((TextView) findViewById(R.id.time)).setText("活动截止: " + recommendData.get(currentIndex).getString("deadline"));				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	/**
	 * Caches one list row's child views in the row's tag so recycled rows skip the findViewById
	 * calls.
	 */
	public final class ViewHolder {
		public ImageView icon;
		public TextView title, brief, time;
		public ImageView status;
	}

	/**
	 * Rows come straight from listData by position; getItem and getItemId are not used by the
	 * click handler, which also reads listData.
	 */
	class GongYiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row is inflated and its holder stored; otherwise the
			// holder is taken from the recycled row's tag.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_gongyi, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.status = (ImageView) convertView.findViewById(R.id.status);
				holder.brief = (TextView) convertView
						.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The status badge is shown on the first three rows (positions 0 to 2) and hidden on
			// the rest, whatever the item's data.
			if (position < 3)
				holder.status.setVisibility(View.VISIBLE);
			else
				holder.status.setVisibility(View.INVISIBLE);
			// The row's text and thumbnail are written on every call, so a recycled row never
			// keeps the previous item's content.
			JSONObject item = listData.get(position);
			try {
				holder.title.setText(item.getString("title"));
				holder.brief.setText(item.getString("brief"));
				holder.time.setText("活动截止: " + item.getString("deadline"));
				ImageLoader3.display(R.drawable.default_design, holder.icon,
						item.getString("thumbnail"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
