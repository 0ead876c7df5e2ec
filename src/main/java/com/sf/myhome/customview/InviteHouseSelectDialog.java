/*
 * Shows a dialog listing houses for an invitation and hands the chosen house back through a
 * Handler. The constructor displays the dialog and installs the list layout with an adapter over
 * the shared houses list, and each row shows a house's name and member count. A tap packs that
 * house's "house_name" and "house_id" into a Bundle, sends it as a Message to the caller's handler
 * and closes the dialog.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.HashMap;

public class InviteHouseSelectDialog {
	private ArrayList<HashMap<String, String>> houses = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private Activity activity;
	private HouseAdapter adapter;
	AlertDialog dialog;

	public InviteHouseSelectDialog(Context ctx,
			ArrayList<HashMap<String, String>> datas, final Handler handler) {
		// The context must be an Activity, as this cast requires, and rows are inflated from it.
		this.activity = (Activity) ctx;
		this.houses = datas;
		dialog = new AlertDialog.Builder(ctx).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_invite_house_dialog_view);
		listView = (ListView) window
				.findViewById(R.id.invite_house_listview);
		adapter = new HouseAdapter();
		listView.setAdapter(adapter);
		// 设置列表的选项点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The message keeps the default what value of 0 and carries the house only in its
				// data Bundle.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("house_name", houses.get(arg2).get("house_name"));
				bundle.putString("house_id", houses.get(arg2).get("house_id"));
				msg.setData(bundle);
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});

	}
	
	public class HouseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return houses.size();
		}

		@Override
		public Object getItem(int position) {
			return houses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.invite_house_select_item_view, null);
			TextView tv_name = (TextView) view
					.findViewById(R.id.invite_house_name);
			TextView tv_num = (TextView) view
					.findViewById(R.id.invite_house_num);
			tv_name.setText(houses.get(position).get("house_name"));
			tv_num.setText(houses.get(position).get("memberNum"));
			View driver = view.findViewById(R.id.driver);
			// The divider is hidden only on the last row: with three houses, position 2 gives 3 ==
			// 3 and hides it, while positions 0 and 1 show it.
			if(houses.size()==position+1){
				driver.setVisibility(View.GONE);
			}else{
				driver.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}
	
}
