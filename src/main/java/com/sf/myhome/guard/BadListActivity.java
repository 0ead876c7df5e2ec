/*
 * Lists incivility exposure posts two per row. Each time the screen resumes it posts a query with
 * event_type "1" for the current community and user, and on a success state replaces postList with
 * the response's "data" array. PairAdapter maps row p to posts 2p and 2p+1, showing each post's
 * title and the URL of its first media entry of media_type 1, or a default drawable. Each half-row
 * container carries its post index as a String tag, which the adapter's onClick parses to open
 * FeedbackDetailActivity with that post's JSON. The title-bar button opens BadUploadActivity with
 * type 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class BadListActivity extends BaseActivity {

	PairAdapter adapter;
	/**
	 * Shared by the response handler and PairAdapter; row p reads indexes p*2 and p*2+1.
	 */
	ArrayList<JSONObject> postList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bad_list);
		((TextView) findViewById(R.id.tv_title)).setText("不文明曝光");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.titleRight)).setText("我要曝光");
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BadListActivity.this.finish();
			}
		});
		findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(BadListActivity.this,
						BadUploadActivity.class);
				// Type 1 matches the event_type "1" this screen queries; AdviceListActivity passes
				// 2.
				it.putExtra("type", 1);
				startActivity(it);
			}
		});

		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new PairAdapter();
		listview.setAdapter(adapter);
		// No divider between rows, so the paired rows sit flush against each other.
		listview.setDividerHeight(0);
		// Whole-row clicks do nothing here because each half of a row carries its own click
		// listener set in the adapter.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the posts after returning from the upload or detail
		// screens.
		loadPosts();
	}

	private void loadPosts() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {

			@Override
			public void handleResponse(String arg0) {
				super.handleResponse(arg0);
				LogUtil.log("MgqDataHandler", "response=" + arg0);
				Resp resp = JsonUtil.parseObject(arg0, Resp.class);
				// Any other state only shows the server message, leaving the previous posts
				// displayed.
				if (resp.getState().equals("1")) {
					JSONObject obj;
					try {
						// Empties the list so each load replaces the posts instead of appending to
						// them.
						postList.removeAll(postList);
						obj = new JSONObject(arg0);
						JSONArray array = obj.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = array.getJSONObject(i);
							postList.add(item);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {

						e.printStackTrace();
						// The list was already emptied, so on a parse error only the posts added
						// before the failing element are shown.
						adapter.notifyDataSetChanged();
					}

				} else {
					showToast(resp.getMessage());
				}
			}

			@Override
			public void onFailed(Throwable arg1) {
				showToast("网络连接失败");
			}
		};
		// Same community lookup as the advice list: the "area_id" preference, falling back to the
		// application object's commId when it is null or empty.
		String commid = PrefsUtil.getString(this, "area_id");
		if (commid == null || commid.length() == 0)
			commid = ((DemoApp)getApplicationContext()).commId; 
		RequestParams params = new RequestParams();
		params.put("commid", commid);
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("state", "1");
		params.put("event_type", "1");

		RestClient.post(ApiConfig.queryEventUrl, params, responseHandler);
	}

	class PairAdapter extends BaseAdapter implements View.OnClickListener {

		// Two posts per row, rounded up.
		@Override
		public int getCount() {
			int count = postList.size();
			// For example, 5 posts give 5/2 + 5%2 = 2 + 1 = 3 rows, the last holding only post 4;
			// 0 posts give 0 rows.
			return count / 2 + count % 2;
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
			PairHolder hold;
			JSONObject item;
			JSONArray array;
			int len;
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				hold = new PairHolder();
				convertView = mInflater.inflate(R.layout.item_bad, null);
				hold.leftIcon = (ImageView) convertView.findViewById(R.id.icon0);
				hold.leftTitle = (TextView) convertView.findViewById(R.id.title0);
				hold.rightIcon = (ImageView) convertView.findViewById(R.id.icon1);
				hold.rightTitle = (TextView) convertView.findViewById(R.id.title1);
				hold.rightContainer = (LinearLayout) convertView.findViewById(R.id.right);
				hold.leftContainer = (LinearLayout) convertView.findViewById(R.id.left);
				convertView.setTag(hold);

			} else
				hold = (PairHolder) convertView.getTag();

			// The left post always exists: the rounded-up count keeps p*2 below the list size for
			// every row p.
			item = postList.get(position * 2);
			try {
				// The index is stored as a String because onClick casts the tag to String and
				// parses it with Integer.valueOf.
				hold.leftContainer.setTag(String.valueOf(position * 2));
				hold.leftContainer.setOnClickListener(this);
				hold.leftTitle.setText(item.getString("event_title"));
				array = item.getJSONArray("media");
				len = array.length();
				// The loop keeps the first media entry whose media_type is 1; for media [{type 2},
				// {type 1, url X}] the URL becomes X, and if none match the URL stays empty.
				String url = "";
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					if (obj.getInt("media_type") == 1) {
						url = obj.getString("media_url");
						break;
					}
				}
				// A non-empty URL goes to ImageLoader3 with the default drawable as its first
				// argument; otherwise the default drawable is set directly.
				if (url.length() > 0)
					ImageLoader3.display(R.drawable.default_design, hold.leftIcon, url);
				else
					hold.leftIcon.setImageResource(R.drawable.default_design);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// With 5 posts, row 2 checks 2*2+1 = 5 < 5, which fails, so the right half is hidden.
			if (position * 2 + 1 < postList.size()) {
				item = postList.get(position * 2 + 1);
				// Visibility is reset because a recycled row may have been made INVISIBLE as a
				// final odd row earlier.
				hold.rightContainer.setVisibility(View.VISIBLE);
				hold.rightContainer.setTag(String.valueOf(position * 2 + 1));
				hold.rightContainer.setOnClickListener(this);
				try {
					array = item.getJSONArray("media");
					len = array.length();
					hold.rightTitle.setText(item.getString("event_title"));

					String url = "";
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						if (obj.getInt("media_type") == 1) {
							url = obj.getString("media_url");
							break;
						}
					}
					if (url.length() > 0)
						ImageLoader3.display(R.drawable.default_design, hold.rightIcon,
								url);
					else
						hold.rightIcon.setImageResource(R.drawable.default_design);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// INVISIBLE rather than GONE keeps the right container occupying its space in the
				// layout.
				hold.rightContainer.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public void onClick(View arg0) {
			// The tag is the post index set in getView; for example, tapping the left half of row
			// 1 gives tag "2" and opens postList.get(2).
			int index = Integer.valueOf((String) arg0.getTag());

			Intent it = new Intent(BadListActivity.this,
					FeedbackDetailActivity.class);
			it.putExtra("value", postList.get(index).toString());
			startActivity(it);
		}

	}

	/**
	 * Caches both halves' views and containers so getView avoids repeated lookups on recycled
	 * rows.
	 */
	public final class PairHolder {
		public ImageView leftIcon;
		public ImageView rightIcon;
		public TextView leftTitle;
		public TextView rightTitle;
		public LinearLayout rightContainer;
		public LinearLayout leftContainer;
	}

}
