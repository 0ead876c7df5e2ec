/*
 * Scroller for ViewPager page changes that makes every scroll last interval milliseconds, 250
 * unless setInterval changes it.
 */
package com.sf.myhome.h5;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager 的翻页滚动器：翻页动画时长固定为设定的间隔
 */
public class AutoScroller extends Scroller {
	private int interval = 250;

	public AutoScroller(Context context) {
		super(context);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/** 换上本滚动器 */
	public void setViewPager(ViewPager viewPager) {
		try {
			// Replaces ViewPager's private mScroller field by reflection, so this must be called
			// on the pager before it pages. If the field is missing, an IllegalStateException is
			// thrown.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is ignored and interval is used instead.
		super.startScroll(startX, startY, dx, dy, interval);
	}
}
