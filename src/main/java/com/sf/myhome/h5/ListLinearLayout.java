/*
 * A LinearLayout that fills itself from a BaseAdapter, like a list that does not scroll. Children
 * before indexChild are fixed and left alone. From indexChild on, each refresh hides every child,
 * offers them in order as convertViews, and appends new views when the adapter has more items.
 */
package com.sf.myhome.h5;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ListLinearLayout extends LinearLayout {

	private BaseAdapter adapter = null;
	/**
	 * Number of leading children that are not adapter rows; it must be set before setAdapter so
	 * the first refresh skips them.
	 */
	private int indexChild = 0;

	public ListLinearLayout(Context context) {
		super(context);
	}
	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BaseAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(BaseAdapter adapter) {
		// The observer moves to the new adapter, so the old adapter can no longer refresh this
		// layout.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataSetObserver);
		refreshChildViews();
	}
	
	public int getIndexChild() {
		return indexChild;
	}
	public void setIndexChild(int indexChild) {
		this.indexChild = indexChild;
	}
	
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refreshChildViews();
		}
	};
	
	private void refreshChildViews() {
		if (adapter == null) {
			return;
		}
		ArrayList<View> list = new ArrayList<View>();
		// Surplus children stay GONE rather than being removed, so going from 5 to 3 items leaves
		// two hidden rows for later reuse.
		for (int i = indexChild, len = getChildCount(); i < len; i++) {
			View view = getChildAt(i);
			view.setVisibility(View.GONE);
			list.add(view);
		}
		
		for (int i = 0, count = list.size(), len = adapter.getCount(); i < len; i++) {
			View view = null;
			if (i < count) {
				view = list.get(i);
			}
			view = adapter.getView(i, view, this);
			// Only views without a parent are added; a reused child is just made visible again.
			if (view.getParent() == null) {
				addView(view);
			}
			view.setVisibility(View.VISIBLE);
		}
	}
}
