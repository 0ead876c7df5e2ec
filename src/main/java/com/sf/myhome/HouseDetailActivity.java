/*
 * Shows one rental or sale listing: its text fields, a pager of photos with indicator dots, and a
 * title-bar button that dials the poster. onCreate configures the title bar and calls loadDetail,
 * which requests the listing by the "infoid" extra. The response handler stores the whole response
 * in houseInfo, fills the text views, builds imageViews, and only then attaches the adapter and
 * page listener. onClick, bound to the title-bar button, does nothing while houseInfo is still
 * null. Tapping a photo opens it in SingleImageShowActivity.
 */
package com.sf.myhome;

import android.content.Intent;
import unnamed.JsonUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HouseDetailActivity extends BaseActivity implements
		OnClickListener {

	private ViewPager viewPager;
	private int currentIndex;
	/**
	 * Holds the whole response object; the listing's fields sit at its top level next to the
	 * "data" photo array.
	 */
	private JSONObject houseInfo;

	private List<ImageView> imageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_detail);

		((TextView) findViewById(R.id.tv_title)).setText("房屋租售");

		// The right title button is shown, labelled and bound to this activity's onClick, which
		// dials the listing's phone.
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.titleRight)).setText("联系对方");
		((Button) findViewById(R.id.titleRight)).setTextColor(getResources()
				.getColor(R.color.textview_button_bg_color));
		findViewById(R.id.titleRight).setOnClickListener(this);

		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		loadDetail();
	}

	private void loadDetail() {

		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {

					try {
						// Assigned before any field is read, so a JSONException further down still
						// leaves houseInfo set for onClick.
						houseInfo = new JSONObject(response);

						((TextView) findViewById(R.id.title)).setText(houseInfo
								.getString("title"));
						((TextView) findViewById(R.id.time)).setText(houseInfo
								.getString("createtime"));

						// The "type" extra picks the price label: 1 shows the money as rent, and
						// any other value, including a missing extra read as 0, shows it as a sale
						// price.
						if (getIntent().getExtras().getInt("type") == 1) {
							((TextView) findViewById(R.id.money))
									.setText("租金: "
											+ houseInfo.getString("money"));

						} else {
							((TextView) findViewById(R.id.money))
									.setText("售价: "
											+ houseInfo.getString("money"));
						}

						((TextView) findViewById(R.id.left_tv)).setText("方式: "
								+ houseInfo.getString("form") + "\n户型: "
								+ houseInfo.getString("housetype") + "\n装修: "
								+ houseInfo.getString("renovation"));

						((TextView) findViewById(R.id.right_tv)).setText("面积: "
								+ houseInfo.getString("area") + "\n朝向: "
								+ houseInfo.getString("face") + "\n楼层: "
								+ houseInfo.getString("floor"));

						((TextView) findViewById(R.id.detail))
								.setText(houseInfo.getString("content"));

						// Zero photos adds no placeholder page, so the pager gets an adapter with
						// no pages.
						int count = houseInfo.getJSONArray("data").length();
						for (int i = 0; i < count; i++) {

							// Declared final so the click listener below can capture this photo's
							// URL.
							final String imageUrl = ((JSONObject) houseInfo
									.getJSONArray("data").get(i))
									.getString("picurl");

							ImageView imageView = new ImageView(
									HouseDetailActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(imageUrl);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							imageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									// Clears the static sharedBitmap before starting the viewer,
									// which receives the photo's URL in the "url" extra.
									SingleImageShowActivity.sharedBitmap = null;
									Intent intent = new Intent(
											HouseDetailActivity.this,
											SingleImageShowActivity.class);
									intent.putExtra("url", imageUrl);
									startActivity(intent);
								}
							});

							imageViews.add(imageView);
							// the indicator dots have consecutive ids starting at R.id.dot_0
							View dot = findViewById(i + R.id.dot_0);
							if (dot != null) {
								dot.setVisibility(View.VISIBLE);
							}
							ImageLoader3.display(R.drawable.default_design,
									imageView, imageUrl);
						}

						viewPager = (ViewPager) findViewById(R.id.vp);
						viewPager.setAdapter(new ImagePagerAdapter());
						viewPager
								.setOnPageChangeListener(new PageChangeListener());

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
		// The listing id from the launching intent is the only query parameter.
		params.put("infoid", getIntent().getExtras().getString("infoid"));
		RestClient.get(ApiConfig.queryLeaseDetailUrl, params, responseHandler);
	}

	@Override
	public void onClick(View arg0) {
		// Ignores taps that arrive before a successful response has set houseInfo.
		if (houseInfo == null) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ houseInfo.getString("phone")));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serves the views already built in imageViews. instantiateItem adds the list's view and
	 * returns it as the page key, which isViewFromObject matches by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {

			((ViewPager) v).addView(imageViews.get(position));

			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			return v == arg1;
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
	 * Only moves the dot highlight, with no title change. currentIndex remembers the previous page
	 * so its dot can be reset: going from page 0 to page 2 resets dot 0 and focuses dot 2.
	 */
	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			View dot = findViewById(currentIndex + R.id.dot_0);
			if (dot != null) {
				dot.setBackgroundResource(R.drawable.dot_normal_2);
			}
			currentIndex = arg0;
			dot = findViewById(currentIndex + R.id.dot_0);
			if (dot != null) {
				dot.setBackgroundResource(R.drawable.dot_focused_2);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}
}
