/*
 * Shows the community services screen: a swipeable ad banner fetched from the server, plus buttons
 * that open service, notice and guard screens. onCreate wires the service buttons to onClick and
 * starts loadBanners, whose handler builds one ImageView per ad into pageViews; BannerAdapter
 * serves those views to the ViewPager and PageChangeListener moves the indicator dots. currentPage
 * is shared by the listener and the auto-advance handler, and timer must be cancelled before
 * banners are rebuilt and in onDestroy. The current community id, name and type live on the
 * application object and in preferences: onResume rereads them, and reloadCommunity replaces them
 * with the server's answer before rebuilding the banner.
 */
package com.sf.myhome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.guard.AdviceListActivity;
import com.sf.myhome.guard.BadListActivity;
import com.sf.myhome.guard.GuardCenterActivity;
import com.sf.myhome.guard.GuarderActivity;
import com.sf.myhome.guard.UserGuardActivity;
import com.sf.myhome.job.JobRegionMainActivity;
import com.sf.myhome.license.LicenseTypeActivity;
import com.sf.myhome.social.SocialTypeActivity;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class DoThingsActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager viewPager; // 广告栏
	/**
	 * Banner pages in display order. Index i matches adItems entry i when ads were returned; when
	 * none were, it holds one placeholder page.
	 */
	private List<ImageView> pageViews = new ArrayList<ImageView>(); // 广告栏View集合
	/**
	 * Raw ad list from the last successful banner response; onClick indexes it by the tapped
	 * view's id minus 10000.
	 */
	private JSONArray adItems; // 广告栏图片信息
	/**
	 * Index of the selected banner page, read by the auto-advance handler and updated by
	 * PageChangeListener.
	 */
	private int currentPage; // 当前页
	/**
	 * Created only when more than one ad is returned, so it can still be null.
	 */
	private Timer timer; // 自动翻页定时器

	/**
	 * Derived from the community name. When true, onClick shows a toast instead of opening any
	 * non-guard entry.
	 */
	private boolean underConstruction = false; // 该模块若在正在建设中，返回true；否则返回false

	/**
	 * Kept so that a repeated tap cancels the previous toast before showing a new one, instead of
	 * queuing them.
	 */
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_things);

		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		View ibtn = findViewById(R.id.ibBack);
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// All these ids go to onClick, which tells them apart by view id.
		findViewById(R.id.thing_0).setOnClickListener(this);
		findViewById(R.id.thing_1).setOnClickListener(this);
		findViewById(R.id.thing_2).setOnClickListener(this);
		findViewById(R.id.thing_3).setOnClickListener(this);
		findViewById(R.id.id_things_0).setOnClickListener(this);
		findViewById(R.id.id_things_1).setOnClickListener(this);
		findViewById(R.id.id_things_2).setOnClickListener(this);
		findViewById(R.id.id_things_3).setOnClickListener(this);
		findViewById(R.id.guard_0).setOnClickListener(this);
		findViewById(R.id.guard_1).setOnClickListener(this);
		findViewById(R.id.guard_2).setOnClickListener(this);
		findViewById(R.id.change).setOnClickListener(this);
		loadBanners();
		// 保存变化后的小区ID
		if (((DemoApp) getApplicationContext()).commType.equals("0")) {
			// Only for commType "0": stores the looked-up commid under area_id without changing
			// the current community.
			saveAreaId();
		}

		// Logs an analytics event keyed by the title text, so it must come after setText above.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());

		// 判断改模块是否还在建设中
		String mCommname = ((DemoApp) getApplicationContext()).commName;
		// Checked once, on the name current at creation; reloadCommunity recomputes it after
		// switching.
		if (mCommname.contains("多恩虹郡") || mCommname.contains("万豪城")) {
			underConstruction = true;
		}
	}

	@Override
	protected void onResume() {
		// These overwrite the application fields each time the screen becomes visible, so any
		// value not also saved to preferences is replaced.
		super.onResume();
		// resume时重取社区ID、名称、类型
		((DemoApp) getApplicationContext()).commId = PrefsUtil.getString(this, "commid");
		((DemoApp) getApplicationContext()).commName = PrefsUtil.getString(this, "commname");
		((DemoApp) getApplicationContext()).commType = PrefsUtil.getString(this,"commtype");
	}

	// 更换虚拟社区
	private void reloadCommunity() {
		// On a success state this adopts the returned community as current with type "1", saves it
		// to preferences and rebuilds the banner for it; any other state shows the server's
		// message.
		DataResponseHandler responseHandler = new DataResponseHandler(DoThingsActivity.this, true, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response);
				// Resp is used only for state and message; the data object is parsed again from
				// the raw string.
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject object;
						object = new JSONObject(response);
						JSONObject item = object.getJSONObject("data");

						((DemoApp) getApplicationContext()).commId = item.getString("commid");
						((DemoApp) getApplicationContext()).commName = item.getString("commname");
						((DemoApp) getApplicationContext()).commType = "1";
						// Kept like a community chosen from the list, so onResume reads it back
						PrefsUtil.putString(DoThingsActivity.this, "commid", ((DemoApp) getApplicationContext()).commId);
						PrefsUtil.putString(DoThingsActivity.this, "commname", ((DemoApp) getApplicationContext()).commName);
						PrefsUtil.putString(DoThingsActivity.this, "commtype", ((DemoApp) getApplicationContext()).commType);
						String mCommname = ((DemoApp) getApplicationContext()).commName;
						// Recomputed here because onCreate only checked the name it started with.
						underConstruction = mCommname.contains("多恩虹郡") || mCommname.contains("万豪城");
						// 重取新社区的广告栏
						if (timer != null) {
							// Otherwise the old timer would keep stepping pages using the previous
							// banner count.
							timer.cancel();
						}
						// Cleared because loadBanners appends to pageViews. The dots are hidden
						// and reset to opaque, so only those for the new ads reappear.
						pageViews.clear();
						// Walks every id from page0 to page9, relying on the same consecutive-id
						// order as loadBanners.
						for (int dot = R.id.page0; dot <= R.id.page9; dot++) {
							findViewById(dot).setVisibility(View.GONE);
							findViewById(dot).setAlpha(1.0f);
						}
						currentPage = 0;
						loadBanners();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// Appending "" turns a null message into the text "null" rather than passing
					// null.
					showToast(resp.getMessage() + "");
				}
			}

			@Override
			public void logFailure(Throwable error) {
				// On failure the current community stays as it was.
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.post(ApiConfig.queryVirtualCommIdUrl, params, responseHandler);
	}


	// 保存小区的小区ID
	private void saveAreaId() {
		// Sends the same request as reloadCommunity, but the result only goes to the area_id
		// preference; failures and non-success states change nothing.
		DataResponseHandler responseHandler = new DataResponseHandler(DoThingsActivity.this, false, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject object;
						object = new JSONObject(response);
						JSONObject item = object.getJSONObject("data");
						PrefsUtil.putString(DoThingsActivity.this, "area_id", item.getString("commid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void logFailure(Throwable error) {
			}
		};
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.post(ApiConfig.queryVirtualCommIdUrl, params, responseHandler);
	}

	// ================================= 广告栏 Start ================================//
	private void loadBanners() {
		// Requests ads for the current commid and commType, then builds the pages. It appends to
		// pageViews, so any reload must clear it first, as reloadCommunity does.
		DataResponseHandler responseHandler = new DataResponseHandler(DoThingsActivity.this,true, false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.d("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject object;
						object = new JSONObject(response);
						adItems = object.getJSONArray("data");
						final int count = adItems.length();
						for (int i = 0; i < count; i++) {
							String imageUrl = adItems.getJSONObject(i).getString("picurl");
							ImageView imageView = new ImageView(DoThingsActivity.this);
							// The id 10000 + i lets onClick map a tapped banner back to adItems
							// entry i.
							imageView.setId(10000 + i);
							imageView.setOnClickListener(DoThingsActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(imageUrl);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							pageViews.add(imageView);
							ImageLoader3.display(R.drawable.default_design,imageView, imageUrl);
							
							// This relies on the indicator dots page0, page1, … having consecutive
							// generated ids, one per banner; a banner past page9 gets none. The
							// first dot stays opaque and the rest start half transparent.
							if (R.id.page0 + i <= R.id.page9) {
								findViewById(R.id.page0+i ).setVisibility(View.VISIBLE);
								findViewById(R.id.page0+i ).setBackgroundColor(Color.WHITE);
								if (i>0) findViewById(R.id.page0+i ).setAlpha(0.5f);
							}
						}
						// With no ads, one gray placeholder page keeps the pager non-empty. It has
						// no id, so a tap passes the construction and login checks and reaches the
						// banner branch of onClick, which does nothing because adItems is empty.
						if(count==0){
							ImageView imageView = new ImageView(DoThingsActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setOnClickListener(DoThingsActivity.this);
							imageView.setImageResource(R.drawable.default_design);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							pageViews.add(imageView);
						}
						viewPager = (ViewPager) findViewById(R.id.vp);
						viewPager.setAdapter(new BannerAdapter());
						viewPager.setOnPageChangeListener(new PageChangeListener());

						// Example: with 3 ads the page moves 0→1→2 every 3 seconds and then wraps
						// back to 0.
						if (count > 1) { // 多于1张广告图片则设置自动翻页
							// The Timer runs on its own thread, so it only posts an empty message
							// to this Handler, which changes the page on the thread that created
							// it.
							final Handler handler = new Handler() {
								public void handleMessage(Message msg) {
									// Steps from the shared currentPage, so after a manual swipe
									// the next automatic step starts from the swiped-to page.
									if (currentPage < (count - 1)) {
										viewPager.setCurrentItem(currentPage + 1);
									} else {
										viewPager.setCurrentItem(0);
									}
								}
							};
							timer = new Timer();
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
				}else{
					// A non-success state still gets a single placeholder page and an adapter,
					// like the empty-list case, but no auto-advance.
					ImageView imageView = new ImageView(DoThingsActivity.this);
					imageView.setBackgroundColor(Color.LTGRAY);
					imageView.setImageResource(R.drawable.default_design);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					pageViews.add(imageView);
					viewPager = (ViewPager) findViewById(R.id.vp);
					viewPager.setAdapter(new BannerAdapter());
					viewPager.setOnPageChangeListener(new PageChangeListener());
				}
			}

			@Override
			public void logFailure(Throwable error) {
			}
		};
		RequestParams params = new RequestParams();
		params.put("adposition", "12");
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("commtype", ((DemoApp) getApplicationContext()).commType);
		RestClient.get(ApiConfig.queryAppAdvertUrl, params, responseHandler);
	}

	/**
	 * Serves the prebuilt views in pageViews directly. Each page's key object is its own view,
	 * which is what isViewFromObject compares.
	 */
	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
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
			// No pager state is saved, and restoreState ignores its input to match.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		// 切换指示点：旧页半透明，新页不透明
		@Override
		public void onPageSelected(int arg0) {
			// The old dot is dimmed before currentPage changes and the new one is brightened
			// after, so one dot is opaque. Pages past page9 have no dot, hence the range checks.
			// Example: moving from page 2 to 3 sets page2 to 0.5 and page3 to 1.0.
			if (R.id.page0 + currentPage <= R.id.page9) findViewById(R.id.page0 + currentPage ).setAlpha(0.5f);
			currentPage = arg0;
			if (R.id.page0 + currentPage <= R.id.page9) findViewById(R.id.page0 + currentPage ).setAlpha(1.0f);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	// ================================= 广告栏End ================================//
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Guard entries are recognized by the id range from guard_0 to guard_click2, relying on
		// generated id order, and skip both checks. Every other view, banners included, is blocked
		// while under construction and returns early when isUserLoggedIn is false.
		if (viewId >= R.id.guard_0 && viewId <= R.id.guard_click2) {
		} else { // 客服服务除外，其余栏目皆须先登录才能进入
			if (underConstruction) {
				if (null != toast) {
					toast.cancel();
				}
				toast = Toast.makeText(this, "正在建设中...", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (!isUserLoggedIn(DoThingsActivity.this)) {
				return;
			}
		}
		if (R.id.thing_0 == viewId) {
			// selectedType is a static field on LicenseTypeActivity, set before opening another
			// screen so later screens can read it: 1 here, 4 for thing_3.
			LicenseTypeActivity.selectedType = 1;
			startActivity(new Intent(DoThingsActivity.this,ThingsRegionActivity.class));
		} else if (R.id.thing_1 == viewId) {
			startActivity(new Intent(DoThingsActivity.this,SocialTypeActivity.class));
		} else if (R.id.thing_2 == viewId) {
			startActivity(new Intent(DoThingsActivity.this,LicenseTypeActivity.class));
		} else if (R.id.thing_3 == viewId) {
			LicenseTypeActivity.selectedType = 4;
			startActivity(new Intent(DoThingsActivity.this,JobRegionMainActivity.class));
		} else if (R.id.id_things_0 == viewId) {
			
			Intent wInt = new Intent(DoThingsActivity.this, ImageTextActivity.class);
			wInt.putExtra("category", 14);
			wInt.putExtra("type", "2");
			// The tapped view must be a Button, because its label becomes the next screen's title.
			wInt.putExtra("title", ((Button)v).getText().toString());
			startActivity(wInt);
		} else if (R.id.id_things_1 == viewId) { // 通告
			Intent nInt = new Intent(DoThingsActivity.this, NotifyActivity.class);
			nInt.putExtra("type", "10000006");
			startActivity(nInt);
		} else if (R.id.id_things_2 == viewId) {
			Intent nInt = new Intent(DoThingsActivity.this, ImageTextActivity.class);
			nInt.putExtra("category", 15);
			nInt.putExtra("type", "2");
			nInt.putExtra("title", ((Button)v).getText().toString());
			startActivity(nInt);
		}  else if (R.id.id_things_3 == viewId) {
			Intent gInt = new Intent(DoThingsActivity.this, ImageTextActivity.class);
			gInt.putExtra("category", 16);
			gInt.putExtra("type", "2");
			gInt.putExtra("title", ((Button)v).getText().toString());
			startActivity(gInt);
		} else if (R.id.change == viewId) { // 更换虚拟社区
			reloadCommunity();
		} else if (R.id.guard_0 == viewId) {
			// The saved property value picks the guard screen: "5" opens GuarderActivity, "4"
			// GuardCenterActivity, and any other non-empty value UserGuardActivity. An empty or
			// missing value opens nothing.
			String property = PrefsUtil.getString(DoThingsActivity.this, "property");
			if (property != null && property.length() > 0) {
				if (property.equals("5")) {
					startActivity(new Intent(DoThingsActivity.this,GuarderActivity.class));
				} else if (property.equals("4")) {
					startActivity(new Intent(DoThingsActivity.this, GuardCenterActivity.class));
				} else {
					startActivity(new Intent(DoThingsActivity.this,UserGuardActivity.class));
				}
			}
		} else if (R.id.guard_1 == viewId) {
			startActivity(new Intent(DoThingsActivity.this,BadListActivity.class));
		} else if (R.id.guard_2 == viewId) {
			startActivity(new Intent(DoThingsActivity.this,AdviceListActivity.class));
		} else { // 广告栏
			// Any other id is treated as a banner, and the id minus 10000 is its index: id 10002
			// reads adItems entry 2 and passes on its jumpurl, picurl and telephone. A missing key
			// throws JSONException and nothing opens.
			if (adItems != null && adItems.length() > 0) {
				try {
					JSONObject item = adItems.getJSONObject(v.getId() - 10000);
					Intent wInt = new Intent(DoThingsActivity.this,AdWebviewActivity.class);
					wInt.putExtra("url", item.getString("jumpurl"));
					wInt.putExtra("title", "社区办事");
					wInt.putExtra("imgUrl", item.getString("picurl"));
					wInt.putExtra("type", "5");
					wInt.putExtra("telephone", item.getString("telephone"));
					startActivity(wInt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the auto-advance timer so it posts no page changes after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
