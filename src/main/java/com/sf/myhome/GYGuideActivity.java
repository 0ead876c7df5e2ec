/*
 * Builds one page per drawable from a shared layout and shows them in a ViewPager whose
 * page-change listener redraws the dot indicator and re-arms a one-shot Timer. The timer task runs
 * on a background thread and only posts to a main-thread Handler, which moves the pager one page
 * forward. That move fires the listener again, which schedules the next move, so the chain stops
 * when the handler refuses to pass the last page. Touch events reach the gesture detector only
 * through dispatchTouchEvent and only on the last page. autoPlayTimer is the one shared timer;
 * every new schedule cancels the pending one first.
 */
package com.sf.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.LoginActivity;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Four-page guide that moves to the next page on its own two seconds after each page change.
 * Leaving through the last page's button or a left swipe on it sets FIRST_LOGIN and opens login.
 */
public class GYGuideActivity extends BaseActivity {

	private ViewPager guidePager;
	/**
	 * The same FrameLayout instances are handed out by the adapter for every position, so index i
	 * always shows guideImages[i].
	 */
	private List<FrameLayout> pageViews;
	private boolean guideShown;
	private GestureDetector gestureDetector;
	/**
	 * The page count follows this array. The handler's index < 3 limit and the dot ids v_dot0 to
	 * v_dot3 both assume exactly four entries.
	 */
	private int[] guideImages = { R.drawable.gongyi1, R.drawable.gongyi2,
			R.drawable.gongyi3, R.drawable.gongyi4 };

	Timer autoPlayTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide_gy);

		guidePager = (ViewPager) findViewById(R.id.vpGuidePager);

		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
							float arg2, float arg3) {
						float mOldX = arg0.getRawX();
						int x = (int) arg1.getRawX();
						// 左滑进入登录页
						if (mOldX - x > 10) {
							PrefsUtil.putBoolean(GYGuideActivity.this,
									"FIRST_LOGIN", true);
							Intent localIntent = new Intent(
									GYGuideActivity.this, LoginActivity.class);
							startActivity(localIntent);
							finish();
						}
						// The event is still passed to the default handling, and
						// dispatchTouchEvent also hands it to the pager.
						return super.onScroll(arg0, arg1, arg2, arg3);
					}
				});
		setupViews();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener only recolors dots when the page changes, so the first page's dot is
		// highlighted here.
		findViewById(R.id.v_dot0).setBackgroundResource(R.drawable.gy_dot_s);
		MobclickAgent.onEvent(this, "宅公益引导图");
	}

	private void setupViews() {
		// Created on the main thread, so setCurrentItem runs on the UI thread even though the
		// Timer fires elsewhere. The index < 3 check stops the advance at the fourth page, which
		// ends the auto-play chain.
		final Handler handle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int index = guidePager.getCurrentItem();
				if (index < 3) {
					guidePager.setCurrentItem(index + 1);
				}
				super.handleMessage(msg);
			}
		};

		pageViews = new ArrayList<FrameLayout>();
		for (int i = 0; i < guideImages.length; i++) {

			FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.guide, null);
			ImageView view = (ImageView) frameLayout
					.findViewById(R.id.ivGuide);
			view.setImageResource(guideImages[i]);

			if (i == guideImages.length - 1) {
				Button btnToHome = (Button) frameLayout
						.findViewById(R.id.btnToHome);
				btnToHome.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PrefsUtil.putBoolean(GYGuideActivity.this,
								"FIRST_LOGIN", true);
						Intent localIntent = new Intent(GYGuideActivity.this,
								LoginActivity.class);
						startActivity(localIntent);
						finish();
					}
				});
			}
			pageViews.add(frameLayout);
			// This runs once per loop pass, and each pass cancels the previous timer. Only the
			// last schedule survives: a single advance two seconds after setup.
			if (autoPlayTimer != null) {
				autoPlayTimer.cancel();
				autoPlayTimer = null;
			}
			autoPlayTimer = new Timer();
			autoPlayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					handle.sendEmptyMessage(0);
				}
			}, 2000);
		}

		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				findViewById(R.id.v_dot0)
						.setBackgroundResource(R.drawable.gy_dot);
				findViewById(R.id.v_dot1)
						.setBackgroundResource(R.drawable.gy_dot);
				findViewById(R.id.v_dot2)
						.setBackgroundResource(R.drawable.gy_dot);
				findViewById(R.id.v_dot3)
						.setBackgroundResource(R.drawable.gy_dot);
				// Assumes the four dot ids are consecutive integers, so page 2 resolves to v_dot0
				// + 2.
				findViewById(R.id.v_dot0 + arg0)
						.setBackgroundResource(R.drawable.gy_dot_s);

				// Cancelling first means a manual swipe restarts the two-second countdown instead
				// of leaving an older pending advance that would jump a second page.
				if (autoPlayTimer != null) {
					autoPlayTimer.cancel();
					autoPlayTimer = null;
				}
				autoPlayTimer = new Timer();
				autoPlayTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						handle.sendEmptyMessage(0);
					}
				}, 2000);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages act as their own keys, because instantiateItem returns the view itself.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Exceptions from addView are swallowed, for example when the view still has a
				// parent, and the page is returned anyway.
				try {
					((ViewPager) container).addView(pageViews.get(position), 0);
				} catch (Exception e) {
				}
				return pageViews.get(position);
			}
		};
		guidePager.setAdapter(pagerAdapter);
		guidePager.setCurrentItem(0);
	}

	// 最后一页上左滑进入登录页；前面各页左滑仍是翻页
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check on isFinishing keeps a drag that continues after finish() from starting login
		// a second time. Earlier pages get no detector input, so a left swipe there only turns the
		// page.
		if (guidePager.getCurrentItem() == pageViews.size() - 1 && !isFinishing()) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
