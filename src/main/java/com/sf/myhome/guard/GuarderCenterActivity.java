/*
 * Lists patrol-center messages fetched from the server, with a filter by processing state and a
 * tap-through to a detail screen. loadList posts the community, user, property and current
 * filterState to ApiConfig.queryAnomalyUrl; on success it refills the shared items list, which
 * RecordAdapter renders row by row. The title's right button reveals a filter panel whose four
 * options set filterState and reload. Tapping a row sends that row's JSON, as a string in "value",
 * to GuardDetailActivity.
 */
package com.sf.myhome.guard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class GuarderCenterActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Reads items directly, so any change to the list must be followed by notifyDataSetChanged.
	 */
	RecordAdapter adapter;
	/**
	 * Rows as returned in the response's data array; only loadList fills it, and the adapter and
	 * the row click read it.
	 */
	ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Sent as the "state" parameter; starts empty, which is also the value filter_0 sets.
	 */
	String filterState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guarder_center);
		((TextView) findViewById(R.id.tv_title)).setText("巡防中心消息列表");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.titleRight)).setText("筛选");
		findViewById(R.id.titleRight).setOnClickListener(this);

		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new RecordAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GuarderCenterActivity.this,
						GuardDetailActivity.class);
				// position indexes items directly, which matches the adapter's row order.
				intent.putExtra("value", items.get(position).toString());
				startActivity(intent);
			}
		});
		// The first load runs before the filter options get listeners, using the empty
		// filterState.
		loadList();

		findViewById(R.id.filter_0).setOnClickListener(this);
		findViewById(R.id.filter_1).setOnClickListener(this);
		findViewById(R.id.filter_2).setOnClickListener(this);
		findViewById(R.id.filter_3).setOnClickListener(this);

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// titleRight only shows the filter panel; the if chain below finds no match for it, since
		// each branch compares a filter id.
		switch (v.getId()) {
		case R.id.titleRight:
			findViewById(R.id.filter).setVisibility(View.VISIBLE);
			break;
		}
		// filter_0: all, filter_1..3: state "0".."2"
		if (v.getId() == R.id.filter_0) {
			// Each option hides the panel, colours itself black and the other three white, stores
			// its state value and reloads.
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((android.widget.TextView) findViewById(R.id.filter_0))
					.setTextColor(Color.BLACK);
			((android.widget.TextView) findViewById(R.id.filter_1))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_2))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_3))
					.setTextColor(Color.WHITE);
			filterState = "";
			loadList();
		} else if (v.getId() == R.id.filter_1) {
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((android.widget.TextView) findViewById(R.id.filter_0))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_1))
					.setTextColor(Color.BLACK);
			((android.widget.TextView) findViewById(R.id.filter_2))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_3))
					.setTextColor(Color.WHITE);
			filterState = "0";
			loadList();
		} else if (v.getId() == R.id.filter_2) {
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((android.widget.TextView) findViewById(R.id.filter_0))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_1))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_2))
					.setTextColor(Color.BLACK);
			((android.widget.TextView) findViewById(R.id.filter_3))
					.setTextColor(Color.WHITE);
			filterState = "1";
			loadList();
		} else if (v.getId() == R.id.filter_3) {
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((android.widget.TextView) findViewById(R.id.filter_0))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_1))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_2))
					.setTextColor(Color.WHITE);
			((android.widget.TextView) findViewById(R.id.filter_3))
					.setTextColor(Color.BLACK);
			filterState = "2";
			loadList();
		}
	}

	private void loadList() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// Only a state of "1" counts as success; anything else toasts the server's message
				// and leaves the list untouched.
				if (resp.getState().equals("1")) {
					try {
						// The list is emptied only after a successful reply, so a failed response
						// leaves the old rows on screen. A JSON error midway leaves a partial list
						// that is still refreshed in the adapter.
						items.removeAll(items);
						// The reply is parsed a second time as raw JSON, because the rows are read
						// from its data array rather than from Resp.
						JSONObject data = new JSONObject(response);
						JSONArray array = data.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = array.getJSONObject(i);
							items.add(item);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}
				} else {
					GuarderCenterActivity.this.showToast(resp.getMessage());
				}
			}

			@Override
			public void onFailed(Throwable error) {
				// A network failure only shows a toast; items and the screen keep their previous
				// content.
				GuarderCenterActivity.this.showToast("网络连接失败");
			}
		};
		// The saved area_id is preferred; when it is null or empty, the application's commId is
		// sent instead. Example: an empty area_id and a commId of "12" post commid=12.
		String commid = PrefsUtil.getString(GuarderCenterActivity.this, "area_id");
		if (commid == null || commid.length() == 0) {
			commid = ((DemoApp) getApplicationContext()).commId;
		}
		RequestParams params = new RequestParams();
		params.put("commid", commid);
		params.put("userid",
				PrefsUtil.getString(GuarderCenterActivity.this, "user_id"));
		params.put("property",
				PrefsUtil.getString(GuarderCenterActivity.this, "property"));
		params.put("state", filterState);
		RestClient.post(ApiConfig.queryAnomalyUrl, params, responseHandler);
	}

	class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows items, so new rows appear only after notifyDataSetChanged.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return null and 0 for every position; the row click reads
			// items itself instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when none is recycled; its three TextViews are stored in
			// a ViewHolder as the tag, so reused rows skip findViewById.
			if (null == convertView) {
				LayoutInflater mInflater = (LayoutInflater) GuarderCenterActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_guarder_center,
						null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.result = (TextView) convertView.findViewById(R.id.result);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject item = items.get(position);
			try {
				holder.title.setText(item.getString("anomaly_desc"));
				holder.date.setText(item.getString("create_time"));
				// State 0 shows the pending label and any other state the handled label, each in
				// its own colour. A missing key throws partway, so a recycled row keeps its
				// earlier text in the fields not yet set.
				if (item.getInt("state") == 0) {
					holder.result.setText("待处理");
					holder.result.setTextColor(Color.parseColor("#c3d600"));
				} else {
					holder.result.setText("已处理");
					holder.result.setTextColor(Color.parseColor("#808080"));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Holds the three TextViews of one row, attached to the row view as its tag.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView result;
	}
}
