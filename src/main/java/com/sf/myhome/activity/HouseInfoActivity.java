/*
 * Lets the user pick a house by walking down four levels (area, building, unit, room), each shown
 * as a tab over one shared list. onCreate wires the tab group, the list and the OK button.
 * loadInfoList posts the parent id and level to the house-info URL and stores the returned array
 * in that level's field, while itemNames holds the names InfoAdapter draws for the current tab.
 * Picking a different item runs clearBelow, which drops the lists and picks under it so their tabs
 * fetch again. OK either saves the picked room id to preferences or returns it to the caller,
 * depending on the "forself" extra.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class HouseInfoActivity extends BaseActivity implements OnClickListener {

	private RadioGroup tabGroup;
	private RadioButton selectedTab;
	private LayoutInflater inflater;
	/**
	 * Chooses which level's array, picked name and tab the shared list serves; the codes 2 to 5
	 * are also sent as subtype.
	 */
	private int currentType = TYPE_AREA;
	private ListView listView;
	/**
	 * Names the adapter draws, rebuilt from whichever level is current; null makes the list empty.
	 */
	private String[] itemNames;
	private InfoAdapter adapter;
	
	private ImageView indicator;
	/**
	 * Screen width in pixels, used to place the indicator under one of four equal-width tabs.
	 */
	private int displayWidth;
	// 选中区域
	private JSONObject selectedArea;
	/**
	 * The adapter highlights a row by comparing this name, not the object, so rows sharing a name
	 * all show as picked.
	 */
	private String selectedAreaName;
	private JSONArray areaArray;
	// 选中的楼栋
	private JSONObject selectedBuilding;
	private String selectedBuildingName;
	private JSONArray buildingArray;
	// 选中的单元
	private JSONObject selectedUnit;
	private String selectedUnitName;
	private JSONArray unitArray;
	// 选中的房间
	private JSONObject selectedRoom;
	private String selectedRoomName;
	private JSONArray roomArray;
	/**
	 * Read from the "forself" extra, defaulting to true; it switches the tip shown and what OK
	 * does with the room.
	 */
	private boolean forSelf = true;
	
	/**
	 * The codes run from the top level down, and clearBelow depends on that order through its
	 * less-than checks.
	 */
	private final static int TYPE_AREA = 2;
	private final static int TYPE_BUILDING = 3;
	private final static int TYPE_UNIT = 4;
	private final static int TYPE_ROOM = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_info);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inflater = LayoutInflater.from(this);

		forSelf = getIntent().getBooleanExtra("forself", true);
		if (forSelf) {
			findViewById(R.id.tipforself).setVisibility(View.VISIBLE);
			findViewById(R.id.tipforother).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tipforself).setVisibility(View.GONE);
			findViewById(R.id.tipforother).setVisibility(View.VISIBLE);
		}
		
		indicator = (ImageView) findViewById(R.id.indicator);
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		RelativeLayout.LayoutParams indicatorParams = (android.widget.RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// Centers the indicator under the first tab: an eighth of the width less 9 pixels, e.g.
		// 1080 / 8 - 9 = 126.
		indicatorParams.leftMargin = displayWidth / 8 - 9;
		indicator.setLayoutParams(indicatorParams);

		listView = (ListView) findViewById(R.id.list);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = 0;
				// The old tab is grayed first. When a later check refuses the new tab, rechecking
				// the old one fires this listener again for it, which whites it and restores the
				// indicator before the refusing case returns.
				selectedTab.setTextColor(Color.rgb(136, 136, 136));
				switch (checkedId) {
				case R.id.area:
					position = 0;
					// The four tabs sit at child indexes 0, 2, 4 and 6 of the group.
					selectedTab = (RadioButton) tabGroup.getChildAt(0);
					currentType = TYPE_AREA;
					// With no list cached the fetch's handler fills itemNames later; until then
					// the notify below redraws whatever names were showing.
					if (areaArray == null) {
						loadInfoList(TYPE_AREA);
					} else {
						itemNames = new String[areaArray.length()];
						for (int i = 0; i < areaArray.length(); i++) {
							try {
								JSONObject obj = areaArray.getJSONObject(i);
								itemNames[i] = obj.getString("infoname");
							} catch (Exception e) {
							}
						}
					}
					break;
				case R.id.house:
					// Refused only when the area list is loaded but unpicked; with no area list,
					// the tab opens and loadInfoList falls back to commId as parentid.
					if (areaArray != null && selectedArea == null) {
						selectedTab.setChecked(true);
						ToastUtil.showToast(getApplicationContext(), "请先选择区域");
						return;
					}
					position = 1;
					selectedTab = (RadioButton) tabGroup.getChildAt(2);
					currentType = TYPE_BUILDING;
					if (buildingArray == null) {
						loadInfoList(TYPE_BUILDING);
					} else {
						itemNames = new String[buildingArray.length()];
						for (int i = 0; i < buildingArray.length(); i++) {
							try {
								JSONObject obj = buildingArray.getJSONObject(i);
								itemNames[i] = obj.getString("infoname");
							} catch (Exception e) {
							}
						}
					}
					break;
				case R.id.unit:
					if (areaArray != null && selectedArea == null) {
						selectedTab.setChecked(true);
						ToastUtil.showToast(getApplicationContext(), "请先选择区域");
						return;
					}
					if (buildingArray != null && selectedBuilding == null) {
						selectedTab.setChecked(true);
						ToastUtil.showToast(getApplicationContext(), "请先选择楼栋");
						return;
					}
					position = 2;
					selectedTab = (RadioButton) tabGroup.getChildAt(4);
					currentType = TYPE_UNIT;
					if (unitArray == null) {
						loadInfoList(TYPE_UNIT);
					} else {
						itemNames = new String[unitArray.length()];
						for (int i = 0; i < unitArray.length(); i++) {
							try {
								JSONObject obj = unitArray.getJSONObject(i);
								itemNames[i] = obj.getString("infoname");
							} catch (Exception e) {
							}
						}
					}
					break;
				case R.id.door:
					if (areaArray != null && selectedArea == null) {
						selectedTab.setChecked(true);
						ToastUtil.showToast(getApplicationContext(), "请先选择区域");
						return;
					}
					if (buildingArray != null && selectedBuilding == null) {
						selectedTab.setChecked(true);
						ToastUtil.showToast(getApplicationContext(), "请先选择楼栋");
						return;
					}
					if (unitArray != null && selectedUnit == null) {
						selectedTab.setChecked(true);
						ToastUtil.showToast(getApplicationContext(), "请先选择单元");
						return;
					}
					position = 3;
					selectedTab = (RadioButton) tabGroup.getChildAt(6);
					currentType = TYPE_ROOM;
					if (roomArray == null) {
						loadInfoList(TYPE_ROOM);
					} else {
						itemNames = new String[roomArray.length()];
						for (int i = 0; i < roomArray.length(); i++) {
							try {
								JSONObject obj = roomArray.getJSONObject(i);
								itemNames[i] = obj.getString("infoname");
							} catch (Exception e) {
							}
						}
					}
					break;
				}
				RelativeLayout.LayoutParams indicatorParams = (android.widget.RelativeLayout.LayoutParams) indicator.getLayoutParams();
				// Shifts the indicator by a quarter width per tab, e.g. width 1080 at position 2
				// gives 540 + 135 - 9 = 666.
				indicatorParams.leftMargin = displayWidth * position / 4 + displayWidth / 8 - 9;
				indicator.setLayoutParams(indicatorParams);
				selectedTab.setTextColor(Color.WHITE);
				adapter.notifyDataSetChanged();
			}
		});

		selectedTab = (RadioButton) tabGroup.getChildAt(0);
		selectedTab.setTextColor(Color.WHITE);
		
		((TextView) findViewById(R.id.tv_title)).setText("生活缴费");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.ok).setOnClickListener(this);

		adapter = new InfoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (currentType) {
				case TYPE_AREA:
					try {
						JSONObject picked = areaArray.getJSONObject(position);
						// Compared by reference, since getJSONObject hands back the stored object:
						// tapping the same row again keeps the lower levels, another row clears
						// them.
						if (picked != selectedArea) clearBelow(TYPE_AREA);
						selectedArea = picked;
						selectedAreaName = selectedArea.getString("infoname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Clears the green fill getView gave the old pick on visible rows, then marks
					// only the tapped row.
					resetItemBackgrounds();
					view.setSelected(true);
					break;
				case TYPE_BUILDING:
					try {
						JSONObject picked = buildingArray.getJSONObject(position);
						if (picked != selectedBuilding) clearBelow(TYPE_BUILDING);
						selectedBuilding = picked;
						selectedBuildingName = selectedBuilding.getString("infoname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					resetItemBackgrounds();
					view.setSelected(true);
					break;
				case TYPE_UNIT:
					try {
						JSONObject picked = unitArray.getJSONObject(position);
						if (picked != selectedUnit) clearBelow(TYPE_UNIT);
						selectedUnit = picked;
						selectedUnitName = selectedUnit
								.getString("infoname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					resetItemBackgrounds();
					view.setSelected(true);
					break;
				case TYPE_ROOM:
					try {
						// Rooms are the last level, so nothing below needs clearing.
						selectedRoom = roomArray
								.getJSONObject(position);
						selectedRoomName = selectedRoom.getString("infoname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					resetItemBackgrounds();
					view.setSelected(true);
					break;
				}
			}
		});
		// The area list is fetched once on start. Other levels are fetched when their tab opens
		// with no list kept, and a new pick drops the lists below it.
		loadInfoList(TYPE_AREA);
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
	}
	
	private void resetItemBackgrounds() {
		// Gives each on-screen row its selector background again; rows scrolled away get theirs
		// from getView.
		if(listView == null) return;
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++) {
			listView.getChildAt(i).setBackgroundResource(R.drawable.selector_house_info);
		}
	}

	/**
	 * Drops cached lists and picks of every level below the given one.
	 */
	private void clearBelow(int type) {
		// E.g. clearBelow(TYPE_AREA) clears building, unit and room, while clearBelow(TYPE_UNIT)
		// clears only the room.
		if (type < TYPE_BUILDING) {
			buildingArray = null;
			selectedBuilding = null;
			selectedBuildingName = null;
		}
		if (type < TYPE_UNIT) {
			unitArray = null;
			selectedUnit = null;
			selectedUnitName = null;
		}
		if (type < TYPE_ROOM) {
			roomArray = null;
			selectedRoom = null;
			selectedRoomName = null;
		}
	}

	/**
	 * Returns the picked item of the level above the given one, or null.
	 */
	private JSONObject parentOf(int type) {
		// Areas have no parent, so TYPE_AREA gets null and loadInfoList sends commId instead.
		switch (type) {
		case TYPE_BUILDING:
			return selectedArea;
		case TYPE_UNIT:
			return selectedBuilding;
		case TYPE_ROOM:
			return selectedUnit;
		default:
			return null;
		}
	}

	@Override
	public void onClick(View view) {
		// When isUserLoggedIn returns false the screen stays open and nothing is saved.
		if(!isUserLoggedIn(this))return;
		switch (view.getId()) {
		case R.id.ok:
			// With no room picked, OK closes the screen without storing anything or setting a
			// result.
			if (selectedRoom != null) {
				if(forSelf) {
					// 把最后选中的房屋信息存起来
					try {
						String id = selectedRoom.getString("infoid");
						// Saved as a one-element array under "houses", replacing any earlier
						// value, with an empty housename.
						JSONObject house = new JSONObject();
						house.put("houseid", id);
						house.put("housename", "");
						JSONArray arr = new JSONArray();
						arr.put(house);
						PrefsUtil.putPref(getApplicationContext(),
								"houses", arr.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String id = selectedRoom.getString("infoid");
						Intent newIntent = new Intent();
						newIntent.putExtra("houseid", id);
						setIntent(newIntent);
						// The caller reads the room id from the "houseid" extra.
						setResult(Activity.RESULT_OK, newIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载列表
	 */
	private void loadInfoList(final int type) {
		// Handles the reply on the request's callback; the success branch stores the level list
		// and the failure logger does nothing.
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "1" is success; any other state empties the list and leaves the level's
				// array null, so opening its tab fetches again.
				if (resp.getState().equals("1")) {
					try {
						JSONObject respJson = new JSONObject(response);
						JSONArray objs = respJson.getJSONArray("data");
						// If an entry lacks infoname the loop stops, later names stay null and the
						// array is not stored, so the level is fetched again next time.
						itemNames = new String[objs.length()];
						for (int i = 0; i < objs.length(); i++) {
							JSONObject obj = objs.getJSONObject(i);
							itemNames[i] = obj.getString("infoname");
						}
						// The array goes to the level it was requested for, even if the user has
						// switched tabs since.
						switch (type) {
						case TYPE_AREA:
							areaArray = objs;
							break;
						case TYPE_BUILDING:
							buildingArray = objs;
							break;
						case TYPE_UNIT:
							unitArray = objs;
							break;
						case TYPE_ROOM:
							roomArray = objs;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					itemNames = null;
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void logFailure(Throwable error) {

			}
		};
		RequestParams params = new RequestParams();
		params.put("userid", PrefsUtil.getPref(this, "user_id"));
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		// Children are fetched by the picked parent's infoid; optString gives an empty string when
		// that key is missing.
		JSONObject parent = parentOf(type);
		if (parent != null) {
			params.put("parentid", parent.optString("infoid"));
		} else {
			params.put("parentid", ((DemoApp)getApplicationContext()).commId);
		}
		// The level code 2 to 5 tells the server which kind of list to return.
		params.put("subtype", type);
		RestClient.post(ApiConfig.getHouseInfoUrl, params, responseHandler);
	}

	
	/**
	 * Serves itemNames for the current tab; getItem returns the position itself and getItemId is
	 * 0, so clicks are resolved by position in onItemClick.
	 */
	class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemNames == null ? 0 : itemNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so no state from a recycled view carries over.
			TextView tv = (TextView) inflater.inflate(
					R.layout.item_house_info, null);
			tv.setText(itemNames[position]);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(
							R.dimen.goods_item_height));
			tv.setLayoutParams(params);
			tv.setPadding(10, 0, 0, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			try {
				// Marks the row whose name equals the current level's picked name, painting it
				// green.
				switch (currentType) {
				case TYPE_AREA:
					if (selectedAreaName != null
							&& selectedAreaName
									.equals(itemNames[position])) {
						tv.setSelected(true);
						tv.requestFocus();
						tv.setBackgroundColor(Color.rgb(138, 206, 42));
					}
					break;
				case TYPE_BUILDING:
					if (selectedBuildingName != null
							&& selectedBuildingName
									.equals(itemNames[position])) {
						tv.setSelected(true);
						tv.requestFocus();
						tv.setBackgroundColor(Color.rgb(138, 206, 42));
					}
					break;
				case TYPE_UNIT:
					if (selectedUnitName != null
							&& selectedUnitName.equals(itemNames[position])) {
						tv.setSelected(true);
						tv.requestFocus();
						tv.setBackgroundColor(Color.rgb(138, 206, 42));
					}
					break;
				case TYPE_ROOM:
					if (selectedRoomName != null
							&& selectedRoomName.equals(itemNames[position])) {
						tv.setSelected(true);
						tv.requestFocus();
						tv.setBackgroundColor(Color.rgb(138, 206, 42));
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tv;
		}
	}
}
