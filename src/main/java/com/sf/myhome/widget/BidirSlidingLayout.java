/*
 * Reveals the menu (child 0) by pushing the content (child 1) right through the content's right
 * margin, where 0 is closed and minus the menu width is open. onTouch drags that margin as the
 * finger moves on the view given to setScrollEvent and, on release, chooses open or closed by
 * distance or speed. SlideTask then steps the margin to its end on a background thread and posts
 * each step to the UI thread. onLayout must run before open, close or a drag, since it fills the
 * view and parameter fields they use.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sf.myhome.R;

/**
 * 可滑动展开菜单的布局，第一个子视图为菜单，第二个子视图为内容
 * 
 */
public class BidirSlidingLayout extends RelativeLayout implements View.OnTouchListener {
	public static final int VELOCITY_THRESHOLD = 200;
	/**
	 * Set on each press; moves change nothing until handleMove picks STATE_LEFT (opening drag) or
	 * STATE_RIGHT (closing drag).
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LEFT = 1;
	public static final int STATE_RIGHT = 3;

	private View menuView;
	private View contentView;
	private ViewGroup.MarginLayoutParams menuParams;
	private LayoutParams contentParams;
	private VelocityTracker velocityTracker;

	private int screenWidth;
	private int touchSlop;
	private int state;
	
	private float downX; // 按下时X坐标
	private float downY; // 按下时Y坐标
	private float moveX; // 移动时X坐标
	private float moveY; // 移动时Y坐标
	private float upX; // 抬起时X坐标

	public boolean opened;
	/**
	 * Goes true when a drag or open starts and back to false only when a SlideTask finishes, so it
	 * is still true at release.
	 */
	private boolean sliding; // 是否已经开始滑动
	private View touchView;
	public Button showButton; //用来展开或收起的按钮
	
	public BidirSlidingLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 添加响应滑动事件的View
	 * @param view
	 */
	public void setScrollEvent(View view) {
		touchView = view;
		touchView.setOnTouchListener(this);
	}
	
	/**
	 * 打开左滑界面
	 */
	public void animateOpen() {
		// Steps of 30 px every 15 ms: -30 moves toward minus the menu width (open), and the +30 in
		// animateClose moves toward 0 (closed).
		new SlideTask().execute(-30);
		if (showButton != null) {
			showButton.setSelected(true);
			if (showButton.getId() == R.id.show) {
				showButton.setText("收起菜单");
			}
		}
	}

	/**
	 * 关闭右滑界面
	 */
	public void animateClose() {
		new SlideTask().execute(30);
		if (showButton != null) {
			showButton.setSelected(false);
			if (showButton.getId() == R.id.show) {
				showButton.setText("展开全部");
			}
		}
	}

	/**
	 * 是否已经打开过了
	 * @return
	 */
	public boolean isOpened() {
		return opened;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The content width is forced to the screen width so it keeps its full size while pushed
		// partly off screen.
		if (changed) {
			menuView = getChildAt(0);
			menuParams = (ViewGroup.MarginLayoutParams) menuView.getLayoutParams();
			contentView = getChildAt(1);
			contentParams = (LayoutParams) contentView.getLayoutParams();
			contentParams.width = screenWidth;
			contentView.setLayoutParams(contentParams);
		}
	}

	/**
	 * 左到右滑动
	 */
	public void open() {
		opened = true;
		state = STATE_LEFT;
		// The margin already sits at the open end, so the SlideTask below overshoots on its first
		// step, posts nothing and only confirms that value: open() jumps rather than animates.
		contentParams.rightMargin = -menuParams.width;
		contentView.setLayoutParams(contentParams);
		
		sliding = true;
		// Anchoring to the parent's right edge is what lets a negative right margin push the
		// content to the right.
		contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		contentView.setLayoutParams(contentParams);
		menuView.setVisibility(View.VISIBLE);
		animateOpen();
	}

	/**
	 * 右向左滑动
	 */
	public void close() {
		opened = false;
		state = STATE_RIGHT;
		// From fully open with a 300 px menu, animateClose posts -270, -240 … 0, ten steps in all.
		contentParams.rightMargin = -menuParams.width;
		clampMargin();
		contentView.setLayoutParams(contentParams);
		animateClose();
	}

	/**
	 * 处理按下滑动事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		trackVelocity(event);
		int moveDistanceX;
		int moveDistanceY;
		int upDistanceX;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			state = STATE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getRawX();
			moveY = event.getRawY();
			moveDistanceX = (int) (moveX - downX);
			moveDistanceY = (int) (moveY - downY);
			handleMove(moveDistanceX, moveDistanceY);
			switch (state) {
			case STATE_LEFT:
				// Opening drag: 120 px to the right gives a margin of -120.
				contentParams.rightMargin = -moveDistanceX;
				clampMargin();
				contentView.setLayoutParams(contentParams);
				break;
			case STATE_RIGHT:
				// Closing drag: with a 300 px menu, 100 px to the left gives -300 + 100 = -200.
				contentParams.rightMargin = -menuParams.width - moveDistanceX;
				clampMargin();
				contentView.setLayoutParams(contentParams);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getRawX();
			upDistanceX = (int) (upX - downX);
			// Without a started slide, a release while open whose rightward travel is under
			// touchSlop, any leftward travel included, closes the menu.
			if (sliding) {
				switch (state) {
				case STATE_LEFT:
					if (shouldOpen()) {
						animateOpen();
					} else {
						animateClose();
					}
					break;
				case STATE_RIGHT:
					if (shouldClose()) {
						animateClose();
					} else {
						animateOpen();
					}
					break;
				}
			} else if (upDistanceX < touchSlop && opened) {
				animateClose();
			}
			releaseVelocityTracker();
			break;
		}
		// Returning true skips the touched view's own handling; that happens while sliding or
		// open, and always for a disabled view.
		if (v.isEnabled()) {
			if (sliding) {
				resetTouchView();
				return true;
			} else if (opened) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	private void handleMove(int moveDistanceX, int moveDistanceY) {
		if (opened) {
			// The two starts differ: closing needs only a leftward move of touchSlop, while
			// opening also needs vertical travel under touchSlop.
			if (!sliding && Math.abs(moveDistanceX) >= touchSlop && moveDistanceX < 0) {
				sliding = true;
				state = STATE_RIGHT;
			}
		} else {
			if (!sliding && Math.abs(moveDistanceX) >= touchSlop && moveDistanceX > 0 && Math.abs(moveDistanceY) < touchSlop) {
				sliding = true;
				state = STATE_LEFT;
				contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				contentView.setLayoutParams(contentParams);
				menuView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 限制内容视图最左和最右的位置，不允许滑出屏幕
	 */
	private void clampMargin() {
		if (contentParams.rightMargin > 0) {
			contentParams.rightMargin = 0;
		} else if (contentParams.rightMargin < -menuParams.width) {
			contentParams.rightMargin = -menuParams.width;
		}
	}

	/**
	 * 当手指抬起时，向右滑动的距离超过菜单宽度一半或速度足够快时返回true
	 * @return
	 */
	private boolean shouldOpen() {
		// Half the menu width in integer pixels, e.g. 150 for a 300 px menu; the speed test uses
		// an absolute value, so it ignores direction.
		boolean moveToDistance = upX - downX > menuParams.width / 2;
		boolean moveAtSpeed = getAbsVelocityX() > VELOCITY_THRESHOLD;
		return moveToDistance || moveAtSpeed;
	}
	
	/**
	 * 当手指抬起时，向左滑动的距离超过菜单宽度一半或速度足够快时返回true
	 * @return
	 */
	private boolean shouldClose() {
		boolean moveToDistance = downX - upX > menuParams.width / 2;
		boolean moveAtSpeed = getAbsVelocityX() > VELOCITY_THRESHOLD;
		return moveToDistance || moveAtSpeed;
	}
	
	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * 获取X方向滑动速度的绝对值
	 */
	private int getAbsVelocityX() {
		// Units of 1000 ms give pixels per second; this must run before releaseVelocityTracker in
		// the same ACTION_UP.
		velocityTracker.computeCurrentVelocity(1000);
		int xVelocity = (int) velocityTracker.getXVelocity();
		return Math.abs(xVelocity);
	}

	/**
	 * 将VelocityTracker对象回收
	 */
	private void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	/**
	 * 重置滑动控件，防止触发控件中的点击事件等
	 */
	private void resetTouchView() {
		if (touchView != null) {
			touchView.setPressed(false);
			touchView.setFocusable(false);
			touchView.setFocusableInTouchMode(false);
		}
	}
	
	private void sleepQuietly(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步任务完成内容视图的滑动
	 */
	class SlideTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			// Runs off the UI thread; only in-range values go to publishProgress, and the clamped
			// end value reaches onPostExecute, while opened follows the sign of the step.
			int rightMargin = contentParams.rightMargin;
			while (true) {
				rightMargin = rightMargin + speed[0];
				if (rightMargin < -menuParams.width) {
					rightMargin = -menuParams.width;
					break;

				}
				if (rightMargin > 0) {
					rightMargin = 0;
					break;
				}
				publishProgress(rightMargin);
				sleepQuietly(15);
			}
			if (speed[0] > 0) {
				opened = false;
			} else {
				opened = true;
			}
			sliding = false;
			return rightMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... rightMargin) {
			updateMargin(rightMargin);
		}

		@Override
		protected void onPostExecute(Integer rightMargin) {
			setMargin(rightMargin);
		}
		
		protected void updateMargin(Integer... rightMargin) {
			contentParams.rightMargin = rightMargin[0];
			contentView.setLayoutParams(contentParams);
			resetTouchView();
		}
		
		protected void setMargin(Integer rightMargin) {
			contentParams.rightMargin = rightMargin;
			contentView.setLayoutParams(contentParams);
		}
	}

}
