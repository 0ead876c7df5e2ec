/*
 * Shows an order's goods, one row per GoodsInfo with its name and a count label. The list given to
 * the constructor is used directly and never replaced.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.GoodsInfo;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

public class GoodsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<GoodsInfo> goods = new ArrayList<GoodsInfo>();

	public GoodsAdapter(Activity activity, ArrayList<GoodsInfo> datas) {
		this.activity = activity;
		goods = datas;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GoodsInfo good = goods.get(position);
		// A new row is inflated on every call and the recycled view is ignored.
		View itemView = LayoutInflater.from(activity).inflate(R.layout.tokenpay_activity_goods_item, null);
		TextView goodsName = (TextView) ViewFinder.findView(itemView, R.id.pay_goods_name);
		TextView goodsNum = (TextView) ViewFinder.findView(itemView, R.id.pay_goods_num);
		goodsName.setText(good.getGoodsName());
		// A count of 3 shows as "x 3".
		goodsNum.setText("x " + good.getGoodsCount());
		return itemView;
	}
}
