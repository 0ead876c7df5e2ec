/*
 * Adds one child per adapter item when setAdapter is called; nothing here watches the adapter, so
 * later data changes appear only after another setAdapter call.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 自定义的列表控件 不能滚动
 *
 */
public class CustomListView extends LinearLayout {

	private Adapter adapter;
	
	public CustomListView(Context context) {
		super(context);
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Adapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(Adapter adpater) {
		this.adapter = adpater;
		removeAllViews(); // the rows of an earlier adapter
		addItemViews();
	}
	
	public void addItemViews() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Rows are built with no recycled view or parent and tagged with their position;
			// addItemViews needs an adapter already set.
			View v = adapter.getView(i, null, null);
			v.setTag(i);
			addView(v, i);
		}
	}

}
