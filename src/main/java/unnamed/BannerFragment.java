/*
 * Shows a screen with an auto-advancing image banner, filled from a network ad query, and six
 * category buttons. onCreateView inflates the layout, wires the buttons to onClick and starts
 * loadBanners. The response handler in loadBanners fills bannerViews, keeps the raw ad array in
 * adData, and attaches BannerAdapter and PageChangeListener to the pager. When more than one ad
 * arrives, a Timer posts a message every three seconds to a Handler that advances the pager, and
 * onDestroyView cancels it. onClick sends category taps on by view ID and banner taps by their ID
 * offset into adData.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.AdWebviewActivity;
import com.sf.myhome.ImageTextActivity;
import com.sf.myhome.R;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerFragment extends BaseFragment implements OnClickListener {

	/**
	 * Set from getActivity() each time the view is created.
	 */
	private Activity activity;
	
	/**
	 * Index of the selected page. PageChangeListener uses its old value to reset the previous dot
	 * before overwriting it, and the auto-advance handler reads it to choose the next page.
	 */
	private int currentPage;
	private ViewPager viewPager;
	/**
	 * Non-null only while auto-advance runs; it is cancelled and cleared in onDestroyView and
	 * replaced when a newer response starts another one.
	 */
	private Timer timer;
	
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View root = inflater.inflate(R.layout.fragment_decoration, null);
		// Kept so the asynchronous response handler and the page listener can look up the pager
		// and dots after onCreateView has returned.
		rootView = root;
		// The request is asynchronous, so the pager gets no adapter until the response arrives.
		loadBanners();
		
		root.findViewById(R.id.love).setOnClickListener(this);
		root.findViewById(R.id.money).setOnClickListener(this);
		root.findViewById(R.id.flower).setOnClickListener(this);
		root.findViewById(R.id.car).setOnClickListener(this);
		root.findViewById(R.id.health).setOnClickListener(this);
		root.findViewById(R.id.collect).setOnClickListener(this);
		// Logs an analytics event every time the view is created, including when the fragment
		// comes back from the back stack.
		MobclickAgent.onEvent(getActivity(), "乐活首页");
		return root;
	}

	@Override
	public void onDestroyView() {
		// Stops the timer so it no longer posts page changes for a view that has been destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}

	private void loadBanners() {
		DataResponseHandler responseHandler = new DataResponseHandler(getActivity(), true, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// Cleared first so a repeated response replaces the banners instead of appending
				// to them.
				bannerViews.clear();
				if (resp.getState().equals("1") ) {
					try {
						adData = new JSONObject(response).getJSONArray("data");
						int count = adData.length();
						for (int i = 0; i < count; i++) {
							String imageUrl =  adData.getJSONObject(i).getString("picurl");
							ImageView imageView = new ImageView(getActivity());
							// IDs start at 10000 so onClick can tell banners from the category
							// buttons and recover the index: the ad at i = 2 gets 10002, which
							// maps back to adData index 2.
							imageView.setId(i + 10000);
							imageView.setOnClickListener(BannerFragment.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(imageUrl);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							bannerViews.add(imageView);
							ImageLoader3.loadImage(R.drawable.default_design, imageView, imageUrl);
							
							// Finds the dot for ad i by offsetting from dot_1's ID. This requires
							// the dot IDs to be consecutive and at least count dots to exist in
							// the layout.
							rootView.findViewById(R.id.dot_1 + i).setVisibility(View.VISIBLE);
						}
						if (count == 0) {// 无广告数据时
							// The placeholder has no ID or click listener, so tapping it does
							// nothing.
							ImageView imageView = new ImageView(getActivity());
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setImageResource(R.drawable.default_design);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							bannerViews.add(imageView);
						}
						viewPager = (ViewPager) rootView.findViewById(R.id.vp);
						viewPager.setAdapter(new BannerAdapter());
						viewPager.setOnPageChangeListener(new PageChangeListener());

						// Auto-advance runs only with two or more pages; a single banner or the
						// placeholder stays still.
						if (count > 1) {
							// The Handler binds to the looper of the thread running this callback,
							// so the pager is changed there and not on the Timer's thread.
							Handler handler = new Handler() {
								public void handleMessage(android.os.Message msg) {
									// Wraps after the last page: with count 3 the pages go 0, 1,
									// 2, then back to 0.
									if (currentPage < count - 1) {
										viewPager.setCurrentItem(currentPage + 1);
									} else {
										viewPager.setCurrentItem(0);
									}
								};
							};
							// Cancels any earlier timer so repeated responses do not leave several
							// timers running.
							if (timer != null) {
								timer.cancel();
							}
							timer = new Timer();
							// The first tick comes after three seconds and then every three
							// seconds; the task only posts a message.
							timer.schedule(new TimerTask() {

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
					// A non-success state shows one grey placeholder page, with no dots and no
					// timer.
					ImageView imageView = new ImageView(getActivity());
					imageView.setBackgroundColor(Color.LTGRAY);
					imageView.setImageResource(R.drawable.default_design);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					bannerViews.add(imageView);
					viewPager = (ViewPager) rootView.findViewById(R.id.vp);
					viewPager.setAdapter(new BannerAdapter());
					viewPager.setOnPageChangeListener(new PageChangeListener());
				}
			}
			
			// Failures are not reported; the banner area keeps whatever it already showed.
			@Override
			public void logFailure(Throwable error) {
			}
		};
		
		RequestParams params = new RequestParams();
		params.put("adposition", "9");
		// Sends the fixed ad position together with the commId held on the application object.
		params.put("commid", ((DemoApp) getActivity().getApplicationContext()).commId);
		RestClient.get(ApiConfig.queryAppAdvertUrl, params, responseHandler);
	}


	/**
	 * 轮播图像
	 * */
	private List<ImageView> bannerViews = new ArrayList<ImageView>();

	/**
	 * Serves the prebuilt ImageViews in bannerViews directly. Each page object is its own view,
	 * which is why isViewFromObject compares by identity.
	 */
	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads the live list size, so after the list changes a new adapter is set, as
			// loadBanners does.
			return bannerViews.size();
		}

		/**
		 * Adds the stored view itself rather than a copy. A view can have only one parent, so
		 * destroyItem must remove it before the pager requests that position again.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(bannerViews.get(arg1));
			return bannerViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager keeps no adapter state across recreation.
		 */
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

	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resets the old dot before currentPage moves. For example, going from page 0 to page
			// 1 returns dot_1 to normal and highlights the next dot.
			rootView.findViewById(R.id.dot_1 + currentPage).setBackgroundResource(R.drawable.dot_normal_2);
			currentPage = position;
			rootView.findViewById(R.id.dot_1 + currentPage).setBackgroundResource(R.drawable.dot_focused_2);
		}
	}
	
	/**
	 * Raw ad array from the last successful response. Banner click IDs index into it, so it must
	 * stay in step with bannerViews.
	 */
	private JSONArray adData;

	@Override
	public void onClick(View arg0) {
		String type = "";
		String title = "";
		switch (arg0.getId()) {
		/**
		 * 7:爱美,8:理财 9:花艺 10:爱车 11:养生 12:收藏
		 * */
		case R.id.love:
			type = "7";
			title = "爱美";
			break;
		case R.id.money:
			type = "8";
			title = "理财";
			break;
		case R.id.flower:
			type = "9";
			title = "花艺";
			break;
		case R.id.car:
			type = "10";
			title = "爱车";
			break;
		case R.id.health:
			type = "11";
			title = "养生";
			break;
		case R.id.collect:
			type = "12";
			title = "收藏";
			break;
		}
		// An empty type means the tap came from a banner rather than a category button.
		if (type.length() > 0) {
			Intent intent = new Intent(getActivity(), ImageTextActivity.class);
			int category = 0;
			// Turns the type string into the same number, for example "10" becomes 10; any
			// unmatched string leaves 0.
			if (type.equals("7"))
				category = 7;
			else if (type.equals("8"))
				category = 8;
			else if (type.equals("9"))
				category = 9;
			else if (type.equals("10"))
				category = 10;
			else if (type.equals("11"))
				category = 11;
			else if (type.equals("12"))
				category = 12;
			
			intent.putExtra("category", category);
			intent.putExtra("type", "3");
			intent.putExtra("title", title);
			startActivity(intent);
		} else {
			try {
				// Reverses the 10000 offset set in loadBanners: ID 10001 gives index 1.
				int index = arg0.getId() - 10000;
				JSONObject item = adData.getJSONObject(index);
				// A jumptype of 0 opens the in-app web view with the ad's details; any other value
				// hands jumpurl to the system.
				if (item.getInt("jumptype") == 0) {
					Intent intent = new Intent(getActivity(), AdWebviewActivity.class);
					intent.putExtra("url", item.getString("jumpurl"));
					intent.putExtra("title", "乐趣广告");
					intent.putExtra("imgUrl", item.getString("picurl"));
					intent.putExtra("type", "5");
					intent.putExtra("telephone", item.getString("telephone"));
					// Starts the web view, then copies the ad's brand name, brand ID and phone
					// onto the shared application object.
					startActivity(intent);
					
					((DemoApp) getActivity().getApplicationContext()).callBrandName = item.getString("brandname");
					((DemoApp) getActivity().getApplicationContext()).callBrandId = item.getString("brandid");
					((DemoApp) getActivity().getApplicationContext()).callPhone = item.getString("telephone");
				} else {
					// Opens jumpurl with whatever app handles ACTION_VIEW; startActivity throws
					// ActivityNotFoundException if no app does.
					Intent intent = new Intent();        
	                intent.setAction("android.intent.action.VIEW");    
	                Uri content_url = Uri.parse(item.getString("jumpurl"));   
	                intent.setData(content_url);  
	                startActivity(intent);
				}
                
			} catch (JSONException e) {
				// A missing key or a bad index only prints the trace, and no screen opens.
				e.printStackTrace();
			}
		}
	}
}
