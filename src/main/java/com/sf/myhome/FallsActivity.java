/*
 * Shows a paged gallery of home-decoration pictures. One request fetches the categories for the
 * parent class in the intent extra "type", then builds one page view and one tab per category and
 * wires the ViewPager. Each page's pictures are fetched once, on first selection, by
 * loadPageItems. They are cached as JSON in pageItems and laid out round-robin in three columns,
 * and onPageSelected clears the page being left and rebuilds the new one from that cache. Tabs and
 * pictures share onClick and are told apart by view id offsets; a picture click opens
 * ImageShowActivity with the current page's lists.
 */
package com.sf.myhome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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

/**
 * 家居美图列表
 */
public class FallsActivity extends BaseActivity implements View.OnClickListener {
		
		private ViewPager viewPager;
		/**
		 * Category objects from the first response, in tab order; each holds the "picclassid" used
		 * by loadPageItems and the "picclassname" shown on its tab.
		 */
		JSONArray categories = null;
		
		/**
		 * Derived in onCreate as a third of the display width less 30 px, so a 1080 px display
		 * gives (1080-30)/3 = 350.
		 */
		int itemWidth = 0;
		/**
		 * Per-page picture arrays indexed by page position, null until that page's reply arrives;
		 * the fixed length 20 bounds the page index these arrays accept.
		 */
		JSONArray[] pageItems = new JSONArray[20];
		/**
		 * Per-page big-picture URLs, descriptions and phone numbers are kept as ArrayList values
		 * under the page index as a string key ("0", "1", ...), and onClick reads them back for
		 * the current page.
		 */
		JSONObject picLists = new JSONObject();
		JSONObject descLists = new JSONObject();
		JSONObject phoneLists = new JSONObject();
		/**
		 * Set true when a page's fetch is sent, so each page is requested at most once.
		 */
		boolean[] pageLoaded = new boolean[20];
		PageViewAdapter adapter= null;
		/**
		 * One inflated fall_layout per category, each with left, center and right columns;
		 * PageViewAdapter serves pages straight from this list.
		 */
		private List<View> pageViews;
		/**
		 * Index of the page whose columns currently hold images; onPageSelected clears that page
		 * before moving this to the new selection.
		 */
		int currentPage = 0;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_falls);
				
		      Display mDisplay = getWindowManager().getDefaultDisplay();  
		       itemWidth =mDisplay.getWidth();
		       itemWidth = (itemWidth-30)/3;
		       
				((TextView)findViewById(R.id.tv_title)).setText("家居美图");
				findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
				findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The pager and tabs are built only inside the category reply, so nothing
				// page-related exists until it arrives.
				loadCategories();
				// The title text doubles as the analytics event id.
				MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		}
		
		/**
		 * Requests the category list. On state "1" it builds tabs, pages, the page-change listener
		 * and the adapter, then starts loading page 0; any other state shows the server message,
		 * and a transport failure shows a network error toast.
		 */
		private void loadCategories() {
				DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
						@Override
						public void handleResponse(String response) {
								super.handleResponse(response);
								LogUtil.debug("MgqDataHandler","response="+response);
								Resp resp = JsonUtil.parseObject(response, Resp.class);
								if (resp.getState().equals("1")) {	
									try {
											categories = new JSONObject(response).getJSONArray("data");
											int count = categories.length();
											
											int width = getWindowManager().getDefaultDisplay().getWidth();
											
											LinearLayout layout = (LinearLayout) findViewById(R.id.tab);
											LayoutInflater lf = getLayoutInflater().from(FallsActivity.this);
											
											pageViews = new ArrayList<View>();
											// Each category adds one page view and one tab in the
											// same order, so page i pairs with the tab whose id is
											// 20000+i.
											for(int i = 0; i < count; ++i) {
													JSONObject obj = categories.getJSONObject(i);
													View view = lf.inflate(R.layout.fall_layout, null);
													pageViews.add(view);
													
													TextView tv = new TextView(FallsActivity.this);
													tv.setOnClickListener(FallsActivity.this);
													// Tab ids start at 20000 so onClick can tell tabs
													// from picture views, whose ids start at 10000.
													tv.setId(i+20000);
													tv.setTextSize(15f);
													tv.setTextColor(Color.parseColor("#545454"));
													// Page 0 is shown first, so only its tab starts
													// highlighted.
													if(i == 0) {
														tv.setBackgroundResource(R.drawable.design_tab_bg);
													} else {
														tv.setBackgroundColor(Color.WHITE);
													}
													
													tv.setText(obj.getString("picclassname"));
													tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
													// Each tab is a quarter of the screen wide, so four
													// fit before the strip must scroll; a 1080 px screen
													// gives 270 px tabs.
													LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/4,
															LayoutParams.MATCH_PARENT);
													layout.addView(tv, params);
											}
											viewPager = (ViewPager) findViewById(R.id.viewpager);
											viewPager.setOnPageChangeListener(new OnPageChangeListener(){
												
												@Override
												public void onPageSelected(int arg0) {
													//scroll the tab
													HorizontalScrollView scrollview = (HorizontalScrollView)findViewById(R.id.scrollview);
													// Finds the tab by the same 20000 offset and scrolls
													// the strip to that tab's left edge.
													TextView tv = (TextView)scrollview.findViewById(arg0+20000);
													scrollview.smoothScrollTo((int)tv.getX(), 0);
													
													// Clears the page being left so only the visible
													// page keeps image views; returning to it rebuilds
													// them from pageItems.
													LinearLayout leftLayout = (LinearLayout) pageViews.get(currentPage).findViewById(R.id.left);
													LinearLayout centerLayout = (LinearLayout) pageViews.get(currentPage).findViewById(R.id.center);
													LinearLayout rightLayout = (LinearLayout) pageViews.get(currentPage).findViewById(R.id.right);
													
													leftLayout.removeAllViewsInLayout();
													centerLayout.removeAllViewsInLayout();
													rightLayout.removeAllViewsInLayout();
													
													// From here on, currentPage names the newly selected
													// page.
													currentPage = arg0;
													
													// A cached page is redrawn at once; an uncached one
													// stays empty until loadPageItems fills it.
													if(pageItems[currentPage] != null) {
														try {
															leftLayout = (LinearLayout) pageViews.get(currentPage).findViewById(R.id.left);
															centerLayout = (LinearLayout) pageViews.get(currentPage).findViewById(R.id.center);
															rightLayout = (LinearLayout) pageViews.get(currentPage).findViewById(R.id.right);
															// Clears whatever is already in the new page's
															// columns so the rebuild does not add a second set
															// of images.
															leftLayout.removeAllViews();
															centerLayout.removeAllViews();
															rightLayout.removeAllViews();
															int count = pageItems[currentPage].length();
															for(int i = 0; i < count; ++i) {
																	JSONObject item = pageItems[currentPage].getJSONObject(i);
																	String imageUrl = item.getString("thumburl");													
																	
																	ImageView imageview = new ImageView(FallsActivity.this);
																	imageview.setScaleType(ScaleType.CENTER_INSIDE);
																	imageview.setOnClickListener(FallsActivity.this);
																	imageview.setPadding(5, 5, 5, 5);
																	imageview.setAdjustViewBounds(true);
																	// Id 10000+i records the picture's position in its
																	// page, which onClick turns back into an index into
																	// that page's lists.
																	imageview.setId(i+10000);
																	// The tag carries the item JSON so onClick can read
																	// its brandname, brandid and telephone.
																	imageview.setTag(item);
																	
																	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
																			LayoutParams.MATCH_PARENT,
																			LayoutParams.WRAP_CONTENT);
																	
																	ImageLoader3.displayImage(R.drawable.default_design, imageview, imageUrl);
																	
																	// Items are dealt round-robin: with 7 items, left
																	// gets 0, 3 and 6, center 1 and 4, right 2 and 5.
																	if(i%3 == 0) {
																			leftLayout.addView(imageview, param);	
																	}
																	
																	if(i%3 == 1) {
																			centerLayout.addView(imageview, param);
																	}
																	
																	if(i%3 == 2) {
																			rightLayout.addView(imageview, param);
																	}
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													} 
													// Fetches this page only if it has never been
													// requested; otherwise it does nothing.
													loadPageItems(arg0);
													
													int count = categories.length();
													LinearLayout layout = (LinearLayout) findViewById(R.id.tab);
													// Highlights the selected tab and makes every other
													// tab transparent.
													for(int i = 0; i < count; ++i) {
														if(arg0 == i) {
															layout.findViewById(i+20000).setBackgroundResource(R.drawable.design_tab_bg);
														} else {
															layout.findViewById(i+20000).setBackgroundColor(Color.TRANSPARENT);
														}
													}
												}
												
												@Override
												public void onPageScrolled(int arg0, float arg1, int arg2) {
													
												}
												
												@Override
												public void onPageScrollStateChanged(int arg0) {
													
												}
											});
											
											adapter = new PageViewAdapter();
											viewPager.setAdapter(adapter);
											
											// No page-selected event fires for the initial page,
											// so page 0's pictures are requested here.
											loadPageItems(0);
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
							showToast("连接网络失败请检查网络");
						}
				};     
				RequestParams params = new RequestParams();
				// parentclassid comes from the int extra "type", and commid from the application
				// object.
				params.put("parentclassid", String.valueOf(getIntent().getExtras().getInt("type")));
                params.put("commid",((DemoApp)getApplicationContext()).commId);
				RestClient.get(ApiConfig.queryHomePicClassUrl, params,responseHandler);
		}
		
		
		/**
		 * Fetches the pictures of category index once and stores the array in pageItems[index]. It
		 * lays them out in that page's three columns and records the page's big-picture,
		 * description and phone lists for onClick.
		 */
		private void loadPageItems(final int index) {
				if(pageLoaded[index] == false) {
					
					// The flag is set before the request, so later selections skip the fetch
					// whether the reply is pending, arrived or failed.
					pageLoaded[index] = true;
					
					// Stays empty if the category lacks "picclassid"; the request is still sent.
					String classid = "";
					try {
						classid = categories.getJSONObject(index).getString("picclassid");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
							@Override
							public void handleResponse(String response) {
									super.handleResponse(response);
									LogUtil.debug("MgqDataHandler","response="+response);
									Resp resp = JsonUtil.parseObject(response, Resp.class);
									if (resp.getState().equals("1")) {	
										try {
											
											
											pageItems[index] = new JSONObject(response).getJSONArray("data");
											
												// Views go into the page this request was for, not
												// whichever page is showing when the reply arrives.
												LinearLayout leftLayout = (LinearLayout) pageViews.get(index).findViewById(R.id.left);
												LinearLayout centerLayout = (LinearLayout) pageViews.get(index).findViewById(R.id.center);
												LinearLayout rightLayout = (LinearLayout) pageViews.get(index).findViewById(R.id.right);

												JSONArray items = pageItems[index];
												
												int cc = items.length();
												// Parallel lists: position j in each matches the
												// picture view with id 10000+j.
												ArrayList<String> pic = new ArrayList<String>();
												ArrayList<String> des = new ArrayList<String>();
												ArrayList<String> phone = new ArrayList<String>();
												for(int j = 0; j < cc; ++j) {
														JSONObject item = items.getJSONObject(j);
														
														String image_url = item.getString("thumburl");
														pic.add(item.getString("bibpicurl"));
														des.add(item.getString("picdesc"));
														phone.add(item.getString("telephone"));
														
														ImageView imageview = new ImageView(FallsActivity.this);
														imageview.setScaleType(ScaleType.CENTER_INSIDE);
														imageview.setOnClickListener(FallsActivity.this);
														imageview.setPadding(5, 5, 5, 5);
														imageview.setAdjustViewBounds(true);
														imageview.setId(j+10000);
														imageview.setTag(item);
														
														LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
																LayoutParams.MATCH_PARENT,
																LayoutParams.WRAP_CONTENT);
														
														ImageLoader3.displayImage(R.drawable.default_design, imageview, image_url);
														
														
														if(j%3 == 0) {
																leftLayout.addView(imageview, param);	
														}
														
														if(j%3 == 1) {
																centerLayout.addView(imageview, param);
														}
														
														
														if(j%3 == 2) {
																rightLayout.addView(imageview, param);
														}
												}
												// Stored under the string page index, which onClick
												// rebuilds from viewPager.getCurrentItem().
												String key = String.valueOf(index);
												picLists.put(key, pic);
												descLists.put(key, des);
												phoneLists.put(key, phone);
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
								showToast("连接网络失败请检查网络");
							}
					};
					RequestParams params = new RequestParams();
					params.put("picclassid", classid);
                    params.put("commid",((DemoApp)getApplicationContext()).commId);
					RestClient.get(ApiConfig.queryHomePicUrl, params,responseHandler);
			}
			
		}

		@Override
		public void onClick(View arg0) {
				// Ids of 20000 and up are tabs; anything lower is treated as a picture with id
				// 10000+position.
				if(arg0.getId() >= 20000) {
						int index = arg0.getId() - 20000;
						viewPager.setCurrentItem(index);
						
				} else {
						// Lists are looked up for the page now showing, which holds the clicked
						// picture.
						String key = String.valueOf(viewPager.getCurrentItem());
						int index = arg0.getId() - 10000;
						Intent intent = new Intent(this, ImageShowActivity.class);
						try {
								intent.putStringArrayListExtra("plist", (ArrayList<String>)picLists.get(key));
								intent.putStringArrayListExtra("desList", (ArrayList<String>)descLists.get(key));
								intent.putStringArrayListExtra("phoneList", (ArrayList<String>)phoneLists.get(key));
						} catch (JSONException e) {
								e.printStackTrace();
						}
						// The clicked position selects within the lists: the picture with id 10002
						// gives index 2.
						intent.putExtra("index", index);
						this.startActivity(intent);
						
						try {
							// Copies the clicked item's brandname, brandid and telephone into
							// fields on the application object.
							JSONObject obj = (JSONObject) arg0.getTag();
							
							
							((DemoApp)getApplicationContext()).callBrandName = obj.getString("brandname");
							((DemoApp)getApplicationContext()).callBrandId = obj.getString("brandid");
							((DemoApp)getApplicationContext()).callPhone = obj.getString("telephone");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
		}
		
		/**
		 * Serves the prebuilt pages in pageViews; each page's key object is its own view, hence
		 * the identity check in isViewFromObject.
		 */
		public class PageViewAdapter extends PagerAdapter {

			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				// Only detaches the view; it stays in pageViews with its columns, ready to be
				// added again.
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position), 0);
				return pageViews.get(position);
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		}
}
