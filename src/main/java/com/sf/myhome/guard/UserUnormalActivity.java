/*
 * Shows anomaly reports fetched from the server for the stored community and user, with a filter
 * panel that narrows them by state. loadData posts the community, user, property and selected
 * state, then replaces the shared items list with the response's data array and refreshes
 * ResultAdapter, which draws each JSON object as a row. The list reloads on every onResume and
 * after each filter choice. Tapping a row passes that row's JSON text to the detail screen.
 */
package com.sf.myhome.guard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class UserUnormalActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Shared by loadData, which refills it, and by the adapter and row-click listener, which index
	 * it by position.
	 */
	ResultAdapter adapter;
	ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * State sent with each query: empty for all, or 0, 1 or 2 as chosen in the filter panel.
	 */
	String stateFilter = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_unormal);
		((TextView) findViewById(R.id.tv_title)).setText("用户异常信息");
		MobclickAgent.onEvent(UserUnormalActivity.this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.titleRight)).setText("筛选");
		findViewById(R.id.titleRight).setOnClickListener(this);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new ResultAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(UserUnormalActivity.this, UserUnormalDetailActivity.class);
				// The detail screen receives the row as JSON text under the value extra.
				intent.putExtra("value", items.get(position).toString());
				startActivity(intent);
			}
		});

		findViewById(R.id.filter_0).setOnClickListener(this);
		findViewById(R.id.filter_1).setOnClickListener(this);
		findViewById(R.id.filter_2).setOnClickListener(this);
		findViewById(R.id.filter_3).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume refreshes the list after returning from the detail screen.
		loadData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titleRight: {
			// The title button only opens the filter panel; choosing a filter below closes it.
			findViewById(R.id.filter).setVisibility(View.VISIBLE);
			break;
		}
		}

		// Each filter choice hides the panel, colours itself black and the others white, sets
		// stateFilter and reloads; e.g. filter_2 queries state 1.
		if (v.getId() == R.id.filter_0) {

			findViewById(R.id.filter).setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.filter_0)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.filter_1)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_2)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_3)).setTextColor(Color.WHITE);

			stateFilter = "";

			loadData();
		} else if (v.getId() == R.id.filter_1) {

			findViewById(R.id.filter).setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.filter_0)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_1)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.filter_2)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_3)).setTextColor(Color.WHITE);

			stateFilter = "0";

			loadData();
		} else if (v.getId() == R.id.filter_2) {
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.filter_0)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_1)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_2)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.filter_3)).setTextColor(Color.WHITE);

			stateFilter = "1";

			loadData();
		} else if (v.getId() == R.id.filter_3) {
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.filter_0)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_1)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_2)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.filter_3)).setTextColor(Color.BLACK);

			stateFilter = "2";

			loadData();
		}

	}

	private void loadData() {

		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				// Only state 1 replaces the rows; any other state shows the server message and
				// keeps the current list.
				if (resp.getState().equals("1")) {
					try {
						// The old rows are cleared before parsing, so a JSONException partway
						// through leaves the list empty or partly filled, which the catch then
						// redraws.
						items.removeAll(items);
						JSONObject json = new JSONObject(response);
						JSONArray array = json.getJSONArray("data");

						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							items.add(obj);
						}

						// Notified after the replacement, so the list redraws once per
						// response.
						adapter.notifyDataSetChanged();

						return;
					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}

				} else {
					showToast(resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				showToast("网络连接失败");
			}
		};

		// A missing or empty stored area_id falls back to the application's commId.
		String commid = PrefsUtil.getPref(UserUnormalActivity.this, "area_id");

		if (commid == null || commid.length() == 0) {
			commid = ((DemoApp) getApplicationContext()).commId;
		}

		RequestParams params = new RequestParams();

		params.put("commid", commid);
		params.put("userid", PrefsUtil.getPref(UserUnormalActivity.this, "user_id"));
		params.put("property", PrefsUtil.getPref(UserUnormalActivity.this, "property"));
		params.put("state", stateFilter);
		RestClient.post(ApiConfig.queryAnomalyUrl, params, responseHandler);
	}

	/**
	 * Adapter over items; getItem and getItemId return placeholders, and rows are looked up in
	 * items directly.
	 */
	class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are inflated once and their two TextViews kept in a ViewHolder tag, so recycled
			// rows skip the view lookups.
			if (convertView == null) {

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_user_unormal, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject item = items.get(position);

			try {
				holder.title.setText(item.getString("anomaly_desc"));
				holder.date.setText(item.getString("create_time"));

				// Important entries get a marker icon on the right
				if (item.getInt("isimportant") == 0) {
					// The icon is cleared on purpose, because a recycled row may still carry it
					// from an earlier important entry.
					holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_important, 0);
				}

			} catch (JSONException e) {
				// A missing field prints the error and leaves the rest of the row as it was, which
				// for a recycled row is the previous entry's text.
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Per-row cache of the title and date views, stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView date;
	}
}
