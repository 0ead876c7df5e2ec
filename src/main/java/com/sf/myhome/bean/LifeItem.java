/*
 * Life page function entry that pairs a drawable resource id with a title string, both stored as
 * given.
 */
package com.sf.myhome.bean;

/**
 * 生活页的功能项：图标与名称
 */
public class LifeItem {
	private int drawable;
	private String title;

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
