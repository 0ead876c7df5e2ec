/*
 * Lists houses for rent or sale on two ViewPager pages, each holding its own ListView, with two
 * tab buttons that switch pages. Selecting a page restyles the tabs and calls loadHouses with type
 * 2 for the first page or 1 for the second, and a successful response replaces the shared houses
 * array. Both ListViews use one LentListAdapter over that single array, so each page shows
 * whatever was loaded last. Tapping a row opens HouseDetailActivity, a row's call button opens the
 * dialer, and the title button opens DistributeHouseActivity for a logged-in user.
 */
package com.sf.myhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import unnamed.JsonUtil;

public class LentListActivity extends BaseActivity implements View.OnClickListener {
	private List<View> pageViews;
	private ViewPager viewPager;
	LentPagerAdapter pagerAdapter = null;

	/**
	 * Latest server list, shared by both pages. It is null until the first successful response,
	 * which the adapter counts as zero rows, and each load replaces it whole.
	 */
	JSONArray houses = null;
	LentListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lent_list);
		((TextView) findViewById(R.id.tv_title)).setText("房屋租售");
		MobclickAgent.onEvent(this, (((TextView) findViewById(R.id.tv_title))).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.titleRight)).setText("发布");
		LayoutInflater lf = getLayoutInflater();
		lf = LayoutInflater.from(this);
		View view1 = lf.inflate(R.layout.listview, null);
		View view2 = lf.inflate(R.layout.listview, null);
		pageViews = new ArrayList<View>();
		pageViews.add(view1);
		pageViews.add(view2);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Tab styling and loading both follow the selected page, so swipes and tab taps take the
		// same path.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The first page (left tab) loads type 2 and the second page (right tab) loads
				// type 1.
				if (arg0 == 0) {
					((Button) findViewById(R.id.left_tab)).setBackgroundColor(Color.rgb(245, 245, 245));
					((Button) findViewById(R.id.right_tab)).setBackgroundColor(Color.WHITE);
					((Button) findViewById(R.id.left_tab)).setTextColor(Color.parseColor("#545454"));
					((Button) findViewById(R.id.right_tab)).setTextColor(Color.parseColor("#888888"));
					loadHouses("2");
				} else {
					((Button) findViewById(R.id.right_tab)).setBackgroundColor(Color.rgb(245, 245, 245));
					((Button) findViewById(R.id.left_tab)).setBackgroundColor(Color.WHITE);
					((Button) findViewById(R.id.right_tab)).setTextColor(Color.parseColor("#545454"));
					((Button) findViewById(R.id.left_tab)).setTextColor(Color.parseColor("#888888"));
					loadHouses("1");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		pagerAdapter = new LentPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listview = (ListView) view1.findViewById(R.id.listview);
		adapter = new LentListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(LentListActivity.this, HouseDetailActivity.class);
				try {
					// arg2 indexes houses directly because the list has no header views. If a key
					// is missing the extras are skipped, but the detail screen still opens.
					intent.putExtra("infoid", houses.getJSONObject(arg2).getString("infoid"));
					intent.putExtra("type", houses.getJSONObject(arg2).getInt("type"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}

		});
		ListView listview1 = (ListView) view2.findViewById(R.id.listview);
		// Same adapter instance as the first page, so one notifyDataSetChanged refreshes both
		// lists.
		listview1.setAdapter(adapter);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(LentListActivity.this, HouseDetailActivity.class);
				try {
					intent.putExtra("infoid", houses.getJSONObject(arg2).getString("infoid"));
					intent.putExtra("type", houses.getJSONObject(arg2).getInt("type"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}

		});
		findViewById(R.id.titleRight).setOnClickListener(this);
		findViewById(R.id.left_tab).setSelected(true);
		findViewById(R.id.left_tab).setOnClickListener(this);
		findViewById(R.id.right_tab).setOnClickListener(this);
		// The first page is loaded directly here; the page-change listener handles later switches.
		loadHouses("2");
	}

	/**
	 * Requests the first 20 records (lastrecordid 0) of the given type for the current community.
	 * On state 1 it replaces houses and refreshes both lists; any other state shows the server's
	 * message. Nothing asks for records beyond this first batch.
	 */
	private void loadHouses(String type) {
		DataResponseHandler responseHandler = new DataResponseHandler(LentListActivity.this, true, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject json = new JSONObject(response);
						houses = json.getJSONArray("data");
						adapter.notifyDataSetChanged();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.e("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		params.put("recnum", "20");
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("lastrecordid", "0");
		params.put("type", type);
		RestClient.get(ApiConfig.queryLeaseUrl, params, responseHandler);
	}

	/**
	 * Serves the two fixed page views. instantiateItem returns the view itself as the page key,
	 * which is why isViewFromObject compares by identity.
	 */
	public class LentPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titleRight:
			if (isUserLoggedIn(this)) {
				startActivity(new Intent(this, DistributeHouseActivity.class));
			}
			break;
		case R.id.left_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.right_tab:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Binds one houses entry per row. The adapter is also the call button's listener and reads the
	 * phone number from the button's tag.
	 */
	class LentListAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return houses == null ? 0 : houses.length();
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
			final LentItemViewHolder holder;
			if (convertView == null) {
				holder = new LentItemViewHolder();
				convertView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lent_item, null);
				holder.houseIcon = (ImageView) convertView.findViewById(R.id.house_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.priceView = (TextView) convertView.findViewById(R.id.price);
				holder.callButton = (TextView) convertView.findViewById(R.id.call);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (LentItemViewHolder) convertView.getTag();
			}
			// The listener and the phone tag are both set on every bind, so a recycled row dials
			// the number of the house it now shows.
			holder.callButton.setOnClickListener(this);
			try {
				JSONObject item = houses.getJSONObject(position);
				holder.callButton.setTag(item.getString("phone"));
				// Turn the date separators into 年/月 and append 日
				StringBuffer buffer = new StringBuffer(item.getString("publishtime"));
				// Each replace swaps one character for one, so index 7 still points at the second
				// separator. "yyyy-MM-dd" becomes "yyyy年MM月dd日". A value too short for both
				// separators is shown as it came.
				if (buffer.length() > 7) {
					buffer.replace(4, 5, "年");
					buffer.replace(7, 8, "月");
					buffer.append("日");
				}
				holder.titleView.setText(item.getString("title"));
				holder.contentView.setText(item.getString("content"));
				holder.timeView.setText(buffer.toString());
				holder.priceView.setText(item.getString("money"));
				// A non-empty picurl without "http:" is prefixed with the fallback base URL before
				// loading; an empty one loads no image.
				String imageUrl = item.getString("picurl");
				if(imageUrl.length()>0){
					if(!imageUrl.contains("http:")){
						imageUrl=ApiConfig.ServerConfig.getFallbackBaseUrl()+imageUrl;
					}
					ImageLoader3.displayImage(R.drawable.default_design, holder.houseIcon, imageUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public void onClick(View arg0) {
			String telephone = (String) arg0.getTag();
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
			startActivity(dialIntent);
		}
	}

	/**
	 * Keeps a row's views in its tag so recycled rows skip findViewById.
	 */
	public final class LentItemViewHolder {
		public ImageView houseIcon;
		public TextView titleView;
		public TextView contentView;
		public TextView priceView;
		public TextView callButton;
		public TextView timeView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pageViews != null) {
			pageViews.clear();
			pageViews = null;
		}
	}
}
