/*
 * Shows one full-screen, zoomable image in a single-page ViewPager and closes when the image is
 * tapped. The image comes from the static sharedBitmap when it is set. Otherwise it comes from the
 * "img" resource id extra when that is positive, or else from the "url" extra loaded by
 * ImageLoader3 with default_design as placeholder.
 */
package com.sf.myhome;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.widget.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class SingleImageShowActivity extends BaseActivity {

	/**
	 * Static, so a caller can hand over a bitmap before starting this activity; nothing in this
	 * class clears it, so a bitmap left from an earlier launch takes precedence over the extras.
	 */
	public static Bitmap sharedBitmap;
	private ViewPager viewPager;
	/**
	 * Filled once in setupViewPager with one view; the adapter serves pages straight from this
	 * list, so the pager has exactly one page.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		// Hides the view with id layout, leaving only the pager on screen.
		findViewById(R.id.layout).setVisibility(View.GONE);
		// 加载图片
		setupViewPager();

	}

	private void setupViewPager() {

		// find the viewpager
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// initiate the images
		TouchImageView imageView = new TouchImageView(this);
		if (sharedBitmap == null) {
			int resId = getIntent().getExtras().getInt("img");
			// A positive id is treated as a drawable resource; zero, which Bundle.getInt returns
			// when the extra is absent, falls back to the URL.
			if (resId > 0) {
				imageView.setImageResource(resId);
			} else {
				ImageLoader3.display(R.drawable.default_design,imageView, getIntent().getExtras().getString("url"));
			}
		} else {
			imageView.setImageBitmap(sharedBitmap);
		}
		// Limits pinch zoom to four times the fitted size.
		imageView.setMaxZoom(4f);
		imageViews.add(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});

		viewPager.setAdapter(new ImagePagerAdapter());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		public ImagePagerAdapter() {
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
