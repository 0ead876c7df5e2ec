/*
 * Shows a list of community notices of one type, chosen by the launching Intent's "type" extra,
 * and opens a tapped notice in WebviewActivity. onCreate wires up the list, the back button and
 * the title label, then calls loadNotices. Its handler stores the server's "data" array in
 * notifications and refreshes NotifyAdapter. The adapter and the click listener both read that
 * array by row position, so it decides both what is drawn and what is opened.
 */
package com.sf.myhome;

import android.content.Context;
import unnamed.JsonUtil;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity {
	NotifyAdapter adapter;
	/**
	 * Holds the server's "data" array. It stays null until the first successful response, and each
	 * later success replaces it whole rather than appending.
	 */
	JSONArray notifications = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notify);

		ListView listview = (ListView)findViewById(R.id.listview);
		adapter = new NotifyAdapter();
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes notifications directly, because getItem returns null.
				// If any of the three keys is missing, the JSONException is only printed and the
				// Intent is still started with the extras set so far.
				Intent intent = new Intent(NotifyActivity.this, WebviewActivity.class);
				try {
					intent.putExtra("url", notifications.getJSONObject(position).getString("contenturl"));
					intent.putExtra("infoid", notifications.getJSONObject(position).getString("infoid"));
					intent.putExtra("title", notifications.getJSONObject(position).getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These extras are fixed for this screen: no image, no phone and type "10". The
				// label currently in the title bar is passed as the name.
				intent.putExtra("imgUrl", "");
				intent.putExtra("type", "10");
				intent.putExtra("telephone", "");
				intent.putExtra("name", ((TextView) findViewById(R.id.tv_title)).getText().toString());
				startActivity(intent);
			}
		});

		// Type 10000004 also clears pushFlags[0] on the application object. Types other than the two
		// listed fall back to a label chosen by commType.
		if (this.getIntent().getExtras().getString("type").equals("10000004")) {
			((TextView) findViewById(R.id.tv_title)).setText("通知告示");
			((DemoApp) getApplicationContext()).pushFlags[0] = false;
		} else if (this.getIntent().getExtras().getString("type").equals("10000006")) {
			((TextView) findViewById(R.id.tv_title)).setText("社区公告");
		} else {
			if (((DemoApp) getApplicationContext()).commType.equals("1")) {
				((TextView) findViewById(R.id.tv_title)).setText("社区风采");
			} else {
				((TextView) findViewById(R.id.tv_title)).setText("物业风采");
			}
		}

		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadNotices();

		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
	}

	/**
	 * Requests notices of the Intent's type, sending lastrecordid "0", so each call reloads from
	 * the start rather than paging. The response is parsed twice: once into Resp to read state and
	 * message, and once as a JSONObject to pull out the "data" array.
	 */
	private void loadNotices() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject json = new JSONObject(response);
						notifications = json.getJSONArray("data");
						// onDestroy sets adapter to null. A response that arrives after the screen
						// is gone still stores the array but skips the refresh.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Prefixing "" turns a null message into the text null instead of passing null
					// to the toast.
					Toast.makeText(NotifyActivity.this, "" + resp.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void logFailure(Throwable error) {
				Toast.makeText(NotifyActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};

		RequestParams params = new RequestParams();
		// A missing or empty stored user_id is sent as "1", so the request always carries a
		// userid.
		if (PrefsUtil.getString(this, "user_id") != null && !PrefsUtil.getString(this, "user_id").equals(""))
			params.put("userid", PrefsUtil.getString(this, "user_id"));
		else
			params.put("userid", "1");
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("commtype", ((DemoApp)getApplicationContext()).commType);
		params.put("lastrecordid", "0");
		params.put("typeid", this.getIntent().getExtras().getString("type"));
		RestClient.get(ApiConfig.queryInfoUrlAlt, params, responseHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		notifications = null;
		adapter = null;
	}

	class NotifyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is zero while nothing has been stored, so the list can be attached before
			// data arrives.
			return notifications == null ? 0 : notifications.length();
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
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.notify_item, null);

				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.publishTime = (TextView) convertView.findViewById(R.id.time);
				holder.praiseView = (TextView) convertView.findViewById(R.id.good);
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A missing key stops the remaining setText calls, so a recycled row can keep values
			// from the notice it showed before.
			try {
				JSONObject el = notifications.getJSONObject(position);
				// The praise count is shown only for type 10000005. That type gets no title of its
				// own in onCreate, so it falls back to the commType-based label.
				if (getIntent().getExtras().getString("type").equals("10000005")) {
					holder.praiseView.setVisibility(View.VISIBLE);
				} else {
					holder.praiseView.setVisibility(View.GONE);
				}
				holder.publishTime.setText(el.getString("publishtime"));
				holder.titleView.setText(el.getString("title"));
				// Html.fromHtml turns the markup into styled text, but concatenating it with the
				// eight-space indent produces a plain String. Only the text, not the styling,
				// reaches the view.
				holder.contentView.setText("        " + Html.fromHtml(el.getString("infopuretext")));
				ImageLoader3.display(R.drawable.default_design, holder.iconView, el.getString("thumburl"));
				holder.praiseView.setText(el.getString("praisenum"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Caches the five row views in the row's tag, so they are looked up once per inflated row
	 * rather than on every bind.
	 */
	public final class ViewHolder {
		public ImageView iconView;
		public TextView titleView;
		public TextView contentView;
		public TextView publishTime;
		public TextView praiseView;
	}
}
