/*
 * Shows the current user's complaints and suggestions as a list with one row per entry. Each time
 * the screen resumes it posts a query with event_type "2" for the current community and user. On a
 * success state it replaces adviceList with the response's "data" array and notifies the adapter,
 * which renders each entry's title, creation time and a pending/handled label. The title-bar
 * button opens BadUploadActivity with type 2, and tapping a row hands that entry's JSON text to
 * FeedbackDetailActivity.
 */
package com.sf.myhome.guard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class AdviceListActivity extends BaseActivity {
	/**
	 * Holds the raw JSON objects from the last load; the adapter and the row-click handler both
	 * index it by row position, so it must be changed and then notified together.
	 */
	ArrayList<JSONObject> adviceList = new ArrayList<JSONObject>();
	AdviceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bad_list);
		((TextView) findViewById(R.id.tv_title)).setText("投诉与建议");
		// The analytics event is named after the title text set just above, so changing the title
		// changes the event name.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.titleRight)).setText("我要投诉");
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdviceListActivity.this.finish();
			}
		});
		findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AdviceListActivity.this, BadUploadActivity.class);
				// Type 2 matches the event_type "2" this screen queries; BadListActivity passes 1
				// to the same upload screen.
				it.putExtra("type", 2);
				startActivity(it);
			}
		});

		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new AdviceAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(AdviceListActivity.this,FeedbackDetailActivity.class);
				// Row position equals the adviceList index because the adapter has exactly one row
				// per entry; the whole entry is passed as a JSON string.
				it.putExtra("value", adviceList.get(arg2).toString());
				startActivity(it);
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list whenever the user returns from
		// the upload or detail screens.
		loadAdvices();
	}

	private void loadAdvices() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {

			@Override
			public void handleResponse(String arg0) {
				super.handleResponse(arg0);
				LogUtil.log("MgqDataHandler", "response=" + arg0);
				Resp resp = JsonUtil.parseObject(arg0, Resp.class);
				// Any state other than "1" only shows the server message, leaving the previous
				// list on screen.
				if (resp.getState().equals("1")){
					JSONObject obj;
					try {
						// Removing the list's own elements empties it, so each load replaces the
						// entries instead of appending to them.
						adviceList.removeAll(adviceList);
						obj = new JSONObject(arg0);
						JSONArray array = obj.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = array.getJSONObject(i);
							adviceList.add(item);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						// The list was already emptied, so on a parse error the adapter shows only
						// the items added before the failing element.
						adapter.notifyDataSetChanged();
					}
					
				}else{
					showToast(resp.getMessage());
				}
			}

			@Override
			public void onFailed(Throwable arg1) {
				showToast("网络连接失败"); 
			}
		};
		// The community id comes from the saved "area_id" preference; when that is null or empty,
		// the commId field of the application object is used instead.
		String commid = PrefsUtil.getString(this, "area_id");
		if (commid == null || commid.length() == 0)
			commid = ((DemoApp)getApplicationContext()).commId; 
		RequestParams params = new RequestParams();
		params.put("commid", commid);
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("state", "1");
		params.put("event_type", "2");


		RestClient.post(ApiConfig.queryEventUrl, params, responseHandler);
	}

	class AdviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per entry, which keeps row positions aligned with adviceList indexes.
			return adviceList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdviceHolder holder;
			JSONObject item;
			// New rows are inflated and their child views looked up once; recycled rows get the
			// cached holder back from their tag.
			if (convertView == null) {
				holder = new AdviceHolder();
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_feedback, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.result = (TextView) convertView.findViewById(R.id.result);
				holder.status = (TextView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (AdviceHolder) convertView.getTag();
			}
			item = adviceList.get(position);
			try {
				holder.title.setText(item.getString("event_title"));
				holder.time.setText(item.getString("create_time"));
				// A state of 0 shows the pending label and any other number shows the handled
				// label; if any key is missing, the JSONException skips the remaining setText
				// calls for that row.
				if (item.getInt("state") == 0){
					holder.status.setText("待处理");
				}else{
					holder.status.setText("已处理");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById on recycled rows.
	 */
	public final class AdviceHolder {
		public TextView title;
		public TextView time;
		public TextView result;
		public TextView status;
	}

}
