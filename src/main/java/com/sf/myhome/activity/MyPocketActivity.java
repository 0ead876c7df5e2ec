/*
 * Shows the user's wallet: a list of cash items with a total and a list of coupons, both filled
 * from one request filtered by stateFilter. A panel slides down from the title bar to change the
 * filter; choosing an option clears both lists and the paging cursor lastRecordId, then reloads. A
 * separate request decides whether the tip linking to RedEnvelopActivity is visible. The usecash
 * button opens the property fee payment with the cash total. Tapping a cash row or coupon row
 * opens CoupleInfoActivity with that item's fields.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.MoneyWuyeActivity;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyPocketActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Filter panel that slides in from above; filterOpen records whether it is shown and drives
	 * both the filter toggle and the back key.
	 */
	private LinearLayout popWindow;
	private ImageView triangleView;
	private RelativeLayout maskView;
	private boolean filterOpen;
	private ListView cashHistoryList;
	private ListView couponList;
	private CouponAdapter couponAdapter;
	
	// -1全部  2未兑换优惠券   3已兑换优惠券    4已过期
	private int stateFilter = -1;
	/**
	 * Records whose goods_type is "1"; every other record goes to couponItems. Each response
	 * appends to both lists, and only resetLists empties them.
	 */
	private ArrayList<JSONObject> cashItems = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> couponItems = new ArrayList<JSONObject>();
	
	/**
	 * Highest rownum received so far, sent as lastrecordid; reset to 0 when the filter changes.
	 */
	private int lastRecordId = 0;
	/**
	 * Sum of facevalue over cash items with state 2, recomputed in refreshCashList and passed on
	 * as redmoney.
	 */
	private int cashTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pocket);
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.tv_title)).setText("我的钱包");
		
		View filter = findViewById(R.id.filter);
		filter.setOnClickListener(this);
		
		// Casts to RelativeLayout.LayoutParams, so the filter view's parent must be a
		// RelativeLayout; the rule pins it to the right edge.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)filter.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		filter.setLayoutParams(params);
		
		findViewById(R.id.publisher).setVisibility(View.GONE);
		findViewById(R.id.more).setVisibility(View.GONE);
		
		findViewById(R.id.openhistory).setOnClickListener(this);
		findViewById(R.id.usecash).setOnClickListener(this);
		popWindow = (LinearLayout) findViewById(R.id.popwindow);
		triangleView = (ImageView) findViewById(R.id.triangle2);
		maskView = (RelativeLayout) findViewById(R.id.mask);
		
		findViewById(R.id.tip).setOnClickListener(this);
		findViewById(R.id.all).setOnClickListener(this);
		findViewById(R.id.notexchange).setOnClickListener(this);
		findViewById(R.id.exchanged).setOnClickListener(this);
		findViewById(R.id.outofdate).setOnClickListener(this);
		
		cashHistoryList = (ListView) findViewById(R.id.cashhistory);
		
		couponList = (ListView) findViewById(R.id.coupon);
		couponAdapter = new CouponAdapter();
		couponList.setAdapter(couponAdapter);
		
		// The first load uses stateFilter -1 and lastRecordId 0, the same values that the "all"
		// option sets.
		loadCoupons(true);
		
		loadTipVisibility();
		
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}

	/**
	 * Posts the user id, stateFilter and lastRecordId. On state "1", each record raises
	 * lastRecordId to its rownum if larger and is sorted into the cash or coupon list; for
	 * example, rownums 3, 7 and 5 leave lastRecordId at 7. Records are appended, so callers
	 * changing the filter must call resetLists first. Both lists are redrawn even when the state
	 * is not "1", and a network failure is silent.
	 */
	private void loadCoupons(boolean showProgress)
	{
		DataResponseHandler responseHandler = new DataResponseHandler(this, showProgress, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try{
						JSONArray datas = new JSONObject(response).getJSONArray("data");
						for(int i=0,l = datas.length();i<l;i++)
						{
							JSONObject obj = datas.getJSONObject(i);
							// getInt throws when rownum is missing or not numeric; the catch then
							// skips the remaining records, while those already added stay in the
							// lists.
							int id = obj.getInt("rownum");
							if(id > lastRecordId)
							{
								lastRecordId = id;
							}
							if("1".equals(obj.optString("goods_type")))
							{
								cashItems.add(obj);	
							}
							else{
								couponItems.add(obj);
							}
						}	
						
						if(cashItems.size() == 0){
							findViewById(R.id.openhistory).setVisibility(View.GONE);
						}
						else{
							findViewById(R.id.openhistory).setVisibility(View.VISIBLE);
						}
					}
					catch(JSONException ex)
					{
						ex.printStackTrace();
					}
				} else {
					showToast(resp.getMessage() + "");
				}
				
				refreshCashList();
				couponAdapter.notifyDataSetChanged();			
			}
			@Override
			public void logFailure(Throwable error) {
			}
		};
		RequestParams params = new RequestParams();
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("state", stateFilter);
		params.put("lastrecordid", lastRecordId);
		RestClient.post(ApiConfig.myGoodsUrl, params, responseHandler);
	}
	
	/**
	 * Shows the tip only when the response state is "1" and hides it for any other state; a
	 * network failure leaves the tip as the layout defines it.
	 */
	private void loadTipVisibility(){
		DataResponseHandler responseHandler = new DataResponseHandler(this, false, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					findViewById(R.id.tip).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tip).setVisibility(View.GONE);
				}
			}
			@Override
			public void logFailure(Throwable error) {
			}
		};
		RequestParams params = new RequestParams();
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("activity_ud", "");
		RestClient.post(ApiConfig.isDrawUrl, params, responseHandler);
	}
	
	/**
	 * Rebuilds a SimpleAdapter from cashItems on every call, showing merchant_name as the title
	 * and facevalue as the price text. cashTotal counts only items with state 2: face values 10
	 * (state 2), 5 (state 3) and 20 (state 2) give three rows and a total of ￥30元. An empty list
	 * hides the cash section, the history toggle and the history list.
	 */
	private void refreshCashList(){
		if(cashItems.size() != 0){
			findViewById(R.id.cashlist).setVisibility(View.VISIBLE);
			findViewById(R.id.cashlist).setVisibility(View.VISIBLE);
			findViewById(R.id.openhistory).setVisibility(View.VISIBLE);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			
			cashTotal = 0;
			for (int i = 0; i < cashItems.size(); i++) {
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", cashItems.get(i).optString("merchant_name"));
				
				int value = cashItems.get(i).optInt("facevalue");
				map.put("price", "￥" + value + "元");
				try {
					// getInt throws for a missing or non-numeric state, so such an item still gets
					// a row but adds nothing to the total.
					int state = cashItems.get(i).getInt("state");
					if (state == 2) {
						cashTotal += value;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.item_cash, new String[] { "title", "price"},
					new int[] { R.id.title, R.id.price });
			cashHistoryList.setAdapter(adapter);
			// position indexes cashItems directly, which works because the rows were built in
			// cashItems order.
			cashHistoryList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					
					JSONObject obj = cashItems.get(position);
					String title = obj.optString("goods_name");
					String expire = obj.optString("endtime");
					String value = obj.optString("facevalue");
					String pwd = obj.optString("goods_code");
					String desc = obj.optString("goods_desc");
					String id = obj.optString("goods_id");
					String url = obj.optString("goods_photo");
					String type = obj.optString("goods_type");
					String mAddr = obj.optString("merchant_addr");
					String mName = obj.optString("merchant_name");
					String mPhone = obj.optString("merchant_tele");
					String season=obj.optString("starttime");
					String useIntroduce = obj.optString("usages");
					String state = obj.optString("state");
					
					Intent intent = new Intent(DemoApp.getContext(), CoupleInfoActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("desc", desc);
					intent.putExtra("pwd", pwd);
					intent.putExtra("value", value);
					intent.putExtra("url", url);
					intent.putExtra("merchantname", mName);
					intent.putExtra("merchantaddr", mAddr);
					intent.putExtra("merchantphone", mPhone);
					intent.putExtra("state", state);
					intent.putExtra("code", pwd);
					intent.putExtra("endtime", expire);
					
					startActivity(intent);
				}
			});
			((TextView)findViewById(R.id.cashmoney)).setText("￥" + cashTotal + "元");
		}
		else{
			findViewById(R.id.cashlist).setVisibility(View.GONE);
			findViewById(R.id.cashlist).setVisibility(View.GONE);
			findViewById(R.id.openhistory).setVisibility(View.GONE);
			findViewById(R.id.cashhistory).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		if (filterOpen) {
			hidePopWindow();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter:
			if (filterOpen) {
				hidePopWindow();
			} else {
				showPopWindow();
			}
			break;
		case R.id.tip:
			startActivity(new Intent(this,
					RedEnvelopActivity.class));
			break;
		case R.id.usecash:
			Intent intent = new Intent(this, MoneyWuyeActivity.class);
			// Sends cashTotal as an int extra together with type "4" and the property fee title.
			intent.putExtra("redmoney", cashTotal);
			intent.putExtra("type", "4");
			intent.putExtra("title", "物业费");
			startActivity(intent);
			break;
		case R.id.openhistory:
			// Toggles the history list and swaps the label and colour: green while open, grey
			// while closed.
			if(this.cashHistoryList.getVisibility() != View.VISIBLE){
				this.cashHistoryList.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.openhistory)).setText(R.string.close_history);
				((TextView)findViewById(R.id.openhistory)).setTextColor(Color.rgb(138, 205, 42));
			}
			else{
				this.cashHistoryList.setVisibility(View.GONE);
				((TextView)findViewById(R.id.openhistory)).setText(R.string.open_history);
				((TextView)findViewById(R.id.openhistory)).setTextColor(Color.rgb(136, 136, 136));
			}
			break;
		// Each filter option sets stateFilter, clears the lists and cursor, closes the panel and
		// reloads with a progress indicator. "all" and "notexchange" return early with nothing
		// changed when the user is not logged in.
		case R.id.all:
			if (!isUserLoggedIn(this)) {
				return;
			}
			stateFilter = -1;
			resetLists();
			hidePopWindow();
			loadCoupons(true);
			break;
		case R.id.notexchange:
			if (!isUserLoggedIn(this)) {
				return;
			}
			stateFilter = 2;
			resetLists();
			hidePopWindow();
			loadCoupons(true);
			break;
		case R.id.exchanged:
			resetLists();
			hidePopWindow();
			stateFilter = 3;
			loadCoupons(true);
			break;
		case R.id.outofdate:
			stateFilter = 4;
			resetLists();
			hidePopWindow();
			loadCoupons(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must run before loading with a new filter, because loadCoupons appends records and pages
	 * from lastRecordId.
	 */
	private void resetLists() {
		lastRecordId = 0;
		cashItems.clear();
		couponItems.clear();
	}

	/**
	 * Slides the panel up by its own height over 200 ms. fillAfter holds it at the end position
	 * until onAnimationEnd clears the animation and hides the panel and triangle. filterOpen
	 * becomes false immediately, so a tap on the filter during the slide already opens the panel
	 * again.
	 */
	private void hidePopWindow() {
		maskView.setVisibility(View.INVISIBLE);
		filterOpen = false;
		Animation anim = createSlideAnimation(0, 0, 0, -popWindow.getHeight(), 200,
				new LinearInterpolator(), true, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						popWindow.clearAnimation();
						triangleView.setVisibility(View.INVISIBLE);
						popWindow.setVisibility(View.INVISIBLE);
					}
				});
		anim.setFillAfter(true);
		popWindow.startAnimation(anim);
	}

	/**
	 * Starts the panel one height above its place and slides it down to its resting position; the
	 * mask turns a tap outside the panel into hidePopWindow. The distance comes from getHeight, so
	 * a panel not yet measured has height 0 and does not visibly slide.
	 */
	private void showPopWindow() {
		filterOpen = true;
		triangleView.setVisibility(View.VISIBLE);
		maskView.setVisibility(View.VISIBLE);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hidePopWindow();
			}
		});
		Animation anim = createSlideAnimation(0, 0, -popWindow.getHeight(), 0, 200,
				new LinearInterpolator(), true, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						popWindow.setVisibility(View.VISIBLE);
					}
				});
		popWindow.startAnimation(anim);
	}
	
	/**
	 * Builds a TranslateAnimation with the given deltas and duration; a null interpolator or
	 * listener is simply not set.
	 */
	private static TranslateAnimation createSlideAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, long durationMillis,
			Interpolator interpolator, boolean fillEnabled,
			AnimationListener listener) {
		TranslateAnimation trans = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		trans.setDuration(durationMillis);
		if (interpolator != null) {
			trans.setInterpolator(interpolator);
		}
		trans.setFillEnabled(fillEnabled);
		if (listener != null) {
			trans.setAnimationListener(listener);
		}
		return trans;
	}

	/**
	 * Renders couponItems with item_coupon and reuses rows through a CouponHolder stored as the
	 * view tag. getItem and getItemId return fixed values (null and 0) rather than looking up the
	 * item.
	 */
	class CouponAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return couponItems.size();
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
			CouponHolder hold = null;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(MyPocketActivity.this);
				hold = new CouponHolder();
				convertView = mInflater.inflate(R.layout.item_coupon, null);
				hold.titleView = (TextView) convertView.findViewById(R.id.title);
				hold.expireView = (TextView) convertView.findViewById(R.id.expire);
				hold.statusView = (TextView) convertView.findViewById(R.id.status);
				convertView.setTag(hold);
			} else {
				hold = (CouponHolder) convertView.getTag();
			}
			try {
				final JSONObject obj = couponItems.get(position);
				final String title = obj.optString("goods_name");
				final String expire = obj.optString("endtime");
				final String value = obj.optString("facevalue");
				final String pwd = obj.optString("goods_code");
				final String desc = obj.optString("goods_desc");
				final String id = obj.optString("goods_id");
				final String url = obj.optString("goods_photo");
				final String type = obj.optString("goods_type");
				final String mAddr = obj.optString("merchant_addr");
				final String mName = obj.optString("merchant_name");
				final String mPhone = obj.optString("merchant_tele");
				final String season=obj.optString("starttime");
				final String useIntroduce = obj.optString("usages");
				final String state = obj.optString("state");
				
				// Title and face value are joined into an HTML string, so any markup inside
				// goods_name or facevalue is interpreted as well.
				hold.titleView.setText(Html.fromHtml(title + "，面值<font color=\"#8acd2a\"> " + value +"</font>元"));
				hold.expireView.setText("有效期至 : " + expire);
				
				// States "2", "3" and "4" set the label and colour; for any other state nothing is
				// set, so a reused row keeps the label it showed before.
				if ("2".equals(state)) {
					hold.statusView.setText("未兑换");
					hold.statusView.setTextColor(Color.rgb(138, 205, 42));
				} else if ("3".equals(state)) {
					hold.statusView.setText("已兑换");
					hold.statusView.setTextColor(Color.rgb(136, 136, 136));
				} else if ("4".equals(state)) {
					hold.statusView.setText("已过期");
					hold.statusView.setTextColor(Color.rgb(136, 136, 136));
				}
				
				// The listener is replaced on every bind so that it captures the values of the
				// current position rather than those of the row's previous item.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DemoApp.getContext(), CoupleInfoActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("desc", desc);
						intent.putExtra("pwd", pwd);
						intent.putExtra("value", value);
						intent.putExtra("url", url);
						intent.putExtra("merchantname", mName);
						intent.putExtra("merchantaddr", mAddr);
						intent.putExtra("merchantphone", mPhone);
						intent.putExtra("state", state);
						intent.putExtra("code", pwd);
						intent.putExtra("endtime", expire);
						
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holds the three TextViews of one coupon row so that a reused row needs no further
	 * findViewById calls.
	 */
	public final class CouponHolder {
		public TextView titleView;
		public TextView expireView;
		public TextView statusView;
	}
}
