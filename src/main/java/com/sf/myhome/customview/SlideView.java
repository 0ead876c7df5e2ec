/*
 * Places a content view beside a fixed-width holder in one row and scrolls the row horizontally to
 * reveal the holder. Dragging moves the row with the finger, and releasing snaps it open or closed
 * through a Scroller animation. An optional OnSlideListener hears the sliding, open and closed
 * states. The holder's button binds the given bank card when one was passed, or otherwise updates
 * the given family member if the "volunteerid" preference is "1".
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.bean.FamilyMember;
import com.sf.myhome.util.PrefsUtil;

import unnamed.BankCardManager;
import unnamed.InviteManager;

/**
 * Horizontal row that slides left to reveal a button in the holder area. Its own touches go to
 * handleTouch.
 */
public class SlideView extends LinearLayout {
	private static final String TAG = "SlideView";
	private Context context;
	private Scroller scroller;
	private int lastX = 0;
	private int lastY = 0;
	private OnSlideListener slideListener;
	private int holderWidth;

	private LinearLayout contentContainer;
	private View contentView;
	private Button deleteButton;

	/**
	 * A move scrolls the row only when its x change is at least twice its y change.
	 */
	private static final int DEFAULT_SCROLL_LIMIT = 2;

	public SlideView(Context context, final String bankCard, final FamilyMember fm) {
		super(context);
		init(bankCard, fm);
	}

	private void init(final String bankCard, final FamilyMember fm) {
		context = getContext();
		scroller = new Scroller(context);
		setOrientation(HORIZONTAL);

		View.inflate(context, R.layout.slide_view_merge, this);

		contentContainer = (LinearLayout) findViewById(R.id.view_content);
		deleteButton = (Button) findViewById(R.id.delete);

		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bankCard != null && !bankCard.equals("")) {
					BankCardManager.bindBankCard((Activity) context, bankCard);
				} else {
					if (PrefsUtil.getString(context, "volunteerid").equals("1")) {
						InviteManager.updateFamilyMember((Activity) context, fm);
					} else {
						Toast.makeText(context, "家庭成员无此操作权限", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// holderWidth comes from the holder's layout params, so the layout must give the holder a
		// fixed width in pixels rather than MATCH_PARENT or WRAP_CONTENT.
		holderWidth = findViewById(R.id.holder).getLayoutParams().width;
	}

	public void setContentView(View view) {
		contentContainer.addView(view);
		contentView = view;
	}

	public View getContentView() {
		return contentView;
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		slideListener = onSlideListener;
	}

	/**
	 * Animates back to closed without notifying the listener.
	 */
	public void closeIfOpen() {
		if (getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}

	/**
	 * Returning true keeps this view receiving the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}

	/**
	 * This method is public so that a parent list can forward touch events here. lastX and lastY
	 * are updated on every event, including DOWN, so the first MOVE is measured from the
	 * touch-down point.
	 */
	public void handleTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int scrollX = getScrollX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			if (slideListener != null) {
				slideListener.onStateChanged(this, OnSlideListener.STATE_SLIDING);
			}
			break;
		case MotionEvent.ACTION_UP:
			int newScrollX = 0;
			// Snaps open only past three quarters of the holder width. With a holder width of 160
			// the limit is 120, so releasing at 121 opens the row and releasing at 120 closes it.
			double scrollLimit = holderWidth * 0.75;
			if (scrollX - scrollLimit > 0) {
				newScrollX = holderWidth;
			}
			smoothScrollTo(newScrollX, 0);
			if (slideListener != null) {
				slideListener.onStateChanged(this, newScrollX != 0 ? OnSlideListener.STATE_OPEN : OnSlideListener.STATE_NONE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - lastX;
			int deltaY = y - lastY;
			if (Math.abs(deltaX) >= Math.abs(deltaY) * DEFAULT_SCROLL_LIMIT && deltaX != 0) {
				// A finger moving left (negative deltaX) raises scrollX, and the result is clamped
				// to 0..holderWidth. For example, scrollX 50 with deltaX -30 gives 80.
				newScrollX = scrollX - deltaX;
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > holderWidth) {
					newScrollX = holderWidth;
				}
				scrollTo(newScrollX, 0);
			}
			break;
		default:
			break;
		}
		lastX = x;
		lastY = y;
	}

	/**
	 * The animation takes 5 ms per pixel, so closing from 160 lasts 800 ms.
	 */
	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 5);
		invalidate();
	}

	/**
	 * Called during drawing. It applies each animation step and invalidates until the Scroller
	 * finishes.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	public interface OnSlideListener {
		public static final int STATE_NONE = 0;
		public static final int STATE_SLIDING = 1;
		public static final int STATE_OPEN = 2;

		public void onStateChanged(View view, int state);
	}
}
