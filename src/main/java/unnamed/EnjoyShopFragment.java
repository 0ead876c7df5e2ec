/*
 * Builds a shop screen with two parts: an auto-rotating banner pager filled from an advert
 * request, and a pull-to-refresh list that shows goods two per row. onCreateView starts both
 * requests and then wires up the list. Each response fills shared state (bannerData and
 * bannerViews, or goodsList) and refreshes the matching adapter. bannerIndex is shared by the page
 * listener, the rotation handler and the dot indicators. lastGoodsId is shared by the goods
 * response, the row binder and the next request. Tapping a banner opens a web view or an external
 * link, and tapping a goods cell opens its detail screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.sf.myhome.AdWebviewActivity;
import com.sf.myhome.GoodDetailActivity;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyShopFragment extends BaseFragment implements OnClickListener {

	View rootView;

	private Activity activity;

	private ViewPager bannerPager;
	/**
	 * Index of the banner page currently selected; the rotation handler reads it to decide the
	 * next page.
	 */
	private int bannerIndex;
	/**
	 * Raw advert array, kept so onClick can map a tapped banner back to its entry.
	 */
	private JSONArray bannerData;
	/**
	 * One prebuilt ImageView per banner; the pager adapter attaches and detaches these same
	 * instances.
	 */
	private List<ImageView> bannerViews = new ArrayList<ImageView>();
	/**
	 * Stays null unless more than one banner arrived, so onDestroyView checks for null.
	 */
	private Timer bannerTimer;

	/**
	 * Flat list of goods objects; each row of the list shows two consecutive entries.
	 */
	ArrayList<JSONObject> goodsList = new ArrayList<JSONObject>();
	int lastGoodsId = 0;

	GoodsAdapter goodsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_enjoy_shop, null);

		// Both requests start before the list adapter exists; the goods response calls
		// goodsAdapter, which is assigned a few lines below.
		loadBanner();
		loadGoods(true);

		PullToRefreshListView refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview);
		// Pulling from the top runs loadGoods(false), which sends the current lastGoodsId.
		refreshListView.setMode(Mode.PULL_FROM_START);

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadGoods(false);
			}
		});

		ListView listview = refreshListView.getRefreshableView();
		goodsAdapter = new GoodsAdapter();
		listview.setAdapter(goodsAdapter);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (bannerTimer != null) {
			// Stops the rotation timer so it no longer posts page changes to a pager whose view is
			// gone.
			bannerTimer.cancel();
			bannerTimer = null;
		}
	}

	/**
	 * 广告轮播数据请求
	 */
	private void loadBanner() {
		DataResponseHandler responseHandler = new DataResponseHandler(
				getActivity(), true, false) {

			@Override
			public void handleResponse(String response) {

				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// Any state other than "1" shows the server message and leaves the banners
				// untouched.
				if (resp.getState().equals("1")) {
					try {

						bannerData = new JSONObject(response)
								.getJSONArray("data");
						int len = bannerData.length();
						// Cleared so that a second response replaces the banner images instead of
						// appending to them.
						bannerViews.clear();
						for (int i = 0; i < len; i++) {

							JSONObject oj = bannerData.getJSONObject(i);
							String picUrl = oj.getString("picurl");
							ImageView img = new ImageView(getActivity());
							// 点击时用Id找回对应的广告数据
							img.setId(10000 + i);
							img.setOnClickListener(EnjoyShopFragment.this);
							img.setBackgroundColor(Color.LTGRAY);
							img.setTag(picUrl);
							img.setScaleType(ScaleType.CENTER_CROP);
							bannerViews.add(img);
							ImageLoader3.displayImage(R.drawable.default_design, img,
									picUrl);

							// The dot views need consecutive ids starting at ivLaunchPageLogo,
							// because banner i shows the dot with id ivLaunchPageLogo + i.
							rootView.findViewById(
									R.id.ivLaunchPageLogo + i).setVisibility(
									View.VISIBLE);
						}

						// With no adverts, one grey placeholder keeps the pager from being empty;
						// it has no id or click listener, so it never reaches onClick.
						if (len == 0) {
							ImageView img = new ImageView(getActivity());
							img.setBackgroundColor(Color.LTGRAY);
							img.setImageResource(R.drawable.default_design);
							img.setScaleType(ScaleType.CENTER_CROP);
							bannerViews.add(img);
						}

						bannerPager = (ViewPager) rootView
								.findViewById(R.id.vp);
						bannerPager.setAdapter(new BannerPagerAdapter());
						bannerPager
								.setOnPageChangeListener(new BannerPageChangeListener());

						// Rotation only starts with at least two banners.
						if (len > 1) {
							// 定时循环轮播
							final int count = len;
							@SuppressLint("HandlerLeak")
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Wraps around at the end: with count 3 the pages go 0, 1, 2,
									// 0 every 3000 ms, after a first delay of 3000 ms.
									if (bannerIndex < count - 1) {
										bannerPager.setCurrentItem(bannerIndex + 1);
									} else {
										bannerPager.setCurrentItem(0);
									}
								}
							};

							bannerTimer = new Timer();
							bannerTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									handler.sendEmptyMessage(0);
								}
							}, 3000, 3000);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void onFailed(Throwable e) {
				LogUtil.error("MgqDataHandler",
						"===in  onFailure==" + e.getMessage());
				showToast("网络连接失败");
			}
		};

		RequestParams params = new RequestParams();
		params.put("adposition", "10");
		params.put("commid",
				((DemoApp) getActivity().getApplicationContext()).commId);

		RestClient.get(ApiConfig.queryAppAdvertUrl, params, responseHandler);
	}

	@Override
	public void onClick(View v) {
		try {
			// Reverses the id offset set in handleResponse.
			JSONObject bannerInfo = bannerData.getJSONObject(v.getId() - 10000);
			// jumptype 0 opens the in-app web view and records the brand and phone on the
			// application object; any other value hands jumpurl to whatever app handles
			// ACTION_VIEW.
			if (bannerInfo.getInt("jumptype") == 0) {
				Intent intent = new Intent(getActivity(),
						AdWebviewActivity.class);
				intent.putExtra("url", bannerInfo.getString("jumpurl"));
				intent.putExtra("title", bannerInfo.getString("picname"));
				intent.putExtra("imgUrl", bannerInfo.getString("picurl"));
				intent.putExtra("type", "5");
				intent.putExtra("telephone", bannerInfo.getString("telephone"));
				startActivity(intent);
				
				((DemoApp)getActivity().getApplicationContext()).callBrandName = 
						bannerInfo.getString("brandname");
				((DemoApp)getActivity().getApplicationContext()).callBrandId = bannerInfo.getString("brandid");
				((DemoApp)getActivity().getApplicationContext()).callPhone = bannerInfo.getString("telephone");
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse(bannerInfo.getString("jumpurl"));
				intent.setData(content_url);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商品列表数据请求
	 */
	private void loadGoods(boolean flag) {
		// flag is true for the first load from onCreateView and false for pull-to-refresh; it is
		// passed straight to the handler.
		DataResponseHandler responseHandler = new DataResponseHandler(
				getActivity(), flag, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {

						JSONArray goodsData = new JSONObject(response)
								.getJSONArray("data");
						int len = goodsData.length();
						// Walks the batch from its last element to its first and inserts each at
						// index 0, so the batch keeps server order ahead of older items: existing
						// [A] plus data [x,y,z] gives [z,A], then [y,z,A], then [x,y,z,A].
						for (int i = 0; i < len; i++) {
							JSONObject buyGoodsJSON = goodsData
									.getJSONObject(len - 1 - i);
							goodsList.add(0, buyGoodsJSON);
							int goodsId = buyGoodsJSON.getInt("goodsid");
							// Keeps the smallest goodsid seen, which becomes the lastrecordid of
							// the next request.
							if (lastGoodsId == 0 || goodsId < lastGoodsId) {
								lastGoodsId = goodsId;
							}
						}

						goodsAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						// The adapter is still notified after a parse error, so items added before
						// the bad element are shown.
						goodsAdapter.notifyDataSetChanged();
					}
				} else {
					showToast("" + resp.getMessage());
				}

				PullToRefreshListView refreshListView = (PullToRefreshListView) rootView
						.findViewById(R.id.listview);
				// Runs on success and on a non-"1" state alike, ending the pull indicator;
				// onFailed does the same.
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(Throwable e) {
				LogUtil.error("MgqDataHandler",
						"===in  onFailure==" + e.getMessage());
				showToast("连接网络失败请检查网络");

				PullToRefreshListView refreshListView = (PullToRefreshListView) rootView
						.findViewById(R.id.listview);
				refreshListView.onRefreshComplete();
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid",
				((DemoApp) getActivity().getApplicationContext()).commId);
		// This is 0 until goods have loaded; after that it is the smallest goodsid loaded so far.
		params.put("lastrecordid", String.valueOf(lastGoodsId));

		RestClient.get(ApiConfig.queryGoodsUrl, params, responseHandler);
	}

	/**
	 * Pages are the prebuilt ImageViews themselves: instantiateItem attaches one and returns it as
	 * the key, and isViewFromObject compares by identity.
	 */
	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bannerViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(bannerViews.get(position));
			return bannerViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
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

	}

	private class BannerPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Resets the dot of the old page before bannerIndex moves, then highlights the dot of
			// the new page.
			rootView.findViewById(R.id.ivLaunchPageLogo + bannerIndex)
					.setBackgroundResource(R.drawable.dot_normal_2);
			bannerIndex = arg0;
			rootView.findViewById(R.id.ivLaunchPageLogo + bannerIndex)
					.setBackgroundResource(R.drawable.dot_focused_2);
		}
	}

	class GoodsAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			int size = goodsList.size();
			// Rounds up to whole rows of two: 5 goods give 5/2 + 5%2 = 3 rows, and 4 goods give 2
			// rows.
			return size / 2 + size % 2;
		}

		@Override
		public Object getItem(int arg0) {
			// Clicks are handled through tags on the row halves, so item lookup by position is not
			// used.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GoodsViewHolder holder;
			// The holder caches the eight child views so a recycled row skips those lookups; the
			// left and right containers are still looked up on every call.
			if (convertView == null) {
				holder = new GoodsViewHolder();
				convertView = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_enjoy_shop, null);

				holder.leftImage = (ImageView) convertView
						.findViewById(R.id.left_img);
				holder.leftTitle = (TextView) convertView
						.findViewById(R.id.left_title);
				holder.leftOldPrice = (TextView) convertView
						.findViewById(R.id.left_old_price);
				holder.leftNewPrice = (TextView) convertView
						.findViewById(R.id.left_new_price);

				holder.rightImage = (ImageView) convertView
						.findViewById(R.id.right_img);
				holder.rightTitle = (TextView) convertView
						.findViewById(R.id.right_title);
				holder.rightOldPrice = (TextView) convertView
						.findViewById(R.id.right_old_price);
				holder.rightNewPrice = (TextView) convertView
						.findViewById(R.id.right_new_price);

				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}

			try {
				// Row position p shows goods 2p on the left and 2p+1 on the right.
				JSONObject goods = goodsList.get(position * 2);
				int goodsId = goods.getInt("goodsid");
				// Binding a row also lowers lastGoodsId, the same rule the goods response applies.
				if (lastGoodsId == 0) {
					lastGoodsId = goodsId;
				} else if (goodsId < lastGoodsId) {
					lastGoodsId = goodsId;
				}

				holder.leftTitle.setText(goods.getString("goodsname"));
				holder.leftOldPrice.setText("￥"
						+ goods.getString("goodsorigprice"));
				holder.leftNewPrice
						.setText(goods.getString("goodscurrentprice"));

				LinearLayout left = (LinearLayout) convertView
						.findViewById(R.id.left);
				// The item index is stored as a string and read back by onClick with
				// Integer.valueOf.
				left.setTag(String.valueOf(position * 2));
				left.setOnClickListener(this);

				ImageLoader3.displayImage(R.drawable.default_design,
						holder.leftImage, goods.getString("goodspicurl"));

				LinearLayout right = (LinearLayout) convertView
						.findViewById(R.id.right);
				// Checks that index 2p+1 exists: with 5 goods, row 2 has left index 4 and no index
				// 5, so the right half is hidden.
				if ((goodsList.size() - 1) >= (position * 2 + 1)) {

					JSONObject goods2 = goodsList.get(position * 2 + 1);
					int goodsId2 = goods2.getInt("goodsid");
					if (lastGoodsId == 0) {
						lastGoodsId = goodsId2;
					} else if (goodsId2 < lastGoodsId) {
						lastGoodsId = goodsId2;
					}

					holder.rightTitle.setText(goods2.getString("goodsname"));
					holder.rightOldPrice.setText("￥"
							+ goods2.getString("goodsorigprice"));
					holder.rightNewPrice.setText(goods2
							.getString("goodscurrentprice"));

					right.setTag(String.valueOf(position * 2 + 1));
					right.setOnClickListener(this);

					ImageLoader3.displayImage(R.drawable.default_design,
							holder.rightImage, goods2.getString("goodspicurl"));
					right.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the lone left cell at half width.
					right.setVisibility(View.INVISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {

			try {
				String position = (String) v.getTag();
				JSONObject goods = goodsList.get(Integer.valueOf(position));
				Intent intent = new Intent(getActivity(),
						GoodDetailActivity.class);
				// The detail screen receives the whole goods object as a JSON string.
				intent.putExtra("info", goods.toString());
				startActivity(intent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Holds the title, image and two price views for each half of a two-item row.
	 */
	public final class GoodsViewHolder {
		public TextView leftTitle;
		public TextView leftOldPrice;
		public TextView leftNewPrice;
		public ImageView leftImage;

		public TextView rightTitle;
		public ImageView rightImage;
		public TextView rightOldPrice;
		public TextView rightNewPrice;
	}

}
