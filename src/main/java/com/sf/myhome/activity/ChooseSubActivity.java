/*
 * Drives a chain of location pickers, with each screen choosing one level deeper. The "type"
 * Intent extra selects the level and, through it, the title, the request sent and the JSON shape
 * that is read. Level "1" waits for a device location fix to get the city, and the other levels
 * load at once. Each level fills the shared items array from the findCommNewUrl response and
 * renders it through SubAdapter, and selectedPosition records the tapped row. Confirming either
 * starts a new instance one level down, or, after level 3, looks up the community and saves it
 * app-wide.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class ChooseSubActivity extends BaseActivity {
	SubAdapter subAdapter;

	/**
	 * Rows shown by the list. It is replaced wholesale for district levels or appended to for
	 * level "4", so it must stay non-null for getCount.
	 */
	JSONArray items = new JSONArray();
	/**
	 * -1 means nothing is tapped yet. Otherwise it is an index into items, used both for the check
	 * mark and for the confirm button.
	 */
	int selectedPosition = -1;
	/**
	 * Stays null unless a location fix arrives. When set, it overrides the districtname sent by
	 * loadDistricts.
	 */
	String currentCity = null;
	/**
	 * Only created by startLocation, so it stays null on every level except "1". onDestroy checks
	 * for that.
	 */
	private LocationClient locationClient=null;
	public BDLocationListener locationListener=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_sub);

		// setup title
		((TextView) findViewById(R.id.tv_title)).setText("社区登录");
		// The analytics event name is the login title set just above, read before the
		// level-specific titles replace it further down.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		(findViewById(R.id.choose)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toast blocks confirming with no row tapped, so items.getJSONObject is never
				// called with -1.
				if (selectedPosition == -1) {
					Toast.makeText(ChooseSubActivity.this, "您还没有选择任何选项",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject o = items.getJSONObject(selectedPosition);
						// The next level is this screen's type plus one. For example, "2" becomes
						// 3 and opens another chooser, while "3" becomes 4 and goes straight to
						// selectCommunity.
						int type = Integer.valueOf(getIntent().getExtras().getString("type"));
						type++;
						// the next level is the community level: enter it directly
						if(type==4){
							selectCommunity(o.getString("districtid"));	
						}else{
							// Opens a new instance of this activity for the child level, keyed
							// only by the chosen districtid.
							Intent i = new Intent(ChooseSubActivity.this,
									ChooseSubActivity.class);
							i.putExtra("districtid",
									o.getString("districtid"));
							// An empty name is passed so that the child request is driven by
							// districtid. currentCity applies only on the level that received the
							// fix.
							i.putExtra("districtname", "");
							i.putExtra("type", String.valueOf(type));
							startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		ListView listview = (ListView) findViewById(R.id.listview);
		subAdapter = new SubAdapter();
		listview.setAdapter(subAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the selection is recorded here, and redrawing moves the check mark in
				// getView.
				selectedPosition = arg2;
				subAdapter.notifyDataSetChanged();
			}
		});

		// Level "1" delays loading until LocationReceiver supplies the city. The "top" view stays
		// visible until then.
		if (getIntent().getExtras().getString("type").equals("1")) {
			// current location
			startLocation();
		} else {
			findViewById(R.id.top).setVisibility(View.GONE);
			if (getIntent().getExtras().getString("type").equals("2")) {
				((TextView) findViewById(R.id.tv_title)).setText("选择街道");
			} else if (getIntent().getExtras().getString("type").equals("3")) {
				((TextView) findViewById(R.id.tv_title)).setText("选择社区");
				((TextView) findViewById(R.id.choose)).setText("进入");
			}
			loadDistricts();
		}
	}
	
	/**
	 * Requests one high-accuracy fix in bd09ll coordinates with address lookup, because the
	 * listener reads the city name from the result.
	 */
	void startLocation(){
		// location
		locationClient=new LocationClient(getApplicationContext());
		locationListener=new LocationReceiver();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
	}

	@Override
	protected void onDestroy() {
		// Both stop and unregister are needed only when startLocation ran. The receiver may
		// already have done both after its first fix.
		if (locationClient != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
		super.onDestroy();
	}
	
	/**
	 * Finishes the newest "type" entries of the activity list kept by DemoApp. For example, with 5
	 * entries and type 3, indexes 4, 3 and 2 are finished. The list must hold at least type
	 * entries.
	 */
	void finishPreviousActivities(){
		List<Activity> array=((DemoApp)this.getApplicationContext()).getActivities();
		int count=array.size();
		int type=Integer.valueOf(getIntent().getExtras().getString("type"));
		for(int i=count-1;i>=count-type;i--){
			array.get(i).finish();
		}
	}
	
	/**
	 * Asks the server for the communities under the chosen district with type "4". The first entry
	 * with commtype 1 becomes the user's community.
	 */
	private void selectCommunity(final String districtid) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// A state other than "1" shows the server message instead of reading the body.
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						// This is reached only from the level-3 confirm, so the check passes on
						// that path and the nested commdata/subdata shape is expected.
						if (getIntent().getExtras().getString("type")
								.equals("3")) {
							JSONArray d = obj.getJSONArray("commdata");
							int count = d.length();
							for (int i = 0; i < count; i++) {
								JSONArray data = d.getJSONObject(i)
										.getJSONArray("subdata");
								int len = data.length();
								for (int j = 0; j < len; j++) {
									JSONObject jo = data.getJSONObject(j);
									// Only the first commtype 1 entry across all groups is used.
									// If none exists, the response is ignored without any message.
									if (jo.getInt("commtype") == 1) {
										// During registration the chooser screens are closed,
										// returning to the registration flow instead of storing
										// the community.
										if(RegisterActivity.registering){
											finishPreviousActivities();
											return;
										}else{
											((DemoApp) getApplicationContext()).commId = jo
													.getString("commid");
											((DemoApp) getApplicationContext()).commName = jo
													.getString("commname");
											((DemoApp) getApplicationContext()).commType = jo
													.getString("commtype");
											// The choice is kept both in DemoApp memory and in
											// preferences, under the same keys plus the district
											// id.
											PrefsUtil
											.putString(ChooseSubActivity.this,
													"commid",
													((DemoApp) getApplicationContext()).commId);
											PrefsUtil
													.putString(ChooseSubActivity.this,
															"commname",
															((DemoApp) getApplicationContext()).commName);
											PrefsUtil
													.putString(ChooseSubActivity.this,
															"commtype",
															((DemoApp) getApplicationContext()).commType);
											PrefsUtil
											.putString(ChooseSubActivity.this,
													"area_districtid",
													districtid);	
											
											startActivity(new Intent(
													ChooseSubActivity.this,
													SlidingMenuActivity.class));
										}									
										// Stops the scan after the first match, on both the
										// registering and the storing branch.
										return;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler",
						"===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}

		};

		RequestParams params = new RequestParams();
		params.put("clienttype", "android");
		params.put("type", "4");
		params.put("districtid", districtid);
		params.put("districtname", "");
		RestClient.get(ApiConfig.findCommNewUrl, params,
				responseHandler);
	}

	/**
	 * Fetches the rows for this screen's level with the extras it was started with. The handler
	 * fills items and refreshes the list.
	 */
	private void loadDistricts() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						// Level "4" responses nest communities in groups, so every subdata entry
						// is flattened onto the end of items, keeping order across groups.
						if (getIntent().getExtras().getString("type")
								.equals("4")) {
							JSONArray d = obj.getJSONArray("commdata");
							int count = d.length();
							for (int i = 0; i < count; i++) {
								JSONArray data = d.getJSONObject(i)
										.getJSONArray("subdata");
								int len = data.length();
								for (int j = 0; j < len; j++) {
									int pos = items.length();
									items.put(pos, data.getJSONObject(j));
								}
							}
						} else {
							// The other levels replace items with the flat districtdata array,
							// which drops any earlier rows.
							items = obj.getJSONArray("districtdata");
						}
						subAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler",
						"===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}

		};

		RequestParams params = new RequestParams();
		params.put("clienttype", "android");
		params.put("type", getIntent().getExtras().getString("type"));
		params.put("districtid", getIntent().getExtras()
				.getString("districtid"));
		params.put("districtname", getIntent().getExtras().getString(
				"districtname"));

		// After a location fix, the detected city name replaces the districtname from the Intent.
		if (currentCity != null) {
			params.put("districtname", currentCity);
		}

		RestClient.get(ApiConfig.findCommNewUrl, params,
				responseHandler);
	}

	public final class ItemHolder {
		public TextView label;
	}

	/**
	 * getItem and getItemId return placeholders, and the click listener works from positions only.
	 */
	class SubAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.length();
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
			ItemHolder holder;
			// Rows are recycled, and the label TextView is cached in an ItemHolder tag to avoid
			// repeated lookups.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ItemHolder();
				convertView = mInflater.inflate(R.layout.item_sub, null);
				holder.label = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			try {
				JSONObject o = items.getJSONObject(position);
				// Level "4" rows show commname, and the other levels show districtname, indented
				// by two spaces.
				if (getIntent().getExtras().getString("type").equals("4")) {
					holder.label.setText(o.getString("commname"));
				} else {
					holder.label.setText("  " + o.getString("districtname"));
				}

				// Exactly the row at selectedPosition gets the selected check drawable, and all
				// the others get the plain one.
				if (selectedPosition == position) {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.things_check_s, 0);
				} else {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.things_check, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	
	
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix with longitude 0 is treated as having no position and is ignored, so the
			// client keeps waiting.
			if (location != null && location.getLongitude() != 0) {
				currentCity = location.getCity();
				// Stopping and unregistering after the first usable fix ensures that the list is
				// loaded only once.
				locationClient.stop();
				locationClient.unRegisterLocationListener(locationListener);
				
				
				findViewById(R.id.top).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_title)).setText("选择区域("+currentCity+")");
				loadDistricts();
			}
		}
	}
}
