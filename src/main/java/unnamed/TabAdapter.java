/*
 * Hands each TabItem its own rendering, passing the activity, the position, the recycled view and
 * whether it is the last tab.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sf.myhome.bean.TabItem;

import java.util.ArrayList;

/**
 * @useage 切换标签列表适配器
 */
public class TabAdapter extends BaseAdapter {
	// 切换标签数据
	private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
	// 上下文对象
	private Activity activity;

	public TabAdapter(Activity mActivity, ArrayList<TabItem> datas) {
		activity = mActivity;
		tabItems = datas;
	}

	@Override
	public int getCount() {
		return tabItems.size();
	}

	@Override
	public Object getItem(int position) {
		return tabItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TabItem item = tabItems.get(position);
		// The last-tab flag is true only for index size − 1, for example the third of three tabs.
		return item.getView(activity, position, convertView, tabItems.size() - 1 == position);
	}

}
