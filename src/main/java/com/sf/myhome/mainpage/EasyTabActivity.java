/*
 * Runs a convenience-services tab: category and shop tiles that each open another screen, a shop
 * strip that scrolls by itself, and an advert banner pager filled from a server request. onCreate
 * wires the click handlers, starts the shop-strip timer and sends the advert request. The reply
 * handler builds the banner pages, the indicator dots and, for two or more adverts, a rotation
 * timer. Both timers post through Handlers rather than touching views from the timer thread, and
 * onDestroy cancels them. onResume reads the community from the application object to choose which
 * market entries show and how one tile behaves.
 */
package com.sf.myhome.mainpage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.AdWebviewActivity;
import com.sf.myhome.EasyListActivity;
import com.sf.myhome.HouseJuListActivity;
import com.sf.myhome.R;
import com.sf.myhome.SuperMarketActivity;
import com.sf.myhome.WebviewContentActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.MarketActivity;
import com.sf.myhome.activity.RedEnvelopActivity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.h5.H5Activity;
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

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class EasyTabActivity extends BaseActivity implements OnClickListener {

	private ViewPager viewPager;
	/**
	 * Page views shown by the banner; the adapter reads this list directly, so it must be filled
	 * before setAdapter is called in loadAdBanner.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Advert entries from the last successful reply; each banner click listener indexes into it
	 * using its view id.
	 */
	private JsonArray adData;
	/**
	 * Index of the banner page now shown. PageChangeListener writes it and the banner timer's
	 * Handler reads it to pick the next page.
	 */
	private int currentPage;
	/**
	 * Set in onResume from the community name; it changes the easy3 tile label and whether tapping
	 * that tile opens a page or shows a toast.
	 */
	private boolean isSpecialCommunity = false;
	/**
	 * Timers are kept in fields so onDestroy can cancel them; bannerTimer stays null when the
	 * banner has one page or none.
	 */
	private Timer shopTimer;
	private Timer bannerTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easy_tab);
		findViewById(R.id.lz1).setOnClickListener(this);
		findViewById(R.id.huayamarket).setOnClickListener(this);
		findViewById(R.id.huayamarket_hs).setOnClickListener(this);

		findViewById(R.id.shop0).setOnClickListener(this);
		findViewById(R.id.shop1).setOnClickListener(this);
		findViewById(R.id.shop2).setOnClickListener(this);
		findViewById(R.id.shop3).setOnClickListener(this);
		findViewById(R.id.shop4).setOnClickListener(this);

		findViewById(R.id.easy0).setOnClickListener(this);
		findViewById(R.id.easy1).setOnClickListener(this);
		findViewById(R.id.easy2).setOnClickListener(this);
		findViewById(R.id.easy3).setOnClickListener(this);
		findViewById(R.id.easy4).setOnClickListener(this);
		findViewById(R.id.easy5).setOnClickListener(this);
		findViewById(R.id.easy6).setOnClickListener(this);
		findViewById(R.id.easy7).setOnClickListener(this);
		findViewById(R.id.easy10).setOnClickListener(this);
		findViewById(R.id.easy11).setOnClickListener(this);
		findViewById(R.id.easy12).setOnClickListener(this);
		findViewById(R.id.easy13).setOnClickListener(this);
		findViewById(R.id.easy14).setOnClickListener(this);
		findViewById(R.id.easy15).setOnClickListener(this);
		findViewById(R.id.easy16).setOnClickListener(this);
		findViewById(R.id.easy17).setOnClickListener(this);
		findViewById(R.id.textlayout).setVisibility(View.GONE);
		// The request is asynchronous, so the banner stays empty until its reply arrives.
		loadAdBanner();
		((TextView) findViewById(R.id.tv_title)).setText("便民服务");
		((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.CENTER);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_line).setVisibility(View.INVISIBLE);
		Button titleRight = (Button) findViewById(R.id.titleRight);
		titleRight.setText("订单");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 处理右侧按钮点击事件
				Intent intent = new Intent(EasyTabActivity.this, H5Activity.class);
				intent.putExtra("title", "我的订单");
				intent.putExtra("paras", "");
				intent.putExtra("url", AppUrls.myOrderUrl);
				intent.putExtra("callback", "");
				startActivity(intent);
			}
		});

		// Created in onCreate on the main thread, so handleMessage runs there and may touch views,
		// which the Timer thread must not do.
		final Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				autoScrollShops();
			}
		};
		Timer timer = shopTimer = new Timer();
		// Fires every 200 ms after a 200 ms delay, each tick moving the shop strip one step.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handle.sendEmptyMessage(0);
			}
		}, 200, 200);

	}
	
	/**
	 * Zero means not yet measured; autoScrollShops keeps recomputing both values on each tick
	 * until the threshold is nonzero, which covers ticks that run before layout.
	 */
	float scrollThreshold = 0;
	int scrollStep = 0;
	
	/**
	 * Moves the shop strip a fixed step per call until shop4's right edge reaches the viewport
	 * edge, then jumps back. Example: shop4 at x=900 with width 200 in a 600 px viewport gives a
	 * threshold of 500 and a step of 2, so about 250 ticks, or 50 s at 200 ms each, before the
	 * reset.
	 */
	void autoScrollShops(){		
		HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.h_scroll);
		if(scrollThreshold == 0){
			scrollThreshold = findViewById(R.id.shop4).getX() + findViewById(R.id.shop4).getWidth() - scroll.getWidth(); 
			scrollStep = (int)(scrollThreshold/200);
		}
		
		if(scroll.getScrollX() < scrollThreshold){
			scroll.smoothScrollBy(scrollStep, 0);
		}else{
			// Instant jump, not animated, so the strip restarts from the first shop.
			scroll.scrollTo(0, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a community changed while this screen was paused takes effect
		// on return.
		String mCommname = ((DemoApp) getApplicationContext()).commName;
		String commid = ((DemoApp) getApplicationContext()).commId;
		// Exactly one of huayamarket, huayamarket_hs and lslx is visible: the first for this
		// community id, the second for either of the next two ids, and lslx for any other id.
		if ("10000354".equals(commid)) {
			findViewById(R.id.huayamarket).setVisibility(View.VISIBLE);
			findViewById(R.id.huayamarket_hs).setVisibility(View.GONE);
			findViewById(R.id.lslx).setVisibility(View.GONE);
		} else if (commid.equals("10000366") || commid.equals("10000367")) {
			findViewById(R.id.huayamarket).setVisibility(View.GONE);
			findViewById(R.id.huayamarket_hs).setVisibility(View.VISIBLE);
			findViewById(R.id.lslx).setVisibility(View.GONE);
		} else {
			findViewById(R.id.huayamarket).setVisibility(View.GONE);
			findViewById(R.id.huayamarket_hs).setVisibility(View.GONE);
			findViewById(R.id.lslx).setVisibility(View.VISIBLE);
		}

		// Substring match on either of two community names; any other name leaves the flag false.
		isSpecialCommunity = mCommname.contains("多恩虹郡") || mCommname.contains("万豪城");

		if (isSpecialCommunity) {
			((TextView) findViewById(R.id.easy3)).setText("吉视传媒");
		} else {
			((TextView) findViewById(R.id.easy3)).setText("湖南有线");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer threads, which would otherwise keep posting to Handlers of a
		// finished activity.
		if (shopTimer != null) {
			shopTimer.cancel();
		}
		if (bannerTimer != null) {
			bannerTimer.cancel();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches by view id. Tiles that open EasyListActivity pass a category type string and
		// a title, and ids with no case do nothing.
		switch (arg0.getId()) {
		case R.id.huayamarket_hs:
			Intent intent = new Intent(this, MarketActivity.class);
			intent.putExtra("title", "惠生放心肉");
			startActivity(intent);
			break;
		case R.id.huayamarket:
			Intent intent1 = new Intent(this, MarketActivity.class);
			intent1.putExtra("title", "华雅超市");
			startActivity(intent1);
			break;
		case R.id.lz1:
			Intent i = new Intent(this, SuperMarketActivity.class);
			startActivity(i);
			break;
		case 30000:// 红包点击事件
			Intent redenvelopIntent = new Intent(this, RedEnvelopActivity.class);
			startActivity(redenvelopIntent);
			break;
		// Each shop tile opens a fixed mobile web page in WebviewContentActivity under its own
		// title.
		case R.id.shop0:
			Intent intentShop0 = new Intent(this, WebviewContentActivity.class);
			intentShop0.putExtra("title", "苏宁易购");
			intentShop0.putExtra("url", "http://m.suning.com");
			startActivity(intentShop0);
			break;
		case R.id.shop1:
			Intent intentShop1 = new Intent(this, WebviewContentActivity.class);
			intentShop1.putExtra("title", "友阿特品汇");
			intentShop1.putExtra("url", "http://m.tepin.com/");
			startActivity(intentShop1);
			break;
		case R.id.shop2:
			Intent intentShop2 = new Intent(this, WebviewContentActivity.class);
			intentShop2.putExtra("title", "途牛旅游");
			intentShop2.putExtra("url", "http://m.tuniu.com/");
			startActivity(intentShop2);
			break;
		case R.id.shop3:
			Intent intentShop3 = new Intent(this, WebviewContentActivity.class);
			intentShop3.putExtra("title", "爱尚通程");
			intentShop3.putExtra("url",
					"http://wap.koudaitong.com/v2/showcase/homepage?kdt_id=1045177&spm=fake1045177");
			startActivity(intentShop3);
			break;
		case R.id.shop4:
			Intent intentShop4 = new Intent(this, WebviewContentActivity.class);
			intentShop4.putExtra("title", "中行社区");
			intentShop4.putExtra("url", "http://open.boc.cn");
			startActivity(intentShop4);
			break;
		case R.id.easy0:// 汽车
			Intent intenttz0 = new Intent(this, EasyListActivity.class);
			intenttz0.putExtra("type", "9");
			intenttz0.putExtra("title", "汽车");
			startActivity(intenttz0);
			break;
		case R.id.easy1:// 餐饮
			Intent intenttz1 = new Intent(this, EasyListActivity.class);
			intenttz1.putExtra("type", "1");
			intenttz1.putExtra("title", "餐饮");
			startActivity(intenttz1);
			break;
		case R.id.easy2:// 美容
			Intent intenttz2 = new Intent(this, EasyListActivity.class);
			intenttz2.putExtra("type", "4");
			intenttz2.putExtra("title", "美容");
			startActivity(intenttz2);
			break;
		// Follows isSpecialCommunity as last set in onResume: the special communities get a toast,
		// all others get a web page.
		case R.id.easy3:
			if (isSpecialCommunity) {
				// Cancelling the previous toast stops repeated taps from queuing several toasts.
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(EasyTabActivity.this, "正在建设中...",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Intent intent3 = new Intent(this, WebviewContentActivity.class);
				intent3.putExtra("title", "湖南有线");
				intent3.putExtra("url", "http://create.maka.im/k/0AK2HUQD");
				startActivity(intent3);
			}
			break;
		case R.id.easy4:// 干洗
			Intent intenttz4 = new Intent(this, EasyListActivity.class);
			intenttz4.putExtra("type", "3");
			intenttz4.putExtra("title", "干洗");
			startActivity(intenttz4);
			break;
		case R.id.easy12:// 医疗
			Intent intenttz12 = new Intent(this, EasyListActivity.class);
			intenttz12.putExtra("type", "13");
			intenttz12.putExtra("title", "医疗");
			startActivity(intenttz12);
			break;
		case R.id.easy6:// 中介
			Intent intent01 = new Intent(this, HouseJuListActivity.class);
			intent01.putExtra("hometype", 0);
			startActivity(intent01);
			break;
		// Both ids run the same swap. When easy_layout_0 is visible, layouts 0 and 1 hide and
		// layouts 2 and 3 show; the next tap reverses it.
		case R.id.easy7:
		case R.id.easy17:
			if (findViewById(R.id.easy_layout_0).getVisibility() == View.VISIBLE) {
				findViewById(R.id.easy_layout_0).setVisibility(View.GONE);
				findViewById(R.id.easy_layout_1).setVisibility(View.GONE);
				findViewById(R.id.easy_layout_2).setVisibility(View.VISIBLE);
				findViewById(R.id.easy_layout_3).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.easy_layout_0).setVisibility(View.VISIBLE);
				findViewById(R.id.easy_layout_1).setVisibility(View.VISIBLE);
				findViewById(R.id.easy_layout_2).setVisibility(View.GONE);
				findViewById(R.id.easy_layout_3).setVisibility(View.GONE);
			}
			break;
		case R.id.easy11:
			// 宠物
			Intent intenttz11 = new Intent(this, EasyListActivity.class);
			intenttz11.putExtra("type", "7");
			intenttz11.putExtra("title", "宠物");
			startActivity(intenttz11);
			break;
		case R.id.easy10:
			// 家政
			Intent intenttz10 = new Intent(this, EasyListActivity.class);
			intenttz10.putExtra("type", "5");
			intenttz10.putExtra("title", "家政");
			startActivity(intenttz10);
			break;
		case R.id.easy13:
			// 学校
			Intent intenttz13 = new Intent(this, EasyListActivity.class);
			intenttz13.putExtra("type", "8");
			intenttz13.putExtra("title", "学校");
			startActivity(intenttz13);
			break;
		case R.id.easy14:
			// 银行
			Intent intenttz14 = new Intent(this, EasyListActivity.class);
			intenttz14.putExtra("type", "14");
			intenttz14.putExtra("title", "银行");
			startActivity(intenttz14);
			break;
		case R.id.easy15:
			// 保险
			Intent intenttz15 = new Intent(this, EasyListActivity.class);
			// This tile and easy16 both pass type -1 and differ only in title.
			intenttz15.putExtra("type", "-1");
			intenttz15.putExtra("title", "保险");
			startActivity(intenttz15);
			break;
		case R.id.easy16:
			// 维修
			Intent intenttz16 = new Intent(this, EasyListActivity.class);
			intenttz16.putExtra("type", "-1");
			intenttz16.putExtra("title", "维修");
			startActivity(intenttz16);
			break;
		case R.id.easy5:
			// 快递
			Intent intenttz5 = new Intent(this, EasyListActivity.class);
			intenttz5.putExtra("type", "10");
			intenttz5.putExtra("title", "快递");
			startActivity(intenttz5);
			break;
		}
	}

	public final class PageViewHolder {
		public TextView title;
		public TextView subtitle;
		public ImageView image;
	}
	Toast toast = null;

	/**
	 * Serves the prebuilt views in imageViews as pages, each view being its own page key, added to
	 * the pager on instantiate and removed on destroy.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

	    @Override
	    public int getCount() {
	        return imageViews.size();
	    }

	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }

	    @Override
	    public Object instantiateItem(View container, int position) {
	        ((ViewPager) container).addView(imageViews.get(position));
	        return imageViews.get(position);
	    }

	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1) {
	        // An identity check is enough because instantiateItem returns the view itself as the
	        // key.
	        return arg0 == arg1;
	    }

	    @Override
	    public void finishUpdate(View arg0) {}

	    @Override
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	    @Override
	    public Parcelable saveState() {
	        return null;
	    }

	    @Override
	    public void startUpdate(View arg0) {}
	}
	
	/**
	 * Keeps currentPage and the indicator dots in step with the pager, whether a page change comes
	 * from a swipe or from the banner timer.
	 */
	private class PageChangeListener implements
	ViewPager.OnPageChangeListener {

@Override
public void onPageSelected(int position) {
	// Each dot is found by adding the page index to dot_0's id, and a missing view is skipped. The
	// old dot dims to half alpha before the new one turns opaque.
	View oldDot = findViewById(R.id.dot_0 + currentPage);
	if (oldDot != null) oldDot.setAlpha(0.5f);
	currentPage = position;
	View newDot = findViewById(R.id.dot_0 + currentPage);
	if (newDot != null) newDot.setAlpha(1f);
}

@Override
public void onPageScrollStateChanged(int arg0) {
}

@Override
public void onPageScrolled(int arg0, float arg1, int arg2) {
}
	}
	
	/**
	 * Requests the adverts for this community and builds the banner from the reply. A state of "1"
	 * gives one image page per entry, with dots, and a rotation timer when there are two or more
	 * entries. Any other state, or an empty list, gives one placeholder page. logFailure is empty,
	 * so a failed request leaves the pager with no adapter.
	 */
	private void loadAdBanner(){
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.log("MgqDataHandler", "response=" + response);
				// The reply is parsed twice, once into Resp for the state flag and then as a raw
				// object for the data array.
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					adData = JsonUtil.parseObject(response)
							.getJSONArray("data");					
					 final int count = adData.size();
				        for (int i=0; i<count; i++){
				        	String imageUrl = adData.getJSONObject(i).getString("picurl");
				        	ImageView imageView = new ImageView(EasyTabActivity.this);
				        	// The id holds the entry index as 10000 + i, so the listener can find
				        	// its entry; for example, the third image has id 10002 and reads entry
				        	// 2.
				        	imageView.setId(10000+i);
				        	imageView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									try{
										JsonObject item = adData.getJSONObject(arg0.getId() - 10000);	
										if (item.getString("picurl").length() == 0) {
											Intent intent = new Intent(EasyTabActivity.this, RedEnvelopActivity.class);
											startActivity(intent);
										} else {
											// Opens the advert page, then stores the entry's brand
											// name, brand id and phone in the application object.
											Intent intent = new Intent(EasyTabActivity.this, AdWebviewActivity.class);
											intent.putExtra("url", item.getString("jumpurl"));
											intent.putExtra("title", "便民首页");
											intent.putExtra("imgUrl", item.getString("picurl"));
											intent.putExtra("type","5" );
											intent.putExtra("telephone",item.getString("telephone"));
											startActivity(intent);
											
											((DemoApp) getApplicationContext()).callBrandName = item.getString("brandname");
											((DemoApp) getApplicationContext()).callBrandId = item.getString("brandid");
											((DemoApp) getApplicationContext()).callPhone = item.getString("telephone");
										}
									}catch (Exception e) {
										// Any exception while reading the entry or starting the
										// screen is printed and swallowed, so the tap cannot crash
										// the activity.
										e.printStackTrace();
									}
									
								}
							});
				            imageView.setBackgroundColor(Color.LTGRAY);
				            imageView.setTag(imageUrl);
				            imageView.setScaleType(ScaleType.CENTER_CROP);
				            imageViews.add(imageView);
				            ImageLoader3.displayImage(R.drawable.default_design, imageView, imageUrl);
				        	// One dot per entry while the layout has dot views; an entry past the
				        	// last one gets none. The first dot starts opaque to match page 0, and
				        	// the rest start at half alpha.
				        	View dot = findViewById(R.id.dot_0 + i);
				        	if (dot == null) continue;
				        	dot.setVisibility(View.VISIBLE);
				        	dot.setBackgroundColor(Color.WHITE);
				        	if(i>0){
				        		dot.setAlpha(0.5f);
				        	}
				        }
				        
				     // 默认背景
						if (count == 0) {
							// An empty data list still gets one placeholder page, so the pager is
							// not blank.
							ImageView imageView = new ImageView(EasyTabActivity.this);
				            imageView.setBackgroundColor(Color.LTGRAY);
				            imageView.setImageResource(R.drawable.default_design);
				            imageView.setScaleType(ScaleType.CENTER_CROP);
				            imageViews.add(imageView);
						}

				        // Set only after imageViews is filled, because getCount reads the list's
				        // size.
				        viewPager = (ViewPager) findViewById(R.id.vp);
				        viewPager.setAdapter(new ImagePagerAdapter());
				        viewPager.setOnPageChangeListener(new PageChangeListener());
				        
				        // Rotation starts only with two or more entries, since a single page has
				        // nothing to advance to.
				        if(count>1){
				        final Handler handle = new Handler(){ 
				             public void handleMessage(Message msg) {  
				            	 // Moves to the next page and wraps to 0 after the last, so with
				            	 // count 3 the pages go 0, 1, 2, 0. Swipes also update
				            	 // currentPage, so rotation continues from the page the user left.
				            	 if(currentPage < count - 1){
				            		 viewPager.setCurrentItem(currentPage + 1);
				            	 }else{
				            		 viewPager.setCurrentItem(0);
				            	 }
				            }  
				        };  
				     Timer timer = bannerTimer = new Timer();
				     // First advance after 3 s, then every 3 s.
				     timer.schedule(new TimerTask(){  
				         public void run() {  
				             handle.sendEmptyMessage(0);  
				         }  
				     }, 3000, 3000);  
				     
				        }
				} else {
					// 默认背景
					ImageView imageView = new ImageView(EasyTabActivity.this);
		            imageView.setBackgroundColor(Color.LTGRAY);
		            imageView.setImageResource(R.drawable.default_design);
		            imageView.setScaleType(ScaleType.CENTER_CROP);
		            imageViews.add(imageView);

			        viewPager = (ViewPager) findViewById(R.id.vp);
			        viewPager.setAdapter(new ImagePagerAdapter());
			        viewPager.setOnPageChangeListener(new PageChangeListener());
				}
			}

			@Override
			public void logFailure(Throwable error) {
			}

		};
		RequestParams params = new RequestParams();
		// The community id ties the adverts to the current community.
		params.put("adposition", "11");
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.get(ApiConfig.queryAppAdvertUrl, params, responseHandler);
	}
	
	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it never reaches the default handling, which would close the
		// activity on the first press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Closes the screen on two presses within 2000 ms. Example: a press at t=0 shows the hint and
	 * records the time; a press at 1500 ms finishes; a press at 2500 ms would instead show the
	 * hint again and restart the window. lastBackPressTime starts at 0, so the first press always
	 * shows the hint.
	 */
	public void handleBackPress() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, "再按一次退出 应用", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
