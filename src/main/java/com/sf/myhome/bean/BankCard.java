/*
 * Serializable bank-card record that also binds itself to a list row. getView either reuses a
 * recycled row through the ViewHolder kept in its tag or inflates a new one. It then fills the
 * icon, name, masked number and selection mark from the fields.
 */
package com.sf.myhome.bean;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;

import java.io.Serializable;

public class BankCard implements Serializable {

	private String name;
	private String bankcard;
	private String phone;
	private boolean select;
	private int drawable;

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public View getView(final Activity mActivity, final int position,View convertView) {
		// Child views are looked up only for a newly inflated row; a recycled convertView already
		// carries its ViewHolder in its tag.
		final ViewHolder viewHolder ;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.bankcard_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_bankImg = (ImageView) convertView.findViewById(R.id.bank_card_img);
			viewHolder.tv_bankName = (TextView) convertView.findViewById(R.id.bank_card_name);
			viewHolder.tv_bankCard = (TextView) convertView.findViewById(R.id.bank_card_num);
			viewHolder.iv_bankSelect = (ImageView) convertView.findViewById(R.id.bank_card_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 0 is the unset default for drawable, so in that case the image view is left untouched.
		if(drawable!=0){
			viewHolder.iv_bankImg.setImageDrawable(mActivity.getResources().getDrawable(drawable));
		}
		viewHolder.tv_bankName.setText(name);
		// Shows only the last four characters, so bankcard must be non-null and at least four
		// long; e.g. "6222001234" gives "尾号1234".
		viewHolder.tv_bankCard.setText("尾号"+bankcard.substring(bankcard.length()-4, bankcard.length()));
		if (select) {
			viewHolder.iv_bankSelect.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.select_bank_card));
			viewHolder.iv_bankSelect.setVisibility(View.VISIBLE);
		} else {
			// GONE is set explicitly because a recycled row may still show an earlier selection
			// mark.
			viewHolder.iv_bankSelect.setVisibility(View.GONE);
		}
		return convertView;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	static class ViewHolder {
		ImageView iv_bankImg;
		TextView tv_bankName;
		TextView tv_bankCard;
		ImageView iv_bankSelect;
	}
}
