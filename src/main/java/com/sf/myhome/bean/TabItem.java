/*
 * Describes one tab entry, with a title, a drawable resource id, and whether to show the icon and
 * the row image, and builds its View on request. getView inflates tab_item_view, fills the title
 * from these fields, and shows or hides the icon and row image. It also hides the driver view when
 * the caller passes hideDriver.
 */
package com.sf.myhome.bean;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.tools.ViewFinder;

/**
 * 选项卡
 */
public class TabItem {
	private String title;
	/**
	 * A drawable resource id, read only when showIcon is true.
	 */
	private int drawable;
	private boolean showIcon;
	private boolean showRow;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDrawable() {
		return this.drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public boolean isShowIcon() {
		return this.showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public boolean isShowRow() {
		return this.showRow;
	}

	public void setShowRow(boolean showRow) {
		this.showRow = showRow;
	}

	public View getView(Activity mActivity, int position,
			View convertView,boolean hideDriver) {
		// Each call inflates a new view tree with no parent.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.tab_item_view, null);
		ImageView iv_icon = (ImageView) ViewFinder.findView(view,
				R.id.tab_item_icon);
		TextView tv_title = (TextView) ViewFinder.findView(view,
				R.id.tab_item_title);
		ImageView iv_row = (ImageView) ViewFinder.findView(view,
				R.id.tab_item_row);
		final View driver=ViewFinder.findView(view, R.id.tab_item_driver);
		tv_title.setText(this.title);
		if (isShowIcon()) {
			iv_icon.setVisibility(View.VISIBLE);
			iv_icon.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(this.drawable));
		} else {
			iv_icon.setVisibility(View.GONE);
		}

		if (isShowRow()) {
			iv_row.setVisibility(View.VISIBLE);
		} else {
			iv_row.setVisibility(View.GONE);
		}
		// Nothing here makes driver visible, so when hideDriver is false it keeps whatever
		// visibility the layout gives it.
		if(hideDriver){
			//当hideDriver==true时，隐藏driver
			driver.setVisibility(View.GONE);
		}
		return view;
	}
}
