/*
 * Lists the user's bank cards and returns the tapped one to the caller. loadBankCards asks the
 * service for the cards, turns each JSON entry into a BankCard and fills bankItems, and the
 * adapter renders from that list. When the service gives no cards, a single placeholder string
 * stands in for an add-card row. Tapping a card puts it in the result under "select_bancard" with
 * RESULT_OK and finishes.
 */
package com.sf.myhome.withdrawals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.tools.BankCardUtils;

import java.util.ArrayList;

import unnamed.BankCardService;
import unnamed.JsonArray;
import unnamed.JsonObject;

public class WithDrawalsSelectBankActivity extends BaseActivity{

	private ListView bankListView;
	private Activity activity;
	private BankCardAdapter adapter;
	/**
	 * Holds BankCard objects, or only the placeholder string when there are none; the adapter and
	 * the click handler branch on the element type.
	 */
	private ArrayList<Object> bankItems = new ArrayList<Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.with_drawals_selectbank_activity_layout);
		initTitleBar("选择银行卡");
		bankListView = (ListView) findViewById(R.id.with_drawals_bank_listview);
		adapter = new BankCardAdapter();
		bankListView.setAdapter(adapter);
		loadBankCards();
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only card rows answer a tap; the placeholder row does nothing here.
				if(null != bankItems && bankItems.size() > 0 && bankItems.get(position) instanceof BankCard){
					Intent intent = new Intent();
					intent.putExtra("select_bancard", (BankCard) bankItems.get(position));
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}
		});
	}
	
	public void loadBankCards() {
		BankCardService.loadBankCards(activity, new BankCardService.BankCardCallback() {
			
			@Override
			public void onBankCards(JsonArray array) {
				// Cleared first so a repeated load replaces the list rather than appending to it.
				bankItems.clear();
				if(null != array && array.size() > 0){
					for(int i = 0; i < array.size(); i++){
						JsonObject obj = array.getJSONObject(i);
						BankCard bankCard = new BankCard();
						bankCard.setBankcard(obj.getString("accNo"));
						bankCard.setPhone(obj.getString("phoneNo"));
						// isDefaultPay marks the card as selected.
						bankCard.setSelect(obj.getBooleanValue("isDefaultPay"));
						BankCardUtils.fillBankInfo(bankCard);
						bankItems.add(bankCard);
					}
					adapter.notifyDataSetChanged();
				}else{
					bankItems.add("add new bankcard");
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	public class BankCardAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return bankItems.size();
		}

		@Override
		public Object getItem(int position) {
			return bankItems.get(position);
		}
		
		@Override
		public int getItemViewType(int position) {
			Object obj = bankItems.get(position);
			if(obj instanceof BankCard){
				return 0;
			}else{
				return 1;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = bankItems.get(position);
			if(obj instanceof BankCard){
				return ((BankCard)obj).getView(activity, position, convertView);
			}else{
				// The placeholder is inflated afresh on each call, and convertView is not reused.
				return (LayoutInflater.from(activity)).inflate(R.layout.activity_selectbankcard_addbankcard_view, null);
			}
		}
		
	}

}
