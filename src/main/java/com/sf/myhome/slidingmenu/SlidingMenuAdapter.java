/*
 * Renders one menu row per SlidingMenuItem by inflating menu_tab_item and filling its icon and
 * name from the item at that position. The list passed to the constructor is the adapter's data,
 * and the Activity passed in must be a SlidingMenuActivity.
 */
package com.sf.myhome.slidingmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;

import java.util.ArrayList;

public class SlidingMenuAdapter extends BaseAdapter
{
	/**
	 * The empty list made here is replaced by the constructor's argument, so the adapter reads the
	 * caller's own list.
	 */
	private ArrayList<SlidingMenuItem> items = new ArrayList<SlidingMenuItem>();
	
	private SlidingMenuActivity activity;
	
	public SlidingMenuAdapter(Activity act, ArrayList<SlidingMenuItem> items)
	{
		this.items = items;
		// The cast throws ClassCastException if act is not a SlidingMenuActivity.
		this.activity = (SlidingMenuActivity) act;
	}
	
	@Override
	public int getCount() 
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so an item's id shifts when items before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on every call; convertView is not used.
		View view = LayoutInflater.from(activity).inflate(R.layout.menu_tab_item, null);
		ImageView tabItemIcon = (ImageView) view.findViewById(R.id.tabitem_icon);
		TextView tabItemName = (TextView) view.findViewById(R.id.tabitem_name);
		View diriver = view.findViewById(R.id.tab_item_divider);
		View diriver1 = view.findViewById(R.id.tab_item_divider1);
		// Every row shows the first divider and hides the second.
		diriver.setVisibility(View.VISIBLE);
		diriver1.setVisibility(View.GONE);
		tabItemIcon.setImageResource(this.items.get(position).getIcon());
		tabItemName.setText(this.items.get(position).getName());
		return view;
	}
}
