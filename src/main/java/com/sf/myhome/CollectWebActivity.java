/*
 * Shows the current user's saved articles (rows of the collects table with type 0) as a list,
 * newest id first. The rows are loaded once in onCreate into items, and the adapter reads items
 * directly. Tapping a row opens WebviewActivity with that row's fields. Long-pressing a row asks
 * for confirmation, then deletes the row from the table and from items and refreshes the adapter,
 * so the list and the table stay in step without a new query.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectWebActivity extends BaseActivity {
	/**
	 * Row data in query order. A ListView position is used directly as an index here by both
	 * listeners, the delete dialog and the adapter.
	 */
	ArrayList<JSONObject> items = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_web);

		((TextView) findViewById(R.id.tv_title)).setText("美文收藏");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		String user_id = PrefsUtil.getString(this, "user_id");
		// With no stored id, "0" is used, so the query only matches rows saved under user_id '0'.
		if (user_id == null) {
			user_id = "0";
		}

		// Quotes in the id are doubled so it stays inside the SQL string literal
		((DemoApp) getApplicationContext()).dataManager.query(items, "select * from collects where type=0 and user_id='" + user_id.replace("'", "''") + "' order by id DESC");

		ListView listview = (ListView) findViewById(R.id.listview);
		// The adapter field must be set here before any long press, because confirmDelete calls
		// notifyDataSetChanged on it.
		adapter = new CollectAdapter();
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(CollectWebActivity.this, WebviewActivity.class);
				try {
					// If a key is missing, the JSONException skips the remaining extras, but the
					// activity still starts with whatever extras were already put.
					JSONObject jobj = items.get(arg2);
					intent.putExtra("url", jobj.getString("content_url"));
					intent.putExtra("title", jobj.getString("title"));
					intent.putExtra("imgUrl", jobj.getString("img_url"));
					intent.putExtra("type", "6");
					intent.putExtra("telephone", jobj.getString("telephone"));
					intent.putExtra("name", "收藏");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				confirmDelete(arg2);
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
	}

	protected void confirmDelete(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否继续删除该收藏？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The index is captured when the dialog opens and is used to find the row id in
				// items.
				JSONObject obj = items.get(index);
				try {
					((DemoApp) getApplicationContext()).dataManager.execSql("delete from collects where id=" + obj.getInt("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The row leaves the in-memory list even if reading its id failed above, so the
				// screen and the table can differ until the activity is recreated.
				items.remove(index);
				adapter.notifyDataSetChanged();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView title;
		public ImageView icon;
		public TextView time;
	}

	CollectAdapter adapter;

	class CollectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return placeholders, so clicks use the position argument
			// against items instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// holder is reused.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_collect, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject jobj = items.get(position);
				holder.title.setText(jobj.getString("title"));
				holder.time.setText(jobj.getString("time"));

				ImageLoader3.loadImage(R.drawable.default_design, holder.icon, jobj.getString("img_url"));
			} catch (JSONException e) {
				// If a key is missing, fields set after the failing one keep the values of the
				// recycled row.
				e.printStackTrace();
			}
			return convertView;
		}
	}

}
