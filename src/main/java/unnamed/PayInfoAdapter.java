/*
 * Renders each PayInfo as a row with its period, its amount formatted to two decimals plus 元, and
 * an optional prepaid amount in brackets. The list passed to the constructor is kept by reference
 * and read by position in getView.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.tools.ViewFinder;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @useage 缴费信息适配器
 */
public class PayInfoAdapter extends BaseAdapter {
	// 所有的应缴费对象
	private ArrayList<PayInfo> payInfos = new ArrayList<PayInfo>();
	// 上下文对象
	private Activity activity;

	public PayInfoAdapter(Activity mActivity, ArrayList<PayInfo> orderDatas) {
		activity = mActivity;
		// Keeps the caller's list, so the caller's additions appear after notifyDataSetChanged.
		payInfos = orderDatas;
	}

	@Override
	public int getCount() {
		return payInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return payInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row each time; convertView is not reused.
		View view = LayoutInflater.from(activity).inflate(R.layout.complete_property_payinfo_item_view, null);
		TextView data = (TextView) ViewFinder.find(view, R.id.complete_property_data);
		TextView money = (TextView) ViewFinder.find(view, R.id.complete_property_money);
		ImageView unpaidIcon = (ImageView) ViewFinder.find(view, R.id.complete_property_unpaid);
		TextView tv_perpay = (TextView) ViewFinder.find(view, R.id.complete_property_amount);
		data.setText(payInfos.get(position).getPeriod());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		// The amount must parse as a float; a null or non-numeric amount throws here. For example,
		// 12.5 shows as 12.50元.
		money.setText(decimalFormat.format(Float.parseFloat(payInfos.get(position).getAmount())) + "元");
		// The prepay line is hidden when the value is null or parses to zero or less, and the
		// negated comparison also hides NaN. A non-null, non-numeric value still throws.
		if (payInfos.get(position).getPrepay_amount() == null || !(Float.parseFloat(payInfos.get(position).getPrepay_amount()) > 0)) {
			tv_perpay.setVisibility(View.GONE);
		} else {
			// Shows the raw prepay string, not the two-decimal form used for the amount; for
			// example, 5 shows as (5元).
			tv_perpay.setText("(" + payInfos.get(position).getPrepay_amount() + "元)");
			tv_perpay.setVisibility(View.VISIBLE);
		}
		return view;
	}

}
