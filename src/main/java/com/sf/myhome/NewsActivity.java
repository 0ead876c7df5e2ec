/*
 * Lists community news items of the kind given by the "type" intent extra, fetched page by page
 * from the flash-list API into newsList and rendered by NewsAdapter. onCreate loads the first
 * page; pulling past the bottom calls loadNews again, which sends the highest rownum seen so far
 * as lastrecordid and appends the returned rows. Tapping a row opens WebviewActivity with the
 * item's content URL and details, then records the item's brand and phone on the application
 * object.
 */
package com.sf.myhome;

import android.content.Context;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.CouponValidator;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class NewsActivity extends BaseActivity {

	NewsAdapter adapter;
	ArrayList<JSONObject> newsList = new ArrayList<JSONObject>();
	/**
	 * Highest rownum received so far; 0 until the first page arrives.
	 */
	int lastRecordId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		((TextView) findViewById(R.id.tv_title)).setText(getIntent()
				.getStringExtra("title"));
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadNews();
					}
				});

		ListView listview = refreshListView.getRefreshableView();
		adapter = new NewsAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// Positions here run one ahead of newsList, so position 1 opens
					// newsList.get(0).
					JSONObject obj = newsList.get(arg2-1);
					String infoid = obj.getString("infoid");
					String contenturl = obj.getString("contenturl");
					String title = obj.getString("itemname");
					// If any of these fields is missing, the exception skips startActivity and the
					// tap only logs the error.
					String imgUrl =obj.getString("itempicurl");

					Intent intent = new Intent(NewsActivity.this,
							WebviewActivity.class);
					intent.putExtra("url", contenturl);
					intent.putExtra("title", title);
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("itemid", obj.getString("itemid"));
					intent.putExtra("type", "2");
					intent.putExtra("telephone", "");
					intent.putExtra("infoid", infoid);
					intent.putExtra("name", "小区快讯");
					// The page is started before the brand fields below are read, so a missing
					// brand key still opens the page but stops the remaining assignments.
					startActivity(intent);
					
					((DemoApp)getApplicationContext()).callBrandName = obj.getString("brandname");
					((DemoApp)getApplicationContext()).callBrandId = obj.getString("brandid");
					((DemoApp)getApplicationContext()).callPhone = obj.getString("telephone");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		loadNews();
	}

	private void loadNews() {
		boolean show = true;
		// The progress dialog shows only for the first page; later pages rely on the pull
		// indicator.
		if (lastRecordId > 0) {
			show = false;
		}
		DataResponseHandler responseHandler = new DataResponseHandler(this, show, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONArray array = new JSONObject(response)
								.getJSONArray("data");
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = array.getJSONObject(i);
							int rownum = item.getInt("rownum");
							// Keeps the maximum whatever the row order, e.g. rows with rownum 5,
							// 3, 8 leave lastRecordId at 8.
							if (rownum > lastRecordId)
								lastRecordId = rownum;
							newsList.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter is notified only on state "1", but the pull indicator is stopped
					// after every response and in logFailure.
					adapter.notifyDataSetChanged();
				}
				((PullToRefreshListView)findViewById(R.id.listview)).onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable error) {
				((PullToRefreshListView)findViewById(R.id.listview)).onRefreshComplete();
			}
		};
		String pushId=PrefsUtil.getString(this, "push_id");
		if(pushId!=null&&pushId.length()==0){
			
		}

		RequestParams params = new RequestParams();
		
		// commid from the application object and itemtype from the intent extra select which news
		// the server returns.
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		params.put("lastrecordid", "" + lastRecordId);
		params.put("itemtype", getIntent().getStringExtra("type"));
		RestClient.post(ApiConfig.queryFlashListUrl, params, responseHandler);
	}


	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList.size();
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
			// Views are looked up once per inflated row and reused through the view tag.
			NewsHolder holder = null;
			if (convertView == null) {
				holder = new NewsHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_news, null);

				holder.titleTv = (TextView) convertView.findViewById(R.id.title);
				holder.contentTv = (TextView) convertView.findViewById(R.id.content);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time);
				holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
				convertView.setTag(holder); 
			} else {
				holder = (NewsHolder) convertView.getTag();
			}
			try {
				JSONObject item = newsList.get(position);
				// createtime is parsed with this pattern and shown with only its year, month and
				// day.
				Date date =CouponValidator.parseDate(item.getString("createtime"), "yyyy-MM-dd HH:mm:ss.s");
				holder.titleTv.setText(item.getString("itemname"));
				holder.contentTv.setText(item.getString("content"));
				holder.timeTv.setText(CouponValidator.formatDate(date,"yyyy年MM月dd日"));
				
				ImageLoader3.displayImage(R.drawable.default_design,holder.iconView, item.getString("itempicurl"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	public final class NewsHolder {
		public TextView  timeTv,contentTv,titleTv;
		public ImageView iconView;
	}
}
