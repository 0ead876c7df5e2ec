/*
 * Shows a paged list of trade posts fetched from the server; type 1 uses the sale layout with up
 * to four pictures, and any other type uses the buy layout. onCreate builds and caches the root
 * view, wires a pull-from-end refresh and starts the first load, and onCreateView returns that
 * cached view. Each request sends the largest rownum seen so far, and each response appends its
 * rows to the shared items list and raises that maximum, so pages chain by row number. reload
 * replaces the filters and clears the maximum and the list before loading again.
 */
package unnamed;

import android.app.Activity;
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
import com.sf.myhome.activity.TradeSaleDetailActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeFragment extends BaseFragment {

	private PullToRefreshListView listView;

	private View rootView;

	private Activity activity;

	private TradeAdapter adapter;

	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();

	private int maxRowNum = 0;

	private int type = 1;

	private String category = "";

	private boolean supportExchange = false;

	private boolean homeOnly = false;

	/**
	 * The type goes into the arguments bundle for onCreate to read back; a fragment created
	 * without this factory has no arguments, and onCreate fails on getInt.
	 */
	public static TradeFragment newInstance(int type) {
		TradeFragment fragment = new TradeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		type = getArguments().getInt("type");

		// The root view is inflated once here rather than in onCreateView, so loaded rows and list
		// state survive when the fragment's view is recreated.
		rootView = LayoutInflater.from(DemoApp.getContext()).inflate(R.layout.fragment_trade, null);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		// Only a pull up from the end triggers a refresh, which fetches the next page after
		// maxRowNum rather than starting over.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		ListView listview = listView.getRefreshableView();
		adapter = new TradeAdapter();
		listview.setAdapter(adapter);
		loadData(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null) {
			vg.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Clears the paging cursor and rows before loading, so the request starts from rownum 0 with
	 * the new filters.
	 */
	public void reload(String category, boolean supportExchange, boolean homeOnly) {
		this.category = category;
		this.supportExchange = supportExchange;
		this.homeOnly = homeOnly;
		maxRowNum = 0;
		items.clear();
		loadData(true);
	}

	private void loadData(boolean show) {
		DataResponseHandler responseHandler = new DataResponseHandler(getActivity(), show, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					JSONArray array;
					try {
						array = new JSONObject(response).getJSONArray("data");
						// Each row must carry an int rownum; if one lacks it, getInt throws and
						// the rest of the page is skipped, while rows already added stay.
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = array.getJSONObject(i);
							int rownum = item.getInt("rownum");
							// Tracks the largest rownum seen; for example, rows 11 to 20 leave
							// maxRowNum at 20, which the next page request sends.
							if (rownum > maxRowNum) {
								maxRowNum = rownum;
							}
							items.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
				// This runs after both success and a non-"1" state. logFailure also calls onRefreshComplete().
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable throwable) {
				listView.onRefreshComplete();
			}
		};

		RequestParams params = new RequestParams();
		// The community id comes from the application object, so the application context must be a
		// DemoApp.
		params.put("commid", homeOnly ? ((DemoApp) getActivity().getApplicationContext()).commId : "");
		params.put("catagory", category);
		params.put("type", type);
		// exchange_flag is 1 when exchange is required and empty otherwise; rownum is the paging
		// cursor built up from earlier responses.
		params.put("exchange_flag", supportExchange ? "1" : "");
		params.put("rownum", maxRowNum);
		RestClient.post(ApiConfig.getTradeListUrl, params, responseHandler);
	}

	/**
	 * Inner class, so it reads the fragment's items and type directly.
	 */
	class TradeAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder hold;
			// Views are recycled through the ViewHolder tag; the layout depends only on type,
			// which is set once in onCreate, so a recycled view always has the matching layout.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(getActivity());
				hold = new ViewHolder();
				if (type == 1) {
					convertView = mInflater.inflate(R.layout.item_sale, null);
				} else {
					convertView = mInflater.inflate(R.layout.item_buy, null);
				}
				hold.tvCommunity = (TextView) convertView.findViewById(R.id.tvCommid);
				hold.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				hold.tvName = (TextView) convertView.findViewById(R.id.tvName);
				hold.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				hold.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				hold.finishIcon = (ImageView) convertView.findViewById(R.id.finish);
				if (type == 1) {
					// Sale rows have exactly four image slots; buy rows get the exchange checkbox
					// instead.
					hold.images = new ImageView[4];
					hold.images[0] = (ImageView) convertView.findViewById(R.id.img0);
					hold.images[1] = (ImageView) convertView.findViewById(R.id.img1);
					hold.images[2] = (ImageView) convertView.findViewById(R.id.img2);
					hold.images[3] = (ImageView) convertView.findViewById(R.id.img3);
				} else if (type == 2) {
					hold.exchangeBox = (CheckBox) convertView.findViewById(R.id.exchange);
				}
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}

			try {
				// optString returns an empty string for a missing key, so missing text fields show
				// blank instead of throwing.
				JSONObject item = items.get(position);

				hold.tvCommunity.setText(item.optString("community_name"));
				hold.tvTitle.setText(item.optString("title"));
				hold.tvTime.setText(formatTimeAgo(item.optString("pub_time")));
				hold.tvPrice.setText("￥" + item.optString("expected_price") + "元");
				hold.tvName.setText(item.optString("holdername"));

				if (type == 2) {
					int flag = item.optInt("exchange_flag");
					hold.exchangeBox.setChecked(flag == 1);
				} else if (type == 1) {
					// getJSONArray throws if pics is missing; the catch below then skips the rest
					// of this row's binding, including the finish icon, which keeps whatever the
					// recycled view showed.
					JSONArray arr = item.getJSONArray("pics");
					if (arr.length() > 0) {
						String[] urls = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							urls[i] = ((JSONObject) arr.get(i)).optString("file_path");
							hold.images[i].setVisibility(View.VISIBLE);
							ImageLoader3.display(R.drawable.trade_add_img, hold.images[i], urls[i]);
						}
						// Unused slots are INVISIBLE so the row keeps its height; for example, two
						// pictures fill slots 0 and 1 and hide slots 2 and 3.
						for (int i = arr.length(); i < 4; i++) {
							hold.images[i].setVisibility(View.INVISIBLE);
						}
					} else {
						// With no pictures every slot is GONE, collapsing the image strip, which
						// also clears images left over from a recycled row.
						for (int i = 0; i < hold.images.length; i++) {
							hold.images[i].setVisibility(View.GONE);
						}
					}

				}
				String status = item.optString("status");
				// Status 1 shows the finish icon; any other value, including a missing one, hides
				// it.
				if ("1".equals(status)) {
					hold.finishIcon.setVisibility(View.VISIBLE);
				} else {
					hold.finishIcon.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new listener is set on each bind and captures this position, so a recycled view
			// opens the item it now shows; the whole JSON row travels as a string extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemoApp.getContext(), TradeSaleDetailActivity.class);
					intent.putExtra("value", items.get(position).toString());
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	public final class ViewHolder {

		public TextView tvCommunity;
		public TextView tvTitle;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvPrice;
		public TextView tvExtra;
		public ImageView finishIcon;
		public ImageView[] images;
		public CheckBox exchangeBox;

	}

	/**
	 * Each cell is a new ImageView that loads its URL through ImageLoader3, with btn_gift as the
	 * drawable argument; getItem returns the position itself.
	 */
	class UrlGalleryAdapter extends BaseAdapter {
		String[] urls;

		public UrlGalleryAdapter(String[] urls) {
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
			ImageView img = new ImageView(getActivity());
			ImageLoader3.display(R.drawable.btn_gift, img, urls[position]);
			img.setAdjustViewBounds(true);
			return img;
		}

	}

	/**
	 * Returns an age in the largest whole unit, for example 3 days 5 hours ago gives 3天前 and 40
	 * days gives 1月前. Five minutes or less, or a future time, gives 刚刚, and an unparseable string
	 * gives an empty string.
	 */
	private static String formatTimeAgo(String str) {
		// A new formatter on each call parses the time in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data;
		String str1 = "";
		try {
			data = format.parse(str);
			long per = System.currentTimeMillis() - data.getTime();
			int years = (int) (per / (365L * 24 * 60 * 60 * 1000));
			// Months are counted in 30-day blocks and years in 365-day blocks, so 29 days still
			// shows as days.
			int months = (int) (per / (30L * 24 * 60 * 60 * 1000));
			int days = (int) (per / (24 * 60 * 60 * 1000));
			int hours = (int) (per / (60 * 60 * 1000));
			int mins = (int) (per / (60 * 1000));
			str1 = years >= 1 ? years + "年前" : (months >= 1 ? months + "月前" : (days >= 1 ? days + "天前" : (hours >= 1 ? hours + "小时前" : (mins > 5 ? mins + "分钟前" : "刚刚"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str1;

	}

	/**
	 * Scales by display density and adds 0.5 before truncating to round to the nearest pixel; for
	 * example, 10dp at density 1.5 gives 15.5, which truncates to 15.
	 */
	public static int dipToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
