/*
 * Extends an expandable list that draws a floating copy of a group header over its top edge. After
 * each layout and scroll it finds the group and child of the first visible row, and asks the
 * SectionAdapter whether the header is hidden, visible at the top, or pushed up and faded by the
 * first row's bottom edge. dispatchDraw paints the header after the rows. A tap on the header area
 * toggles the first visible group, while taps on group rows are consumed without toggling.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sf.myhome.R;

public class SectionTitleListView extends ExpandableListView
		implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

	/**
	 * The state constants match SectionAdapter's STATE_ values. OPAQUE_ALPHA (255) is the alpha
	 * given to configureHeader when the header is fully shown.
	 */
	private static final int OPAQUE_ALPHA = 0xFF;
	private static final int HIDDEN = 0;
	private static final int VISIBLE = 1;
	private static final int PUSHED = 2;

	private Context context;
	private View headerView;
	private int headerWidth;
	private int headerHeight;
	private boolean headerVisible;
	/**
	 * Stays -1 until a layout happens with an adapter set.
	 */
	private int headerState = -1;

	private float downX, downY;

	private SectionAdapter sectionAdapter;
	private OnSectionScrollListener otherScrollListener;

	public SectionTitleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public SectionTitleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SectionTitleListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public boolean isHeaderViewVisible() {
		return headerVisible;
	}

	public void setHeaderViewVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
	}

	/**
	 * The header is never added as a child. It is measured in onMeasure, placed with layout() and
	 * drawn by dispatchDraw. Fading edges are turned off while a header is set, and requestLayout
	 * gets it measured.
	 */
	public void setHeaderView(View view) {
		headerView = view;
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(lp);

		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * All three constructors call this method. It makes the list its own scroll and group-click
	 * listener, removes the group indicator and selector highlight, and inflates
	 * section_title_view as the header, which needs the context to be an Activity.
	 */
	private void init() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);

		setGroupIndicator(null);
		setSelector(R.color.transparent);

		LayoutInflater inflate = ((Activity) context).getLayoutInflater();
		View view = inflate.inflate(R.layout.section_title_view, this, false);
		setHeaderView(view);
	}

	/**
	 * This class occupies setOnScrollListener itself, so other code receives scroll events through
	 * this listener. Replacing the OnScrollListener directly would stop the header updates.
	 */
	public void setOnScrollListenerForOther(
			OnSectionScrollListener onScrollListenerForOther) {
		this.otherScrollListener = onScrollListenerForOther;
	}

	/**
	 * Toggles the group of the first visible row, then selects that group so the list scrolls to
	 * its row.
	 */
	private void toggleFirstGroup() {
		long exPos = getExpandableListPosition(getFirstVisiblePosition());
		int group = ExpandableListView.getPackedPositionGroup(exPos);

		if (isGroupExpanded(group)) {
			collapseGroup(group);
		} else {
			expandGroup(group);
		}
		this.setSelectedGroup(group);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header area is the rectangle from (0,0) to headerWidth by headerHeight. A DOWN
		// inside it is consumed. An UP inside it that moved at most one header size on each axis
		// counts as a tap. For example, with a 480×60 header, DOWN at (100,30) and UP at (120,40)
		// toggles the group.
		if (headerVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				if (downX <= headerWidth && downY <= headerHeight) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				float xInterval = Math.abs(x - downX);
				float yInterval = Math.abs(y - downY);

				if (x <= headerWidth && y <= headerHeight
						&& xInterval <= headerWidth && yInterval <= headerHeight) {
					if (headerView != null) {
						toggleFirstGroup();
					}
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The adapter is cast here, so it must also implement SectionAdapter.
	 */
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		sectionAdapter = (SectionAdapter) adapter;
	}

	/**
	 * Returning true consumes each group row click, so tapping a group row neither expands nor
	 * collapses it.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
	}

	/**
	 * Measures the header with the list's own specs and caches its size for layout, hit tests and
	 * drawing.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			this.headerWidth = headerView.getMeasuredWidth();
			this.headerHeight = headerView.getMeasuredHeight();
		}
	}

	/**
	 * After each layout, places the header at the top and lets updateHeader choose its state and
	 * offset for the first visible position.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		long flatPostion = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(flatPostion);
		int childPos = ExpandableListView.getPackedPositionChild(flatPostion);

		if (sectionAdapter != null) {
			int state = sectionAdapter.getHeaderState(groupPos, childPos);
			if (headerView != null && sectionAdapter != null) {
				headerState = state;
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
		}
		updateHeader(groupPos, childPos);
	}

	/**
	 * Update the header based on the current position. Determines if the header
	 * is visible, and if so, in which state. When pushed, the header is moved
	 * up and faded by the first visible row.
	 */
	public void updateHeader(int groupPosition, int childPosition) {
		// Returns without change when there is no header, no adapter or no group; the cast relies
		// on the SectionAdapter also being the ExpandableListAdapter.
		if (headerView == null || sectionAdapter == null
				|| ((ExpandableListAdapter) sectionAdapter).getGroupCount() == 0) {
			return;
		}

		// A state other than 0, 1 or 2 leaves the header as it was.
		int state = sectionAdapter.getHeaderState(groupPosition, childPosition);
		switch (state) {
		case HIDDEN:
			this.headerVisible = false;
			break;
		case VISIBLE: // don't do any transformations, it's in place.
			sectionAdapter.configureHeader(headerView, groupPosition,
					childPosition, OPAQUE_ALPHA);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			this.headerVisible = true;
			break;
		// With a 60px header and a first row whose bottom is 45, y is -15 and alpha is 255*45/60 =
		// 191 by integer division. Once the bottom reaches 60 or more, the header sits at 0 and is
		// opaque.
		case PUSHED: // header pushed up by the bottom of the first visible row
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int height = headerView.getHeight();

			int y;
			int alpha;

			if (bottom < height) {
				y = bottom - height;
				alpha = OPAQUE_ALPHA * (y + height) / height;
			} else {
				alpha = OPAQUE_ALPHA;
				y = 0;
			}
			sectionAdapter.configureHeader(headerView, groupPosition,
					childPosition, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			this.headerVisible = true;
			break;
		}
	}

	/**
	 * Drawing the header after the rows keeps it on top, and it is invalidated each time it is
	 * drawn.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
			headerView.invalidate();
		}
	}

	/**
	 * getExpandableListPosition turns the flat index into a packed group and child. The header is
	 * updated before the event is forwarded.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		final long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);

		updateHeader(groupPosition, childPosition);

		if (otherScrollListener != null) {
			otherScrollListener.onScrolled(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (otherScrollListener != null) {
			otherScrollListener.onStateChanged(view, scrollState);
		}
	}

	/**
	 * Adapter should implement this interface.
	 */
	public static interface SectionAdapter {
		int STATE_HIDDEN = 0;
		int STATE_VISIBLE = 1;
		int STATE_PUSHED = 2;

		/**
		 * getHeaderState returns one of the STATE_ values for the position at the top, and
		 * configureHeader fills the header for that position with an alpha from 0 to 255. This
		 * class never calls setGroupState or getGroupState.
		 */
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition,
				int childPosition, int alpha);

		void setGroupState(int groupPosition, int state);

		int getGroupState(int groupPosition);
	}

	/**
	 * Receives the scroll events of this list.
	 */
	public interface OnSectionScrollListener {
		public void onStateChanged(AbsListView view, int scrollState);

		public void onScrolled(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
}
