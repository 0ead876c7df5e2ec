/*
 * Lets its one child be dragged past the top or bottom scroll limit by half the finger travel,
 * then puts it back on release. onTouchEvent runs handleTouch before normal scrolling: the first
 * drag at an edge saves the child's bounds in originalRect, and ACTION_UP restores them in
 * animateReset. A ScrollListener receives scroll positions from onScrollChanged and pull amounts
 * through onBounce.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 橡皮反弹回弹
 * 
 */
public class BounceScrollView extends ScrollView {

	private View contentView;
	private Rect originalRect = new Rect();
	private boolean moved = false;
	private float lastY;
	private ScrollListener listener;
	int contentTop = 0;

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (contentView != null) {
			handleTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void handleTouch(MotionEvent ev) {
		final int action = ev.getAction();
		int offset;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			float preY = lastY;
			float nowY = ev.getY();
			offset = (int) (preY - nowY);
			// ACTION_DOWN is not handled, so lastY still holds the previous gesture's value; the
			// first move of each gesture therefore uses offset 0.
			if (!moved) {
				offset = 0;
			}
			lastY = nowY;
			if (isAtEdge()) {
				if (originalRect.isEmpty()) {
					originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
				}
				
				// Half the finger travel: moving the finger down 20 px gives offset -20 and shifts
				// the child down 10 px.
				contentView.layout(contentView.getLeft(), contentView.getTop() - offset / 2, contentView.getRight(), contentView.getBottom() - offset / 2);
				
				contentTop = contentView.getTop() - offset / 2;
				// During the drag, onBounce fires only while contentTop is below zero.
				if (contentTop < 0 && listener != null) {
					listener.onBounce(contentTop);
				}
				
			}
			moved = true;
			break;
		case MotionEvent.ACTION_UP:
			if (hasOffset()) {
				animateReset();
			}
			moved = false;
			break;
		}
	}

	/**
	 * 将布局复位
	 */
	public void animateReset() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
		ta.setDuration(200);
		contentView.startAnimation(ta);
		contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
		// Clearing the rect makes hasOffset false and lets the next edge drag save fresh bounds.
		originalRect.setEmpty();
		// 分20步把回弹位移逐步通知给监听器
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i("+++++++++++++", contentView.getTop()+"");
				// Twenty messages 10 ms apart report contentTop minus what times a twentieth of
				// it: for -100 the step is -5, giving -100, -95 … -5, after which contentTop is
				// reset to 0.
				int offset = contentTop / 20;
				if (listener != null) {
					listener.onBounce(contentTop - (msg.what * offset));
				}
				
				if (msg.what == 19) {
					contentTop = 0;
				}
			}
		};
		new Thread() {
			public void run() {
				for (int i = 0; i < 20; i++) {
					try {
						handler.sendEmptyMessage(i);
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		
	}

	/**
	 * 是否需要复位
	 * @return
	 */
	public boolean hasOffset() {
		return !originalRect.isEmpty();
	}

	/**
	 * 判断ScrollView是否已经滑到边界
	 * @return
	 */
	public boolean isAtEdge() {
		// Maximum scroll; if the child is shorter than the view this is negative, and only scrollY
		// 0 counts as an edge.
		int offset = contentView.getMeasuredHeight() - getHeight(); // scrollview是否需要滑动取决于contentView
		int scrollY = getScrollY();
		return scrollY == 0 || scrollY == offset;
	}

	public void setOnScrollListener(ScrollListener onScrollListener) {
		this.listener = onScrollListener;
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScroll(t); // 得到竖向滑动的数量
		}
	}

	/**
	 * 滑动时需要的回调接口
	 * 
	 */
	public interface ScrollListener {
		public void onScroll(int length);
		public void onBounce(int length);
	}

}
