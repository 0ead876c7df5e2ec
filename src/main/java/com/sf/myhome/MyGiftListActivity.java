/*
 * Shows the logged-in user's prizes as a paged, filterable list and offers a claim entry when the
 * server allows it. onCreate wires the title bar, four filter labels and a pull-up-to-load list,
 * then runs the first loadGifts call and checkGiftState. loadGifts posts the current state filter
 * and the lastRecordId cursor, and appends the returned rows to gifts, which GiftAdapter renders.
 * Choosing a filter resets the cursor to 0, so the next response replaces the list instead of
 * extending it. Tapping a row passes that gift's JSON to MyGiftDetailActivity.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyGiftListActivity extends BaseActivity implements OnClickListener  {
	
	GiftAdapter giftAdapter;	
	
	/**
	 * Raw JSON rows from every page loaded under the current filter; GiftAdapter reads them by
	 * position and the item click handler serializes one of them into the detail intent.
	 */
	ArrayList<JSONObject> gifts = new ArrayList<JSONObject>();
	/**
	 * Paging cursor holding the largest rownum received so far, sent as lastrecordid. 0 means
	 * start over, so the next successful response clears gifts before adding rows.
	 */
	int lastRecordId=0;
	int state=1;	// 筛选条件，由 filter_0 至 filter_3 分别设为 1 至 4

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift_list);
		
		((TextView)findViewById(R.id.tv_title)).setText("我的奖品");	
		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());
		((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		((Button)findViewById(R.id.titleRight)).setText("筛选");
		findViewById(R.id.titleRight).setOnClickListener(this);
		
		findViewById(R.id.filter_0).setOnClickListener(this);
		findViewById(R.id.filter_1).setOnClickListener(this);
		findViewById(R.id.filter_2).setOnClickListener(this);
		findViewById(R.id.filter_3).setOnClickListener(this);
		
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyGiftListActivity.this.finish();
			}
		});
		
		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling from the end is enabled, so the gesture loads the next page rather than
		// reloading from the top.
		refreshListView.setMode(Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			// 上拉加载更多
			@Override
			public void onRefresh(PullToRefreshBase<ListView> arg0) {
				loadGifts();
			}
		});		
		ListView listview = refreshListView.getRefreshableView();

		giftAdapter = new GiftAdapter();
		listview.setAdapter(giftAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				findViewById(R.id.filter).setVisibility(View.INVISIBLE);
				Intent intent = new Intent(MyGiftListActivity.this,MyGiftDetailActivity.class);
				// PullToRefreshListView puts its own header row in the inner ListView, so the
				// click position is one more than the index in gifts; tapping the first gift gives
				// arg2 1 and reads gifts.get(0).
				intent.putExtra("value", gifts.get(arg2-1).toString());
				intent.putExtra("flag", 0);
				MyGiftListActivity.this.startActivity(intent);
			}
		});
		loadGifts();
		
		// The claim button stays hidden until checkGiftState's response reports state 2.
		findViewById(R.id.gift_get).setOnClickListener(this);
		findViewById(R.id.gift_get).setVisibility(View.INVISIBLE);
		
		checkGiftState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
	}
	
	
	private void checkGiftState(){
		if (isUserLoggedIn(this)) {
			String property = PrefsUtil.getString(this, "property");
			// The server check runs only for logged-in users whose stored property preference is
			// exactly "1"; null, empty or any other value sends no request.
			if(property!=null&&property.length()!=0){
			if (property.equals("1")) {

			DataResponseHandler responseHandler = new DataResponseHandler(this,false,false) {
				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);

					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);

					// Only state "2" reveals the claim button; any other state leaves it hidden,
					// and a network failure only shows a toast.
					if (resp.getState().equals("2")) {
						findViewById(R.id.gift_get).setVisibility(View.VISIBLE);
					} 
 				}

				@Override
				public void logFailure(Throwable error) {
					LogUtil.info("MgqDataHandler",
							"===in  onFailure==" + error.getMessage());
					showToast("网络连接失败");
				}
			};
		
			RequestParams params = new RequestParams();
			params.put("commid", ((DemoApp) getApplicationContext()).commId);
			params.put("userid", PrefsUtil.getString(this, "user_id"));
				
			RestClient.post(ApiConfig.isDrawUrl, params, responseHandler);
			}
			}
		}
	}
	

	

	@Override
	public void onClick(View arg0) {
		if(arg0.getId()==R.id.titleRight){
			// The title-bar button toggles the filter panel between visible and invisible.
			if(findViewById(R.id.filter).getVisibility()==View.VISIBLE){
				findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			}else{
				findViewById(R.id.filter).setVisibility(View.VISIBLE);
			}
		}else if(arg0.getId()==R.id.filter_0){
			// Each filter branch closes the panel, colors its own label black and the other three
			// white, sets state and zeroes the cursor, so loadGifts fetches the first page for
			// that filter.
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.filter_0)).setTextColor(0xff000000);
			((TextView)findViewById(R.id.filter_1)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_2)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_3)).setTextColor(0xffffffff);
			state = 1;
			lastRecordId=0;
			loadGifts();
		}else if(arg0.getId()==R.id.filter_1){
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.filter_0)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_1)).setTextColor(0xff000000);
			((TextView)findViewById(R.id.filter_2)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_3)).setTextColor(0xffffffff);
			state=2;
			lastRecordId=0;
			loadGifts();			
		}else if(arg0.getId()==R.id.filter_2){
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.filter_0)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_1)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_2)).setTextColor(0xff000000);
			((TextView)findViewById(R.id.filter_3)).setTextColor(0xffffffff);
			state=3;
			lastRecordId=0;
			loadGifts();		
		}else if(arg0.getId()==R.id.filter_3){
			findViewById(R.id.filter).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.filter_0)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_1)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_2)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.filter_3)).setTextColor(0xff000000);
			state=4;
			lastRecordId=0;
			loadGifts();		
		}else if (arg0.getId() == R.id.gift_get) {
			// Claiming opens GiftViewActivity and finishes this screen, which removes the list
			// from the back stack.
			Intent localIntent = new Intent(MyGiftListActivity.this,
					GiftViewActivity.class);
			MyGiftListActivity.this.startActivity(localIntent);
			MyGiftListActivity.this.finish();
		} 
	}
	
	private void loadGifts() {
		if (isUserLoggedIn(this)) {
			// Snapshot of the filter and cursor this request was sent with, compared against the
			// live fields when the response arrives.
			final int requestState=state;
			final int requestCursor=lastRecordId;

			DataResponseHandler responseHandler = new DataResponseHandler(this,true,false) {
				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					// A response for a filter or page that is no longer current is dropped.
					if(requestState!=state||(requestCursor!=0&&lastRecordId==0)){
						return;
					}

					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);

					if (resp.getState().equals("1")) {
						try {
						// A zero cursor marks the first page for this filter, so earlier rows are
						// discarded before the new ones are appended.
						if(lastRecordId==0){
							gifts.removeAll(gifts);
						}
						JSONObject json = new JSONObject(response);
						JSONArray jsonarr = json.getJSONArray("data");
						int jsonLength = jsonarr.length();
						for (int i = 0; i < jsonLength; i++) {
							JSONObject jsonobj = jsonarr.getJSONObject(i);
							// The cursor moves to the highest rownum in the page whatever the
							// order; rownums 11, 13 and 12 leave lastRecordId at 13, which the
							// next request sends.
							if(jsonobj.getInt("rownum")>lastRecordId){
								lastRecordId = jsonobj.getInt("rownum");
							}
							gifts.add(jsonobj);
						}
						giftAdapter.notifyDataSetChanged();
						
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						// On a malformed payload, rows appended before the error stay in gifts and
						// the list is still redrawn.
						giftAdapter.notifyDataSetChanged();
					}
					} else {
						// Any state other than "1" shows the server's message and leaves gifts
						// unchanged.
						showToast(resp.getMessage());
					}
					// Ends the pull gesture's loading indicator after both success and
					// server-reported errors; logFailure does the same for network failures.
					PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
					refreshListView.onRefreshComplete();

				}

				@Override
				public void logFailure(Throwable error) {
					LogUtil.info("MgqDataHandler",
							"===in  onFailure==" + error.getMessage());
					showToast("网络连接失败");
					PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
					refreshListView.onRefreshComplete();
				}
			};

			RequestParams params = new RequestParams();
			// Values are sent as strings; a cursor of 0 asks for the first page of the given
			// state.
			params.put("lastrecordid", lastRecordId+"");
			params.put("state", state+"");
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			RestClient.post(ApiConfig.myGoodsUrl, params, responseHandler);
		}
	}
	

	/**
	 * Holds one row's child views and is attached as the row's tag.
	 */
	public final class GiftViewHolder {
		public TextView title;
		public TextView time;
		public TextView status;
		public TextView price;
		public ImageView icon;
	}

	
	class GiftAdapter extends BaseAdapter implements android.view.View.OnClickListener{

		@Override
		public int getCount() {
			
				return gifts.size();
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			GiftViewHolder holder = new GiftViewHolder();
			View view = null;
			// Even positions use gift_left and odd positions gift_right, so rows alternate sides;
			// a new view is inflated on every call and arg1 is never reused.
			if (arg0 % 2 == 0) {
				view = mInflater.inflate(R.layout.gift_left, null);
			} else {
				view = mInflater.inflate(R.layout.gift_right, null);
			}
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.icon = (ImageView)view.findViewById(R.id.icon);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.price = (TextView) view.findViewById(R.id.price);
			view.setTag(holder);
			try {
				JSONObject data = gifts.get(arg0);
				holder.title.setText(data.getString("goods_name"));
				holder.time.setText("有效日期: " + data.getString("starttime")+"至"+data.getString("endtime"));
				holder.price.setText("价值"+data.getString("facevalue")+"元");
				
				// Server state 2 shows awaiting pickup, 3 shows claimed, and every other value
				// shows expired.
				int status = data.getInt("state");
				if(status==2){
					holder.status.setText("待领取");
				}
				else if(status==3){
					holder.status.setText("已领取");
				}else{
					holder.status.setText("已过期");
				}
				// The image loader receives half of the width set in the icon's layout params.
				int imgWidth = holder.icon.getLayoutParams().width;
				ImageLoader3.displayImage(R.drawable.default_design, holder.icon,
						data.getString("goods_photo"), imgWidth / 2);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
		
		@Override
		public void onClick(View v) {

			// Dials the number stored as the clicked view's tag; the tag must be a String or the
			// cast throws.
			Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + (String) v.getTag()));
			MyGiftListActivity.this.startActivity(intent);
		}
	}

	
}
