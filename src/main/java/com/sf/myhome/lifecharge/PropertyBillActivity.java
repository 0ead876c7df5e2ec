/*
 * Shows the payment history for one house. onCreate reads the house id and payment type from the
 * launching intent and uses the type to choose the column label and title. It then attaches an
 * empty adapter and calls loadBills, whose PayHistoryLoader callback fills that adapter. Type "4"
 * gets property-fee wording, "1" gets electricity wording, and any other value gets water wording.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.PayHistoryInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.PayHistoryAdapter;
import unnamed.PayHistoryLoader;

/**
 * 物业费账单
 * 
 */
public class PropertyBillActivity extends BaseActivity{
	private Activity activity;
	private ArrayList<PayHistoryInfo> payHistory = new ArrayList<PayHistoryInfo>();
	private PayHistoryAdapter billAdapter;
	private ListView listView;
	private String houseId;
	private String paymentType;
	private TextView roundLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.property_bill_activity_layout);
		houseId = getIntent().getStringExtra("houseId");  
		paymentType = getIntent().getStringExtra("paymentType");
		listView = (ListView) findViewById(R.id.property_bill_activity_listview);
		roundLabel = (TextView) findViewById(R.id.property_round);
		// The intent must carry paymentType, since equals is called on it directly.
		if(paymentType.equals("4"))
		{
			roundLabel.setText("缴费周期");
			initTitleBar("物业费账单");
		}
		else if(paymentType.equals("1")){
			roundLabel.setText("缴费时间");
			initTitleBar("电费账单");
		}
		else{
			roundLabel.setText("缴费时间");
			initTitleBar("水费账单");
		}
		
		// The adapter is attached before loadBills so the callback always has a list to fill.
		billAdapter = new PayHistoryAdapter(activity);
		listView.setAdapter(billAdapter);
		loadBills();
		MobclickAgent.onEvent(PropertyBillActivity.this, "物业缴费账单");
	}
	
	/**
	 * 加载缴费历史
	 */
	public void loadBills(){
		PayHistoryLoader.loadPayHistory(activity, paymentType, houseId, new PayHistoryLoader.PayHistoryCallback() {
			
			@Override
			public void onLoaded(ArrayList<PayHistoryInfo> procdchList) {
				// Each callback replaces the adapter's items, and notifyDataSetChanged then
				// redraws the list.
				billAdapter.setItems(procdchList);
				billAdapter.notifyDataSetChanged();
			}
		});
	}
}
