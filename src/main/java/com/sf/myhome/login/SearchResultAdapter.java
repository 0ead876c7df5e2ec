/*
 * Backs a list that mixes community entries with plain message strings. Comm items draw themselves
 * through Comm.getView and are told whether they are the last row; String items inflate an
 * empty-result row showing the text. Reporting two view types keeps recycled rows of one kind from
 * being handed to the other.
 */
package com.sf.myhome.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.Comm;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	
	private Activity activity;
	
	public SearchResultAdapter(Activity activity) {
		this.activity = activity;
	}

	private ArrayList<Object> items = new ArrayList<Object>();
	
	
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
	public int getItemViewType(int position) {
		Object obj = items.get(position);
		// Returns 0 for Comm and 1 for anything else, staying within the 2 types declared by
		// getViewTypeCount.
		if (obj instanceof Comm) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Object obj = items.get(position);
		if (obj instanceof Comm) {
			convertView = ((Comm) obj).getView(activity, position,convertView, 
					position == items.size()-1, null);
		} else if (obj instanceof String) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.search_area_empty_layout, null);
			TextView text = (TextView) convertView.findViewById(R.id.search_area_empty_text);
			text.setText(((String) obj));
		}
		return convertView;
	}

	public ArrayList<Object> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list itself, so getItems returns that same object and edits to it show
	 * once the list is refreshed.
	 */
	public void setItems(ArrayList<Object> mDatas) {
		this.items = mDatas;
	}

}
