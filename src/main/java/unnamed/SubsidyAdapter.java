/*
 * Lists subsidies with a checkbox each, greys out the ones that do not match, and lets matching
 * ones be toggled by the checkbox or by a tap on the row. Each toggle adds or removes that
 * subsidy's money, parsed from its JSON expression, to a running total kept in this adapter. It
 * then posts the total to the handler as Message.obj, flips the subsidy's checked flag and redraws
 * the list. The total starts at zero and changes only by these steps; it is never recomputed from
 * the checked flags.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.Expression;
import com.sf.myhome.bean.Subsidy;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

/**
 * @useage 缴费优惠活动选择列表适配器
 */
public class SubsidyAdapter extends BaseAdapter {

	// 所有适用的补贴数据
	private ArrayList<Subsidy> subsidies = new ArrayList<Subsidy>();
	// 上下文对象
	private Activity activity;
	// 已选补贴的总额
	private float total;
	// 消息处理器
	private Handler handler;

	public SubsidyAdapter(Activity mActivity, ArrayList<Subsidy> datas, Handler handler) {
		activity = mActivity;
		subsidies = datas;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return subsidies.size();
	}

	@Override
	public Object getItem(int position) {
		return subsidies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Subsidy discount = subsidies.get(position);
		View view = LayoutInflater.from(activity).inflate(R.layout.discount_activity_item_view, null);
		TextView tv_name = (TextView) ViewFinder.find(view, R.id.discount_name);
		tv_name.setText(discount.getSubsidy_name());
		CheckBox cb_select = (CheckBox) ViewFinder.find(view, R.id.discount_show_img);
		// Checked state and its icon come from the Subsidy itself, and rows are inflated fresh, so
		// this is reapplied on every redraw.
		if (discount.isChecked()) {
			cb_select.setChecked(true);
			cb_select.setButtonDrawable(activity.getResources().getDrawable(R.drawable.pay_select_icon));
		} else {
			cb_select.setChecked(false);
			cb_select.setButtonDrawable(activity.getResources().getDrawable(R.drawable.pay_unselect_icon));
		}
		if (discount.isMatch()) {
			tv_name.setTextColor(activity.getResources().getColor(R.color.change_user_pay_info_confirm_color));
		} else {
			tv_name.setTextColor(activity.getResources().getColor(R.color.cccccc_color));
		}
		// Only matching subsidies get listeners; a non-matching row has no checkbox listener and
		// no click handler.
		if (discount.isMatch()) {
			// The listener is attached after setChecked above, so setting the initial state does
			// not fire it.
			cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String expression = discount.getSubsidy_expression();
					// The expression is parsed as JSON into an Expression on every toggle; if that
					// gives null, the total stays as it was but the message and flip below still
					// run.
					Expression pression = JsonUtil.parseObject(expression, Expression.class);
					if (pression != null) {
						if (discount.isChecked()) {
							// Reads the flag before it is flipped: a checked subsidy is being
							// unchecked, so its money leaves the total. For example, with a total
							// of 0, tapping an unchecked 5 yuan subsidy makes it 5, and tapping
							// again returns it to 0.
							total -= Float.parseFloat(pression.getSubsidyMoney());
						} else {
							total += Float.parseFloat(pression.getSubsidyMoney());
						}
					}
					// The flag flip and redraw happen only when a handler exists.
					if (handler != null) {
						Message msg = new Message();
						msg.obj = total;
						handler.sendMessage(msg);
						// The flip comes after the message is queued; notifyDataSetChanged then
						// rebuilds every row with fresh listeners bound to the new flag.
						discount.setChecked(!discount.isChecked());
						notifyDataSetChanged();
					}
				}
			});
			// Tapping anywhere on the row runs the same steps as the checkbox listener, so both
			// paths update the same total.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String expression = discount.getSubsidy_expression();
					Expression pression = JsonUtil.parseObject(expression, Expression.class);
					if (pression != null) {
						if (discount.isChecked()) {
							total -= Float.parseFloat(pression.getSubsidyMoney());
						} else {
							total += Float.parseFloat(pression.getSubsidyMoney());
						}
					}
					if (handler != null) {
						Message msg = new Message();
						msg.obj = total;
						handler.sendMessage(msg);
						discount.setChecked(!discount.isChecked());
						notifyDataSetChanged();
					}
				}
			});
		}
		return view;
	}
}
