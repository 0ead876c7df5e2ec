/*
 * Lists bill-history records, one row per BillHistory showing the user number, amount and creation
 * time. setRecords replaces the list wholesale and getView reads it by position, so the list
 * should not shrink without notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.BillHistory;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

public class BillHistoryAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<BillHistory> records = new ArrayList<BillHistory>();

	public BillHistoryAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view is ignored, so no state
		// carries between rows; each row costs an inflation and three lookups.
		View itemView = LayoutInflater.from(activity).inflate(R.layout.user_record_billhistory_item_view, null);
		TextView num = (TextView) ViewFinder.findView(itemView, R.id.user_record_item_num);
		TextView amt = (TextView) ViewFinder.findView(itemView, R.id.user_record_item_amt);
		TextView data = (TextView) ViewFinder.findView(itemView, R.id.user_record_item_data);
		// Each field is read again by position from the current list, so a replaced list shows on
		// the next bind.
		num.setText(records.get(position).getUsrNum());
		amt.setText(records.get(position).getAmt());
		data.setText(records.get(position).getCreateTime());
		return itemView;
	}

	public ArrayList<BillHistory> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<BillHistory> mDatas) {
		records = mDatas;
	}

}
