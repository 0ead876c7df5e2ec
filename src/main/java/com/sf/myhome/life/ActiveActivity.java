/*
 * Shows the list of activity items that LifeActiveLoader returns for the "1" argument, one row per
 * item with a date and a picture. The loader callback refills the shared activeItems list and
 * tells the adapter, which reads that same list on every call. Tapping a row opens
 * ActiveWebActivity with that item's url, title and linkType extras. onDestroy empties the list
 * and drops it.
 */
package com.sf.myhome.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.ActiveItem;
import com.sf.myhome.tools.ViewFinder;
import com.sf.myhome.util.ImageLoader3;

import java.util.ArrayList;

import unnamed.LifeActiveLoader;

/**
 * 生活活动更多页面
 */
public class ActiveActivity extends BaseActivity {

	private Activity activity;

	private ListView listView;
	private ActiveAdapter adapter;

	/**
	 * The adapter and the click listener both read this one list; the loader refills it in place,
	 * so rows appear once notifyDataSetChanged runs.
	 */
	private ArrayList<ActiveItem> activeItems = new ArrayList<ActiveItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.active_activity_layout);
		initTitleBar("活动");

		// 初始化控件
		listView = (ListView) findViewById(R.id.active_activity_listview);

		// 初始化适配器
		adapter = new ActiveAdapter();
		listView.setAdapter(adapter);

		// 加载数据
		LifeActiveLoader.loadLifeActives(activity, "1",
				new LifeActiveLoader.LifeActiveCallback() {
					@Override
					public void onLoaded(ArrayList<ActiveItem> list) {
						// Clearing first means a second delivery replaces the rows instead of
						// adding to them.
						activeItems.clear();
						activeItems.addAll(list);
						adapter.notifyDataSetChanged();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent webIntent = new Intent(activity, ActiveWebActivity.class);

				// position indexes activeItems directly, because each adapter row maps one to one
				// onto this list.
				webIntent.putExtra("url", activeItems.get(position).getLinkUrl());
				webIntent.putExtra("title", activeItems.get(position).getTitle());
				webIntent.putExtra("linkType", activeItems.get(position).getLinkType());

				startActivity(webIntent);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		activeItems.clear();
		// Every adapter method and the click listener dereference this field, so none of them may
		// run after this point.
		activeItems = null;
	}

	public class ActiveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return activeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return activeItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			// A fresh row is inflated on each call and filled from the item at position.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.active_item_view, null);

			// The time view shows only the text before the first space of the release time; a
			// value with no space is shown whole.
			TextView tv_time = (TextView) ViewFinder.findView(view,
					R.id.active_item_time);
			ImageView iv_img = (ImageView) ViewFinder.findView(view,
					R.id.active_item_img);

			// 填充数据，时间只显示日期部分
			tv_time.setText(activeItems.get(position)
					.getReleaseTime().split(" ")[0]);

			ImageLoader3.displayImage(R.drawable.active_item_img,
					iv_img, activeItems.get(position).getPicUrl());

			return view;
		}

	}

}
