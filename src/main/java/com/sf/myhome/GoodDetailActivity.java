/*
 * Shows one good's pictures in a swipeable pager and lets the user dial its seller or save the
 * current picture to a local collection. onCreate parses the good passed in the "info" extra into
 * goodInfo, then loadDetail requests its picture list by goods id. The response handler fills the
 * parallel lists imageViews and titles, and only then installs the pager adapter and page
 * listener. PageChangeListener keeps currentIndex, the dot highlight and the title in step with
 * the visible page. The favorite button reads introArray at currentIndex, so it does nothing until
 * a successful response has set introArray.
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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.sf.myhome.widget.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends BaseActivity implements OnClickListener {

	private ViewPager viewPager;
	private int currentIndex;
	private JSONArray introArray;
	/**
	 * Parsed from the "info" extra; supplies goodsid for the request, goodsname as a fallback
	 * title, and the brand and telephone fields used when dialing.
	 */
	JSONObject goodInfo = null;

	/**
	 * Filled in the same loop as titles, so the title at index i belongs to the picture at index
	 * i; PageChangeListener relies on this pairing.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<String> titles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detail);

		try {
			goodInfo = new JSONObject(getIntent().getExtras().getString(
					"info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.favorite).setOnClickListener(this);

		loadDetail();

		// The event name is whatever tv_title shows when onCreate reaches this line, before any
		// title from the response is applied.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}

	private void loadDetail() {

		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// Only a state of "1" leads to parsing the data array; any other state shows the
				// server's message as a toast instead.
				if (resp.getState().equals("1")) {

					try {
						introArray = (new JSONObject(response))
								.getJSONArray("data");
						int count = introArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject info = introArray.getJSONObject(i);
							// An empty introname falls back to the good's name: for example,
							// entries with introname "" and "Side" under goodsname "Sofa" give the
							// titles "Sofa" and "Side".
							if (info.getString("introname").length() == 0) {
								titles.add(goodInfo.getString("goodsname"));
							} else {
								titles.add(info.getString("introname"));
							}
							String url = info.getString("introurl");
							TouchImageView imageView = new TouchImageView(
									GoodDetailActivity.this);
							// Gives each picture a distinct id counting up from 10000, and its
							// clicks are routed to this activity's onClick.
							imageView.setId(i + 10000);
							imageView
									.setOnClickListener(GoodDetailActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(url);
							imageViews.add(imageView);
							ImageLoader3.display(R.drawable.default_design,
									imageView, url);
							// the indicator dots have consecutive ids starting at R.id.dot_0; a
							// picture past the last dot gets none
							View dot = findViewById(i + R.id.dot_0);
							if (dot != null) dot.setVisibility(View.VISIBLE);
						}

						// With no pictures the pager still gets one placeholder page, while titles
						// stays empty, so tv_title keeps its current text.
						if (count == 0) {
							ImageView imageView = new ImageView(
									GoodDetailActivity.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setImageResource(R.drawable.default_design);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							imageViews.add(imageView);
						}

						// The adapter is attached only after imageViews is complete, because
						// getCount reads the list's size.
						viewPager = (ViewPager) findViewById(R.id.vp);
						viewPager.setAdapter(new ImagePagerAdapter());
						viewPager.setOnPageChangeListener(new PageChangeListener());

						if (!titles.isEmpty()) {
							((TextView) findViewById(R.id.tv_title)).setText(titles
									.get(0));
						}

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
				showToast("连接网络失败请检查网络");
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		try {
			params.put("goodsid", goodInfo.getString("goodsid"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RestClient.get(ApiConfig.queryGoodsDetailUrl, params, responseHandler);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.call:
			try {
				((DemoApp) getApplicationContext()).callBrandName = goodInfo
						.getString("brandname");
				((DemoApp) getApplicationContext()).callBrandId = goodInfo
						.getString("brandid");
				((DemoApp) getApplicationContext()).callPhone = goodInfo
						.getString("telephone");
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ goodInfo.getString("telephone")));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.favorite:
			if (introArray == null) {
				break;
			}
			// A missing user id is stored as "0", so the insert always has a user value.
			String _id = PrefsUtil.getString(this, "user_id");
			if (_id == null) {
				_id = "0";
			}
			try {

				// Single quotes in the URL are doubled so the value stays inside the SQL string
				// literal; the same escaping is applied to the URL and user id in the insert
				// below.
				String value = ((DemoApp) getApplicationContext()).dataManager
						.queryString("select img_url from collects where img_url='"
								+ introArray.getJSONObject(currentIndex)
										.getString("introurl").replace("'", "''") + "'");

				// A non-empty result means this picture's URL is already in collects, so the
				// method shows a toast and returns without inserting again.
				if (value.length() > 0) {
					Toast.makeText(this, "已收藏过", Toast.LENGTH_LONG).show();
					return;
				}

				((DemoApp) getApplicationContext()).dataManager
						.execSql("insert into collects ('title','time','img_url','content_url','type','user_id') values ('','','"
								+ introArray.getJSONObject(currentIndex)
										.getString("introurl").replace("'", "''")
								+ "','','1','"
								+ _id.replace("'", "''")
								+ "')");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the prebuilt views from imageViews instead of creating new pages. instantiateItem
	 * adds the list's view to the pager and returns that same view as the page key, which is why
	 * isViewFromObject compares by identity.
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
			// Returning null saves no pager state, so restoreState above has nothing to read.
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
	 * Moves the focused dot from the previous page to the new one and shows the new page's title;
	 * currentIndex must be updated here because the favorite handler reads it.
	 */
	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Dot ids past the last dot in the layout return null from findViewById and are
			// skipped.
			View oldDot = findViewById(currentIndex + R.id.dot_0);
			if (oldDot != null) oldDot.setBackgroundResource(R.drawable.dot_normal_2);
			currentIndex = arg0;
			View newDot = findViewById(currentIndex + R.id.dot_0);
			if (newDot != null) newDot.setBackgroundResource(R.drawable.dot_focused_2);

			((TextView) findViewById(R.id.tv_title)).setText(titles
					.get(currentIndex));
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
}
