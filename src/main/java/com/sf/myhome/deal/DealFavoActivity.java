/*
 * Shows the signed-in user's favourites as a paged list of trade posts and opens a post's detail
 * screen when its row is tapped. onCreate wires a pull-up list to loadData, which posts the user
 * id and the maxRownum cursor to the trade list endpoint. Each successful response is appended to
 * items and raises maxRownum, so the next pull asks for rows after the last one loaded.
 * FavoListAdapter renders items into recycled item_deal rows through FavoHolder, and formatTimeAgo
 * turns each publish time into a relative label.
 */
package com.sf.myhome.deal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.TradeSaleDetailActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class DealFavoActivity extends BaseActivity {
	/**
	 * Rows from every loaded page, in arrival order; only appended to, so one pull adds one page
	 * to the end.
	 */
	private ArrayList<JsonObject> items = new ArrayList<JsonObject>();
	private FavoListAdapter adapter;
	// highest rownum loaded so far, sent as the paging cursor
	int maxRownum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must be attached before the first loadData call, because the response
		// handler calls notifyDataSetChanged on it.
		setContentView(R.layout.activity_deal_favo);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("我的收藏");
		PullToRefreshListView mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling up at the bottom triggers a refresh, so the gesture always fetches the next
		// page rather than reloading the first.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

		});
		ListView listview = mListView.getRefreshableView();
		adapter = new FavoListAdapter();
		listview.setAdapter(adapter);
		loadData(true);
		// The analytics event is named after the title text set above, so changing the title
		// changes the event name.
		MobclickAgent.onEvent(this,
				((TextView) findViewById(R.id.tv_title)).getText().toString());
	}

	/**
	 * show is passed straight to DataResponseHandler: the first load from onCreate passes true,
	 * pull-up loads pass false. The request is built after the handler so it carries the maxRownum
	 * in effect when the call is made.
	 */
	private void loadData(boolean show) {
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				show, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "1" marks success; only then is the data array read, parsing the response
				// a second time as a generic object.
				if (resp.getState().equals("1")) {
					JsonArray array = JsonUtil
							.parseObject(response).getJSONArray("data");
					int count = array.size();
					for (int i = 0; i < count; i++) {
						JsonObject item = array.getJSONObject(i);
						int rownum = item.getIntValue("rownum");
						// Keeps the largest rownum seen, e.g. a page with rownums 11..20 leaves
						// maxRownum at 20 whatever their order.
						if (rownum > maxRownum) {
							maxRownum = rownum;
						}
						items.add(item);
					}
				} else {
					// On a non-success state the message is shown and no rows are added, but the
					// list is still notified and the spinner still stopped below.
					showToast("" + resp.getMessage());
				}
				adapter.notifyDataSetChanged();
				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}

			// Stops the pull-up spinner on request failure too, otherwise the list would stay in
			// its refreshing state.
			@Override
			public void logFailure(Throwable error) {
				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}

		};
		RequestParams params = new RequestParams();
		params.put("holderid", PrefsUtil.getString(this, "user_id"));
		params.put("rownum", maxRownum);
		RestClient.post(ApiConfig.getMyTradeListUrl, params, responseHandler);
	}

	class FavoListAdapter extends BaseAdapter {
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

		/**
		 * Reuses the holder stored in the row's tag when a recycled view is passed in, then
		 * rebinds every field from the JSON item at position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final JsonObject item = items.get(position);
			final int mType = item.getIntValue("type");
			FavoHolder hold;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater
						.from(DealFavoActivity.this);
				hold = new FavoHolder();
				convertView = mInflater.inflate(R.layout.item_deal, null);
				hold.communityText = (TextView) convertView
						.findViewById(R.id.tvCommid);
				hold.titleText = (TextView) convertView
						.findViewById(R.id.tvTitle);
				hold.holderName = (TextView) convertView
						.findViewById(R.id.tvName);
				hold.timeText = (TextView) convertView.findViewById(R.id.tvTime);
				hold.priceText = (TextView) convertView
						.findViewById(R.id.tvPrice);
				hold.finishIcon = (ImageView) convertView.findViewById(R.id.finish);
				// The row has four fixed image slots, img0 to img3.
				hold.picViews = new ImageView[4];
				hold.picViews[0] = (ImageView) convertView.findViewById(R.id.img0);
				hold.picViews[1] = (ImageView) convertView.findViewById(R.id.img1);
				hold.picViews[2] = (ImageView) convertView.findViewById(R.id.img2);
				hold.picViews[3] = (ImageView) convertView.findViewById(R.id.img3);
				hold.exchangeCheck = (CheckBox) convertView.findViewById(R.id.exchange);
				convertView.setTag(hold);
			} else {
				hold = (FavoHolder) convertView.getTag();
			}
			hold.communityText.setText(item.getString("community_name"));
			hold.titleText.setText(item.getString("title"));
			hold.timeText.setText(formatTimeAgo(item.getString("pub_time")));
			hold.priceText.setText("￥" + item.getString("expected_price") + "元");
			hold.holderName.setText(item.getString("holdername"));
			int flag = item.getIntValue("exchange_flag");
			// exchange_flag 1 ticks the box; any other value, including a missing one read as 0,
			// clears it.
			hold.exchangeCheck.setChecked(flag == 1);
			final JsonArray arr = item.getJSONArray("pics");
			// With images, unused slots become INVISIBLE so the strip keeps its height; with none,
			// all four are GONE and the strip collapses. Both branches set every slot, so a
			// recycled row does not keep the previous item's visibility.
			if (arr.size() > 0) {
				String[] urls = new String[arr.size()];
				for (int i = 0; i < arr.size(); i++) {
					urls[i] = ((JsonObject) arr.get(i)).getString("file_path");
					hold.picViews[i].setVisibility(View.VISIBLE);
					ImageLoader3.display(R.drawable.trade_add_img,
							hold.picViews[i], urls[i]);
				}
				for (int i = arr.size(); i < 4; i++) {
					hold.picViews[i].setVisibility(View.INVISIBLE);
				}
			} else {
				for (int i = 0; i < hold.picViews.length; i++) {
					hold.picViews[i].setVisibility(View.GONE);
				}
			}

			String status = item.getString("status");
			// Status "1" shows the finish icon; any other value, or null, hides it.
			if ("1".equals(status)) {
				hold.finishIcon.setVisibility(View.VISIBLE);
			} else {
				hold.finishIcon.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DemoApp.getContext(),
							TradeSaleDetailActivity.class);
					// The detail screen receives the whole item as a JSON string plus its type.
					intent.putExtra("value",
							items.get(position).toString());
					intent.putExtra("type", mType);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Returns a fresh ImageView for each position without reusing convertView, loading
	 * urls[position] with btn_gift as the placeholder.
	 */
	class FavoUrlAdapter extends BaseAdapter {
		String[] urls;

		public FavoUrlAdapter(String[] urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = new ImageView(DealFavoActivity.this);
			ImageLoader3.display(R.drawable.btn_gift, img, urls[position]);
			img.setAdjustViewBounds(true);
			return img;
		}

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and picks the largest unit that is at least 1, testing years,
	 * then 30-day months, then days and hours. For a time 45 days ago, years is 0 and months is 1,
	 * giving "1月前".
	 */
	private static String formatTimeAgo(String time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays empty, and is returned as empty, when the time cannot be parsed.
		String result = "";
		try {
			Date data = dateFormat.parse(time);
			long per = System.currentTimeMillis() - data.getTime();
			// The int product 365*24*60*60 fits in an int; multiplying by 1000L then moves the
			// rest into long arithmetic.
			int years = (int) (per / (365 * 24 * 60 * 60 * 1000L));
			int months = (int) (per / (30 * 24 * 60 * 60 * 1000L));
			int days = (int) (per / (24 * 60 * 60 * 1000L));
			int hours = (int) (per / (60 * 60 * 1000L));
			int mins = (int) (per / (60 * 1000L));

			if (years >= 1) {
				result = years + "年前";
			} else if (months >= 1) {
				result = months + "月前";
			} else if (days >= 1) {
				result = days + "天前";
			} else if (hours >= 1) {
				result = hours + "小时前";
			} else if (mins > 5) {
				result = mins + "分钟前";
			} else {
				result = "刚刚";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Caches one row's views in its tag so getView skips the findViewById lookups when a row is
	 * recycled.
	 */
	public final class FavoHolder {
		public TextView holderName;
		public TextView timeText;
		public TextView communityText;
		public TextView titleText;
		public TextView priceText;
		public TextView extraText;
		public ImageView finishIcon;
		public CheckBox exchangeCheck;
		public ImageView[] picViews;
	}
}
