/*
 * Shows a list of cost units in a dialog as soon as it is constructed, and reports the tapped unit
 * to the caller. The constructor shows the dialog, fills its window with the list layout and binds
 * an adapter that reads the same items list. A tap looks up the row by position, passes that map's
 * "name" and "code" values to the listener and closes the dialog.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;

public class CostUnitSelectDialog {
	public static final int DEFAULT_SELECTION = 1;
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private Activity activity;
	AlertDialog dialog;

	public CostUnitSelectDialog(Context ctx,
			ArrayList<HashMap<String, String>> datas, final UnitSelectListener callback) {
		// The context must be an Activity or this cast throws; the adapter also inflates its rows
		// from it.
		this.activity = (Activity) ctx;
		this.items = datas;
		dialog = new AlertDialog.Builder(ctx).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_cost_unit_dialog_view);
		listView = (ListView) window
				.findViewById(R.id.select_cost_unit_listview);
		listView.setAdapter(new CostUnitAdapter());
		// 设置列表的选项点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {				
				// The position indexes the shared items list directly, and each map needs non-null
				// "name" and "code" entries or toString() throws.
				callback.onUnitSelected((items.get(arg2).get("name").toString()),(items.get(arg2).get("code").toString()));
				dialog.dismiss();
			}
		});

	}
	
	public class CostUnitAdapter extends BaseAdapter {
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
			// Each call inflates a new row and shows only the item's "name" value.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.select_cost_unit_item_view, null);
			TextView tv_unit = (TextView) ViewFinder.find(view,
					R.id.select_cost_unit_text);
			tv_unit.setText(items.get(position).get("name").toString());
			return view;
		}

	}
	
	public interface UnitSelectListener {
		void onUnitSelected(String selection, String code);
	}

}
