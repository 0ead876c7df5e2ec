/*
 * Shows a list that joins two sources: pages of items fetched from the server for the category in
 * the "type" extra, followed by nearby places delivered to poiSearchListener by Baidu's POI
 * search. The adapter treats both lists as one sequence with server items first, so adapter
 * position p falls in poiList at p minus easyItems.size(). Pulling up at the end loads the next
 * page unless type is "-1", and each load path ends by completing the pull-to-refresh. Taps open a
 * web page for server items and the map screen for places. onDestroy nulls the lists so that
 * callbacks arriving afterwards stop early.
 */
package com.sf.myhome;

import android.app.ProgressDialog;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tools.ViewFinder;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class EasyListActivity extends BaseActivity {
	/**
	 * Spinner dialog built by initProgressDialog; the user can cancel it with back.
	 */
	ProgressDialog loadingDialog;
	// 获取周边信息Poi检索
	ArrayList<PoiInfo> poiList = new ArrayList<PoiInfo>();
	/**
	 * Server rows kept as raw JSON and appended page by page; they always take the first adapter
	 * positions, ahead of poiList.
	 */
	ArrayList<JsonObject> easyItems = new ArrayList<JsonObject>();
	EasyListAdapter adapter;
	String				title;

	/**
	 * Incremented on every pull, but the request itself pages by rowNum.
	 */
	int					pageIndex	= 0;
	/**
	 * Filled in onCreate from saved preferences, or from fixed fallback values when none are
	 * saved.
	 */
	double				latitude, longitude;
	// 百度MapAPI的搜索
	PoiSearch			poiSearch	= null;

	void initProgressDialog() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在获取周边数据 ...");
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easy_list);
		// getExtras() must be non-null here, so the starting intent has to carry extras.
		title = getIntent().getExtras().getString("title");
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		PullToRefreshListView refreshListView = (PullToRefreshListView) this.findViewById(R.id.listview);
		// Only a pull from the bottom refreshes, which is how the next page is requested.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				// Type "-1" has no server list, so the refresh is ended at once to stop the
				// spinner.
				if (!getIntent().getStringExtra("type").equals("-1")) {
					loadData();
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		ListView listview = refreshListView.getRefreshableView();
		adapter = new EasyListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// ListView positions include one leading row that is not from the adapter, so one
				// is subtracted; with 3 server items, arg2 = 4 gives index 3, which maps to
				// poiList.get(0).
				int index = arg2 - 1;
				if (index < easyItems.size()) {// 显示易购的界面
					Intent intent = new Intent(EasyListActivity.this, WebviewContentActivity.class);
					// A selectdefinition of "1" opens selectedurl; any other value opens
					// selectedremark.
					if(easyItems.get(index).getString("selectdefinition").equals("1"))intent.putExtra("url",easyItems.get(index).getString("selectedurl"));
					else
					intent.putExtra("url",easyItems.get(index).getString("selectedremark"));
					intent.putExtra("title", "商家详情");
					EasyListActivity.this.startActivity(intent);
				} else {
					PoiInfo item = poiList.get(index - easyItems.size());
					Intent intent = new Intent(EasyListActivity.this, MapViewActivity.class);// 打开地图导航
					intent.putExtra("lat", item.location.latitude);
					intent.putExtra("lng", item.location.longitude);
					intent.putExtra("add", item.address);
					intent.putExtra("tel", item.phoneNum);
					intent.putExtra("title", item.name);
					EasyListActivity.this.startActivity(intent);
				}
			}
		});
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initProgressDialog();
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		// -----------------周边生活功能--------------------//
		String latitude1 = PrefsUtil.getString(EasyListActivity.this, "lz_latitude");
		String longitude1 = PrefsUtil.getString(EasyListActivity.this, "lz_longitude");
		// Only the latitude preference is checked; the longitude preference is assumed to exist
		// whenever latitude does.
		if (latitude1 != null && latitude1.length() > 0) {
			 latitude = Float.valueOf(latitude1); // 纬度
			 longitude = Float.valueOf(longitude1); // 经度
		} else {
			latitude = 28.164728; // 纬度
			longitude = 113.038896; // 经度
		}
		// The listener is attached right after creation so that search results reach
		// poiSearchListener.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
		// The first page is requested with rowNum still 0.
		if (!getIntent().getStringExtra("type").equals("-1"))
			loadData();
	}

	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			PullToRefreshListView refreshListView = (PullToRefreshListView) EasyListActivity.this
					.findViewById(R.id.listview);
			// The refresh is completed before the early return, so the spinner stops even when
			// nothing is found.
			refreshListView.onRefreshComplete();
			// A null poiList means onDestroy has already run.
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND || poiList == null) {
				return;
			}
			// Results are appended, so each later search adds to the places already listed.
			if (result.getAllPoi() != null)
				poiList.addAll(result.getAllPoi());
			adapter.notifyDataSetChanged();
		}

		/**
		 * POI详情检索结果回调
		 * 
		 * @param result
		 *            {@link PoiDetailResult} 详情检索结果
		 */
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 详情结果不做显示
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The lists are nulled after clearing, so a callback arriving once the activity is
		// destroyed finds them null and returns.
		poiSearch.destroy();
		super.onDestroy();
		poiList.clear();
		poiList = null;
		easyItems.clear();
		easyItems = null;
	}

	// 分页控制
	int	rowNum	= 0;

	/**
	 * 加载相关的易购 商品或者服务信息
	 * 
	 */
	private void loadData() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				// The response arrived after onDestroy cleared the list.
				if (easyItems == null)
					return;
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// Only state "1" adds rows; any other state still falls through to end the refresh
				// below.
				if (resp.getState().equals("1")) {
					JsonArray array = JsonUtil.parseObject(response).getJSONArray("data");
					int count = array.size();
					for (int i = 0; i < count; i++) {
						easyItems.add(array.getJSONObject(i));
					}
					if (easyItems.size() > 0)
						rowNum = easyItems.get(easyItems.size() - 1).getIntValue("rownum");
					adapter.notifyDataSetChanged();
				}
				PullToRefreshListView refreshListView = (PullToRefreshListView) EasyListActivity.this
						.findViewById(R.id.listview);
				refreshListView.onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable error) {
				PullToRefreshListView refreshListView = (PullToRefreshListView) EasyListActivity.this
						.findViewById(R.id.listview);
				refreshListView.onRefreshComplete();
			}
		};
		RequestParams params = new RequestParams();
		// Community id is read from the application object.
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("selectedtype", getIntent().getStringExtra("type"));
		// RequestParams takes strings here, so the int is concatenated into text.
		params.put("rownum", rowNum + "");
		RestClient.get(ApiConfig.getSelectedListUrl, params, responseHandler);
	}

	public final class ViewHolder {
		public ImageView	icon;
		public TextView		titleText, addressText, phoneText, countText, ratingText, distanceText, contentText;
		public ImageButton	callButton;
		public RelativeLayout mapLayout;
		public LinearLayout mainLayout;
		public ImageView thumb;// 大图
	}

	class EasyListAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
			// One row for each server item, then one for each place.
			return easyItems.size() + poiList.size();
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
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(EasyListActivity.this).inflate(R.layout.easy_listview_item_view, null);
			final ImageView img = (ImageView) ViewFinder.findView(view, R.id.img);
			TextView title = (TextView) ViewFinder.findView(view, R.id.title);
			TextView content = (TextView) ViewFinder.findView(view, R.id.content);
			RatingBar bar = (RatingBar)ViewFinder.findView(view, R.id.easy_item_rating);
			if (position < easyItems.size()) {
				JsonObject item = easyItems.get(position);
				ImageLoader3.displayImage(R.drawable.default_design, img, item.getString("selectedpic"));
				title.setText(item.getString("selectedname"));
				content.setText(item.getString("selecteddec"));
				item.getIntValue("selectedtype");
				// Every server row shows the same fixed rating.
				bar.setRating(4.0F);
			} else { // 周边搜索结果：点击交给列表的onItemClick打开地图
				// Place rows return before any click listener is attached, so their taps reach the
				// list's onItemClick.
				PoiInfo poi = poiList.get(position - easyItems.size());
				title.setText(poi.name);
				content.setText(poi.address);
				return view;
			}
			// This listener uses the adapter position directly, without the one-row offset that
			// onItemClick subtracts.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EasyListActivity.this, WebviewContentActivity.class);
					if(easyItems.get(position).getString("selectdefinition").equals("1"))intent.putExtra("url",easyItems.get(position).getString("selectedurl"));
					else
					intent.putExtra("url",easyItems.get(position).getString("selectedremark"));
					intent.putExtra("title", "商家详情");
					EasyListActivity.this.startActivity(intent);
				}
			});
			return view;
		}

		@Override
		public void onClick(View arg0) {
			String tel = null;
			// The view's tag must be a String holding a decimal index, or Integer.valueOf throws.
			int index = Integer.valueOf((String) arg0.getTag());
			if (arg0.getId() == R.id.call) {
				// Indexes below easyItems.size() are server items; the rest are shifted into
				// poiList.
				if (index < easyItems.size()) {
					JsonObject item = easyItems.get(index);
					tel = item.getString("selectedtel");
				} else {
					PoiInfo item = poiList.get(index - easyItems.size());
					tel = item.phoneNum;
				}

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));

				startActivity(intent);
			} else if (arg0.getId() == R.id.map) {
				Intent intent = new Intent(EasyListActivity.this, MapViewActivity.class);// 打开地图导航
				if (index < easyItems.size()) {
					JsonObject item = easyItems.get(index);
					// The starting value of lng is kept when reading coordinates fails.
					double lat, lng = 28.168741;
					// If either getDouble throws, lat is set to a fixed value in the catch and lng
					// still holds its initial value, so both coordinates fall back together. Only
					// a fully successful read uses the item's own coordinates.
					try {
						lat = item.getDouble("latitude");
						lng = item.getDouble("longitude");
					} catch (Exception e) {
						lat = 113.037058;
					}
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.putExtra("add", item.getString("selectedaddress"));
					intent.putExtra("tel", item.getString("selectedtel"));
					intent.putExtra("title", item.getString("selectedname"));
				} else {
					PoiInfo item = poiList.get(index - easyItems.size());
					intent.putExtra("lat", item.location.latitude);
					intent.putExtra("lng", item.location.longitude);
					intent.putExtra("add", item.address);
					intent.putExtra("tel", item.phoneNum);
					intent.putExtra("title", item.name);
				}
				EasyListActivity.this.startActivity(intent);
			} else if (arg0.getId() == R.id.layout0) {
				Intent intent = new Intent(EasyListActivity.this, WebviewContentActivity.class);
				intent.putExtra("url",easyItems.get(index).getString("selectedremark"));
				intent.putExtra("title", "商家详情");
				EasyListActivity.this.startActivity(intent);
			} 
		}
	}
}
