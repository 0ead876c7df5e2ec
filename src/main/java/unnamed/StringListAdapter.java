/*
 * Shows plain strings, one per row, in the single text view of a house-list item layout. The list
 * passed to the constructor is used as is and never replaced.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.myhome.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> items = new ArrayList<String>();

	public StringListAdapter(Activity activity, ArrayList<String> datas) {
		this.activity = activity;
		items = datas;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		// A new row is inflated on every call and covertView is ignored, so each row's text comes
		// only from the list at that position.
		View view = LayoutInflater.from(activity).inflate(R.layout.check_house_item_view, null);
		TextView houseName = (TextView) view.findViewById(R.id.check_house_info);
		houseName.setText(items.get(position));
		return view;
	}
}
