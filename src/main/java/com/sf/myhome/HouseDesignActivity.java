/*
 * Shows a home-design screen with three switchable sections: a paged list of grouped image-text
 * items for each group type, an ad banner with shortcut buttons, and a pull-to-load list of
 * styles. onCreate wires the buttons, then loadTabs fetches the group types, builds one tab title
 * and one list page per type, and requests the first type through loadGroupPage. Selecting another
 * page clears the shared group lists and bumps groupRequestSeq, so late responses for the old tab
 * are ignored. The banner (loadBanner) and the style list (loadStyles) load only when their
 * section is first shown. Taps on tab titles, banner images and shortcut buttons all reach the
 * activity's onClick, which tells them apart by view id.
 */
package com.sf.myhome;

import android.content.Context;
import unnamed.JsonUtil;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons, for the generated tab titles (ids from 20000) and
 * for the banner images (ids from 10000).
 */
public class HouseDesignActivity extends BaseActivity implements
		OnClickListener {

	LinearLayout tabLayout;
	View footerView;
	private ViewPager bannerPager;
	/**
	 * Index of the banner dot currently drawn as focused; DotPageChangeListener resets this dot
	 * before moving the focus.
	 */
	private int dotIndex;
	/**
	 * Ad records from the last banner response; the default branch of onClick indexes it by a
	 * banner image's id minus 10000.
	 */
	private JSONArray adInfos;
	private ViewPager tabPager;
	StyleListAdapter styleAdapter;
	GroupListAdapter groupAdapter;
	/**
	 * One JSONArray of sub-items per row of the group list; GroupListAdapter reads this list and
	 * groupTimes by the same position, so each row added here needs a matching time.
	 */
	ArrayList<JSONArray> groupList = new ArrayList<JSONArray>();
	ArrayList<JSONObject> styleList = new ArrayList<JSONObject>();
	/**
	 * Distinct cached group types read in onCreate.
	 */
	ArrayList<JSONObject> groupTypes = new ArrayList<JSONObject>();
	ArrayList<String> groupTimes = new ArrayList<String>();

	/**
	 * Largest rownum seen for the current group type; it is sent as lastrecordid when pulling for
	 * more and reset to 0 on a tab change.
	 */
	int maxGroupId = 0;
	int groupTypeCount = 0;
	/**
	 * Bumped on each tab change; a group response compares it with the value captured at request
	 * time and is dropped on a mismatch.
	 */
	int groupRequestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_design);
		((DemoApp) getApplicationContext()).dataManager
				.execSql("delete from imagetext");
		tabLayout = (LinearLayout) findViewById(R.id.tab);

		((TextView) findViewById(R.id.tv_title)).setText("家装建材");

		// Counts an analytics event named by the screen title.
		MobclickAgent.onEvent(this,
				((TextView) findViewById(R.id.tv_title)).getText().toString());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared footer row moved between the group lists: loadGroupPage removes it before each
		// request and adds it back once rows arrive.
		footerView = inflater.inflate(R.layout.more_foot, null);

		findViewById(R.id.left_tab).setOnClickListener(this);
		findViewById(R.id.right_tab).setOnClickListener(this);
		findViewById(R.id.center_tab).setOnClickListener(this);

		findViewById(R.id.design_0).setOnClickListener(this);
		findViewById(R.id.design_1).setOnClickListener(this);
		findViewById(R.id.design_2).setOnClickListener(this);
		findViewById(R.id.design_3).setOnClickListener(this);
		findViewById(R.id.design_4).setOnClickListener(this);
		findViewById(R.id.design_5).setOnClickListener(this);

		((DemoApp) getApplicationContext()).dataManager
				.query(groupTypes,
						"select distinct(group_type) from imagetext where category='4' order by itemid asc");
		// Only when some cached type exists are the rows of the last type in query order packed
		// into a JSONArray and added as one group row.
		groupTypeCount = groupTypes.size();
		if (groupTypeCount > 0) {
			ArrayList<JSONObject> array = new ArrayList<JSONObject>();
			try {
				((DemoApp) getApplicationContext()).dataManager
						.query(
								array,
								"select * from imagetext where category='4' and group_type="
										+ groupTypes.get(groupTypeCount - 1)
												.getString("group_type"));
				JSONArray jsonArray = new JSONArray();
				int len = array.size();
				for (int i = 0; i < len; i++) {
					jsonArray.put(i, array.get(i));
				}
				groupList.add(jsonArray);
				groupAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		findViewById(R.id.ibBack).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Group types come from the server, so the tab pages and groupAdapter exist only after
		// that response.
		loadTabs();

		PullToRefreshListView refreshListView = (PullToRefreshListView)findViewById(R.id.house_layout);
		// Pulling from the bottom of the style list fetches the next rows after maxRowNum.
		refreshListView.setMode(Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadStyles(false);
			}
		});
		styleAdapter=new StyleListAdapter();
		ListView listview = refreshListView.getRefreshableView();
		listview.setAdapter(styleAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(HouseDesignActivity.this,
							WebviewContentActivity.class);
					// Click positions are shifted by one before indexing styleList, so position 1
					// opens the first style.
					JSONObject item = styleList.get(position - 1);
					intent.putExtra("url", item.getString("external_url"));
					intent.putExtra("title", item.getString("style_name"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Fetches one page of groups for groupTypeId into the list on the current tab page. With up
	 * false it asks from lastrecordid 0 (a fresh load); with up true it asks after maxGroupId, so
	 * a pull appends rows beyond the largest rownum seen. show is passed on to
	 * DataResponseHandler.
	 */
	private void loadGroupPage(boolean show, boolean up) {
		PullToRefreshListView refreshListView = (PullToRefreshListView) tabViews
				.get(tabPager.getCurrentItem()).findViewById(R.id.listview);
		ListView listview = refreshListView.getRefreshableView();
		listview.removeFooterView(footerView);
		// Captured now so the response can tell whether the tab changed in the meantime.
		final int requestSeq = groupRequestSeq;
		DataResponseHandler responseHandler = new DataResponseHandler(this, show,
				false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				// The list that made this request has its refresh indicator cleared whatever the
				// response.
				refreshListView.onRefreshComplete();
				// A response for a tab that is no longer selected is dropped.
				if (requestSeq != groupRequestSeq) {
					return;
				}
				// State "1" means success; any other state shows the server message instead.
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				if (resp.getState().equals("1")) {
					JSONObject data;
					JSONArray adInfos;
					try {
						data = new JSONObject(response);
						adInfos = data.getJSONArray("data");
						int count = adInfos.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = adInfos.getJSONObject(i);
							// Tracks the highest rownum; for example, rows 7, 12 and 9 take
							// maxGroupId from 0 to 7, then to 12, and 9 leaves it at 12, which the
							// next pull sends as lastrecordid.
							int groupid = obj.getInt("rownum");
							if (maxGroupId == 0) {
								maxGroupId = groupid;
							} else if (groupid > maxGroupId) {
								maxGroupId = groupid;
							}
							// Sub-items and creation time are appended together so the two lists
							// stay index-aligned.
							groupList.add(obj.getJSONArray("subdata"));
							groupTimes.add(obj.getString("createtime"));

						}
						// The footer returns only when this page brought rows; an empty page
						// leaves it off the list.
						if (count > 0) {
							listview.addFooterView(HouseDesignActivity.this.footerView);
							groupAdapter.notifyDataSetChanged();

						}
					} catch (JSONException e1) {
						// On a parse error, any rows appended before the error are still shown.
						groupAdapter.notifyDataSetChanged();
					}

					// The current page's refresh indicator is also cleared when the state is "1".
					PullToRefreshListView refreshListView = (PullToRefreshListView) tabViews
							.get(tabPager.getCurrentItem()).findViewById(R.id.listview);
					refreshListView.onRefreshComplete();
				} else {
					showToast("" + resp.getMessage());
				}

			}

			@Override
			public void logFailure(Throwable throwable) {
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + throwable.getMessage());
				refreshListView.onRefreshComplete();
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		params.put("category", "4");
		params.put("commid", ((DemoApp) getApplicationContext()).commId);

		// Type chosen by loadTabs or by the page change listener.
		params.put("grouptypeid", groupTypeId);

		if (!up) {
			params.put("lastrecordid", String.valueOf(0));
		} else {
			params.put("lastrecordid", String.valueOf(maxGroupId));
		}
		RestClient.get(ApiConfig.queryPropertyMgmtUrl, params, responseHandler);

	}

	/**
	 * Group type records from the last loadTabs response; tab title i and page i both map to entry
	 * i.
	 */
	JSONArray groupTypeArray = null;

	/**
	 * Requests the group types for category 4. For each type it adds a tab title TextView (id
	 * 20000 plus the index, half the screen wide so two fit across) and inflates a page holding a
	 * pull-to-refresh list. All pages share the single groupAdapter, so whichever page is visible
	 * shows the current type's groups.
	 */
	private void loadTabs() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				if (resp.getState().equals("1")) {

					JSONObject data;

					try {
						data = new JSONObject(response);
						groupTypeArray = data.getJSONArray("data");
						int count = groupTypeArray.length();
						WindowManager wm = getWindowManager();
						int width = wm.getDefaultDisplay().getWidth();
						getLayoutInflater();
						LayoutInflater lf = LayoutInflater.from(HouseDesignActivity.this);
						// Created before the pages, because every page's list is given this one
						// adapter.
						groupAdapter=new GroupListAdapter();
						for (int i = 0; i < count; i++) {
							JSONObject obj = groupTypeArray.getJSONObject(i);
							TextView tv = new TextView(HouseDesignActivity.this);
							tv.setOnClickListener(HouseDesignActivity.this);
							tv.setId(i + 20000);
							tv.setTextSize(15);
							tv.setTextColor(Color.parseColor("#888888"));
							if (i == 0) {
								// Only the first title starts highlighted, matching the first page
								// shown.
								tv.setBackgroundResource(R.drawable.design_tab_bg);
							}
							tv.setText(obj.getString("grouptypename"));
							tv.setGravity(Gravity.CENTER);
							android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									width / 2, LinearLayout.LayoutParams.MATCH_PARENT);
							tabLayout.addView(tv, params);
							View view = lf.inflate(R.layout.house_design_my,
									null);
							PullToRefreshListView refreshListView = (PullToRefreshListView)view.findViewById(R.id.listview);
							refreshListView.setMode(Mode.PULL_FROM_END);
							refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

								@Override
								public void onRefresh(PullToRefreshBase<ListView> refreshView) {
									// Pulling up on any page loads more rows after maxGroupId.
									loadGroupPage(false, true);			
								}
							});
							ListView listview=refreshListView.getRefreshableView();
							listview.setAdapter(groupAdapter);
							tabViews.add(view);
						}
						tabPager = (ViewPager) findViewById(R.id.viewpager);
						tabPager.setOnPageChangeListener(new OnPageChangeListener() {

							@Override
							public void onPageScrollStateChanged(int position) {

							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {

							}

							@Override
							public void onPageSelected(int position) {
								// Scrolls the title strip so the selected title's left edge is in
								// view, then highlights only that title.
								HorizontalScrollView scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
								TextView tv = (TextView) scrollview
										.findViewById(position + 20000);

								scrollview.smoothScrollTo((int) tv.getX(), 0);
								int count = groupTypeArray.length();
								for (int i = 0; i < count; i++) {
									if (position == i) {
										tabLayout.findViewById(i + 20000)
												.setBackgroundResource(
														R.drawable.design_tab_bg);
									} else {
										tabLayout
												.findViewById(i + 20000)
												.setBackgroundColor(
														android.graphics.Color.TRANSPARENT);
									}
								}
								// Resets paging, invalidates pending responses and empties the
								// shared lists before loading the new type from the start; a
								// JSONException here skips the load.
								try {
									maxGroupId = 0;
									groupRequestSeq++;
									groupList.removeAll(groupList);
									groupTimes.clear();
									groupAdapter.notifyDataSetChanged();
									groupTypeId = groupTypeArray.getJSONObject(position).getString("grouptypeid");
									loadGroupPage(true, false);
								} catch (JSONException e) {
								}

							}

						});
						tabPagerAdapter = new TabPagerAdapter();
						tabPager.setAdapter(tabPagerAdapter);
						// With no types, no group request is made and the pager has no pages.
						if (count>0) {
							groupTypeId = groupTypeArray.getJSONObject(0)
									.getString("grouptypeid");
							loadGroupPage(true, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					showToast("" + resp.getMessage());
				}

			}

			@Override
			public void logFailure(Throwable throwable) {
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + throwable.getMessage());
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		params.put("category", "4");
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.get(ApiConfig.getGroupTypeUrl, params, responseHandler);
	}

	/**
	 * Group type id sent with each group request.
	 */
	String groupTypeId;

	@Override
	public void onClick(View view) {
		// tab titles use ids from 20000, banner images ids from 10000
		if (view.getId() >= 20000 && view.getId() < 30000) {
			// Example: the title with id 20003 moves the pager to page 3.
			int index = view.getId() - 20000;
			tabPager.setCurrentItem(index);
		} else {
			// The shortcut cases below fall through to one startActivity; each sets type only if
			// no earlier case did.
			int type=-1;
			switch (view.getId()) {
			case R.id.ibBack:
				finish();
				break;
			// Shows the group section (type titles and pager) and marks the left button as
			// selected.
			case R.id.left_tab:
				findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
				findViewById(R.id.center_layout).setVisibility(View.GONE);
				findViewById(R.id.house_layout).setVisibility(View.GONE);
				((Button) findViewById(R.id.left_tab)).setBackgroundColor(Color
						.parseColor("#f5f5f5"));
				((Button) findViewById(R.id.center_tab))
						.setBackgroundColor(Color.WHITE);
				((Button) findViewById(R.id.right_tab)).setBackgroundColor(Color
						.WHITE);

				((Button) findViewById(R.id.left_tab)).setTextColor(Color
						.parseColor("#545454"));
				((Button) findViewById(R.id.center_tab)).setTextColor(Color
						.parseColor("#888888"));
				((Button) findViewById(R.id.right_tab)).setTextColor(Color
						.parseColor("#888888"));
				break;

			// Shows the banner section. The banner is requested only while bannerPager is still
			// null; it stays null after a failed request, so a later tap retries.
			case R.id.center_tab:
				findViewById(R.id.menu_layout).setVisibility(View.GONE);
				findViewById(R.id.viewpager).setVisibility(View.GONE);
				findViewById(R.id.center_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.house_layout).setVisibility(View.GONE);
				((TextView) findViewById(R.id.left_tab))
						.setBackgroundResource(0);
				((TextView) findViewById(R.id.center_tab))
						.setBackgroundResource(R.drawable.design_tab_bg);
				((TextView) findViewById(R.id.right_tab))
						.setBackgroundResource(0);
				((Button) findViewById(R.id.center_tab)).setBackgroundColor(Color
						.parseColor("#f5f5f5"));
				((Button) findViewById(R.id.left_tab)).setBackgroundColor(Color
						.WHITE);
				((Button) findViewById(R.id.right_tab)).setBackgroundColor(Color
						.WHITE);

				((Button) findViewById(R.id.center_tab)).setTextColor(Color
						.parseColor("#545454"));
				((Button) findViewById(R.id.left_tab)).setTextColor(Color
						.parseColor("#888888"));
				((Button) findViewById(R.id.right_tab)).setTextColor(Color
						.parseColor("#888888"));
				if (bannerPager == null)
					loadBanner();
				break;
			// Shows the style list and loads its first page only while the list is empty.
			case R.id.right_tab:
				findViewById(R.id.house_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_layout).setVisibility(View.GONE);
				findViewById(R.id.viewpager).setVisibility(View.GONE);
				findViewById(R.id.center_layout).setVisibility(View.GONE);
			
				((Button) findViewById(R.id.right_tab)).setBackgroundColor(Color
						.parseColor("#f5f5f5"));
				((Button) findViewById(R.id.center_tab))
						.setBackgroundColor(Color.WHITE);
				((Button) findViewById(R.id.left_tab)).setBackgroundColor(Color
						.WHITE);

				((Button) findViewById(R.id.right_tab)).setTextColor(Color
						.parseColor("#545454"));
				((Button) findViewById(R.id.center_tab)).setTextColor(Color
						.parseColor("#888888"));
				((Button) findViewById(R.id.left_tab)).setTextColor(Color
						.parseColor("#888888"));
				if(styleList.size()==0)
					loadStyles(true);
				break;

			
			// Examples: design_0 gives type 5, design_1 gives 6, design_2 or layout_0 gives 1, and
			// so on up to design_5 or layout_3, which give 4; the value goes to FallsActivity as
			// the extra "type".
			case R.id.design_0:
				type=5;
			case R.id.design_1:
				if(type==-1)
					type=6;
			case R.id.design_2:
			case R.id.layout_0:
				if(type==-1)
					type=1;
			case R.id.design_3:
			case R.id.layout_1:
				if(type==-1)
					type=2;
			case R.id.design_4:
			case R.id.layout_2:
				if(type==-1)
					type=3;
			case R.id.design_5:
			case R.id.layout_3:
				if(type==-1)
					type=4;
				Intent intent = new Intent(HouseDesignActivity.this,
						FallsActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				break;
			// Any other id is taken as a banner image, and its id minus 10000 indexes adInfos.
			// With jumptype 0 the ad opens in AdWebviewActivity and its brand name, brand id and
			// phone are stored on the application; any other jumptype hands jumpurl to an
			// ACTION_VIEW intent.
			default:
				try {
					JSONObject item = adInfos
							.getJSONObject(view.getId() - 10000);
					if (item.getInt("jumptype") == 0) {
						Intent intent1 = new Intent(this,
								AdWebviewActivity.class);
						intent1.putExtra("url", item.getString("jumpurl"));
						intent1.putExtra("title", "乐趣广告");
						intent1.putExtra("imgUrl", item.getString("picurl"));
						intent1.putExtra("type", "5");
						intent1.putExtra("telephone", item.getString("telephone"));
						startActivity(intent1);
						((DemoApp) getApplicationContext()).callBrandName = item.getString("brandname");
						((DemoApp) getApplicationContext()).callBrandId = item.getString("brandid");
						((DemoApp) getApplicationContext()).callPhone = item.getString("telephone");
					} else {
						Intent intent1 = new Intent();
						intent1.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(item.getString("jumpurl"));
						intent1.setData(content_url);
						startActivity(intent1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Feeds the style list from styleList, reusing each row's StyleHolder through the view tag.
	 */
	class StyleListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return styleList.size();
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
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			StyleHolder holder;
			if (convertView == null) {
				holder = new StyleHolder();
				convertView = mInflater.inflate(R.layout.item_3d_house, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (StyleHolder) convertView.getTag();
			}
			JSONObject item = styleList.get(position);
			try {
				ImageLoader3.displayImage(R.drawable.default_design,
						holder.icon, item.getString("style_pic_url"));
				holder.title.setText(item.getString("style_desc"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Cached child views of a style row.
	 */
	public final class StyleHolder {
		public ImageView icon;
		public TextView title;
	}

	/**
	 * Feeds the group list with one row per groupList entry, each row holding a stack of sub-item
	 * views; it also handles taps on those sub-items.
	 */
	class GroupListAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return groupList.size();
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
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = mInflater.inflate(R.layout.service_item, null);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.layout);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// A reused row still holds the previous row's sub-items, so they are cleared before
			// refilling.
			holder.layout.removeAllViewsInLayout();
			holder.time.setText(groupTimes.get(position));

			JSONArray array = groupList.get(position);
			int count = array.length();
			for (int i = 0; i < count; i++) {

				View layout;
				// The first sub-item uses the top layout and the rest use the bottom layout.
				if (i == 0) {
					layout = mInflater.inflate(R.layout.image_text_top, null);
				} else {
					layout = mInflater
							.inflate(R.layout.image_text_bottom, null);
				}

				try {
					JSONObject obj = array.getJSONObject(i);
					// The item's JSON rides on the view tag so onClick can read it back.
					layout.setTag(obj);
					layout.setOnClickListener(this);
					String imageUrl = obj.getString("itempicurl");
					ImageView imageView = (ImageView) layout
							.findViewById(R.id.img);
					ImageLoader3.displayImage(R.drawable.default_design,
							imageView, imageUrl);
					((TextView) layout.findViewById(R.id.title)).setText(obj
							.getString("itemname"));
					holder.layout.addView(layout);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Opens the tapped sub-item's contenturl in WebviewActivity with its name, picture and
		 * phone; a missing key ends the tap without opening anything.
		 */
		@Override
		public void onClick(View view) {

			try {
				JSONObject obj = (JSONObject) view.getTag();

				String telephone = obj.getString("telephone");
				String contenturl = obj.getString("contenturl");
				String title = obj.getString("itemname");
				String imgUrl = obj.getString("itempicurl");
				Intent intent = new Intent(HouseDesignActivity.this,
						WebviewActivity.class);
				intent.putExtra("url", contenturl);
				intent.putExtra("title", title);
				intent.putExtra("imgUrl", imgUrl);
				intent.putExtra("type", "4");
				intent.putExtra("telephone", telephone);
				intent.putExtra("name", "我家设计");
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cached child views of a group row.
	 */
	public final class GroupHolder {
		public LinearLayout layout;
		public TextView time;
	}

	/**
	 * Shows the prebuilt bannerImages as pages; each page object is the ImageView itself, which is
	 * why isViewFromObject checks identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bannerImages.size();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(bannerImages.get(position));
			return bannerImages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Moves the focused dot to the selected banner page.
	 */
	private class DotPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1,
				int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// dot indicator views have consecutive ids starting at R.id.dot_0
			View oldDot = findViewById(R.id.dot_0 + dotIndex);
			if (oldDot != null) oldDot.setBackgroundResource(R.drawable.dot_normal_2);
			dotIndex = position;
			View newDot = findViewById(R.id.dot_0 + dotIndex);
			if (newDot != null) newDot.setBackgroundResource(R.drawable.dot_focused_2);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Banner pages, filled by loadBanner.
	 */
	private List<ImageView> bannerImages = new ArrayList<ImageView>();

	/**
	 * Requests ads for position 5 and builds one clickable ImageView per ad (id 10000 plus the
	 * index, image URL on its tag), revealing a dot for each. When there are no ads or the state
	 * is not "1", a single grey placeholder without click handling is shown instead. Failures are
	 * ignored, so bannerPager stays null.
	 */
	private void loadBanner() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				if (resp.getState().equals("1")) {
					JSONObject data;
					try {
						data = new JSONObject(response);
						adInfos = data.getJSONArray("data");
						int count = adInfos.length();
						for (int i = 0; i < count; i++) {
							String imageUrl = adInfos.getJSONObject(i)
									.getString("picurl");
							ImageView imageView = new ImageView(
									HouseDesignActivity.this);
							imageView.setId(10000 + i);
							imageView.setOnClickListener(HouseDesignActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(imageUrl);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							bannerImages.add(imageView);
							ImageLoader3.displayImage(R.drawable.default_design,
									imageView, imageUrl);
							// Shows one dot per ad, using the same consecutive dot ids as
							// DotPageChangeListener; an ad past the last dot view gets none.
							View dot = findViewById(R.id.dot_0 + i);
							if (dot != null) dot.setVisibility(View.VISIBLE);
						}
						// With zero ads the pager still gets one placeholder page.
						if (count == 0) {
							ImageView imageView = new ImageView(
									HouseDesignActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView
									.setImageResource(R.drawable.default_design);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							bannerImages.add(imageView);
						}
						bannerPager = (ViewPager) findViewById(R.id.vp);
						bannerPager.setAdapter(new ImagePagerAdapter());
						bannerPager
								.setOnPageChangeListener(new DotPageChangeListener());

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					ImageView imageView = new ImageView(HouseDesignActivity.this);
					imageView.setBackgroundColor(Color.LTGRAY);
					imageView.setImageResource(R.drawable.default_design);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					bannerImages.add(imageView);
					bannerPager = (ViewPager) findViewById(R.id.vp);
					bannerPager.setAdapter(new ImagePagerAdapter());
					bannerPager.setOnPageChangeListener(new DotPageChangeListener());

				}

			}

			@Override
			public void logFailure(Throwable throwable) {
			}
		};
		RequestParams params = new RequestParams();
		params.put("adposition", "5");
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.get(ApiConfig.queryAppAdvertUrl, params, responseHandler);
	}

	/**
	 * Pages are the views prepared in tabViews; instantiateItem puts the page's view into the
	 * container and returns that same view, so the identity check matches.
	 */
	public class TabPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(tabViews.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(tabViews.get(position), 0);
			return tabViews.get(position);

		}

		@Override
		public int getCount() {
			return tabViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Tab page views in tab order, filled by loadTabs.
	 */
	private List<View> tabViews = new ArrayList<View>();
	TabPagerAdapter tabPagerAdapter = null;

	/**
	 * Highest style rownum loaded, sent as lastrecordid so each load continues after it; it is
	 * never reset, so loads only append.
	 */
	int maxRowNum = 0;

	/**
	 * Posts a request for the style rows after maxRowNum, appends them to styleList and refreshes
	 * the list; show is passed on to DataResponseHandler. The pull indicator is cleared on
	 * success, on a state other than "1", and on failure.
	 */
	private void loadStyles(boolean show) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, show,
				false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				if (resp.getState().equals("1")) {
					JSONObject data;
					JSONArray adInfos;
					try {
						data = new JSONObject(response);
						adInfos = data.getJSONArray("data");
						int len = adInfos.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = adInfos.getJSONObject(i);
							// Example: with maxRowNum at 10 and rows 11, 12 and 13 returned, it
							// ends at 13.
							if (item.getInt("rownum") > maxRowNum) {
								maxRowNum = item.getInt("rownum");
							}
							styleList.add(item);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					styleAdapter.notifyDataSetChanged();
				} else {
					showToast("" + resp.getMessage());
				}
				PullToRefreshListView refreshListView = (PullToRefreshListView)findViewById(R.id.house_layout);
				refreshListView.onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable throwable) {
				PullToRefreshListView refreshListView = (PullToRefreshListView)findViewById(R.id.house_layout);
				refreshListView.onRefreshComplete();
			}
		};
		RequestParams params = new RequestParams();
		params.put("lastrecordid", "" + maxRowNum);
		RestClient.post(ApiConfig.queryViewHouseUrl, params, responseHandler);
	}
}
