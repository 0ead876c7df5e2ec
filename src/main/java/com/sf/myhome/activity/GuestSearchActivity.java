/*
 * Lets a guest pick a community from a list fetched from the server, then stores the choice and
 * registers the user with it. onCreate builds the list and calls loadCommunities, which picks one
 * of two endpoints depending on whether a province extra was passed. Its response handler fills
 * items, records where each pinyin initial first appears in sectionPositions and sectionIndexMap,
 * and refreshes GuestAdapter. The adapter reads those shared lists to draw rows and letter
 * headers, and getPositionForSection maps a letter to a row for the side toolbar. Tapping a row
 * copies the community fields into the application object and preferences, calls the register API
 * and finishes.
 */
package com.sf.myhome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.sf.myhome.widget.RightToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;
import unnamed.RegisterApi;

public class GuestSearchActivity extends BaseActivity {
	GuestAdapter adapter;
	
	/**
	 * Row clicks read commid, commname, commtype and districtid from each entry, and getView and
	 * section building read py, so every entry needs those keys.
	 */
	ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Indexes in items where a new initial first appears; getView shows a header only at these
	 * rows.
	 */
	ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	/**
	 * Maps an uppercase initial to its first row, e.g. "B" to 3 when rows 0 to 2 start with A.
	 */
	private HashMap<String, Integer> sectionIndexMap = new HashMap<String, Integer>();
	/**
	 * Tells handleResponse which JSON shape to parse; loadCommunities sets it before sending the
	 * request.
	 */
	private boolean useCommunityData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_search);

		// 标题右侧按钮设置
		Button mBtnRight = (Button) findViewById(R.id.titleRight);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setTextSize(15);
		mBtnRight.setText("查找小区");
		((TextView) findViewById(R.id.tv_title)).setText("游客选择小区");
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuestSearchActivity.this.finish();
			}
		});
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		// 友盟统计,页面名称
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new GuestAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The adapter draws items in list order, so the clicked position indexes items
				// directly.
				JSONObject item = items.get(arg2);
				try {
					((DemoApp) getApplicationContext()).commId = item.getString("commid");
					((DemoApp) getApplicationContext()).commName = item.getString("commname");
					((DemoApp) getApplicationContext()).commType = item.getString("commtype");
					// The same three values are kept both on the application object and in
					// preferences under matching keys.
					PrefsUtil.save(GuestSearchActivity.this, "commid", ((DemoApp) getApplicationContext()).commId);
					PrefsUtil.save(GuestSearchActivity.this, "commname", ((DemoApp) getApplicationContext()).commName);
					PrefsUtil.save(GuestSearchActivity.this, "commtype", ((DemoApp) getApplicationContext()).commType);
					PrefsUtil.save(GuestSearchActivity.this, "area_districtid", item.getString("districtid"));
					// 调用用户注册接口
					RegisterApi.register(GuestSearchActivity.this, app, getIntent().getStringExtra("register_user_phone"), 
							getIntent().getStringExtra("register_user_password"), getIntent().getStringExtra("register_user_verificode"), item.getString("commid"));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The response handler uses toolBarView, which is assigned only after this call.
		loadCommunities();

		// Kept hidden until data arrives; handleResponse shows it only when items is non-empty.
		toolBarView = (RightToolBarView) findViewById(R.id.rightToolBarView);
		toolBarView.setVisibility(View.GONE);
		// An invisible TextView that is never added to the layout is passed to the toolbar as its
		// dialog view.
		textDialog = new TextView(this);
		textDialog.setVisibility(View.INVISIBLE);
		toolBarView.setTextDialog(textDialog);
		toolBarView.setListView(listview);
	}

	/**
	 * getItem returns null and getItemId returns 0, so row data is reached by indexing items with
	 * the position, as the click listener does.
	 */
	class GuestAdapter extends BaseAdapter implements SectionIndexer {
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
			// A row is inflated once and its two TextViews are cached in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_guest_search, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.sectionView = (TextView) convertView.findViewById(R.id.section);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject item = items.get(position);
				holder.nameView.setText(item.getString("commname"));
				// Recycled rows must have the header hidden explicitly, otherwise a reused row
				// would keep showing an earlier letter.
				if (sectionPositions.contains(position)) {
					holder.sectionView.setVisibility(View.VISIBLE);
					holder.sectionView.setText(item.getString("py"));
				} else {
					holder.sectionView.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is read as a character code: 66 becomes "B" and returns B's first row,
			// or -1 when no community starts with B.
			String str = String.valueOf((char) section);
			if (sectionIndexMap.containsKey(str)) {
				return sectionIndexMap.get(str);
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 1;
		}

	}

	public final class ViewHolder {
		public TextView nameView;
		public TextView sectionView;
	}

	private void loadCommunities() {
		// Removing the list from itself empties it, so a reload starts from no rows.
		items.removeAll(items);
		DataResponseHandler responseHandler = new DataResponseHandler(GuestSearchActivity.this, true, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.log("MgqDataHandler", "response=" + response);
				// Only state "1" is parsed; any other state leaves items empty, and the list and
				// toolbar are hidden below.
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						JSONArray array;
						// Community endpoint: commdata is an array of groups, each holding a
						// subdata array, and the rows are added flattened in server order without
						// sorting.
						if (useCommunityData) {// 加载小区数据
							array = obj.getJSONArray("commdata");
							int count = array.length();
							for (int i = 0; i < count; i++) {
								JSONObject jo = array.getJSONObject(i);
								JSONArray jarr = jo.getJSONArray("subdata");
								int len = jarr.length();
								for (int j = 0; j < len; j++) {
									JSONObject json = jarr.getJSONObject(j);
									items.add(json);
								}
							}
						} else {// 按省市查询的小区，按拼音首字母排序
							// Province and city endpoint: each entry is given the keys the click
							// listener and adapter read, with commtype fixed to "1", districtid to
							// a constant and py to the name's initial.
							array = obj.getJSONArray("data");
							int len = array.length();
							ArrayList<SortableCommunity> list = new ArrayList<SortableCommunity>();
							for (int j = 0; j < len; j++) {
								JSONObject json = array.getJSONObject(j);
								String name = json.getString("communityName");
								String py = toPinyinInitials(name);
								json.put("commid", json.getString("communityId"));
								json.put("commname", name);
								json.put("commtype", "1");
								json.put("districtid", "410000");
								json.put("py", py);
								list.add(new SortableCommunity(py, json));
							}
							// Collections.sort is stable, so communities sharing an initial keep
							// their server order.
							Collections.sort(list);
							for (int j = 0; j < list.size(); j++) {
								items.add(list.get(j).getJson());
							}
						}
						// Only the first row for each initial is recorded. After sorting, equal
						// initials sit together, e.g. initials A, A, B, C give sectionPositions 0,
						// 2, 3.
						int size = items.size();
						for (int x = 0; x < size; x++) {
							JSONObject s = items.get(x);
							String ch = s.getString("py").toUpperCase();
							if (!sectionIndexMap.containsKey(ch)) {
								sectionPositions.add(Integer.valueOf(x));
								sectionIndexMap.put(ch, Integer.valueOf(x));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Runs for failed states too, so an empty result hides both the list and the
				// toolbar.
				if (items.size() > 0) {
					findViewById(R.id.listview).setVisibility(View.VISIBLE);
					toolBarView.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.listview).setVisibility(View.GONE);
					toolBarView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void logFailure(Throwable error) {
				// A toast is shown only when an actual Throwable is reported.
				if (error != null) {
					showToast("网络连接失败");
				}
			}
		};
		Intent intent = getIntent();
		String province = null, city = null;
		if (intent != null) {
			province = intent.getStringExtra("value1");
			city = intent.getStringExtra("value2");
		}
		RequestParams params = new RequestParams();
		// With no province extra, the community search is queried with an empty name. Otherwise
		// the value1 and value2 extras are sent as province and city.
		if (province == null) {// 未传省份则走小区接口
			useCommunityData = true;
			params.put("clienttype", "android");
			params.put("commname", "");
			RestClient.get(ApiConfig.searchCommUrl, params, responseHandler);
		} else {// 按省市查询小区
			// Coordinates stay 0 when the application has no last location.
			double lng = 0, lat = 0;
			DemoApp app = (DemoApp) getApplication();
			if (app.lastLocation != null) {
				lng = app.lastLocation.getLongitude();
				lat = app.lastLocation.getLatitude();
			}
			useCommunityData = false;
			params.put("clienttype", "android");
			params.put("province", province);
			params.put("city", city);
			params.put("district", "");
			params.put("longitude", lng);
			params.put("latitude", lat);
			RestClient.get(ApiConfig.queryCommsByPcdUrl, params, responseHandler);
		}
	}

	/**
	 * Uses only the first character: a character above 128 is turned into the first letter of its
	 * first pinyin reading, e.g. "北京" gives "B". Any other character is kept and uppercased, so
	 * "abc" gives "A". A character with no reading yields "".
	 */
	public static String toPinyinInitials(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < 1; i++) {
			Log.d("NEVER", String.valueOf(arr[i]));
			if (arr[i] > 128) {
				try {
					String[] _t = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
					if (_t != null) {
						pybf.append(_t[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		return pybf.toString().toUpperCase().trim();
	}

	private RightToolBarView toolBarView;
	private TextView textDialog;

	/**
	 * 将字符串中的中文转化为拼音,其他字符不变
	 * 
	 * @param chinese
	 * @return
	 */
	public static String toPinyin(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Each character above 128 is replaced by its first toneless reading, so "北京" gives
		// "beijing". Characters with no reading are kept as they are.
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 128) {
				try {
					String[] _t = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
					pybf.append(_t != null ? _t[0] : String.valueOf(arr[i]));
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		return pybf.toString();
	}

	/**
	 * Pairs a row with its sort key; ordering is plain String comparison of the keys, so it
	 * follows character codes and digits sort before uppercase letters.
	 */
	class SortableCommunity implements Comparable {
		@Override
		public int compareTo(Object arg0) {
			return compareByPinyin((SortableCommunity) arg0);
		}

		private String pinyin = "";
		private JSONObject json = null;

		public SortableCommunity(String name, JSONObject json) {
			this.pinyin = name;
			this.json = json;
		}

		public String getPinyin() {
			return pinyin;
		}

		public void setPinyin(String name) {
			this.pinyin = name;
		}

		public JSONObject getJson() {
			return json;
		}

		public void setJson(JSONObject json) {
			this.json = json;
		}

		public int compareByPinyin(SortableCommunity other) {
			// 要比较的对象的比较字段
			String sort1 = this.getPinyin();
			// 要比较的另一个对象的比较字段
			String sort2 = other.getPinyin();
			// 按拼音比较
			return sort1.compareTo(sort2);
		}
	}
}
