/*
 * Shows the community's map pictures in a swipeable pager with indicator dots. onCreate picks the
 * title from commType, attaches the page listener and back button, then loadMaps requests the maps
 * for commId. The response handler builds mapImages and only then sets the pager adapter, which
 * serves its pages from that list. Both the build loop and the dot reset stop at 12 pictures, so
 * the pages and the dots that get reset cover the same range.
 */
package com.sf.myhome;

import android.graphics.Color;
import unnamed.JsonUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.sf.myhome.widget.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMapActivity extends BaseActivity {

	private ViewPager viewPager;
	private JSONArray mapArray;

	private List<ImageView> mapImages = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_map);

		// A commType of "1" selects one title and any other value selects the other; the chosen
		// text is also the analytics event name logged below.
		if (((DemoApp) getApplicationContext()).commType.equals("1")) {
			((TextView) findViewById(R.id.tv_title)).setText("社区地图");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("小区地图");
		}

		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());

		mapImages = new ArrayList<ImageView>();

		viewPager = (ViewPager) findViewById(R.id.vpGuidePager);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int arg0) {

				// Every dot up to the page count, capped at 12, is reset before the selected one
				// is highlighted, so no earlier highlight is left behind.
				int count = mapImages.size();
				// the indicator dots have consecutive ids starting at R.id.dot_0
				for (int i = 0; i < count && i < 12; i++) {
					View dot = findViewById(i + R.id.dot_0);
					if (dot != null) {
						dot.setBackgroundResource(R.drawable.dot_normal_2);
					}
				}
				View dot = findViewById(arg0 + R.id.dot_0);
				if (dot != null) {
					dot.setBackgroundResource(R.drawable.dot_focused_2);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		loadMaps();
	}

	private void loadMaps() {

		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						mapArray = (new JSONObject(response))
								.getJSONArray("data");

						int count = mapArray.length();
						// Only the first 12 entries become pages; with 15 maps, entries 12 to 14
						// are skipped and get no dot.
						for (int i = 0; i < count && i < 12; i++) {
							JSONObject info = mapArray.getJSONObject(i);
							String url = info.getString("picpath");
							TouchImageView imageView = new TouchImageView(
									HomeMapActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(url);
							// Stretches each map horizontally by 10% before any user zoom.
							imageView.setScaleX(1.1f);
							imageView.setMaxZoom(4f);
							mapImages.add(imageView);

							ImageLoader3.display(R.drawable.default_design,
									imageView, url);

							View dot = findViewById(i + R.id.dot_0);
							if (dot != null) {
								dot.setVisibility(View.VISIBLE);
							}

						}

						// An empty list still yields one placeholder page, scaled to fit inside
						// rather than cropped.
						if (count == 0) {
							ImageView imageView_ = new ImageView(
									HomeMapActivity.this);
							imageView_.setBackgroundColor(Color.LTGRAY);
							imageView_
									.setImageResource(R.drawable.default_design);
							imageView_.setScaleType(ScaleType.CENTER_INSIDE);
							mapImages.add(imageView_);
						}

						// The adapter is created inside the handler so it sees the finished
						// mapImages; until a successful response the pager has no adapter and
						// shows nothing.
						viewPager.setAdapter(new PagerAdapter() {

							@Override
							public int getCount() {
								return mapImages.size();
							}

							@Override
							public boolean isViewFromObject(View arg0,
									Object arg1) {
								return arg0 == arg1;
							}

							// Removes the list's view for this position rather than the object
							// passed in; both are the same view because instantiateItem returns
							// mapImages.get(position).
							@Override
							public void destroyItem(ViewGroup container,
									int position, Object object) {
								((ViewPager) container)
										.removeView(mapImages.get(position));
							}

							@Override
							public Object instantiateItem(ViewGroup container,
									int position) {
								// Pages are added at child index 0. Any exception from addView,
								// such as Android's error for a view that still has a parent, is
								// swallowed, and the same view is still returned as the page key.
								try {
									((ViewPager) container).addView(
											mapImages.get(position), 0);
								} catch (Exception e) {
								}

								return mapImages.get(position);
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(resp.getMessage() + "");
				}

			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler",
						"===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}
		};

		RequestParams params = new RequestParams();
		// The community id held by the application object is the only query parameter.
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.get(ApiConfig.queryMapUrl, params, responseHandler);
	}
}
