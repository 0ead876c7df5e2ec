/*
 * Builds the main home screen of a community app: a rotating ad pager, a two-page grid of menu
 * buttons, a four-item news list and a pop-up panel of service phone numbers. onCreate sets up the
 * views and calls reloadData, which fires loadHomeInfo and loadNews. A successful loadHomeInfo
 * response then starts a chain in which each server response triggers the next request:
 * reportActiveUser, loadServicePhones, loadModuleItems and finally showGiftIfEligible. State is
 * shared through the application object (community id and name, module lists) and through
 * PrefsUtil, which caches phone numbers and coordinates for later use. A broadcast with action
 * "com.sf.myhome.HomeActivity" reruns reloadData, and onClick routes every menu button, tab and
 * phone row through one switch on the view id.
 */
package com.sf.myhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.MarketActivity;
import com.sf.myhome.activity.OnePicActivity;
import com.sf.myhome.activity.RedEnvelopActivity;
import com.sf.myhome.activity.TradeActivity;
import com.sf.myhome.invitemember.InviteActivity;
import com.sf.myhome.mainpage.EasyTabActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Apk;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

/**
 * Home screen, and also the single click listener for the title button, menu buttons, tabs and
 * phone rows, dispatched by view id in onClick.
 */
public class HomeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Replaced every time loadHomeInfo rebuilds adViews and assigns a new adapter; the timer's
	 * Handler reads this field, so it always drives the current pager.
	 */
	private ViewPager adPager;
	/**
	 * Both are set by loadHomeInfo; noticeArray is read later by the notice click listener, so its
	 * indices must match the ids given to the notice images.
	 */
	private JSONArray noticeArray,adUrlArray;
	private ViewPager menuPager;
	/**
	 * Pages of the ad pager; it starts with one placeholder so the pager is not empty before the
	 * first home-info response arrives.
	 */
	private List<ImageView> adViews = new ArrayList<ImageView>();
	/**
	 * Exactly two pages (item_main0, item_main1); onResume reads get(1) to reach btn4, and
	 * MenuPageChangeListener assumes two dots.
	 */
	private List<View> menuViews = new ArrayList<View>();
	/**
	 * Rows of the news list, in display order; reloadData empties it before loadNews appends the
	 * new rows.
	 */
	ArrayList<JSONObject> newsItems = new ArrayList<JSONObject>();
	private BroadcastReceiver refreshReceiver = new HomeReceiver();
	/**
	 * Time of the last back press that showed the exit toast; the starting value of 0 makes the
	 * first press always show it.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Currently selected ad page, written by AdPageChangeListener and read by the auto-advance
	 * Handler and by the dot highlighting.
	 */
	int currentAdIndex;
	NewsAdapter newsAdapter;
	/**
	 * Auto-advance timer; it is cancelled and dropped before each rebuild and in onDestroy, so two
	 * timers never step the same pager.
	 */
	private Timer adTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setGravity(Gravity.CENTER);

		// 关闭最近打开的一个非 HomeActivity 界面
		List<Activity> array = ((DemoApp) getApplicationContext()).getActivities();
    	int count = array.size();
    	boolean res = false;
    	// Walks the application's activity list from its last entry backwards; the res flag lets
    	// only the first match be finished, so at most one screen closes. Any class whose name
    	// contains "HomeActivity" is skipped.
    	for(int i=count-1;i>=0;i--){
    		if (array.get(i).getClass().getName().contains("HomeActivity")) {
    		}else{
    			if (res == false) {
    				res = true;
    				array.get(i).finish();
				}
    		}
    	}
		
		
		
		// 注册广播接收者，收到广播时重新加载数据
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.sf.myhome.HomeActivity");
		// The receiver stays registered for the whole life of the activity and is unregistered in
		// onDestroy.
		registerReceiver(refreshReceiver, localIntentFilter);

		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull gestures are disabled, so loadNews runs from reloadData; the refresh listener and
		// the onRefreshComplete calls come into play only if the mode is changed.
		refreshListView.setMode(Mode.DISABLED);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadNews();
					}
				});
		ListView listview = refreshListView.getRefreshableView();
		newsAdapter = new NewsAdapter();
		listview.setAdapter(newsAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// The list position is shifted back by one before indexing newsItems, so
					// position 1 opens item 0 and position 4 opens item 3; both extras come from
					// that JSON item.
					JSONObject obj = newsItems.get(arg2-1);
					String title = obj.getString("itemtypename");
					String type = obj.getString("itemtype");

					Intent intent = new Intent(HomeActivity.this, NewsActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("type", type);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Placeholder ad page, shown until loadHomeInfo replaces the contents of adViews.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.LTGRAY);
		imageView.setImageResource(R.drawable.default_design);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		adViews.add(imageView);
		adPager = (ViewPager) findViewById(R.id.vp);
		adPager.setAdapter(new AdPagerAdapter());
		adPager.setOnPageChangeListener(new AdPageChangeListener());

		View view0 = mInflater.inflate(R.layout.item_main0, null);
		menuViews.add(view0);
		View view1 = mInflater.inflate(R.layout.item_main1, null);
		menuViews.add(view1);
		menuPager = (ViewPager) findViewById(R.id.vp1);
		menuPager.setAdapter(new MenuPagerAdapter());
		menuPager.setOnPageChangeListener(new MenuPageChangeListener());

		// Runs the Umeng update check with full rather than delta packages, then refreshes Umeng's
		// online configuration.
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);

		// Starts both network loads; every later home request is chained from loadHomeInfo's
		// response.
		reloadData();

		findViewById(R.id.titleRight).setOnClickListener(this);
		
		view0.findViewById(R.id.btn0).setOnClickListener(this);
		view0.findViewById(R.id.btn1).setOnClickListener(this);
		view0.findViewById(R.id.btn2).setOnClickListener(this);
		view0.findViewById(R.id.btn3).setOnClickListener(this);
		view1.findViewById(R.id.btn4).setOnClickListener(this);
		view1.findViewById(R.id.btn5).setOnClickListener(this);
		view1.findViewById(R.id.btn6).setOnClickListener(this);
		view1.findViewById(R.id.btn66).setOnClickListener(this);
		view1.findViewById(R.id.btn7).setOnClickListener(this);
		
		
		// The text bar is hidden unconditionally.
		findViewById(R.id.textlayout).setVisibility(View.GONE);
		
		
		// 该小区隐藏办事入口，改为显示一卡通入口
		String mCommname = ((DemoApp) getApplicationContext()).commName;
		// Matching is by substring of the community name held in the application, so any name
		// containing it swaps btn6 for btn66.
		if (mCommname.contains("华雅花园")) {
			view1.findViewById(R.id.btn6).setVisibility(View.GONE);
			view1.findViewById(R.id.btn66).setVisibility(View.VISIBLE);
		}
		
	}

	void reloadData() {
		// Calling removeAll on the list itself empties it before loadNews appends a fresh set; the
		// title is set right away from the cached community name.
		newsItems.removeAll(newsItems);
		((TextView) findViewById(R.id.tv_title)).setText(((DemoApp) getApplicationContext()).commName);

		loadHomeInfo();
		loadNews();
	}
	
	private void loadQrCode(){
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
					try {
						Apk resp = JsonUtil.parseObject(response, Apk.class);
						if (resp.getState().equals("1")) {
							String ewm = resp.qrcode;
							if(ewm==null || !ewm.startsWith("http://")){
								showToast("地址有误");
							} else {
								Intent intent = new Intent(HomeActivity.this, OnePicActivity.class);
								intent.putExtra("url", ewm);
								intent.putExtra("title", "二维码");
								startActivity(intent);
							}
						} else {
							showToast("" + resp.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);

		RestClient.post(ApiConfig.aboutAndroidUrl, params, responseHandler);
	}
	
	private void autoLogin(){
		// Logs in with the mobile and password stored in preferences. On state "1" it records this
		// activity's class name in the application's fromActivityName, then hands the "data"
		// array, as a string, to SelectHomeActivity with an empty mobile. A network failure shows
		// a toast.
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);// 自己定义一个,把json收到的信息放到我们自己的实体类
				if (resp.getState().equals("1")) {
					try {
						((DemoApp) getApplicationContext()).fromActivityName = HomeActivity.this.getClass().getName();
						
						JSONObject obj = new JSONObject(response);
						JSONArray array = obj.getJSONArray("data");
						Intent intent = new Intent(HomeActivity.this,SelectHomeActivity.class);
						intent.putExtra("house", array.toString());
						intent.putExtra("mobile", "");
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				if (error != null)
					LogUtil.e("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}

		};

		RequestParams params = new RequestParams();
		params.put("mobile", PrefsUtil.getString(this, "mobile"));
		params.put("password", PrefsUtil.getString(this, "password"));
		RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
	}
	

	void showServicePhones() {
		// Shows the phone panel sliding in from the bottom; each row's text is a fixed label plus
		// the number last stored in preferences by loadServicePhones.
		findViewById(R.id.control_layout).setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
		findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
		// The empty click listener makes the panel clickable, so taps on its background are
		// consumed instead of reaching the views beneath it.
		findViewById(R.id.tel_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		((TextView) findViewById(R.id.water)).setText("供水公司    " + PrefsUtil.getString(this, "watertele"));
		((TextView) findViewById(R.id.gas)).setText("新奥燃气    " + PrefsUtil.getString(this, "gastele"));
		((TextView) findViewById(R.id.ele)).setText("国家电网    " + PrefsUtil.getString(this, "electtele"));
		((TextView) findViewById(R.id.police)).setText( " 社区警务    " + PrefsUtil.getString(this, "policetele"));
		((TextView) findViewById(R.id.service)).setText( " 社区服务    " + PrefsUtil.getString(this, "servicetele"));
		((TextView) findViewById(R.id.wy)).setText( " 物业中心    " + PrefsUtil.getString(this, "propertycenter"));
		// All rows and the close button route to onClick, which hides the panel first and then
		// dials the row's number.
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.water).setOnClickListener(this);
		findViewById(R.id.gas).setOnClickListener(this);
		findViewById(R.id.ele).setOnClickListener(this);
		findViewById(R.id.service).setOnClickListener(this);
		findViewById(R.id.wy).setOnClickListener(this);
		findViewById(R.id.police).setOnClickListener(this);
	}

	void loadNews() {
		// Fetches the news items for the community, starting from record 0; on state "1" it
		// appends four items and notifies the adapter.
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						// The order is fixed by index, so the response must hold at least four
						// items. With three, getJSONObject(3) throws after items 0 and 1 were
						// appended; the exception is printed and the list shows two rows.
						JSONArray array = obj.getJSONArray("data");
						
						// 按固定顺序添加，第三项与第四项互换位置
						newsItems.add(array.getJSONObject(0));
						newsItems.add(array.getJSONObject(1));
						newsItems.add(array.getJSONObject(3));
						newsItems.add(array.getJSONObject(2));
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Runs even after a JSONException, so a partial list is still shown.
					newsAdapter.notifyDataSetChanged();
					// 通知PullToRefreshView刷新完成
					((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
				}
			}

			@Override
			public void logFailure(Throwable error) {
				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}
		};

		String pushId = PrefsUtil.getString(this, "push_id");
		if (pushId != null && pushId.length() == 0) {
		}

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("lastrecordid", "0");
		RestClient.get(ApiConfig.queryFlashUrl, params, responseHandler);
	}
	
	private void loadHomeInfo() {
		// Loads the home info (map coordinates, notices and the red-envelope image), rebuilds the
		// ad pager and the auto-advance timer, then starts the reportActiveUser chain.
		DataResponseHandler responseHandler = new DataResponseHandler(this, false, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						String latitude = obj.getString("latitude");
						String longitude = obj.getString("longitude");
						// Empty server coordinates fall back to a fixed pair. Only latitude is
						// tested, so longitude is stored as received whenever latitude is present.
						if(latitude!=null && latitude.length()>0){
							PrefsUtil.putString(HomeActivity.this, "lz_latitude", latitude);
							PrefsUtil.putString(HomeActivity.this, "lz_longitude", longitude);
						} else {
							PrefsUtil.putString(HomeActivity.this, "lz_latitude", "28.164728");
							PrefsUtil.putString(HomeActivity.this, "lz_longitude", "113.038896");
						}
						
						noticeArray = obj.getJSONArray("notice");
						adUrlArray = obj.getJSONArray("homepicurl");
						
						// Shared by all notice images; the image id minus 10000 is the notice
						// index. For example, id 10002 opens noticeArray item 2, even when a
						// market image sits before it in the pager.
						View.OnClickListener listenr = new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									int index = arg0.getId() - 10000;
									Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
									intent.putExtra("url", noticeArray.getJSONObject(index).getString("contenturl"));
									intent.putExtra("infoid", noticeArray.getJSONObject(index).getString("infoid"));
									intent.putExtra("title", noticeArray.getJSONObject(index).getString("title"));
									intent.putExtra("imgUrl", "");
									intent.putExtra("type", "10");
									intent.putExtra("telephone", "");
									intent.putExtra("name", "通知告示");
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						
						//领取红包
						View.OnClickListener listenrAd = new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(HomeActivity.this, RedEnvelopActivity.class);
								startActivity(intent);
							}
						};
						
						// The list is rebuilt from scratch on every successful response, and the
						// adapter is then replaced rather than notified.
						adViews.clear();
						// 指定小区额外显示一张跳转到商城的图片
						String commid = ((DemoApp) getApplicationContext()).commId;
						// For these two community ids a fixed market image becomes page 0,
						// shifting every notice page one position to the right.
						if (commid.equals("10000366") || commid.equals("10000367")) {
							ImageView _imageView = new ImageView(HomeActivity.this);
							_imageView.setBackgroundColor(Color.LTGRAY);
							_imageView.setImageResource(R.drawable.default_design_hs);
							_imageView.setScaleType(ScaleType.CENTER_CROP);
							_imageView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(HomeActivity.this, MarketActivity.class);
									intent.putExtra("title", "优选生鲜");
									startActivity(intent);
								}
							});
							adViews.add(_imageView);
						}
						for (int i = 0, length = noticeArray.length(); i < length; i++) {
							JSONObject item = noticeArray.getJSONObject(i);
							String imageUrl = item.getString("thumburl");
							ImageView imageView = new ImageView(HomeActivity.this);
							// Ids 10000 + i feed the shared notice listener. The dot for page i is
							// found as dot0 + i, which relies on the dot views having consecutive
							// resource ids.
							imageView.setId(i + 10000);
							imageView.setOnClickListener(listenr);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(imageUrl);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							adViews.add(imageView);

							ImageLoader3.loadTwoCache(R.drawable.default_design, imageView, imageUrl);
							findViewById(R.id.dot0 + i).setVisibility(View.VISIBLE);
						}
						
						// Only the first entry of homepicurl is used. It becomes the last page,
						// with id 10000 + notice count, opens RedEnvelopActivity, and its dot
						// comes right after the notice dots.
						int k  = adUrlArray.length();
						if(k>0){
							final JSONObject item = adUrlArray.getJSONObject(0);
							String imageUrl = item.getString("picurl");
							ImageView imageView = new ImageView(HomeActivity.this);
							imageView.setId(noticeArray.length() + 10000);
							imageView.setOnClickListener(listenrAd);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(imageUrl);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							adViews.add(imageView);

							ImageLoader3.loadTwoCache(R.drawable.default_design, imageView, imageUrl);
							findViewById(R.id.dot0 + noticeArray.length()).setVisibility(View.VISIBLE);
						}
						
						// With no notices and no red-envelope picture, a placeholder page is added
						// so the pager is never empty; if a market image was added, the
						// placeholder follows it.
						int i = noticeArray.length()+k;
						if(i==0){
							ImageView imageView = new ImageView(HomeActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setImageResource(R.drawable.default_design);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							adViews.add(imageView);
						}

						// A fresh adapter makes the pager pick up the rebuilt adViews list.
						adPager = (ViewPager) findViewById(R.id.vp);
						adPager.setAdapter(new AdPagerAdapter());
						adPager.setOnPageChangeListener(new AdPageChangeListener());

						// Cancels any earlier timer before a new one may be created.
						if (adTimer != null) {
							adTimer.cancel();
							adTimer = null;
						}
						// Rotation counts notices only, so with one notice or none no timer runs.
						final int count = noticeArray.length();
						if (count > 1) {
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Steps to the next page until count - 1, then wraps; with
									// count 3 the cycle is 0, 1, 2, 0. Pages past count - 1, such
									// as the red-envelope page, are reached only by swiping.
									if (currentAdIndex < (count - 1))
										adPager.setCurrentItem(currentAdIndex + 1);
									else
										adPager.setCurrentItem(0);
								}
							};
							// The TimerTask runs on the timer's own thread and only posts a
							// message, so the pager is moved by the Handler on the looper of the
							// thread that created it. The first step comes after 5 s, then every 5
							// s.
							adTimer = new Timer();
							adTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									handler.sendEmptyMessage(0);
								}
							}, 5000, 5000);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Reached only on state "1", even when parsing failed part way, and starts the
					// follow-up request chain.
					reportActiveUser();
				}
			}

			@Override
			public void logFailure(Throwable error) {
			}
		};

		// A missing or empty push id is sent as "0".
		String pushId = PrefsUtil.getString(this, "push_id");
		if (pushId == null || pushId.length() == 0) {
			pushId = "0";
		}
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("userid", PrefsUtil.getString(this, "user_id"));//userid从prefs里面获取用户id
		params.put("pushid", pushId);
		params.put("clienttype", "android");
		RestClient.get(ApiConfig.getIndexUrl, params, responseHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the timer is stopped so it no longer posts to the
		// pager of a destroyed screen.
		unregisterReceiver(refreshReceiver);
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}

	/**
	 * Reports the user as active for this community. Whatever state the server returns, the next
	 * step, loadServicePhones, runs; a network failure ends the chain.
	 */
	private void reportActiveUser() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, false, false) {

			@Override
			public void handleResponse(String response) {

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {

				}
				loadServicePhones();
			}

			@Override
			public void logFailure(Throwable error) {

			}
		};

		RequestParams params = new RequestParams();
		params.put("communityid", ((DemoApp) getApplicationContext()).commId);
		params.put("downcount", "0");
		params.put("activeusers", "1");
		params.put("logincount", "1");
		params.put("holderid", PrefsUtil.getString(this, "user_id"));//业主id，也就是用户id
		RestClient.post(ApiConfig.reportAppUserUrl, params, responseHandler);
	}

	/**
	 * Only users whose "property" preference is "1" are checked. A server state of "2" opens
	 * GiftViewActivity, and any other state does nothing. This is the last step of the chain.
	 */
	private void showGiftIfEligible() {
		String property = PrefsUtil.getString(this, "property");
		if (property != null && property.length() != 0 && property.equals("1")) {

			DataResponseHandler responseHandler = new DataResponseHandler(this, false, false) {

				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					LogUtil.d("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					if (resp.getState().equals("2")) {
						Intent localIntent = new Intent(HomeActivity.this, GiftViewActivity.class);
						startActivity(localIntent);
					}
				}

				@Override
				public void logFailure(Throwable error) {
				}

			};

			RequestParams params = new RequestParams();
			params.put("commid", ((DemoApp) getApplicationContext()).commId);
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			RestClient.get(ApiConfig.isDrawUrl, params, responseHandler);

		}
	}

	/**
	 * Caches the six service phone numbers in preferences for showServicePhones and onClick. A
	 * missing key throws, so numbers stored before it are updated and those after it keep their
	 * old values. loadModuleItems runs on any response.
	 */
	private void loadServicePhones() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, false, false) {

			@Override
			public void handleResponse(String response) {

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						JSONObject data = obj.getJSONObject("data");
						PrefsUtil.putString(HomeActivity.this, "watertele", data.getString("watertele"));
						PrefsUtil.putString(HomeActivity.this, "gastele", data.getString("gastele"));
						PrefsUtil.putString(HomeActivity.this, "electtele", data.getString("electtele"));
						PrefsUtil.putString(HomeActivity.this, "policetele", data.getString("policetele"));
						PrefsUtil.putString(HomeActivity.this, "servicetele", data.getString("servicetele"));
						PrefsUtil.putString(HomeActivity.this, "propertycenter", data.getString("propertycenter"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				loadModuleItems();
			}

			@Override
			public void logFailure(Throwable error) {

			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);

		RestClient.post(ApiConfig.queryTelUrl, params, responseHandler);
	}

	/**
	 * View holder for a news row, stored as the row's tag so reused rows skip the findViewById
	 * lookups.
	 */
	public final class NewsHolder {
		public TextView title;
		public TextView content;
		public ImageView icon;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; other keys get the default handling.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only closes the phone panel; when the panel is hidden, back
			// goes to the double-press exit.
			if (findViewById(R.id.tel_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.tel_layout).setVisibility(View.INVISIBLE);
			} else {
				exitOnBackPress();
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	public void exitOnBackPress() {
		// A second press within 2000 ms finishes the activity. Presses at 0 ms and 1500 ms exit,
		// while presses at 0 ms and 2500 ms show the toast twice and restart the window.
		if(System.currentTimeMillis() - lastBackPressTime > 2000){
			Toast.makeText(this, "再按一次退出 应用", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}else{
			finish();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Every click closes the phone panel first, so choosing a row both dials and hides it.
		findViewById(R.id.tel_layout).setVisibility(View.INVISIBLE);

		// "@@@" is a sentinel meaning no number was chosen. Only the phone rows replace it, and
		// the dial step after the switch is skipped while it remains.
		String companyphone = "@@@";
		switch (arg0.getId()) {
		case R.id.radio_button2:
			return;
		case R.id.radio_button3:
			if (isUserLoggedIn(HomeActivity.this))
				startActivity(new Intent(HomeActivity.this, TradeActivity.class));
			return;
		case R.id.radio_button4:// 亲邻
			startActivity(new Intent(HomeActivity.this, EasyTabActivity.class));
			return;
		case R.id.logout:
			confirmLogout();
			return;
		case R.id.titleRight:
			showServicePhones();
			return;
		case R.id.wy:
			companyphone = PrefsUtil.getString(this, "propertycenter");
			break;
		case R.id.service:
			companyphone = PrefsUtil.getString(this, "servicetele");
			break;
		case R.id.police:
			companyphone = PrefsUtil.getString(this, "policetele");
			break;
		case R.id.water:
			companyphone = PrefsUtil.getString(this, "watertele");
			break;
		case R.id.ele:
			companyphone = PrefsUtil.getString(this, "electtele");
			break;
		case R.id.gas:
			companyphone = PrefsUtil.getString(this, "gastele");
			break;
		case R.id.btn0:// 通知公告
		{
			Intent intent = new Intent(this, NotifyActivity.class);
			intent.putExtra("type", "10000004");// 通知公告
			startActivity(intent);
		}
			// Leaves the switch and reaches the dial check, which does nothing because
			// companyphone still holds the sentinel.
			break;
		case R.id.btn1: {// 好友
			if (isUserLoggedIn(HomeActivity.this))
				startActivity(new Intent(HomeActivity.this, InviteActivity.class));
			return;
		}
		case R.id.btn2: {// 我的报修
			if (isUserLoggedIn(HomeActivity.this)) {
				Intent intent = new Intent(HomeActivity.this, MyReportListActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
			return;
		}
		case R.id.btn3: {// 我的投诉
			if (isUserLoggedIn(HomeActivity.this)) {
				Intent intent = new Intent(HomeActivity.this, MyReportListActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
			}
			return;
		}
		case R.id.btn66: {// 易卡通卡
			Intent intent = new Intent(HomeActivity.this, YikatongActivity.class);
			startActivity(intent);
			return;
		}
		case R.id.btn4: {// 物业风采
			// Uses the same district test as onResume, which relabels btn4, so the label and the
			// destination stay in step.
			if (PrefsUtil.getString(this, "area_districtid").contains("4107")) {
				Intent intent = new Intent(this, WebviewContentActivity.class);
				intent.putExtra("title", "家居建材");
				intent.putExtra("url", "http://home-decor.example");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, NotifyActivity.class);
				intent.putExtra("type", "10000005");// 物业风采
				// The button's own text becomes the title of the opened screen.
				intent.putExtra("title", ((Button) arg0).getText().toString());
				startActivity(intent);
			}
			return;
		}
		case R.id.btn5:{// 好房出租
			Intent intent = new Intent(HomeActivity.this, LentListActivity.class);
			startActivity(intent);
			return;
		}
		case R.id.btn6:{// 我要办事
			Intent intent = new Intent(HomeActivity.this, DoThingsActivity.class);
			startActivity(intent);
			return;
		}
		case R.id.btn7:{// 生活黄页
			Intent intent = new Intent(HomeActivity.this, ImageTextActivity.class);
			intent.putExtra("category", 2);
			intent.putExtra("type", "2");
			intent.putExtra("title", ((Button) arg0).getText().toString());
			startActivity(intent);
			return;
		}
		}

		if (!"@@@".equals(companyphone)) {
			// An empty cached number shows a toast instead of opening the dialer.
			if (companyphone.length() == 0) {
				Toast.makeText(this, "号码为空，拨打无效！", Toast.LENGTH_SHORT).show();
			} else {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// press call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyphone));
				startActivity(intent);
			}
		}
	}

	/*
	 * 注销账号
	 */
	void confirmLogout() {
		// Asks for confirmation. On confirm, the stored user id, mobile and password are set to
		// empty strings, and other cached values stay.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定注销该帐号？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PrefsUtil.putString(HomeActivity.this, "user_id", "");
				PrefsUtil.putString(HomeActivity.this, "mobile", "");
				PrefsUtil.putString(HomeActivity.this, "password", "");
				showToast("账号注销成功");
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		((DemoApp) getApplicationContext()).commId = PrefsUtil.getStringOrDefault(this, "commid", "");
		((DemoApp) getApplicationContext()).commName = PrefsUtil.getStringOrDefault(this, "commname", "");
		((DemoApp) getApplicationContext()).commType = PrefsUtil.getStringOrDefault(this, "commtype", "");
		
		// Runs on every resume, so a changed community or district in preferences is picked up.
		// btn4's label and icon switch between the two entries that the btn4 case in onClick
		// opens.
		if(PrefsUtil.getString(this, "area_districtid").contains("4107")){
			((Button) menuViews.get(1).findViewById(R.id.btn4)).setText("我要装修");
			((Button) menuViews.get(1).findViewById(R.id.btn4)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_4b, 0, 0);
		} else {
			((Button) menuViews.get(1).findViewById(R.id.btn4)).setText("物业风采");
			((Button) menuViews.get(1).findViewById(R.id.btn4)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_4, 0, 0);
		}
	}

	/**
	 * Reloads the module lists kept in the application. On state "1" both lists are emptied and
	 * refilled from the response; showGiftIfEligible then runs on any response.
	 */
	private void loadModuleItems() {
		DataResponseHandler homeHandler = new DataResponseHandler(this, false, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						((DemoApp) getApplicationContext()).modules001.removeAll(((DemoApp) getApplicationContext()).modules001);
						((DemoApp) getApplicationContext()).modules002.removeAll(((DemoApp) getApplicationContext()).modules002);
						
						JSONObject obj = new JSONObject(response);
						JSONArray array = obj.getJSONArray("data");

						for (int i = 0, len = array.length(); i < len; i++) {
							JSONObject item = array.getJSONObject(i);
							
							String module_id = item.getString("module_id");
							// 只保留 module_id 长度大于 3 且 isdisplay 为 0 的模块
							if (module_id.length() <= 3 || item.getInt("isdisplay") != 0)
								continue;
							
							// For example, "001005" with isdisplay 0 goes to modules001 and
							// "002001" to modules002, while "003001" is dropped and "001" fails
							// the length check.
							if (module_id.startsWith("001")) {
								((DemoApp) getApplicationContext()).modules001.add(item);
							} else if (module_id.startsWith("002")) {
								((DemoApp) getApplicationContext()).modules002.add(item);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				showGiftIfEligible();
			}

			@Override
			public void logFailure(Throwable error) {

			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);

		RestClient.post(ApiConfig.queryAppModuleUrl, params, homeHandler);

	}

	/**
	 * Serves the views in adViews directly. Each page object is the view itself, which is why
	 * isViewFromObject compares identity.
	 */
	private class AdPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return adViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(adViews.get(arg1));
			return adViews.get(arg1);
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

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores its input.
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
	 * Builds the news rows from newsItems. getItem returns null and getItemId returns 0, so the
	 * click handler reads newsItems by position itself.
	 */
	class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return newsItems.size();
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
			NewsHolder holder;

			if (convertView == null) {
				holder = new NewsHolder();
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_main, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (NewsHolder) convertView.getTag();
			}

			try {
				JSONObject item = newsItems.get(position);
				holder.title.setText(item.getString("itemtypename"));
				holder.content.setText(item.getString("content"));
				// The right-hand badge is n_1 plus the row position, which relies on consecutive
				// drawable ids; four rows use n_1 through n_1 + 3.
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.n_1+position, 0);
				ImageLoader3.loadTwoCache(R.drawable.default_design, holder.icon, item.getString("itempicurl"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Moves the highlight dot: the previously selected dot is reset to normal before
	 * currentAdIndex is updated.
	 */
	private class AdPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Dots are addressed as dot0 + page position, the same consecutive-id rule used when
			// they were made visible.
			findViewById(R.id.dot0 + currentAdIndex).setBackgroundResource(R.drawable.dot_normal_2);
			currentAdIndex = position;
			findViewById(R.id.dot0 + currentAdIndex).setBackgroundResource(R.drawable.dot_focused_2);
		}
	}

	/**
	 * Reruns reloadData on each broadcast with the action registered in onCreate.
	 */
	private class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadData();
		}
	}
	
	/**
	 * View holder for a menu row, kept as the row's tag.
	 */
	public final class MenuHolder {
		public TextView title;
		public ImageView icon;
	}
	
	/**
	 * Fixed menu of 11 rows; getCount must match the positions 0 to 10 handled in getView.
	 */
	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 11;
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
			MenuHolder holder;
			if (convertView == null) {
				holder = new MenuHolder();
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_easy_menu, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (MenuHolder) convertView.getTag();
			}
			// Every row gets the same arrow on the right; only the icon and title depend on the
			// position.
			holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.n_arrow, 0);

			if (position == 0) {
				holder.icon.setImageResource(R.drawable.n_my_0);
				holder.title.setText("我的小区");
			} else if (position == 1) {
				holder.icon.setImageResource(R.drawable.n_my_1);
				holder.title.setText("我的邻里");
			} else if (position == 2) {
				holder.icon.setImageResource(R.drawable.mywallet);
				holder.title.setText("我的钱包");
			} else if (position == 3) {
				holder.icon.setImageResource(R.drawable.n_my_3);
				holder.title.setText("我的办事");
			} else if (position == 4) {
				holder.icon.setImageResource(R.drawable.n_my_4);
				holder.title.setText("我的公益");
			} else if (position == 5) {
				holder.icon.setImageResource(R.drawable.n_my_5);
				holder.title.setText("我的报修");
			} else if (position == 6) {
				holder.icon.setImageResource(R.drawable.n_my_6);
				holder.title.setText("我的反馈");
			} else if (position == 7) {
				holder.icon.setImageResource(R.drawable.n_my_7);
				holder.title.setText("应用二维码");
			} else if (position == 8) {
				holder.icon.setImageResource(R.drawable.n_my_8);
				holder.title.setText("通用设置");
			} else if (position == 9) {
				holder.icon.setImageResource(R.drawable.n_my_9);
				holder.title.setText("切换小区");
			} else if (position == 10) {
				holder.icon.setImageResource(R.drawable.n_my_10);
				holder.title.setText("关于我们");
			}
			return convertView;
		}
	}
	
	private class MenuPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// There are two menu pages: position 0 highlights the first dot, and any other
			// position highlights the second.
			if (position == 0) {
				findViewById(R.id.v1_dot0).setBackgroundResource(R.drawable.ic_point_s);
				findViewById(R.id.v1_dot1).setBackgroundResource(R.drawable.ic_point);
			} else {
				findViewById(R.id.v1_dot0).setBackgroundResource(R.drawable.ic_point);
				findViewById(R.id.v1_dot1).setBackgroundResource(R.drawable.ic_point_s);
			}
		}
	}
	
	/**
	 * Uses the same identity-based pattern as AdPagerAdapter over the two fixed menu pages.
	 */
	private class MenuPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return menuViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(menuViews.get(arg1));
			return menuViews.get(arg1);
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
}
