/*
 * Lists four items fetched from queryFlashUrl for the current community and opens NewsActivity for
 * the tapped one. loadProperties posts the request, and its handler fills the shared items list in
 * a fixed order and notifies PropertyAdapter. The adapter draws a title, content, an indicator
 * drawable and an icon for each row.
 */
package com.sf.myhome.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.NewsActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyPropertyActivity extends BaseActivity implements OnClickListener {
	PropertyAdapter adapter;
	/**
	 * Server entries in display order, read by the click listener and the adapter and filled by
	 * loadProperties.
	 */
	ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_property);
		
		initViews();
	}

	private void initViews() {
		Button ibBack = (Button) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		((TextView) findViewById(R.id.tv_title)).setText("商品");
		
		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// With mode DISABLED the user cannot pull, so the list is loaded by the loadProperties
		// call at the end of initViews.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉|松开刷新
				loadProperties();
			}
		});
		ListView listview = refreshListView.getRefreshableView();
		adapter = new PropertyAdapter();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// List positions here are one more than the matching index in items. The
					// tapped entry's itemtypename and itemtype become NewsActivity's title and
					// type.
					JSONObject obj = items.get(arg2-1);
					String title  = obj.getString("itemtypename");
					String type = obj.getString("itemtype");
					Intent intent = new Intent(MyPropertyActivity.this,NewsActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("type", type);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadProperties();
	}
	
	void loadProperties(){
		DataResponseHandler responseHandler = new DataResponseHandler(this,true,false){
			
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if(resp.getState().equals("1")){
					try{
						// Takes entries 0, 1, 3 and 2 of "data" in that order, so server entry 3
						// is shown third and entry 2 fourth. With fewer than four entries
						// getJSONObject throws, and only the entries added before that remain.
						// Entries are appended to items, not swapped in.
						JSONArray array = new JSONObject(response).getJSONArray("data");
						items.add(array.getJSONObject(0));
						items.add(array.getJSONObject(1));
						items.add(array.getJSONObject(3));
						items.add(array.getJSONObject(2));
					}
					catch(JSONException e){
						e.printStackTrace();
					}
					// Runs after a state of "1" even when parsing stopped partway.
					adapter.notifyDataSetChanged();
				}
				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}
			
			@Override
			public void logFailure(Throwable error) {
				((PullToRefreshListView) findViewById(R.id.listview)).onRefreshComplete();
			}
		
		};
		String push_id = PrefsUtil.getString(this,"push_id");
		//如果push_id 为空
		if(push_id!=null && push_id.length()==0){
			
		}
		RequestParams  params = new RequestParams();
		// commid is the commId value held by the DemoApp application object.
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		params.put("lastrecordid", "0");
		RestClient.post(ApiConfig.queryFlashUrl, params, responseHandler);
	}
	

	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.ibBack:
				finish();
				break;		
			case R.id.titleRight:
				finish();
				break;
		}
		
	}
	
	/**
	 * Holds a row's views in its tag, so recycled rows skip findViewById.
	 */
	public final class PropertyHolder {
		public ImageView iconImage;
		public TextView titleText;
		public TextView contentText;
	} 	
	
	/**
	 * Backed directly by items; getItem returns null and getItemId returns 0, so callers read
	 * items by position.
	 */
	class PropertyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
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
			PropertyHolder holder;
			if(convertView==null){
				holder=new PropertyHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_main, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.contentText = (TextView)convertView.findViewById(R.id.content);
				holder.iconImage = (ImageView)convertView.findViewById(R.id.icon);
				
				convertView.setTag(holder);
			}else{
				holder = (PropertyHolder) convertView.getTag();
			}
			try
			{
				JSONObject item = items.get(position);
				holder.titleText.setText(item.getString("itemtypename"));
				holder.contentText.setText(item.getString("content"));
				// The row's indicator resource is property_indicator_1 plus the position, so row 0
				// uses property_indicator_1 and row 2 uses the ID two above it; this relies on
				// those drawables having consecutive IDs.
				holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.property_indicator_1+position,0);
				ImageLoader3.display(R.drawable.default_design,holder.iconImage,item.getString("itempicurl"));
			}
			catch(JSONException e){
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
