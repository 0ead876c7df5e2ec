/*
 * Shows the web page named by the launching intent's "url" extra. Below it sits a toolbar whose
 * buttons depend on the "type" extra, and an ad carousel fetched from the server. onCreate does
 * its work in order: it picks the toolbar variant, loads the page, hooks the scroll and page
 * callbacks, applies the saved font size, marks the favourite button from the local collects
 * table, and finally calls loadAds. loadAds fills imageViews and adItems; ImagePagerAdapter,
 * PageChangeListener and the default branch of onClick read them afterwards. A Timer advances the
 * pager through a Handler until onDestroy cancels it.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.sf.myhome.widget.TestWebView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

/**
 * Lint's JavaScript warning is suppressed because onCreate enables JavaScript on the web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends BaseActivity implements View.OnClickListener {

	TestWebView webView;
	ImageButton backButton;
	private ViewPager viewPager;
	/**
	 * Index of the pager page whose dot is highlighted. PageChangeListener writes it and the
	 * auto-advance Handler reads it to pick the next page.
	 */
	private int currentPage;
	/**
	 * Ad entries from the last successful ad response. Entry i belongs to the ImageView with id
	 * 10000 + i, which is how onClick maps an ad click back to its data.
	 */
	private JSONArray adItems;
	/**
	 * Created only when there are two or more ads; onDestroy cancels it.
	 */
	private Timer timer;
	/**
	 * Pager pages in ad order, or a single placeholder page when the server returns no ads.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Screen height in pixels, read from the display metrics in onCreate.
	 */
	int displayHeight = 0;
	boolean initialized = false;
	/**
	 * Keeps the "no more data" toast to at most one showing per activity instance.
	 */
	boolean noMoreDataShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The infoid extra is optional; when present, loadInfoDetail reports it to the server
		// before any layout is set, since that call needs only the user id.
		String infoId = getIntent().getStringExtra("infoid");
		if (infoId != null) {
			loadInfoDetail(infoId);
		}
		// The type extra holds an integer as a string. Every variant inflates the same layout and
		// differs only in which toolbar buttons it hides.
		int type = Integer.valueOf(getIntent().getExtras().getString("type"));
		if (type == 1) {
			setContentView(R.layout.activity_webview_1);
			((Button) findViewById(R.id.query)).setText("电话咨询");
			findViewById(R.id.link).setVisibility(View.GONE);
			findViewById(R.id.query_online).setVisibility(View.GONE);
		} else if (type == 8) {
			setContentView(R.layout.activity_webview_1);
			findViewById(R.id.query).setVisibility(View.GONE);
			findViewById(R.id.query_online).setVisibility(View.GONE);
		} else if (type == 2) {
			setContentView(R.layout.activity_webview_1);
			((Button) findViewById(R.id.query)).setText("电话咨询");
			findViewById(R.id.link).setVisibility(View.GONE);
			findViewById(R.id.query_online).setVisibility(View.GONE);
		} else if (type == 4) {
			setContentView(R.layout.activity_webview_1);
			findViewById(R.id.link).setVisibility(View.GONE);
			findViewById(R.id.query_online).setVisibility(View.GONE);
		} else if (type == 5) {
			setContentView(R.layout.activity_webview_1);
			findViewById(R.id.link).setVisibility(View.GONE);
			findViewById(R.id.query_online).setVisibility(View.GONE);
			findViewById(R.id.font).setVisibility(View.GONE);
		} else if (type == 6) {
			setContentView(R.layout.activity_webview_1);
			findViewById(R.id.favo).setVisibility(View.GONE);
			findViewById(R.id.query_online).setVisibility(View.GONE);
		} else if (type == 7) {
			// Type 7 hides the whole toolbar row instead of single buttons.
			setContentView(R.layout.activity_webview_1);
			findViewById(R.id.layout).setVisibility(View.GONE);
		} else {
			// Any type not listed above keeps every button except link.
			setContentView(R.layout.activity_webview_1);
			findViewById(R.id.link).setVisibility(View.GONE);
		}
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayHeight = dm.heightPixels;
		webView = (TestWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// This url is also the key for the collects table and the reference page in onPageStarted.
		String url = getIntent().getExtras().getString("url");
		webView.loadUrl(url);

		webView.setOnCustomScroolChangeListener(new TestWebView.OnCustomScroolChangeListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Bottom test: visible height plus scroll offset must reach the scaled content
				// height minus a 100 px margin. Example: height 800 and scrollY 1150 give 1950,
				// against content 1000 at scale 2 minus 100, which is 1900, so this counts as the
				// bottom.
				if (webView.getHeight() + webView.getScrollY() >= webView.getContentHeight()
						* webView.getScale() - 100) {
					if (!noMoreDataShown) {
						noMoreDataShown = true;
						Toast.makeText(WebviewActivity.this, "暂无更多数据", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// Any scroll that is not near the bottom hides the toolbar rows and the
					// divider.
					findViewById(R.id.layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.font_layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout1).setVisibility(View.INVISIBLE);
					findViewById(R.id.driver).setVisibility(View.INVISIBLE);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {  
		    // 当页面将要加载时
		    @Override
		    public void onPageStarted(WebView view, String url,
		            Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		        // Comparing against the requested URL means only navigations to other image files
		        // are caught. If the main page itself is an image, it still loads normally.
		        String destUrl=getIntent().getExtras().getString("url");
		        // Example: from an .html page, a link to a .png stops that load, steps back, and
		        // opens ImageScaleActivity with the image URL in "img".
		        if(!destUrl.equals(url)&&
		        		(url.endsWith(".jpg")||url
		        				.endsWith(".jpeg")||url
		        				.endsWith(".png"))){
		        	view.stopLoading();
		            view.goBack();
		            Intent i=new Intent(WebviewActivity.this,ImageScaleActivity.class);
					i.putExtra("img", url);
					startActivity(i);
		        }
		    }
		    
		    // 当页面加载结束时
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        // Same bottom test as the scroll listener. When a finished page does not reach the
		        // bottom of the screen, the toolbar rows are hidden, but the divider is left as it
		        // is.
		        if (!(webView.getHeight() + webView.getScrollY() >= webView.getContentHeight()
						* webView.getScale() - 100)) {
					findViewById(R.id.layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.font_layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout1).setVisibility(View.INVISIBLE);
				}
		    }
		    
		});
		((TextView) findViewById(R.id.tv_title)).setText(getIntent()
				.getExtras().getString("name"));
		// Sends an analytics event named after the page title shown in the header.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.ibBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// All toolbar buttons share this activity's onClick, which switches on the view id.
		findViewById(R.id.query_online).setOnClickListener(this);
		findViewById(R.id.link).setOnClickListener(this);
		findViewById(R.id.query).setOnClickListener(this);
		findViewById(R.id.favo).setOnClickListener(this);
		findViewById(R.id.font).setOnClickListener(this);
		findViewById(R.id.font_0).setOnClickListener(this);
		findViewById(R.id.font_1).setOnClickListener(this);
		findViewById(R.id.font_2).setOnClickListener(this);
		findViewById(R.id.font_3).setOnClickListener(this);
		findViewById(R.id.favo1).setOnClickListener(this);
		findViewById(R.id.font1).setOnClickListener(this);
		findViewById(R.id.good).setOnClickListener(this);
		 
		// Saved font index runs 0 to 3 and defaults to 1, normal. Any other value leaves the
		// WebView's own text size. The font_0 to font_3 clicks change the size for this screen
		// only and never write this preference.
		int font=PrefsUtil.getInt(this, "lezhu_font",1);
		if(font==0){
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		}else if(font==1){
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		}else if(font==2){
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		}else if(font==3){
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}
		
		Bundle bundle = getIntent().getExtras();
		// The quoted url is escaped by escapeSql. A non-empty result means this URL is already in
		// collects, so the favourite button starts out selected.
		String content_url = ((DemoApp)getApplicationContext()).dataManager.queryString("select content_url from collects where content_url='" + escapeSql(bundle.getString("url")) + "'");
		if (content_url.length() > 0) {
			((Button)findViewById(R.id.favo1)).setSelected(true);
		}
		// Ads load last because their response handler looks up the pager and dot views from the
		// layout set above.
		loadAds();
	}

	// 转义SQL字符串中的单引号，null保持不变
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil, which keeps the quote inside the SQL literal.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void loadInfoDetail(String infoId) {
		String userId = PrefsUtil.getString(this, "user_id");
		// Without a logged-in user id, no request is sent.
		if (userId == null || userId.equals("")) {
			return;
		}
		try {
			RequestParams params = new RequestParams();
			params.put("infoid", infoId);
			params.put("holderid", userId);
			RestClient.post(ApiConfig.updateAppMsgStateUrl, params, new DataResponseHandler(this, false, false) {
				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					LogUtil.debug("MgqDataHandler", "response="+response);

					Resp resp = JsonUtil.parseObject(response, Resp.class);
					// State "1" means success; any other state shows the server's message as a
					// toast.
					if (!resp.getState().equals("1")) {
						showToast("" + resp.getMessage());
					}
				}
			});

		} catch (Exception e) {

			// Request setup errors are only printed; the screen carries on.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key always closes the activity; it never steps back through the WebView's
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the TimerTask, so no more page-advance messages are posted after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Moves the highlighted dot from the old page to the new one. It relies on the dot ids being
	 * consecutive from dot_0, and the null checks skip pages that have no dot.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			View oldDot = findViewById(R.id.dot_0 + currentPage);
			if (oldDot != null) oldDot.setBackgroundResource(R.drawable.dot_normal_2);
			currentPage = position;
			View newDot = findViewById(R.id.dot_0 + currentPage);
			if (newDot != null) newDot.setBackgroundResource(R.drawable.dot_focused_2);
		}
	}

	/**
	 * Serves imageViews as pager pages. Each page view is returned as its own key object, so
	 * isViewFromObject just compares identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imageViews.get(arg1));
			return imageViews.get(arg1);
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
			// Returning null means no pager state is kept across recreation.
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
	 * Needs a logged-in user. It posts a praise action for the infoid extra and selects the good
	 * button when the server accepts it.
	 */
	private void praise() {
		if (!isUserLoggedIn(this)) {
			return;
		}

		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.debug("MgqDataHandler", "response="+response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "2" means the user had already praised this item. It still selects the
				// button, just like success state "1".
				if (resp.getState().equals("2")) {
					// 已经被赞过了也当作成功处理
					showToast("您已经赞过");
					((Button) findViewById(R.id.good)).setSelected(true);
				} else if (resp.getState().equals("1")) {
					((Button) findViewById(R.id.good)).setSelected(true);
				} else {
					showToast("" + resp.getMessage());
				}
			}

			// Network failures for praise are silent: no toast, no log.
			@Override
			public void logFailure(Throwable error) {
				// 失败

			}
		};
		RequestParams params = new RequestParams();
		params.put("infoid",getIntent().getExtras().getString("infoid"));
		params.put("infotype", "10000005");
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		// The type value is sent as "3".
		params.put("type", "3");// 表示赞
		params.put("praisenum", "1");
		params.put("sharenum", "0");
		RestClient.post(ApiConfig.addInfoActionUrl, params, responseHandler);
	}

	private void loadAds() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response="+response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						// Each data element must have picurl. Ad clicks further need jumpurl,
						// picname, telephone, brandname and brandid.
						adItems = new JSONObject(response).getJSONArray("data");
						final int count = adItems.length();
						for (int i = 0; i < count; i++) {
							String imageUrl = adItems.getJSONObject(i)
									.getString("picurl");
							ImageView imageView = new ImageView(
									WebviewActivity.this);
							// Ids start at 10000 so onClick can recognise ad images and turn the
							// id back into an adItems index.
							imageView.setId(10000 + i);
							imageView.setOnClickListener(WebviewActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							// The tag holds the image URL of this ad.
							imageView.setTag(imageUrl);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageViews.add(imageView);
							ImageLoader3.displayImage(R.drawable.default_design,
									imageView, imageUrl);
							// An ad past the last dot view gets no dot.
							View dot = findViewById(R.id.dot_0 + i);
							if (dot != null) dot.setVisibility(View.VISIBLE);
						}
						// With no ads, a grey placeholder page is shown. It has no click listener,
						// no dot and no timer.
						if (count == 0) {
							ImageView imageView = new ImageView(
									WebviewActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setImageResource(R.drawable.default_design);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageViews.add(imageView);
						}
						viewPager = (ViewPager) findViewById(R.id.vp);
						viewPager.setAdapter(new ImagePagerAdapter());
						// 设置一个监听器，当ViewPager中的页面改变时调用
						viewPager
								.setOnPageChangeListener(new PageChangeListener());
						// Auto-advance runs only with two or more ads; a single page has nowhere
						// to move.
						if (count > 1) {
							// The TimerTask runs on the Timer's background thread. It posts a
							// message to this Handler, which changes the pager page on the thread
							// that created the Handler.
							final Handler handler = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									// Wraps back to the start: with 3 ads the pages cycle 0, 1, 2,
									// 0.
									if (currentPage < count - 1) {
										viewPager
												.setCurrentItem(currentPage + 1);
									} else {
										viewPager.setCurrentItem(0);
									}
								}

							};
							// If the ad response arrives again, the earlier timer is cancelled so
							// two timers never advance the pager at once.
							if (timer != null) {
								timer.cancel();
							}
							timer = new Timer();
							TimerTask task = new TimerTask() {

								@Override
								public void run() {
									handler.sendEmptyMessage(0);
								}

							};
							// The first advance comes after 3 seconds and then every 3 seconds
							// after that.
							timer.schedule(task, 3000, 3000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		// The page's type extra doubles as the ad position requested from the server.
		params.put("adposition", getIntent().getExtras().getString("type"));
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		RestClient.get(ApiConfig.queryAppAdvertUrl, params, responseHandler);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.query:{
			// Types 1 and 2 dial the stored propertycenter number; other types dial the "telephone" extra.
			// ACTION_DIAL opens the dialer without placing the call.
			int type = Integer.valueOf(getIntent().getExtras().getString("type"));
			// Types 1 and 2 are the same variants that relabel this button as a phone consultation
			// in onCreate.
			if (type == 1 || type == 2) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + PrefsUtil.getString(this , "propertycenter")));
				startActivity(intent);
			} else {
				// 跳到拨打电话界面
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + getIntent().getExtras().getString("telephone")));
				startActivity(intent);
			}
			break;
		}
		// The font and font1 buttons have no action in this switch.
		case R.id.font:
		case R.id.font1:
			break;
		case R.id.query_online: {
			Intent intent = new Intent(this, QueryOnlineActivity.class);
			 intent.putExtra("itemid", getIntent().getExtras().getString("itemid"));
			startActivity(intent);
			break;
		}
		case R.id.good: {
			praise();
			break;
		}
			
		case R.id.favo:
		case R.id.favo1: {
			Bundle bundle = getIntent().getExtras();
			// Toggles the favourite: an existing row with this URL is deleted, otherwise a new row
			// is inserted. All string values pass through escapeSql.
			String content_url = ((DemoApp)getApplicationContext()).dataManager.queryString("select content_url from collects where content_url='" + escapeSql(bundle.getString("url")) + "'");
			if (content_url.length() > 0) {
				((DemoApp)getApplicationContext()).dataManager.execSql("delete from collects where content_url='" + escapeSql(content_url) + "'");
				((Button)findViewById(R.id.favo1)).setSelected(false);
			}
			else {
				// Save time is stored as local time text, for example 2020-01-31 14:05:00.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date());
				String userId = PrefsUtil.getString(this, "user_id");
				// A missing user id is stored as "0"; an empty string is stored as it is.
				if (userId == null) {
					userId = "0";
				}
				((DemoApp)getApplicationContext()).dataManager.execSql("insert into collects ('title','time','img_url','content_url','telephone','type','user_id') values ('" 
						+ escapeSql(bundle.getString("title")) + "','" + date + "','" + escapeSql(bundle.getString("imgUrl")) + "','" + escapeSql(bundle.getString("url")) + "','" + escapeSql(bundle.getString("telephone"))
						+ "','0','" + escapeSql(userId) + "')");
				((Button)findViewById(R.id.favo1)).setSelected(true);
			}
			break;
		}
		case R.id.link: {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the requested page URL, not whatever page the WebView is showing now.
			cmb.setText(getIntent().getExtras().getString("url"));
			Toast.makeText(WebviewActivity.this, "已复制到剪贴板", Toast.LENGTH_LONG)
					.show();
			break;
		}
		case R.id.font_0: {
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			break;
		}
		case R.id.font_1: {
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			break;
		}
		case R.id.font_2: {
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			break;
		}
		case R.id.font_3: {
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}
		default: {
			try {
				// Any id not matched above is taken as an ad image. Example: id 10002 reads
				// adItems entry 2.
				JSONObject item = adItems.getJSONObject(arg0.getId() - 10000);
				Intent intent = new Intent(WebviewActivity.this,
						AdWebviewActivity.class);
				intent.putExtra("url", item.getString("jumpurl"));
				intent.putExtra("title", item.getString("picname"));
				intent.putExtra("imgUrl", item.getString("picurl"));
				intent.putExtra("type", "5");
				intent.putExtra("telephone", item.getString("telephone"));
				// The activity starts before the brand fields are read. If brandname or brandid is
				// missing, the JSONException comes after the start and leaves those app fields
				// unchanged.
				startActivity(intent);
				((DemoApp)getApplicationContext()).callBrandName = item.getString("brandname");
				((DemoApp)getApplicationContext()).callBrandId = item.getString("brandid");
				((DemoApp)getApplicationContext()).callPhone =  item.getString("telephone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}
	}
}
