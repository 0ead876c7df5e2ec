/*
 * AdapterView that lays all adapter items out in one row, left to right. setAdapter moves a
 * DataSetObserver to the new adapter, so any change or invalidation rebuilds every child from the
 * adapter through populate, with no view reuse. onMeasure gives each child this view's own height
 * exactly and an unbounded width, and onLayout then places the children edge to edge starting at x
 * = 0. Selection is only a stored index.
 */
package com.sf.myhome.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：适配器的各项从左到右排开
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * INVALID_POSITION means nothing is selected, and getSelectedView then returns null.
	 */
	private int selection = INVALID_POSITION;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	private void populate() {
		removeAllViewsInLayout();
		// A null adapter leaves the view empty. Each getView call gets null as convertView, so
		// every rebuild creates fresh children.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			addViewInLayout(child, i, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children take this view's measured height exactly, and an UNSPECIFIED width lets each
		// one pick its natural width.
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child starts where the previous one ended. For example, widths of 100 and 80
			// give spans 0–100 and 100–180. There is no scrolling offset.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public View getSelectedView() {
		// The position is used directly as a child index; getChildAt returns null when the index
		// lies outside the current children.
		return selection == INVALID_POSITION ? null : getChildAt(selection);
	}

	@Override
	public void setSelection(int position) {
		// Only stores the index; nothing is redrawn or highlighted.
		selection = position;
	}
}
