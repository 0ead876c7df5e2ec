/*
 * Lists a mix of item kinds: String entries render as a show-more or hide-more toggle row, and
 * every other entry is cast to PayInfo, which builds its own row. The public expanded flag picks
 * the toggle's label and icon. PayInfo.getView receives the whole item list and this adapter, and
 * the public handler and total are held for outside code to use.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

/**
 * @useage 水电煤费支付明细制适配器
 */
public class PayDetailAdapter extends BaseAdapter {
	// 水电煤费明细数据
	private ArrayList<Object> items = new ArrayList<Object>();
	// 是否展开
	public boolean expanded = false;
	// 总价
	public float total = 0;
	// 上下文对象
	public Activity activity;

	public Handler handler;

	public PayDetailAdapter(Activity mActivity, Handler handler) {
		activity = mActivity;
		this.handler = handler;
		total = 0;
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
	public int getItemViewType(int position) {
		// Any String is type 0, the toggle row, and anything else is type 1, matching the two
		// types counted by getViewTypeCount.
		Object obj = items.get(position);
		if (obj instanceof String) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must stay at 2 because getItemViewType returns only 0 and 1; the list view sizes its
		// recycling pools from this count.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = items.get(position);
		View view = null;
		if (obj instanceof String) {
			view = LayoutInflater.from(activity).inflate(R.layout.property_activity_more_view, null);
			TextView tv_title = (TextView) ViewFinder.find(view, R.id.more);
			ImageView iv_img = (ImageView) ViewFinder.find(view, R.id.img);
			// The toggle reflects expanded only when this row is rebuilt, so after the flag
			// changes the adapter needs notifyDataSetChanged.
			if (!expanded) {
				tv_title.setText("显示更多");
				iv_img.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.show_pay_detail_icon));
			} else {
				tv_title.setText("隐藏更多");
				iv_img.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.hide_pay_detail_icon));
			}
		} else {
			// Any non-String item must be a PayInfo, or this cast throws ClassCastException.
			PayInfo info = (PayInfo) obj;
			view = info.getView(activity, position, convertView, parent, items, this);
		}
		return view;
	}

	public ArrayList<Object> getItems() {
		return items;
	}

	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}

}
