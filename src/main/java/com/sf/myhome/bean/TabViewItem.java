/*
 * Holds a tab's name, intent, icon id and background drawable, and builds the tab's view from
 * them. createTabView inflates main_activity_details_tabs, shows the name in upper case and puts
 * itemBg behind the icon image. It stores that view, so getTabView returns it afterwards.
 */
package com.sf.myhome.bean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;

public class TabViewItem {
	private String name;

	private Intent intent;

	private View view;

	private int itemIcon;

	private Drawable itemBg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemIcon() {
		return this.itemIcon;
	}

	public void setItemIcon(int itemIcon) {
		this.itemIcon = itemIcon;
	}

	public Intent getIntent() {
		return this.intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Drawable getItemBg() {
		return this.itemBg;
	}

	public void setItemBg(Drawable itemBg) {
		this.itemBg = itemBg;
	}

	/**
	 * Each call inflates and stores a new view, replacing the one held before, so getTabView
	 * returns the most recent one.
	 */
	public View createTabView(Activity mActivity) {
		this.view = LayoutInflater.from(mActivity).inflate(
				R.layout.main_activity_details_tabs, null);
		TextView textView = (TextView) this.view
				.findViewById(R.id.tab_title);
		// The name must be set first, because a null name throws NullPointerException here.
		// toUpperCase uses the default locale.
		textView.setText(getName().toUpperCase());
		ImageView iv = (ImageView) this.view.findViewById(R.id.tab_icon);
		TextView tv_msg = (TextView) this.view
				.findViewById(R.id.message_count);
		iv.setBackgroundDrawable(getItemBg());
		return this.view;

	}

	/**
	 * Returns null until createTabView has been called.
	 */
	public View getTabView() {
		return this.view;
	}

}
