/*
 * Feeds a grid of tiles, each built from a LifeItem's title and drawable resource id. The list it
 * shows is whatever reference setItems last received.
 */
package com.sf.myhome.life;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.LifeItem;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

public class LifeAdapter extends BaseAdapter {

	private ArrayList<LifeItem> items = new ArrayList<LifeItem>();
	private Activity activity;

	public LifeAdapter(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<LifeItem> getItems() {
		return items;
	}

	/**
	 * The caller's list itself is kept, not a copy, so later changes to that list appear once
	 * notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList<LifeItem> mDatas) {
		this.items = mDatas;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		LifeItem item = items.get(position);

		View view = LayoutInflater.from(activity).inflate(
				R.layout.life_item_view, null);

		TextView tv_item = (TextView) ViewFinder.findView(view,
				R.id.life_item_textview);

		ImageView iv_item = (ImageView) ViewFinder.findView(view,
				R.id.life_item_imgview);
		
		tv_item.setText(item.getTitle());
		// The item's drawable value is used as a resource id and resolved through the activity's
		// resources, so it must name an existing drawable.
		iv_item.setBackgroundDrawable(activity.getResources().getDrawable(item.getDrawable()));
		
		return view;
	}

}
