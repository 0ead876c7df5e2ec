/*
 * Lets a list row be dragged or flung sideways and animates it off screen, then reports which row
 * left and in which direction. dispatchTouchEvent records the pressed row and decides when a
 * gesture becomes a swipe. onTouchEvent then moves the row with the finger and, on release, picks
 * a slide-out or a settle. computeScroll drives the Scroller animation frame by frame on the
 * touched row's scroll offset. touchedView, touchedPosition, downX and swiping are shared across
 * these calls, so a DOWN must be dispatched before a swipe can run, and a RemoveListener must be
 * set before any slide-out finishes.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

/*
 * 继承至listview，实现向左或者从右侧滑动删除
 */
public class SlideCutListView extends ListView {
	private RemoveListener removeListener;//移除回调
	// 速度追踪对象
	private VelocityTracker velocityTracker;
	//触发滑出的速度阈值（像素/秒）
	private final static int FLING_VELOCITY = 600;
	// 当前手指触控的view
	private View touchedView;
	//是否正在滑动
	private boolean swiping =false;
	/**
	 * Width of the default display in pixels; it is the distance a row travels when it slides out,
	 * and the base of the one-third settle threshold.
	 */
	private int screenWidth;
	//通过Scroller实现平滑移动
	private Scroller scroller;
	// 按下的点
	private int downX;
	private int downY;
	/**
	 * Platform touch slop in pixels, used as both the horizontal distance and the vertical
	 * tolerance when deciding whether a drag becomes a swipe.
	 */
	private int touchSlop;
	//触控的item位置
	private int touchedPosition;
	/**
	 * Set when a slide-out animation starts, and passed to the listener when it ends.
	 */
	private SlideDirection slideDirection;
	public enum SlideDirection {
		RIGHT, LEFT
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//获取屏幕的宽度
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        //初始化Scroller
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//跟踪touch事件的速度
			trackVelocity(ev);
			//动画还在进行时，不记录新的触控item
			if (!scroller.isFinished()) {
				// While a slide animation is still running, the previous touchedView and
				// touchedPosition are kept, because computeScroll still needs them to finish and
				// report the removal.
				return super.dispatchTouchEvent(ev);
			}
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			//获取点击的位置
			touchedPosition = pointToPosition(downX, downY);
			if (touchedPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}
			// pointToPosition gives an adapter position, while getChildAt indexes visible
			// children, so the first visible position is subtracted; position 12 with first
			// visible 10 is child 2.
			touchedView = getChildAt(touchedPosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_UP:
			// Dispatching first lets onTouchEvent handle the UP with the tracker still present;
			// when swiping it recycles the tracker itself, and the null check in
			// recycleVelocityTracker makes this second call a no-op.
			boolean result = super.dispatchTouchEvent(ev);
			recycleVelocityTracker();
			return result;
		case MotionEvent.ACTION_MOVE:
			// Once swiping, onTouchEvent adds each movement itself, so it is not added twice here.
			if (!swiping) {
				trackVelocity(ev);
			}
			//滑动速率
			float velocityX = computeVelocityX();
			//手动滑动
			boolean enoughDistance = (downX - ev.getX()) > touchSlop;
			// enoughDistance is downX minus the current x, so only a leftward drag past the slop
			// counts, and only while vertical drift stays under the slop; a fling faster than 600
			// px/s in either direction also starts a swipe.
			boolean allowSlide = Math.abs(ev.getY() - downY) < touchSlop; // 是否已经允许滑动
			if ((Math.abs(velocityX) > FLING_VELOCITY) || (allowSlide && enoughDistance)) {
				swiping = true;
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Animates the row from its current offset to minus the screen width, off the right edge; on a
	 * 1080 pixel screen with scrollX 200, offset is 1280 and the scroll runs for 1280 ms.
	 */
	private void slideOutRight() {
		slideDirection = SlideDirection.RIGHT;
		int scrollX = touchedView.getScrollX();
    	int offset = screenWidth + scrollX;
    	scroller.startScroll(scrollX, 0, -offset, 0, Math.abs(offset));
    	postInvalidate();
	}
	/**
	 * Animates to plus the screen width, off the left edge; with scrollX 200 on a 1080 pixel
	 * screen it travels 880 pixels over 880 ms.
	 */
	private void slideOutLeft() {
		slideDirection = SlideDirection.LEFT;
		int scrollX = touchedView.getScrollX();
    	int offset = screenWidth - scrollX;
    	scroller.startScroll(scrollX, 0, offset, 0, Math.abs(offset));
    	postInvalidate();
	}
	/**
	 * 调整手动滑出截距，三分之一时自动划出
	 */
	private void settleSlide() {
		// On a 1080 pixel screen, a row dragged left by 360 pixels or more slides out; anything
		// less snaps back at once without animation.
		if (touchedView.getScrollX() >= screenWidth / 3) {
			slideOutLeft();
		} else {
			touchedView.scrollTo(0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Rows not being swiped, and presses outside any row, get the normal list behaviour such
		// as scrolling and item clicks.
		if (!swiping || touchedPosition == AdapterView.INVALID_POSITION) {
			handled = super.onTouchEvent(ev);
		} else {
			trackVelocity(ev);
			int action = ev.getAction();
			int x = (int) ev.getX();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// downX moves to the current x after each MOVE, so deltaX is the step since the
				// last event; a leftward step is positive and scrolls the row's content left.
				int deltaX = downX - x;
				downX = x;
				touchedView.scrollBy(deltaX, 0);//通过scrollBy移动view，跟手
				break;
			case MotionEvent.ACTION_UP:
				int velocityX = computeVelocityX();
				// Velocity is in pixels per second and positive to the right; a release between
				// -600 and 600 falls back to the distance rule in settleSlide.
				if (velocityX > FLING_VELOCITY) {
					slideOutRight();
				} else if (velocityX < -FLING_VELOCITY) {
					slideOutLeft();
				} else {
					settleSlide();
				}
				recycleVelocityTracker();
				swiping = false;
				break;
			}
			// Every event of a swipe is consumed, so the list neither scrolls nor clicks
			// meanwhile.
			handled = true;
		}
		return handled;
	}
	/**
	 * 重载computeScroll函数
	 */
	@Override
	public void computeScroll() {
		// computeScrollOffset still returns true on the final step, so the end position is applied
		// before isFinished is checked.
		if (scroller.computeScrollOffset()) {//动画或者fling效果
			touchedView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			// On completion the row's scroll is reset to 0 before the callback, and the listener
			// receives the recorded direction and position.
			if (scroller.isFinished()) {
				if (removeListener == null){
					throw new NullPointerException("RemoveListener is null, we should called setRemoveListener()");
				}else{
					touchedView.scrollTo(0, 0);
					removeListener.onItemRemoved(slideDirection, touchedPosition);
				}
			}
		}
	}

	/**
	 * Obtains a tracker lazily on the first event after a recycle, so each gesture starts with
	 * fresh samples.
	 */
	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Units of 1000 give pixels per second, matching FLING_VELOCITY.
	 */
	private int computeVelocityX() {
		velocityTracker.computeCurrentVelocity(1000);//1000毫秒走多少个像素
		return (int) velocityTracker.getXVelocity();
	}

	public interface RemoveListener {
		void onItemRemoved(SlideDirection direction, int position);
	}
}
