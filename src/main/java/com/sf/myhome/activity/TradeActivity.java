/*
 * Shows a second-hand market screen with two swipeable pages, sale at index 0 and buy at index 1.
 * A radio group and an underline indicator stay in step with the pager in both directions. Each
 * page keeps its own filter state, which is sent to a filter screen and replaced by that screen's
 * result before the page's fragment is reloaded. A publisher button toggles a sliding popup over a
 * mask, and the back key closes that popup before anything else; otherwise a second press within
 * two seconds is needed to finish. On creation the trade category list is fetched and cached in
 * preferences.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FragmentListPagerAdapter;
import unnamed.JsonUtil;
import unnamed.TradeFragment;

/**
 * 二手市场(出售和求购)
 *
 */
public class TradeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Sent with the filter intent and checked in onActivityResult, so only results from that
	 * screen change the filters.
	 */
	private static final int REQUEST_CODE_FILTER = 1;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private TradeFragment saleFragment;
	private TradeFragment buyFragment;
	private RadioGroup radioGroup;
	private int displayWidth;
	private View indicator;
	private LinearLayout popWindow;
	private FrameLayout mask;
	/**
	 * Set true at the start of showPopWindow and false at the start of hidePopWindow; it decides
	 * whether the publisher tap and the back key open or close the popup.
	 */
	private boolean popWindowShown;
	private ImageView triangle;
	/**
	 * The six sale and buy fields below hold per-page filter state. Each pair is read when the
	 * filter screen opens and overwritten by its result for whichever page is current.
	 */
	private String saleSubtypes = "";
	private String buySubtypes = "";
	private boolean saleSupportExchange = false;
	private boolean buySupportExchange = false;
	private boolean saleHomeOnly = false;
	private boolean buyHomeOnly = false;
	/**
	 * Starting at 0 makes the first back press always show the toast, since the current time minus
	 * 0 exceeds two seconds.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_trade);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeActivity.this.finish();
			}
		});
		findViewById(R.id.more).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_title)).setText("二手市场");
		popWindow = (LinearLayout) findViewById(R.id.popwindow);
		triangle = (ImageView) findViewById(R.id.triangle);
		mask = (FrameLayout) findViewById(R.id.mask);

		findViewById(R.id.filter).setOnClickListener(this);
		findViewById(R.id.publisher).setOnClickListener(this);
		findViewById(R.id.isale).setOnClickListener(this);
		findViewById(R.id.ibuy).setOnClickListener(this);
		indicator = findViewById(R.id.indicator);
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		// The indicator spans one tab, half the screen; for example, a width of 1080 px gives 540
		// px.
		int indicatorWidth = displayWidth / 2;
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				indicatorWidth, dpToPx(this, 2));
		indicator.setLayoutParams(params);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The list order fixes page 0 as sale and page 1 as buy; every getCurrentItem check and
		// radio child index in this class relies on that order.
		saleFragment = TradeFragment.newInstance(1);
		buyFragment = TradeFragment.newInstance(2);
		fragments.add(saleFragment);
		fragments.add(buyFragment);
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LinearLayout.LayoutParams params = (LayoutParams) indicator
						.getLayoutParams();
				// Moves the underline with the swipe; with width 1080, position 0 and offset 0.5
				// the margin is 0 + 270 = 270, and on page 1 with offset 0 it is 540.
				params.leftMargin = displayWidth * position / 2
						+ (int) (displayWidth * positionOffset / 2);
				indicator.setLayoutParams(params);
			}

			@Override
			public  void onPageSelected(int position) {
				((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
				((RadioButton) radioGroup.getChildAt(position)).setTypeface(Typeface
						.defaultFromStyle(Typeface.BOLD));
				((RadioButton) radioGroup.getChildAt((position + 1) % 2)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
		});
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId){
							case R.id.sale:
								// This guard skips setCurrentItem when the pager already shows the
								// page, as when the check came from onPageSelected after a swipe.
								if (viewPager.getCurrentItem() != 0){
									viewPager.setCurrentItem(0);
									((RadioButton)radioGroup.getChildAt(0)).setTypeface(Typeface
											.defaultFromStyle(Typeface.BOLD));
									((RadioButton)radioGroup.getChildAt(1)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
								}
								break;
							case R.id.buy:
								if(viewPager.getCurrentItem() != 1){
									viewPager.setCurrentItem(1);
									((RadioButton)radioGroup.getChildAt(1)).setTypeface(Typeface
											.defaultFromStyle(Typeface.BOLD));
									((RadioButton)radioGroup.getChildAt(0)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

								}
								break;
						}
					}
				}
		);
		// The response is only cached under a preference key here; this class never reads it back.
		loadTradeCategories();

		// Logs an analytics event named by the title text set above.
		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());
		((TextView)findViewById(R.id.tv_title)).setGravity(Gravity.CENTER);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_line).setVisibility(View.INVISIBLE);
	}

	private void loadTradeCategories() {
		DataResponseHandler rh = new DataResponseHandler(this, false, false) {
			@Override
			public void handleResponse(String json) {
				// Only a state of "1" stores the "data" array. If that JSON cannot be read, the
				// exception is printed and the stored preference is left as it was.
				Resp resp = JsonUtil.parseObject(json, Resp.class);
				if (resp.getState().equals("1")) {
					JSONArray array;
					try {
						array = new JSONObject(json).getJSONArray("data");
						PrefsUtil.putString(TradeActivity.this.getApplicationContext(),
								"tradecategory", array.toString());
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
		RestClient.post(ApiConfig.getTradeCategoryListUrl, params, rh);
	}

	@Override
	public void onBackPressed() {
		// An open popup is closed instead of leaving the screen.
		if (popWindowShown) {
			hidePopWindow();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publisher:
			if (popWindowShown) {
				hidePopWindow();
			} else {
				showPopWindow();
			}
			break;
		case R.id.filter:
			Intent intent = new Intent(this, TradeTypeActivity.class);
			intent.putExtra("type", "filter");
			// The filter screen receives the current page's state under the same keys for either
			// page.
			int cur = viewPager.getCurrentItem();
			if (cur == 0) {
				intent.putExtra("subtypes", saleSubtypes);
				intent.putExtra("subsupport", saleSupportExchange);
				intent.putExtra("subhomeonly", saleHomeOnly);
			} else {
				intent.putExtra("subtypes", buySubtypes);
				intent.putExtra("subsupport", buySupportExchange);
				intent.putExtra("subhomeonly", buyHomeOnly);
			}
			startActivityForResult(intent, REQUEST_CODE_FILTER);
			break;
		case R.id.isale:
			// The popup is hidden only when the login check passes and the screen starts;
			// otherwise it stays open.
			if (isUserLoggedIn(this)) {
				startActivity(new Intent(this, SaleActivity.class));
				hidePopWindow();
			}
			break;
		case R.id.ibuy:
			if (isUserLoggedIn(this)) {
				startActivity(new Intent(this, BuyActivity.class));
				hidePopWindow();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, other request codes and null data change nothing. The new filter is
		// applied to whichever page is current when the result arrives.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FILTER
				&& data != null) {
			String types = data.getStringExtra("types");
			boolean supportexchange = data.getBooleanExtra("supportexchange",
					false);
			boolean homeonly = data.getBooleanExtra("homeonly", false);
			int cur = viewPager.getCurrentItem();
			if (cur == 0) {
				saleSubtypes = types;
				saleSupportExchange = supportexchange;
				saleHomeOnly = homeonly;
				saleFragment.reload(types, supportexchange, homeonly);
			} else {
				buySubtypes = types;
				buySupportExchange = supportexchange;
				buyHomeOnly = homeonly;
				buyFragment.reload(types, supportexchange, homeonly);
			}
		}
	}

	private void hidePopWindow() {
		// The mask and flag are reset at once, before the slide ends, so a publisher tap during
		// the animation already takes the show path.
		mask.setVisibility(View.INVISIBLE);
		popWindowShown = false;
		// Slides the popup up by its own height over 200 ms. fillAfter holds it off screen until
		// onAnimationEnd clears the animation and makes it invisible.
		TranslateAnimation animation = createTranslateAnimation(0, 0, 0,
				-popWindow.getHeight(), 200, new LinearInterpolator(), true,
				new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popWindow.clearAnimation();
						triangle.setVisibility(View.INVISIBLE);
						popWindow.setVisibility(View.INVISIBLE);
					}
				});
		animation.setFillAfter(true);
		popWindow.startAnimation(animation);
	}

	private void showPopWindow() {
		popWindowShown = true;
		triangle.setVisibility(View.VISIBLE);
		mask.setVisibility(View.VISIBLE);
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopWindow();
			}
		});
		// Slides down from one popup height above to its resting place. The popup is marked
		// VISIBLE only when the animation ends.
		TranslateAnimation animation = createTranslateAnimation(0, 0,
				-popWindow.getHeight(), 0, 200, new LinearInterpolator(), true,
				new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popWindow.setVisibility(View.VISIBLE);
					}
				});
		popWindow.startAnimation(animation);
	}

	/**
	 * A null interpolator or listener leaves the animation's default in place.
	 */
	private static TranslateAnimation createTranslateAnimation(float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,
						long durationMillis,Interpolator interpolator,boolean fillEnabled,
						AnimationListener listener){
		TranslateAnimation anim = new TranslateAnimation(fromXDelta,toXDelta,fromYDelta,toYDelta);
		anim.setDuration(durationMillis);
		if (interpolator != null){
			anim.setInterpolator(interpolator);
		}
		anim.setFillEnabled(fillEnabled);
		if (listener != null){
			anim.setAnimationListener(listener);
		}
		return  anim;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true for the back key consumes it, so the default back handling does not run
		// from this path.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (popWindowShown) {
				hidePopWindow();
			} else {
				// With no popup open, the back key goes through the two-press exit check instead
				// of finishing directly.
				handleBackPress();
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 两秒内再按一次返回键才退出
	public void handleBackPress(){
		// Worked trace: a press at 5000 ms with last 0 shows the toast and stores 5000. A press at
		// 6500 ms gives 1500, which is at most 2000, so the activity finishes. A press at 7100 ms
		// instead gives 2100, which shows the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000){
			Toast.makeText(this, "再按一次退出 应用", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

}
