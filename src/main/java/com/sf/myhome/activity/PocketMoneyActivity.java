/*
 * Shows a list of balance-change records. onCreate binds an initially empty adapter to the list,
 * then asks WltBlsLogApi for the records. In that callback it replaces the contents of the shared
 * records list and notifies the adapter so the rows redraw. The inner adapter reads that same list
 * for its count and for each row.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.WltblsLog;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

import unnamed.WltBlsLogApi;

public class PocketMoneyActivity extends BaseActivity implements View.OnClickListener{

	
	private Activity activity ;
	private ListView listView ;
	private PocketMoneyAdapter adapter ;
	private Button button ;
	/**
	 * Backing list shared with the adapter. The query callback only clears it and refills it, so
	 * an empty result empties the screen.
	 */
	private ArrayList<WltblsLog> records = new ArrayList<WltblsLog>() ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this ;
		setContentView(R.layout.pocket_money_activity_layout);
		initTitleBar("零钱明细") ;
	
		listView = (ListView) findViewById(R.id.pocket_money_listview) ;
		adapter = new PocketMoneyAdapter() ;
		listView.setAdapter(adapter) ;
		
		// The adapter is attached before this query, so the list view exists even if no callback
		// ever arrives. The callback refills this same list in place because the adapter reads the
		// outer records field directly and keeps no list of its own.
		WltBlsLogApi.queryWltBlsLogs(activity, new WltBlsLogApi.WltBlsLogCallback() {
			
			@Override
			public void onWltBlsLogs(ArrayList<WltblsLog> wltblsLogs) {
				records.clear() ;
				records.addAll(wltblsLogs) ;
				adapter.notifyDataSetChanged() ;
			}
		});

	}

	
	@Override
	public void onClick(View v) {
	}
	
	
	
	public class PocketMoneyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return records.size() ;
		}

		@Override
		public Object getItem(int position) {
			return records.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row on every call. Money gets a leading plus sign and mobile is wrapped
			// in parentheses: change_money 5 shows as +5, and mobile 123 shows as (123).
			View view = LayoutInflater.from(activity).inflate(R.layout.pocket_money_item_view, null) ;
			TextView type = (TextView) ViewFinder.find(view, R.id.pocket_money_type) ;
			TextView mobile = (TextView) ViewFinder.find(view, R.id.pocket_money_mobile) ;
			TextView time = (TextView) ViewFinder.find(view, R.id.pocket_money_time) ;
			TextView money = (TextView) ViewFinder.find(view, R.id.pocket_money_text) ;
			type.setText(records.get(position).getRemark()) ;
			mobile.setText("(" + records.get(position).getMobile() + ")") ;
			time.setText(records.get(position).getChange_date()) ;
			money.setText("+" + records.get(position).getChange_money()) ;
			return view;
		}
		
	}
	

}
