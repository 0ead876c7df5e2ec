/*
 * Shows every community returned by the server as a sectioned list and forwards a tapped one to
 * password registration. loadAreas queries the search endpoint with an empty name, flattens the
 * returned groups into items, and records where each group starts in sectionPositions. AreaAdapter
 * then draws a header holding the row's py value at those positions. A tap passes on the tel and
 * code extras this screen was launched with, plus the community's id, name and type. selectArea is
 * a separate path that either stores the community and unwinds the activity stack, or hands off to
 * a tip screen when a property-centre phone is saved.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class AreaSearchActivity extends BaseActivity{
	
	/**
	 * Flat list of community objects in display order; row positions index it directly.
	 */
	ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Positions in items where each server group begins.
	 */
	ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	
	AreaAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_search);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("选择小区");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new AreaAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// If commid, commname or commtype is missing, a JSONException is thrown and
				// nothing is started for that row.
				JSONObject item = items.get(arg2);
				try {
					
					Intent intent = new Intent(AreaSearchActivity.this, RegisterPwdActivity.class);
					intent.putExtra("tel", getIntent().getStringExtra("tel"));
					intent.putExtra("code", getIntent().getStringExtra("code")); 
					intent.putExtra("commid", item.getString("commid"));
					intent.putExtra("commname", item.getString("commname"));
					intent.putExtra("commtype", item.getString("commtype"));
					startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		loadAreas();
	}
	
	/**
	 * Branches on the saved propertycenter phone. When it is empty, the dialog's single button
	 * stores the chosen community and closes screens. Otherwise RegisterTipActivity gets the phone
	 * and the item as JSON text, and this screen finishes.
	 */
	void selectArea(final JSONObject item){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String companyphone = PrefsUtil.getString(this, "propertycenter");
		if(companyphone==null||companyphone.length()==0){
			builder.setMessage("亲，暂未提供");
			builder.setTitle("温馨提示");
			builder.setNegativeButton("进入浏览",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
                        ((DemoApp) getApplicationContext()).commId = item.getString("commid");
                        ((DemoApp) getApplicationContext()).commName = item.getString("commname");
                        ((DemoApp) getApplicationContext()).commType = item.getString("commtype");
        
						PrefsUtil.putString(AreaSearchActivity.this, "commid", ((DemoApp) getApplicationContext()).commId);
						PrefsUtil.putString(AreaSearchActivity.this, "commname", ((DemoApp) getApplicationContext()).commName);
						PrefsUtil.putString(AreaSearchActivity.this, "commtype", ((DemoApp) getApplicationContext()).commType);
						
						// After the new community is saved, sends a broadcast whose action is the
						// string com.sf.myhome.HomeActivity.
						sendBroadcast(new Intent("com.sf.myhome.HomeActivity"));
						
						List<Activity> list = ((DemoApp) getApplicationContext()).getActivities();
						int count = list.size();
						// Walks back from the second-to-last tracked activity, skipping the last
						// one. With five entries it checks indices 3, 2, 1 and 0, finishing and
						// removing each until it reaches one whose class name equals locationText.
						// Going downward keeps the lower indices valid after each removal.
						for (int i = count - 2; i >= 0; i--) {
							Activity act = list.get(i);
							if (act.getClass().getName().equals(((DemoApp) getApplicationContext()).locationText)) break;
							list.remove(act);
							act.finish();
						}
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
							
				}
			});
			builder.create().show();
		}else{
			Intent intent = new Intent(this, RegisterTipActivity.class);
			intent.putExtra("tel", companyphone);
			intent.putExtra("item", item.toString());
			startActivity(intent);
			finish();
		}	
	}
	

	private void loadAreas() {
		
		// Empties items before the new request.
		items.removeAll(items);
		
		DataResponseHandler responseHandler = new DataResponseHandler(this, false,false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// Any state other than "1" leaves items empty, which hides the list.
				if(resp.getState().equals("1")){
					try {
						JSONArray array = new JSONObject(response).getJSONArray("commdata");
						int count = array.length();
						// Each group's start is recorded before its rows are added, so groups of 2
						// and 3 give [0, 2]. An empty group repeats the next group's start, so
						// sizes 2, 0, 3 give [0, 2, 2].
						for (int i = 0; i < count; i++) {
							// 加入分栏
							sectionPositions.add(items.size());
							// 加入数据
							JSONArray subarray = array.getJSONObject(i).getJSONArray("subdata");
							int len = subarray.length();
							for (int j = 0; j < len; j++) {
								JSONObject item = subarray.getJSONObject(j);
								items.add(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(items.size()>0){
					findViewById(R.id.listview).setVisibility(View.VISIBLE);
				}
				else{
					findViewById(R.id.listview).setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void logFailure(Throwable error) {
				// A null error shows no message.
				if (error != null) {
					showToast("网络连接失败");
				}
			}
		};
		RequestParams params = new RequestParams();
		params.put("clienttype", "android");
		params.put("commname", "");
		RestClient.get(ApiConfig.searchCommUrl, params, responseHandler);
	}

	public final class ViewHolder {
		public TextView nameView;
		public TextView sectionView;
	}

	class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId returns 0; getView reads items by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) AreaSearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_guest_search, null);
				holder.nameView = (TextView) view.findViewById(R.id.tvName);
				holder.sectionView = (TextView) view.findViewById(R.id.section);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				JSONObject item = items.get(position);
				holder.nameView.setText(item.getString("commname"));
				// Headers must be hidden explicitly on other rows because a recycled view may
				// still be showing one.
				if (sectionPositions.contains(position)) {
					holder.sectionView.setVisibility(TextView.VISIBLE);
					holder.sectionView.setText(item.getString("py"));
				} else {
					holder.sectionView.setVisibility(TextView.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return view;
		}
	}
}
