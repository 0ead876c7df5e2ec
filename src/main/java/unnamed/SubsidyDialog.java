/*
 * Modal coupon list that shows itself as soon as it is constructed. The constructor shows an
 * AlertDialog, replaces its window content with the list layout, binds CouponAdapter over the
 * caller's list and collects each coupon's detail id. Both the confirm and the close control
 * submit every collected id through CouponRequests and then dismiss. Confirm also opens
 * SelectBankCardActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.Coupon;
import com.sf.myhome.bean.CouponExpression;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.tools.ViewFinder;

import java.util.ArrayList;

public class SubsidyDialog implements View.OnClickListener {

	Activity activity;
	AlertDialog dialog;
	/**
	 * Holds the list passed to the constructor; the adapter reads it directly for both the count
	 * and the rows.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	
	private ListView listView;
	private CouponAdapter adapter;
	private TextView confirmButton;
	private ImageView cancelButton;
	/**
	 * Detail ids of all coupons, one per entry in list order, gathered once at the end of the
	 * constructor.
	 */
	private ArrayList<String> couponIds = new ArrayList<>();

	public SubsidyDialog(Context context, ArrayList<Coupon> datas) {
		coupons = datas;
		// The context must be an Activity, because the adapter and onClick use it to inflate rows
		// and start activities.
		activity = (Activity) context;
		dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.subsidy_dialog_view, null);
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		// Showing first lets AlertDialog install its own content, which the setContentView call
		// below then replaces.
		dialog.show();
		// Clearing these flags lets the dialog window take focus and receive the soft keyboard.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = dialog.getWindow();
		// Sets a second copy of the layout as the content, so views are looked up on the window
		// rather than on the view given to setView.
		window.setContentView(R.layout.subsidy_dialog_view);
		listView = (ListView) window.findViewById(R.id.subsidy_dialog_listview);
		adapter = new CouponAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		confirmButton = (TextView) window.findViewById(R.id.subsidy_dialog_confirm);
		cancelButton = (ImageView) window.findViewById(R.id.cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// An empty coupon list leaves couponIds empty, so either button then submits an empty
		// list.
		for(int i=0;i<coupons.size();i++) {
			couponIds.add(coupons.get(i).getCoupon_detail_id());
		}
	}

	
	
	public void dismissDialog() {
		dialog.dismiss();
	}
	
	/**
	 * Shows the same dialog again after dismissDialog, keeping its rows and ids.
	 */
	public void showDialog() {
		dialog.show();
	}



	public class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(R.layout.subsidy_dialog_listview_item_view, null);
			// coupon_expression is turned into text and parsed as JSON into a CouponExpression
			// every time a row is rendered.
			CouponExpression expression = JsonUtil.parseObject(coupons.get(position).getCoupon_expression().toString(), CouponExpression.class);
			TextView tv_amount = ViewFinder.find(view, R.id.subsidy_dialog_item_amout);
			TextView tv_type = ViewFinder.find(view, R.id.subsidy_dialog_pay_type);
			TextView tv_discount = ViewFinder.find(view, R.id.subsidy_dialog_pay_discount);
			TextView tv_time = ViewFinder.find(view, R.id.subsidy_dialog_pay_time);
			
			tv_amount.setText(expression.getSubsidyMoney());
			tv_type.setText(coupons.get(position).getCoupon_title());
			tv_discount.setText("满" + expression.getPayment() + "可使用");
			tv_time.setText(coupons.get(position).getCoupon_enddate());
			
			// Only the last row gets 10 px of bottom padding; with 3 coupons, that is position 2.
			if(position == coupons.size()-1) {
				view.setPadding(0, 0, 0, 10);
			}
			
			return view;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.subsidy_dialog_confirm:
				// Submission comes before the dismiss and before the bank-card screen is started.
				CouponRequests.submitCoupons(activity,couponIds);
				dismissDialog();
				//直接启动选择银行卡界面
				Intent intent = new Intent(activity,SelectBankCardActivity.class);
				intent.putExtra("is_open_pocket", true);
				activity.startActivity(intent);
				break;
			case R.id.cancel:
				// Closing submits the same ids as confirming, so both exits report every coupon
				// shown.
				CouponRequests.submitCoupons(activity,couponIds);
				dismissDialog();
				break;
			default:
				break;
		}
	}


}
