/*
 * Serializable fee-period record that renders itself as a checkable row in the property payment
 * list. Tapping a row or its check box keeps the checked rows a contiguous prefix of mDatas and
 * updates the adapter's running total by the amounts that changed state. It then refreshes the
 * list, sets hasDiscount on the host PropertyActivity and posts the new total to the adapter's
 * handler as message 1.
 */
package com.sf.myhome.bean;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.lifecharge.PropertyActivity;
import com.sf.myhome.tools.ViewFinder;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.PayDetailAdapter;

public class PayInfo implements Serializable {

	private String feeDetailId;
	private String fee_item_id;
	private String fee_standards_id;
	private String period;
	/**
	 * Parsed with Float.parseFloat for both the displayed money and the running total, so it must
	 * be a numeric string.
	 */
	private String amount;
	private String paidIn;
	private String prepay_amount;
	

	private int state;
	private boolean checked;

	public String getFeeDetailId() {
		return feeDetailId;
	}

	public void setFeeDetailId(String feeDetailId) {
		this.feeDetailId = feeDetailId;
	}

	public String getFee_item_id() {
		return fee_item_id;
	}

	public void setFee_item_id(String fee_item_id) {
		this.fee_item_id = fee_item_id;
	}

	public String getFee_standards_id() {
		return fee_standards_id;
	}

	public void setFee_standards_id(String fee_standards_id) {
		this.fee_standards_id = fee_standards_id;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPaidIn() {
		return paidIn;
	}

	public void setPaidIn(String paidIn) {
		this.paidIn = paidIn;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public View getView(final Activity mActivity, final int position,
			View mainView, ViewGroup parent,final ArrayList<Object> mDatas,final PayDetailAdapter adapter) {

		View convertView = LayoutInflater.from(mActivity).inflate(
				R.layout.property_activity_item_view, null);
		TextView tv_cycle = (TextView) ViewFinder.find(convertView,
				R.id.property_item_cycle);
		TextView tv_money = (TextView) ViewFinder.find(convertView,
				R.id.property_item_money);
		CheckBox cb_pay = (CheckBox) ViewFinder.find(convertView,
				R.id.property_item_payed);
		ImageView iv_payed = (ImageView) ViewFinder.find(convertView,
				R.id.property_item_unpaid);
		TextView tv_perpay = (TextView) ViewFinder.find(convertView,
				R.id.property_item_prepay_amount);
		tv_cycle.setText(getPeriod());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Formats with two decimals; e.g. amount "12.5" shows "12.50元".
		tv_money.setText(decimalFormat.format(Float.parseFloat(amount)) + "元");
		// The prepaid note appears only for a non-null value above zero, and it is shown as given
		// without reformatting.
		if (getPrepay_amount()!=null&&Float.parseFloat(getPrepay_amount())>0) {
			tv_perpay.setText("("+getPrepay_amount() + "元)");
			tv_perpay.setVisibility(View.VISIBLE);
		}else{
			tv_perpay.setVisibility(View.GONE);
		}
		// The box is set before the listener below is attached, so binding a row does not fire the
		// toggle logic.
		if (isChecked()) {
			cb_pay.setChecked(true);
		} else {
			cb_pay.setChecked(false);
		}
		
		// state 0 means the fee is owed
		if (getState() == 0) {
			iv_payed.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.owe_icon));
		} else {
			iv_payed.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.prepayment_icon));
		}
		// The direction comes from the stored checked state in mDatas at this position, not from
		// the isChecked argument.
		cb_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking clears this row and every later one through index size-2, so the last
				// element of mDatas is skipped, and each row that was checked gives back its
				// amount. E.g. with amounts 10, 20 and 30 followed by one more item, rows 0 and 1
				// checked and a total of 30, tapping row 0 subtracts 10 and 20 and leaves 0.
				if (((PayInfo) mDatas.get(position)).isChecked()) {
						for (int i = position; i <= mDatas.size() - 2; i++) {
							if(((PayInfo) mDatas.get(i)).isChecked()){
								adapter.total -= Float.parseFloat(((PayInfo) mDatas.get(i)).getAmount());
							}
							((PayInfo) mDatas.get(i)).setChecked(false);
						}

					} else {
						// Checking fills every row from 0 to this one, adding amounts only for
						// rows not already checked; e.g. from nothing checked, tapping row 1 adds
						// 10 and 20 for a total of 30.
						for (int i = 0; i <= position; i++) {
							if(!((PayInfo) mDatas.get(i)).isChecked()){
								adapter.total += Float.parseFloat(((PayInfo) mDatas.get(i)).getAmount());
							}
							((PayInfo) mDatas.get(i)).setChecked(true);
						}
					}
				adapter.notifyDataSetChanged();
				((PropertyActivity) mActivity).hasDiscount = true;

				// Posts the updated total as message 1 to the adapter's handler. The cast above
				// requires mActivity to be a PropertyActivity, or a ClassCastException is thrown.
				Message message = new Message();
				message.obj = adapter.total;
				message.what = 1;
				adapter.handler.sendMessage(message);
			}

		});
		// Row taps run the same toggle as the check box, so the two blocks must be changed
		// together.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (((PayInfo) mDatas.get(position)).isChecked()) {
							for (int i = position; i <= mDatas.size() - 2; i++) {
								if(((PayInfo) mDatas.get(i)).isChecked()){
									adapter.total -= Float.parseFloat(((PayInfo) mDatas.get(i)).getAmount());
								}
								((PayInfo) mDatas.get(i)).setChecked(false);
							}

						} else {
							for (int i = 0; i <= position; i++) {
								if(!((PayInfo) mDatas.get(i)).isChecked()){
									adapter.total += Float.parseFloat(((PayInfo) mDatas.get(i)).getAmount());
								}
								((PayInfo) mDatas.get(i)).setChecked(true);
							}
						}
					((PropertyActivity) mActivity).hasDiscount = true;
					adapter.notifyDataSetChanged();
					Message message = new Message();
					message.obj = adapter.total;
					message.what = 1;
					adapter.handler.sendMessage(message);
			}
		});
		return convertView;
	}

	public String getPrepay_amount() {
		return prepay_amount;
	}

	public void setPrepay_amount(String prepay_amount) {
		this.prepay_amount = prepay_amount;
	}

}
