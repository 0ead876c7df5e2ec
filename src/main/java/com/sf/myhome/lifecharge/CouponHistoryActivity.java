/*
 * Lists the user's past coupons. On creation it asks CouponRequests for coupons with state "1",
 * replaces the shared list with the answer and switches between the list and an empty-state text.
 * Each coupon builds its own row view, so the adapter only forwards to it.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.Coupon;

import java.util.ArrayList;

import unnamed.CouponRequests;

/**
 * 历史优惠券页面
 */
public class CouponHistoryActivity extends BaseActivity {

	private Activity activity;
	private ArrayList<Coupon> coupons=new ArrayList<Coupon>();
	private CouponAdapter adapter;
	private ListView listView;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.coupon_history_activity_layout);
		initTitleBar("历史优惠券");
		listView = (ListView) findViewById(R.id.coupon_listview);
		emptyText = (TextView) findViewById(R.id.coupon_empty_text);
		adapter=new CouponAdapter();
		listView.setAdapter(adapter);
	
		CouponRequests.fetchCouponsByState(activity, "1", new CouponRequests.CouponByStateCallback() {
			@Override
			public void onCoupons(ArrayList<Coupon> result) {
				// The list is replaced, not appended to, so a repeated callback shows only the
				// latest answer.
				coupons.clear();
				coupons.addAll(result);
				adapter.notifyDataSetChanged();
				// An empty result hides the list and shows the empty text, and any coupon reverses
				// that.
				if(coupons.size()>0){
					listView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public class CouponAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row layout and view reuse are left to the Coupon itself, which receives the
			// convertView to recycle.
			return coupons.get(position).getView(activity, position, convertView, parent);
		}
		
	}
	
}
