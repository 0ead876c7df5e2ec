/*
 * Adapts a list of PayHistoryInfo records to a list view, showing each record's period, ordered
 * amount and paid amount with a yuan suffix. The whole list is replaced through setItems.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.PayHistoryInfo;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

public class PayHistoryAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * Starts empty, so getCount returns 0 before setItems is called; setItems replaces this
	 * reference rather than copying the list.
	 */
	private ArrayList<PayHistoryInfo> items=new ArrayList<PayHistoryInfo>();
	public PayHistoryAdapter(Activity activity)
	{
		this.activity = activity;
	}
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Items are PayHistoryInfo, never String, so every position reports type 1.
	 */
	public int getItemViewType(int position) {
		Object item = items.get(position);
		return (item instanceof String) ? 0 : 1;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PayHistoryInfo payInfo = items.get(position);
		// A fresh row is inflated on every call; convertView is not reused.
		View view=LayoutInflater.from(activity).inflate(R.layout.property_bill_activity_item_view,null);
		TextView tv_round = (TextView) ViewFinder.find(view, R.id.property_bill_round);
		TextView tv_money = (TextView) ViewFinder.find(view, R.id.property_bill_money);
		TextView tv_payed = (TextView) ViewFinder.find(view, R.id.property_bill_payed);
		tv_round.setText(payInfo.getPeriod());
		tv_money.setText(payInfo.getOrderAmount()+"元");
		tv_payed.setText(payInfo.getPaymentAmount()+"元");
		return view;
	}
	
	public ArrayList<PayHistoryInfo> getItems() {
		return items;
	}
	/**
	 * Passing null would make getCount throw, so pass an empty list instead.
	 */
	public void setItems(ArrayList<PayHistoryInfo> mDatas) {
		this.items = mDatas;
	}
}
