/*
 * Shows the home screen's community notices as a paged carousel: two POST requests run in
 * parallel, one fetching a banner image URL and one fetching the notice list, and each sets its
 * own loaded flag. Whichever response completes the pair calls showNotices, which builds one page
 * per notice (at most three), adds indicator dots and starts a Timer that advances the pager every
 * 10 seconds. The Timer thread only posts a message, and autoPlayHandler changes the page on the
 * handler's looper thread. PageChangeListener keeps currentPage and the dots in step with
 * whichever page is shown, so autoplay continues from the page the user chose.
 */
package com.sf.myhome.modify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.WebviewActivity;
import com.sf.myhome.h5.JsonUtils;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Property;
import com.sf.myhome.vo.Resp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private BaseActivity activity;
	private ViewPager viewPager;// 页卡内容
	/**
	 * Pages backing PageAdapter; filled only by showNotices and capped at three views.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ImageView[] dots = {};
	/**
	 * Last selected page index, written by onPageSelected and read by autoPlayHandler to choose
	 * the next page.
	 */
	private int currentPage = 0;
	private boolean reverseScroll;
	private View rootView;
	/**
	 * Autoplay timer, created in showNotices and cancelled in onDestroy.
	 */
	private Timer timer;

	/**
	 * Moves forward one page while the current index is below 2, and never wraps back to the first
	 * page.
	 */
	final Handler nextPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = viewPager.getCurrentItem();
			if (index < 2) {
				viewPager.setCurrentItem(index + 1);
			}
			super.handleMessage(msg);
		}
	};

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a BaseActivity or this cast throws; the field is used for
		// toasts, inflation and starting activities.
		activity = (BaseActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already set rootView, so the pager can be looked up here; setupPager
		// below needs viewPager to be non-null.
		initViewPager();
		loadNotices();
		
		PrefsUtil.getString(getActivity(), "mobile");
		setupPager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_home_fragment, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Stops further ticks so no new autoplay messages are posted after the fragment is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops any what=0 autoplay message already queued but not yet handled.
		autoPlayHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	private void initViewPager() {
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
	}

	private void setupPager() {
		// The adapter starts with a count of zero; pages appear only when showNotices fills
		// pageViews and calls notifyDataSetChanged.
		viewPager.setAdapter(new PageAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		loadBanner();
	}
	
	/**
	 * The banner URL is shared by every notice page's image, so the pages are built only after
	 * both requests have succeeded.
	 */
	private String bannerUrl = "";
	private boolean bannerLoaded = false;
	private boolean noticesLoaded = false;
	/**
	 * Posts the community id and, on state "1", reads data.pic1 as the banner URL; a JSON error
	 * leaves bannerLoaded false, so the pages are never built.
	 */
	private void loadBanner() {
		DataResponseHandler responseHandler = new DataResponseHandler(activity, true, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject jSONObject = new JSONObject(response);
						String data = jSONObject.getString("data");
						jSONObject = new JSONObject(data);
						bannerUrl = jSONObject.getString("pic1");
						bannerLoaded = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only this response's success path checks the pair, so a failed banner
					// response never triggers showNotices.
					if (bannerLoaded && noticesLoaded) {
						showNotices();
					}
				} else {
					activity.showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable e) {
				if (e!= null)
					LogUtil.error("MgqDataHandler", "===in  onFailure==" + e.getMessage());
				activity.showToast("网络连接失败");
			}
		};
		// The community id comes from preferences, and the same key is sent by both requests.
		String commid = PrefsUtil.getString(activity, "commid");
		RequestParams params = new RequestParams();
		params.put("commid", commid);
		RestClient.post(ApiConfig.getCommBPicUrl, params, responseHandler);
	}
	
	private ArrayList<Property> notices = null;
	private void loadNotices() {
		DataResponseHandler responseHandler = new DataResponseHandler(activity, true, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				
				// Success here is judged by header.code equal to "0000", unlike the banner's state
				// field.
				if (JsonUtil.parseObject(resp.getHeader().toString()).getString("code").equals("0000")) {
					try {
						JSONObject obj = new JSONObject(response).getJSONObject("data");
						JSONArray properties1 = obj.getJSONArray("notices");
						notices = JsonUtils.parseJsonArray(properties1, Property.class);
						noticesLoaded = true;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					activity.showToast("" + resp.getMessage());
				}
				// Runs even after a failure code; showNotices still waits until both flags are
				// true.
				if (bannerLoaded && noticesLoaded) {
					showNotices();
				} 
			}
			@Override
			public void logFailure(Throwable e) {
				if (e!= null)
					LogUtil.error("MgqDataHandler", "===in  onFailure==" + e.getMessage());
				activity.showToast("网络连接失败");
			}
		};
		String commid = PrefsUtil.getString(activity, "commid");
		RequestParams params = new RequestParams();
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("communityId", commid);
		// This endpoint expects its parameters as a JSON string under the "data" form field, e.g.
		// {"communityId": <commid>}.
		params.add("data", JsonUtil.toJSON(hash).toString());
		RestClient.post(ApiConfig.getHomePageNoticeUrl, params, responseHandler);
	}
	
	/**
	 * Inflates a page for each notice, but only the first three are added to the pager; the rest
	 * are configured and then dropped.
	 */
	private void showNotices() {
		LayoutInflater inflaters = activity.getLayoutInflater();
		for(final Property property : notices) {
			View v = inflaters.inflate(R.layout.home_item1, null);
			ImageView img0 = (ImageView) v.findViewById(R.id.img0);
			ImageLoader3.loadImage(R.color.my_home_fragment_notifi_img_default_bg_color, img0, bannerUrl);
			TextView textView = (TextView)v.findViewById(R.id.nofity_content);
			TextView tv_title = (TextView)v.findViewById(R.id.notify_title);
			TextView tv_honorific = (TextView)v.findViewById(R.id.notify_honorific);
			TextView tv_noticeSign = (TextView)v.findViewById(R.id.notify_noticeSign);
			TextView tv_time = (TextView)v.findViewById(R.id.notify_times);
			TextView read = (TextView)v.findViewById(R.id.notify_read);	
			
			read.getPaint().setAntiAlias(true);
			
			tv_title.setText(property.getTitle());
			// An empty honorific falls back to the default "尊敬的业主:" greeting.
			tv_honorific.setText(property.getHonorific().equals("")?"尊敬的业主:":property.getHonorific());
			tv_noticeSign.setText(property.getNoticeSign());
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf1=new SimpleDateFormat("yyyy年MM月dd日");
			Date date=null;
			try {
				// Converts yyyy-MM-dd into the yyyy年MM月dd日 form; if parsing fails, the time view
				// keeps its layout text.
				date = sdf.parse(property.getPublishtime());
				String data =sdf1.format(date);
				tv_time.setText(data);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// "\r\n\t" is removed before "\r\n"; in the other order the tab after each line break
			// would be left in the text.
			String result=activity.getResources().getString(R.string.myhome_fragment_notify_content_start)+property.getInfopuretext().replace("\r\n\t", "").replace("\r\n", "").trim();
			
			//根据屏幕分辨率来设置最大行数
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screen height in pixels picks the length limit and line cap; e.g. 1280 px falls in
			// the second band, so 130 characters exceeds 120, which caps the text at 6 lines and
			// shows the read label.
			int mDensity = dm.heightPixels;     
			if(mDensity<=800){
				if(result.length()>100){
					textView.setMaxLines(4);
					read.setVisibility(View.VISIBLE);
				}else{
					read.setVisibility(View.GONE);
				}
			}else if(mDensity>800&&mDensity<=1280){		
				if(result.length()>120){
					textView.setMaxLines(6);
					read.setVisibility(View.VISIBLE);
				}else{
					read.setVisibility(View.GONE);
				}
			}else if(mDensity>1280&&mDensity<=1920){
				if(result.length()>150){
					textView.setMaxLines(6);
					read.setVisibility(View.VISIBLE);
				}else{
					read.setVisibility(View.GONE);
				}
			}else{
				if(result.length()>220){
					textView.setMaxLines(8);
					read.setVisibility(View.VISIBLE);
				}else{
					read.setVisibility(View.GONE);
				}
			}
			textView.setText(result);
			// Matches the autoplay handlers, which assume page indices 0 to 2.
			if (pageViews.size() < 3) {
				pageViews.add(v);
			}
			
			img0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the notice's content URL in WebviewActivity with type "10" and empty
					// image and telephone extras.
					Intent intent3 = new Intent(activity, WebviewActivity.class);
					intent3.putExtra("url", property.getContenturl());
					intent3.putExtra("infoid", property.getInfoid());
					intent3.putExtra("name", property.getTitle());
					intent3.putExtra("imgUrl", "");
					intent3.putExtra("type", "10");
					intent3.putExtra("telephone", "");
					activity.startActivity(intent3);
				}
			});
		}
		// The page count changes from 0, so the pager now instantiates the new pages.
		viewPager.getAdapter().notifyDataSetChanged();
		buildDots();
		
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				autoPlayHandler.sendEmptyMessage(0);
			}
		};
		// First tick after 10 s, then every 10 s; the timer thread only posts a message.
		timer.schedule(task, 10000, 10000);
	}
	
	private void buildDots() {
		// One dot per page, added to R.id.viewGroup, with the first marked selected to match the
		// pager's starting page.
		dots = new ImageView[pageViews.size()];
		ViewGroup group = (ViewGroup) rootView.findViewById(R.id.viewGroup);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not dp.
			layoutParams.setMargins(14, 10, 14, 10);
			imageView.setLayoutParams(layoutParams);
			dots[i] = imageView;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.scroll_selected);
			} else {
				dots[i].setBackgroundResource(R.drawable.scroll_unselected);
			}
			group.addView(imageView);
		}
	}

	/**
	 * Serves the prebuilt views in pageViews; each view is also its own page key.
	 */
	class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity match works because instantiateItem returns the view itself as the key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default keeps existing pages unchanged, so notifyDataSetChanged picks up count
			// changes but does not rebuild pages already shown.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			// The view is attached to the pager and returned as the key for isViewFromObject.
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so nothing is restored either.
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
	 * Autoplay step: from currentPage 0 go to 1, from 1 go to 2, and from 2 or higher wrap back to
	 * 0.
	 */
	private Handler autoPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (currentPage < 2) {
				viewPager.setCurrentItem((currentPage + 1));
			} else {
				viewPager.setCurrentItem(0);
			}
		}
	};

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// 1, 2 and 0 are ViewPager's dragging, settling and idle states.
			switch (state) {
			case 1:
				reverseScroll = false;
				break;
			case 2:
				reverseScroll = true;
				break;
			case 0:
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
				}
				reverseScroll = true;
			}
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Recording the selection here lets the next autoplay tick continue from this page.
			currentPage = position;
			for (int i = 0; i < dots.length; i++) {
				dots[position].setBackgroundResource(R.drawable.scroll_selected);
				if (position != i) {
					dots[i].setBackgroundResource(R.drawable.scroll_unselected);
				}
			}
		}
	}
}
