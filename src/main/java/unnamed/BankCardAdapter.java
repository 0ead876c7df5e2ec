/*
 * Backs a list whose rows are either BankCard objects, which build their own views, or any other
 * object, shown as a fixed add-card row. Callers swap the backing list through setItems, which
 * does not notify the list, so they must call notifyDataSetChanged themselves.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sf.myhome.R;
import com.sf.myhome.bean.BankCard;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Object> items = new ArrayList<Object>();

	public BankCardAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = items.get(position);
		// Type 0 for BankCard rows and 1 for everything else, matching the count of 2, so a
		// recycled view of one kind is never handed to the other.
		return obj instanceof BankCard ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = items.get(position);
		View view = convertView;
		if (obj instanceof BankCard) {
			return ((BankCard) obj).getView(activity, position, convertView);
		}
		else {
			// Non-card rows inflate a fresh layout on every call and ignore convertView.
			view = LayoutInflater.from(activity).inflate(R.layout.activity_selectbankcard_addbankcard_view, null);
			return view;
		}
	}

	/**
	 * Returns the live list, so changes made through it appear after the next data-set
	 * notification.
	 */
	public ArrayList<Object> getItems() {
		return items;
	}

	public void setItems(ArrayList<Object> mDatas) {
		items = mDatas;
	}

}
