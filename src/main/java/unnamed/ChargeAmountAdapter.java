/*
 * Shows each Expression as a list row: the payment value with a unit picked by the property flag
 * (months when true, yuan when false) and, when a subsidy value is present, a second line. The
 * list is swapped in through setExpressions and read by position on every getView call, so a
 * caller that replaces it needs notifyDataSetChanged for rows to refresh.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.Expression;
import com.sf.myhome.util.CouponValidator;

import java.util.ArrayList;

/**
 * @useage 缴费类型的适配器
 */
public class ChargeAmountAdapter extends BaseAdapter {
	// 缴费数据
	private ArrayList<Expression> expressions = new ArrayList<Expression>();
	// 上下文对象
	private Activity activity;

	// 是否是物业费
	private boolean property;

	public ChargeAmountAdapter(Activity mActivity, boolean isPro) {
		activity = mActivity;
		property = isPro;
	}

	@Override
	public int getCount() {
		return expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no state carries over
		// from another position.
		View view = LayoutInflater.from(activity).inflate(R.layout.charge_amount_item_view, null);
		TextView tv_amount = (TextView) view.findViewById(R.id.charge_amount);
		TextView tv_payment = (TextView) view.findViewById(R.id.charge_payment);
		if (property) {
			tv_amount.setText(expressions.get(position).getPayment() + "个月");
		} else {
			tv_amount.setText(expressions.get(position).getPayment() + "元");
		}
		// A null or empty subsidy hides the second line as GONE, so it takes no space in the row.
		if (expressions.get(position).getSubsidyMoney() == null || expressions.get(position).getSubsidyMoney().equals("")) {
			tv_payment.setVisibility(View.GONE);
		} else {
			tv_payment.setVisibility(View.VISIBLE);
			if (property) {
				// Property rows show the parsed subsidy amount on its own.
				tv_payment.setText(CouponValidator.parseAmount(expressions.get(position).getSubsidyMoney()) + "元");
			} else {
				// Other rows show the sale price as parsed payment minus parsed subsidy; for
				// example, payment 100 and subsidy 10 show a difference of 90.
				tv_payment.setText("售价：" + (CouponValidator.parseAmount(expressions.get(position).getPayment()) - CouponValidator.parseAmount(expressions.get(position).getSubsidyMoney())) + "元");
			}
		}
		return view;
	}

	public ArrayList<Expression> getExpressions() {
		return expressions;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show
	 * through getView.
	 */
	public void setExpressions(ArrayList<Expression> expressions) {
		this.expressions = expressions;
	}

}
