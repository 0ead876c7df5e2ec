/*
 * Shows a swipeable gallery of the images in the "plist" extra, starting at the "index" extra.
 * setupViews reads the extras and wires the pager. populateViews builds one ImageView and one
 * indicator dot per url and then sets the adapter. The page listener moves the highlight from the
 * previously selected dot to the new one.
 */
package com.sf.myhome.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.util.ImageLoader3;

import java.util.ArrayList;
import java.util.List;

public class PicActivity extends BaseActivity {

	private List<View> dotViews;
	private TextView tv_title, tvSub1, tvSub2;
	private ViewPager vp;
	private List<ImageView> imageViews;
	private int currentPosition = 0;
	private LinearLayout llDots;
	

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		setupViews();
	};

	ArrayList<String> urls = new ArrayList<String>();

	private void setupViews() {
		urls.clear();
		// The intent list replaces the field, so it may be null; populateViews checks for that.
		urls = this.getIntent().getStringArrayListExtra("plist");

		imageViews = new ArrayList<ImageView>();
		dotViews = new ArrayList<View>();
		tv_title = (TextView) findViewById(R.id.tv_title);
		llDots = (LinearLayout) findViewById(R.id.llDots);
		vp = (ViewPager) findViewById(R.id.vp);
		vp.setOnPageChangeListener(new DotPageListener());
		populateViews();
		int index = this.getIntent().getExtras().getInt("index");
		// Runs after the adapter is set so the pager can jump to the requested page.
		vp.setCurrentItem(index);
	}

	private void populateViews() {
		imageViews.clear();
		if (urls != null && urls.size() > 0) {

			llDots.removeAllViews();
			dotViews.clear();

			// Dots are added in url order, so dot i matches page i.
			for (int index = 0; index < urls.size(); index++) {
				String url = urls.get(index);
				ImageView imageView = new ImageView(PicActivity.this);
				TextView tv = new TextView(this);
				
				ImageLoader3.display(R.drawable.default_design, imageView, url);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageViews.add(imageView);
				View view = LayoutInflater.from(PicActivity.this).inflate(
						R.layout.rb, null);
				llDots.addView(view);
				dotViews.add(view);
			}

			vp.setAdapter(new ImagePagerAdapter(urls));
		}
	}

	/**
	 * 图片页数切换监听类
	 * 
	 */
	private class DotPageListener implements OnPageChangeListener {
		/**
		 * Starts at 0, so the first selection resets dot 0 before highlighting the new dot.
		 */
		private int lastPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// 选中当前图片时，更新小圆点
			currentPosition = position;
			dotViews.get(lastPosition).setBackgroundResource(
					R.drawable.dot_normal_2);
			dotViews.get(position).setBackgroundResource(
					R.drawable.dot_focused_2);
			lastPosition = position;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private List items;

		public ImagePagerAdapter(List list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		};

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imageViews.get(arg1));
			return imageViews.get(arg1);
		};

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

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, so a view belongs to the page whose key it
			// is.
			return arg0 == arg1;
		}
	};
}
