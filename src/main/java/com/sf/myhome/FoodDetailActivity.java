/*
 * Shows one shop's detail from a single request keyed by the intent's "infoid", whose reply
 * carries the shop fields and an item array. The reply builds a list header (description, address,
 * star rating, dial button) and feeds every item to ItemListAdapter. Items with pictype 1 also go
 * into a ViewPager, whose dots and name caption DotPageListener keeps in step. imageViews and
 * picItems are filled in the same order, so one pager position indexes both.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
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

public class FoodDetailActivity extends BaseActivity {
	
	ItemListAdapter listAdapter;
	/**
	 * Whole parsed reply; the dial button reads its "telephone" when clicked.
	 */
	JSONObject shopInfo = null;
	/**
	 * The reply's "data" array; ItemListAdapter reports zero rows while it is null.
	 */
	JSONArray items = null;
	
	/**
	 * Pager images and their item objects are appended together, so index i in one list matches
	 * index i in the other.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<JSONObject> picItems = new ArrayList<JSONObject>();
	private List<JSONObject> menuItems = new ArrayList<JSONObject>();
	
	private ViewPager imagePager;
	/**
	 * Position of the focused dot, starting at 0, so the first page change unfocuses dot_1.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail);
		
		((TextView)findViewById(R.id.tv_title)).setText(this.getIntent().getExtras().getString("title"));
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadDetail();
		
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}
	
	/**
	 * Requests up to 20 records ("recnum") from "lastrecordid" 0 for the intent's "infoid". On
	 * state "1" it builds the screen; otherwise it shows the server message.
	 */
	private void loadDetail() {
			DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
					@Override
					public void handleResponse(String response) {
							super.handleResponse(response);
							LogUtil.debug("MgqDataHandler","response="+response);
							Resp resp = JsonUtil.parseObject(response, Resp.class);
							if (resp.getState().equals("1")) {	
								try {
									LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View convertView = inflater.inflate(R.layout.food_detail_head, null);
									// The listener reads shopInfo at click time, after the
									// assignment below has run.
									convertView.findViewById(R.id.tel).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											try {
												Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopInfo.getString("telephone")));
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									
									shopInfo = new JSONObject(response);
									
									items = shopInfo.getJSONArray("data");
									
									((TextView)convertView.findViewById(R.id.content)).setText(shopInfo.getString("infocontent"));
									((TextView)convertView.findViewById(R.id.address)).setText("地址: " + shopInfo.getString("extra_info"));
									// Lights one star per point of "recommendation": 3 lights
									// star_0 to star_2, values above 5 light only the five stars,
									// and 0 or less lights none.
									for(int i=0; i < shopInfo.getInt("recommendation"); i++) {
										if (i==0) {
											((ImageView)convertView.findViewById(R.id.star_0)).setBackgroundResource(R.drawable.star_on);
										}
										else if(i==1){
											((ImageView)convertView.findViewById(R.id.star_1)).setBackgroundResource(R.drawable.star_on);
										}
										else if(i==2){
											((ImageView)convertView.findViewById(R.id.star_2)).setBackgroundResource(R.drawable.star_on);
										}
										else if(i==3) {
											((ImageView)convertView.findViewById(R.id.star_3)).setBackgroundResource(R.drawable.star_on);
										}
										else if(i==4) {
											((ImageView)convertView.findViewById(R.id.star_4)).setBackgroundResource(R.drawable.star_on);
										}
									}
									
									ListView listview = (ListView)findViewById(R.id.listview);
									// The header is added before setAdapter, which older platform
									// versions require for header views.
									listview.addHeaderView(convertView);
									listAdapter = new ItemListAdapter();
									listview.setAdapter(listAdapter);
									
									
									int count = items.length();
									
									for(int i = 0; i < count; ++i) {
											JSONObject item = items.getJSONObject(i);
											
											// Only pictype 1 items feed the pager; the list still
											// shows every item.
											if(item.getInt("pictype") == 1) {
												picItems.add(item);
												String imageUrl = item.getString("picurl");													
												ImageView imageView = new ImageView(FoodDetailActivity.this);
												imageView.setBackgroundColor(0xFFCCCCCC);
												imageView.setTag(imageUrl);
												imageView.setScaleType(ScaleType.CENTER_CROP);
												imageViews.add(imageView);
												ImageLoader3.displayImage(R.drawable.default_design, imageView, imageUrl);
											}
											
											
									}
									
									// The caption starts with the first pager item's name, since
									// no page-selected event fires for page 0.
									if (!picItems.isEmpty()) {
										((TextView)findViewById(R.id.name)).setText(picItems.get(0).getString("itemname"));
									}
									
									imagePager = (ViewPager) findViewById(R.id.vp);
									// The adapter is set after the loop, so its count already
									// includes every pager image.
									imagePager.setAdapter(new ImagePagerAdapter());
									imagePager.setOnPageChangeListener(new DotPageListener());
									
								} catch (JSONException e) {
										e.printStackTrace();
								}
							} else {
								String info = resp.getMessage();
								showToast("" + info);
							}
					}
					@Override
					public void logFailure(Throwable error)
					{
					    LogUtil.error("MgqDataHandler", "===in  onFailure=="+error.getMessage());
						showToast("网络连接失败");
					}
			};
			RequestParams params = new RequestParams();
			params.put("recnum", "20");
			params.put("infoid", this.getIntent().getExtras().getString("infoid"));
			params.put("lastrecordid", "0");
			RestClient.get(ApiConfig.queryAroundDetailUrl, params,responseHandler);
	}
	
	/**
	 * Serves views straight from imageViews by position; saveState returns null and restoreState
	 * does nothing, so no pager state is kept across recreation.
	 */
	private class ImagePagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return imageViews.size();
		}
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager)arg0).addView(imageViews.get(arg1));
			return imageViews.get(arg1);
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager)arg0).removeView((View)arg2);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		@Override
		public Parcelable saveState() {return null;}
		@Override
		public void startUpdate(View arg0) {}
		@Override
		public void finishUpdate(View arg0) {}
	}
	
	private class DotPageListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int arg0) {
			// Dot views are found as R.id.dot_1 plus the position, which relies on the dot ids
			// being consecutive; page 2 focuses the view at dot_1 + 2.
			findViewById(currentPosition+R.id.dot_1).setBackgroundResource(R.drawable.dot_normal_2);
			currentPosition = arg0;
			findViewById(currentPosition+R.id.dot_1).setBackgroundResource(R.drawable.dot_focused_2);
			
			// The caption follows the selected pager item through picItems, which shares its order
			// with imageViews.
			try {
					JSONObject item = picItems.get(arg0);
					((TextView)findViewById(R.id.name)).setText(item.getString("itemname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lists every reply item, pictured or not, and reuses row views through ItemHolder tags; rows
	 * carry no item object or id.
	 */
	class ItemListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items==null?0:items.length();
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
			final ItemHolder holder;
			// A fresh row inflates easy_food_item and caches its child views in a holder, and a
			// recycled row reuses that holder, so the lookups run once per row view.
			if (convertView == null) {
				holder = new ItemHolder();
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.easy_food_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				holder.price = (TextView)convertView.findViewById(R.id.price);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.buyButton = (TextView)convertView.findViewById(R.id.buy);

				convertView.setTag(holder);
			}
			else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			try {
					JSONObject item = items.getJSONObject(position);
					holder.title.setText(item.getString("itemname"));
					holder.content.setText(item.getString("itemdesc"));
					// Prefixes a currency sign to "itemextrainfo".
					holder.price.setText("\uffe5"+item.getString("itemextrainfo"));
					
					String imageUrl = item.getString("picurl");
					ImageLoader3.displayImage(R.drawable.default_design, holder.icon, imageUrl);
			} catch (JSONException e) {
					e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Cached child views of one list row, stored in the row's tag.
	 */
	public final class ItemHolder{
		public ImageView icon;
		public TextView title;
		public TextView content;
		public TextView price;
		public TextView buyButton;
		public int index;
	}
}
