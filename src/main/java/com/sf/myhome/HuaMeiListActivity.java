/*
 * Shows a paged, tab-filtered list of articles under an auto-rotating banner of advert images,
 * both fetched from the server. loadList posts the current listType and the lastRecordId cursor.
 * Its handler replaces beautyList when the cursor is 0, appends otherwise, and raises lastRecordId
 * to the largest rownum seen; BeautyListAdapter renders that shared list. Tab clicks change
 * listType and reset the cursor, and pulling up at the list's end requests the next page.
 * initBanner builds one ImageView per advert into bannerViews for PagerBannerAdapter, and
 * BannerPageListener and the timer handler share currentIndex to move the page and its indicator
 * dot.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class HuaMeiListActivity extends BaseActivity implements OnClickListener{
	/**
	 * Rows shown by BeautyListAdapter; cleared when a first-page response arrives and appended to
	 * by later pages.
	 */
	ArrayList<JSONObject> beautyList=new ArrayList<JSONObject>();
	BeautyListAdapter adapter;
	private ViewPager viewPager;
	JSONArray bannerArray=null;
	/**
	 * Paging cursor sent as lastrecordid: 0 means first page, otherwise it is the largest rownum
	 * received so far for the current tab.
	 */
	int lastRecordId=0;
	/**
	 * Pages for PagerBannerAdapter, filled by the advert response; holds a single placeholder when
	 * the server returns no adverts.
	 */
	private List<ImageView> bannerViews=new ArrayList<ImageView>();
	/**
	 * Index of the selected banner page, set by BannerPageListener and read by the auto-advance
	 * handler to pick the next page.
	 */
	int currentIndex;
	/**
	 * Tab filter sent as type: 1 for left_tab, 2 for center_tab, 3 for center_tab_1, 4 for
	 * right_tab.
	 */
	int listType=1;
	/**
	 * Auto-advance timer for the banner, kept so it can be replaced or cancelled.
	 */
	private Timer bannerTimer;
	@Override
	protected void onDestroy() {
		// Cancelling stops the periodic task so it no longer posts page changes after the activity
		// is destroyed.
		if (bannerTimer!=null) {
			bannerTimer.cancel();
			bannerTimer=null;
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hua_mei_list);

		((TextView)findViewById(R.id.tv_title)).setText("美丽资讯");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		// Reports an analytics event named after the title text just set.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.left_tab).setOnClickListener(this);
		findViewById(R.id.right_tab).setOnClickListener(this);
		findViewById(R.id.center_tab).setOnClickListener(this);
		findViewById(R.id.center_tab_1).setOnClickListener(this);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HuaMeiListActivity.this.finish();
			}});
		PullToRefreshListView refreshListView = (PullToRefreshListView) this.findViewById(R.id.listview);
		// Only a pull at the bottom triggers a refresh, and that refresh loads the next page with
		// the current cursor rather than reloading.
		refreshListView.setMode(Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadList(false);
			}
		});
		ListView listview=refreshListView.getRefreshableView();
		adapter=new BeautyListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
			{
				try {
					Intent in = new Intent(HuaMeiListActivity.this,HuaMeiWebviewActivity.class);
					in.putExtra("title","美丽资讯");
					// List positions run one ahead of beautyList indexes here, so position 1 opens
					// beautyList[0]. The article and image URLs go to the detail screen for its
					// favourite button, and flag 0 keeps that screen's buttons visible.
					in.putExtra("url",beautyList.get(index-1).getString("beauty_context"));
					in.putExtra("imgUrl",beautyList.get(index-1).getString("beauty_pic_url"));
					in.putExtra("flag",0);
					startActivity(in);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		

		// The first page loads behind a wait dialog; the banner request runs independently and
		// shows none.
		loadList(true);
		initBanner();
	}
	private void initBanner(){
		this.viewPager=(ViewPager) this.findViewById(R.id.vp);
		DataResponseHandler responseHandler = new DataResponseHandler(this,false,false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.info("MgqDataHandler", "response="+response);
				Resp resp=JsonUtil.parseObject(response, Resp.class);
				// Any state other than "1" hides the whole advert area instead of showing an empty
				// pager.
				if(resp.getState().equals("1")){
					try {
						JSONObject json=new JSONObject(response);
						bannerArray=json.getJSONArray("data");
						final int count=bannerArray.length();
						for (int index = 0; index < count; index++) {
							JSONObject object=bannerArray.getJSONObject(index);
							String imageUrl=object.getString("picurl");
							ImageView imageView=new ImageView(HuaMeiListActivity.this);
							imageView.setId(index+10000);
							imageView.setOnClickListener(HuaMeiListActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);  
							imageView.setTag(imageUrl);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
							
							bannerViews.add(imageView);
							ImageLoader3.displayImage(R.drawable.default_design, imageView, imageUrl);
							// Dot ids are computed as dot1 plus the index, which relies on the dot
							// ids being consecutive; advert index 2 shows dot1+2.
							findViewById(R.id.dot1+index).setVisibility(View.VISIBLE);
						}
						// With no adverts, one grey placeholder page keeps the pager non-empty; no
						// dot is shown and no timer starts.
						if(count==0){
							ImageView imageView=new ImageView(HuaMeiListActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);  
							imageView.setImageResource(R.drawable.default_design);
							
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
							bannerViews.add(imageView);
						}
						viewPager.setAdapter(new PagerBannerAdapter());
						viewPager.setOnPageChangeListener(new BannerPageListener());
						// Auto-advance only runs with two or more adverts.
						if (count>1) {
							// The Handler binds to the looper of the thread running this callback,
							// so ticks from the timer thread become page changes there. With count
							// 3, currentIndex 0 goes to 1, 1 goes to 2, and 2 wraps back to 0.
							final Handler handler=new  Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (currentIndex<count-1) {
										viewPager.setCurrentItem(currentIndex+1);
									}else {
										viewPager.setCurrentItem(0);
									}
									
								}
							};
							// A repeat response replaces any earlier timer, so only one task
							// advances the pager.
							if (bannerTimer!=null) {
								bannerTimer.cancel();
							}
							Timer timer=new Timer();
							bannerTimer=timer;
							// The first tick comes after 3000 ms, then one every 3000 ms until
							// cancelled.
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
					{
						findViewById(R.id.adv_layout).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void logFailure(Throwable e) {

			}
		};

		RequestParams params = new RequestParams();
		params.put("adposition", "13");
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		RestClient.get(ApiConfig.queryAppAdvertUrl, params, responseHandler);
	
	}
	
	
	/**
	 * Requests one page for the current tab; waitDialog chooses whether the handler shows a
	 * blocking dialog. The tab and cursor are captured now so the handler can tell whether they
	 * changed before the reply arrived.
	 */
	private void loadList(boolean waitDialog) {
		final int requestType=listType;
		final int requestCursor=lastRecordId;
		DataResponseHandler responseHandler = new DataResponseHandler(this,waitDialog,false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				// A response for a tab or page that is no longer current is dropped.
				if(requestType!=listType||(requestCursor!=0&&lastRecordId==0)){
					return;
				}
				LogUtil.info("MgqDataHandler", "response="+response);
				Resp resp=JsonUtil.parseObject(response, Resp.class);
				// A cursor of 0 marks a first page, so earlier rows are cleared even when the
				// state is not "1".
				if(lastRecordId==0){
					beautyList.removeAll(beautyList);
				}
				if(resp.getState().equals("1")){
					try {
						JSONObject json=new JSONObject(response);
						JSONArray array=json.getJSONArray("data");
						int count=array.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj=array.getJSONObject(i);
							// The cursor becomes the largest rownum seen: rows 1 to 10 leave
							// lastRecordId at 10, which the next pull-up sends.
							int row=obj.getInt("rownum");
							if(row>lastRecordId){
								lastRecordId=row;//所有页面里只要有一个最大的就可以
							}
							beautyList.add(obj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					// Non-success replies show the server's message and still fall through to
					// redraw the list.
					showToast(""+resp.getMessage());
				}
				// Reached for both success and error states, so the list redraws and the
				// pull-to-refresh indicator is released.
				adapter.notifyDataSetChanged();
				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable e) {
				LogUtil.error("MgqDataHandler", "===in  onFailure=="+e.getMessage());
				// Failures also end the refresh indicator so another pull-up can be made; the
				// cursor is unchanged, so a retry asks for the same page.
				showToast("网络连接失败");
				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}
		};

		RequestParams params = new RequestParams();
		// Both values travel as strings, and lastrecordid 0 asks for the first page.
		params.put("type", new StringBuilder().append(listType).toString());
		params.put("lastrecordid", String.valueOf(lastRecordId));
		RestClient.post(ApiConfig.queryBeautyUrl, params, responseHandler);
	}

	@Override
	public void onClick(View v) {
		// Each tab case highlights its own tab, clears the other three backgrounds, sets its type
		// and resets the cursor so the reply replaces the list.
		switch (v.getId()) {
		case R.id.left_tab:
			((TextView)findViewById(R.id.left_tab)).setBackgroundResource(R.drawable.design_tab_bg);
			((TextView)findViewById(R.id.center_tab)).setBackgroundResource(0);
			((TextView)findViewById(R.id.center_tab_1)).setBackgroundResource(0);
			((TextView)findViewById(R.id.right_tab)).setBackgroundResource(0);
			this.listType=1;
			lastRecordId=0;
			loadList(true);
			break;
		case R.id.center_tab:
			((TextView)findViewById(R.id.left_tab)).setBackgroundResource(0);
			((TextView)findViewById(R.id.center_tab)).setBackgroundResource(R.drawable.design_tab_bg);
			((TextView)findViewById(R.id.center_tab_1)).setBackgroundResource(0);
			((TextView)findViewById(R.id.right_tab)).setBackgroundResource(0);
			this.listType=2;
			lastRecordId=0;
			loadList(true);
			break;
		case R.id.right_tab:
			((TextView)findViewById(R.id.left_tab)).setBackgroundResource(0);
			((TextView)findViewById(R.id.center_tab)).setBackgroundResource(0);
			((TextView)findViewById(R.id.center_tab_1)).setBackgroundResource(0);
			((TextView)findViewById(R.id.right_tab)).setBackgroundResource(R.drawable.design_tab_bg);
			this.listType=4;
			lastRecordId=0;
			loadList(true);
			break;
		case R.id.center_tab_1:
			((TextView)findViewById(R.id.left_tab)).setBackgroundResource(0);
			((TextView)findViewById(R.id.center_tab)).setBackgroundResource(0);
			((TextView)findViewById(R.id.center_tab_1)).setBackgroundResource(R.drawable.design_tab_bg);
			((TextView)findViewById(R.id.right_tab)).setBackgroundResource(0);
			this.listType=3;
			lastRecordId=0;
			loadList(true);
			break;
		default:
			break;
		}

	}
    /**
     * View holder cached in each row's tag so getView skips repeated findViewById calls.
     */
    public final class ItemHolder{
    	public TextView title;
		public TextView content;
		public ImageView placeholder;
		public ImageView icon;
    }
    class BeautyListAdapter extends BaseAdapter {
    	  
    	  public BeautyListAdapter( )  
            {  
                
            }  
              
            public int getCount() {  
                return beautyList.size();  
            }  

            public Object getItem(int position) {  
                
                return null;  
            }  
  
            public long getItemId(int arg0) {  
                return 0;  
            }  
  
            /**
             * Reuses convertView when given and reads its holder from the tag; otherwise inflates
             * item_hua_mei and caches its views. Fields come from beauty_title, beauty_brief and
             * beauty_pic_url, and a missing field stops filling that row at the point of failure.
             */
            public View getView(int position, View convertView, ViewGroup parent) {  
            	ItemHolder holder=null;
            	if(convertView==null){
            		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            		holder=new ItemHolder();
                	convertView = mInflater.inflate(R.layout.item_hua_mei, null);
    				holder.title=(TextView)convertView.findViewById(R.id.title);
    				holder.icon=(ImageView)convertView.findViewById(R.id.icon);
    				holder.content=(TextView)convertView.findViewById(R.id.content);
    				
    				convertView.setTag(holder);
            	}else{
            		holder=(ItemHolder)convertView.getTag();
            	}
            	JSONObject item=beautyList.get(position);
            	try {
            		holder.title.setText(item.getString("beauty_title"));
            		holder.content.setText(item.getString("beauty_brief"));
            		ImageLoader3.displayImage(R.drawable.default_design, holder.icon, item.getString("beauty_pic_url"), 20);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			return convertView;
            }  
            
        }
    /**
     * Serves the prebuilt views in bannerViews; each view is itself the page key, so
     * isViewFromObject compares by identity.
     */
    private class PagerBannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return bannerViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		/**
		 * Adds the cached view for this position to the pager; destroyItem removes that same
		 * object, so views are reused rather than recreated.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(bannerViews.get(arg1));
			return bannerViews.get(arg1);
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
    /**
     * Keeps the indicator dots and currentIndex in step with the pager, whether a swipe or the
     * timer moved it.
     */
    private class BannerPageListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Clears the old page's dot before moving currentIndex and highlighting the new one,
			// using the same dot1-plus-index ids as initBanner.
			findViewById(currentIndex+R.id.dot1).setBackgroundResource(R.drawable.dot_normal_2);
			currentIndex=arg0;
			findViewById(currentIndex+R.id.dot1).setBackgroundResource(R.drawable.dot_focused_2);
		}
    	
    }
  
}
