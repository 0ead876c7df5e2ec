/*
 * Shows three guide images in a ViewPager that advance on their own and end on a page whose
 * button, or a leftward swipe, saves FIRST_LOGIN in preferences and opens LoginActivity.
 * setupPages builds the pages, a Handler that moves one page forward, and a Timer that posts to it
 * two seconds after each page is selected; the page listener also updates the dots.
 * dispatchTouchEvent passes touches to the gesture detector only on the last page, so swipes on
 * earlier pages just turn pages.
 */
package com.sf.myhome.activity;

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

import com.sf.myhome.R;
import com.sf.myhome.h5.AutoScroller;
import com.sf.myhome.login.LoginActivity;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends BaseActivity {

	private int guideImages[] = { R.drawable.guide1,
			R.drawable.guide2, R.drawable.guide3 };
	private List<FrameLayout> pages;
	private ViewPager viewPager;
	private boolean guideDone;
	// 监听滑动，左滑进入登录界面
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.vpGuidePager);
		AutoScroller scroller = new AutoScroller(this);
		scroller.setInterval(1500);
		scroller.setViewPager(viewPager);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A leftward drag of more than 10 pixels from where the gesture began exits, e.g.
				// from x 300 to 285. It does the same as the last page's button.
				float mOldX = e1.getRawX();
				int x = (int) e2.getRawX();
				if (mOldX - x > 10) {
					PrefsUtil.save(GuideActivity.this, "FIRST_LOGIN", true);
					Intent localIntent = new Intent(GuideActivity.this, LoginActivity.class);
					startActivity(localIntent);
					GuideActivity.this.finish();
				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		});
		setupPages();

		// 友盟统计,页面名称
		MobclickAgent.onEvent(this, "引导页面");
	}

	Timer autoTimer = null;

	private void setupPages() {
		// Created on the thread running onCreate, so timer tasks on the Timer's own thread change
		// pages through it. It stops at index 2, the last of three pages.
		final Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int index = viewPager.getCurrentItem();
				if (index < 2) {
					viewPager.setCurrentItem(index + 1);
				}
				super.handleMessage(msg);
			}
		};
		pages = new ArrayList<FrameLayout>();
		for (int i = 0; i < guideImages.length; i++) {
			FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(
					GuideActivity.this).inflate(R.layout.guide, null);
			ImageView view = (ImageView) frameLayout
					.findViewById(R.id.ivGuide);
			view.setImageResource(guideImages[i]);
			if (i == 2) {
				Button btnToHome=(Button) frameLayout.findViewById(R.id.btnToHome);
				btnToHome.setVisibility(View.VISIBLE);
				btnToHome.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrefsUtil.save(GuideActivity.this, "FIRST_LOGIN",
								true);
						Intent localIntent = new Intent(
								GuideActivity.this, LoginActivity.class);
						GuideActivity.this.startActivity(localIntent);
						GuideActivity.this.finish();
					}
				});
			}
			pages.add(frameLayout);
			// Each pass cancels the previous timer, so only one two-second timer is left after the
			// loop.
			if (autoTimer != null) {
				autoTimer.cancel();
				autoTimer = null;
			}
			autoTimer = new Timer();
			autoTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					handle.sendEmptyMessage(0);
				}
			}, 2000);
		}
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// mark current dot
						findViewById(R.id.v_dot0).setBackgroundResource(
								R.drawable.dot_normal_2);
						findViewById(R.id.v_dot1).setBackgroundResource(
								R.drawable.dot_normal_2);
						findViewById(R.id.v_dot2).setBackgroundResource(
								R.drawable.dot_normal_2);
						findViewById(R.id.v_dot3).setBackgroundResource(
								R.drawable.dot_normal_2);
						// The dot is found by adding the page index to v_dot0's id, which relies
						// on the dot ids being consecutive.
						findViewById(R.id.v_dot0 + arg0)
								.setBackgroundResource(R.drawable.dot_focused_2);
						// Rescheduling on every selection, manual or automatic, keeps the next
						// auto-advance two seconds after the latest page change.
						if (autoTimer != null) {
							autoTimer.cancel();
							autoTimer = null;
						}
						autoTimer = new Timer();
						autoTimer.schedule(new TimerTask() {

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
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			// Pages stay in the list and are only detached here, so instantiateItem can attach the
			// same view again.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(pages.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Any exception from adding the page is swallowed, and the page is returned either
				// way.
				try {
					((ViewPager) container).addView(pages.get(position), 0);
				} catch (Exception e) {
				}
				return pages.get(position);
			}
		});
		viewPager.setCurrentItem(0);
	}

	// 最后一页上左滑进入登录界面；前面各页左滑仍是翻页
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// isFinishing stops later events of the same drag from starting LoginActivity again after
		// the first swipe has finished the activity.
		if (viewPager.getCurrentItem() == pages.size() - 1 && !isFinishing()) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
