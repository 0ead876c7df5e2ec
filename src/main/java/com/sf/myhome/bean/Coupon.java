/*
 * Serializable coupon record whose coupon_expression holds a payment threshold and a subsidy
 * amount in JSON form. checkUse parses that expression and returns the subsidy when the payment
 * reaches the threshold, CouponValidator accepts the coupon and isUsed is "1". getView renders a
 * coupon card whose share button opens ShareActivity.
 */
package com.sf.myhome.bean;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.life.ShareActivity;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.CouponValidator;

import java.io.Serializable;

import unnamed.JsonUtil;

@SuppressWarnings("serial")
public class Coupon implements Serializable {

	private String coupon_id;
	private String coupon_title;
	private String activity_type;
	private String pic_url;
	private String coupon_enddate;
	private String coupon_startdate;
	private String fee_standards_id;
	private String fee_item_id;
	/**
	 * Kept as Object; checkUse reads it through toString() and parses that text as a
	 * CouponExpression, so it must be non-null.
	 */
	private Object coupon_expression;
	private String isUsed;
	private String coupon_detail_id;
	

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	public String getCoupon_detail_id() {
		return coupon_detail_id;
	}

	public void setCoupon_detail_id(String coupon_detail_id) {
		this.coupon_detail_id = coupon_detail_id;
	}

	public String getCoupon_enddate() {
		return coupon_enddate;
	}

	public void setCoupon_enddate(String coupon_enddate) {
		this.coupon_enddate = coupon_enddate;
	}

	public Object getCoupon_expression() {
		return coupon_expression;
	}

	public void setCoupon_expression(Object coupon_expression) {
		this.coupon_expression = coupon_expression;
	}

	public String getCoupon_startdate() {
		return coupon_startdate;
	}

	public void setCoupon_startdate(String coupon_startdate) {
		this.coupon_startdate = coupon_startdate;
	}

	public String getCoupon_title() {
		return coupon_title;
	}

	public void setCoupon_title(String coupon_title) {
		this.coupon_title = coupon_title;
	}

	public String getFee_item_id() {
		return fee_item_id;
	}

	public void setFee_item_id(String fee_item_id) {
		this.fee_item_id = fee_item_id;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

	public String getFee_standards_id() {
		return fee_standards_id;
	}

	public void setFee_standards_id(String fee_standards_id) {
		this.fee_standards_id = fee_standards_id;
	}

	public String checkUse(String payment){
		  CouponExpression couponExpression = JsonUtil.parseObject(getCoupon_expression().toString(), CouponExpression.class);
		  // All three conditions must hold. E.g. threshold "100" with payment "150" passes the
		  // first test, while payment "80" fails it and yields "". Non-numeric strings make
		  // parseFloat throw NumberFormatException, and getIsUsed() must be non-null.
		  if(Float.parseFloat(couponExpression.getPayment())<=Float.parseFloat(payment)&&CouponValidator.isValid(this)&&getIsUsed().equals("1")){
		   return couponExpression.getSubsidyMoney();
		  }else{
			  // An empty string, not null, is returned when the coupon does not apply.
			  return "";
		  }
	}
	
	public View getView(final Activity mActivity,int position,View convertView,ViewGroup parent){
		// Inflates a fresh card on every call; convertView and parent are not used.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.coupon_item_view, null);
		ImageView layout = (ImageView) view.findViewById(R.id.coupon_backgroud);
		TextView iv_share = (TextView)view.findViewById(R.id.coupon_share);
		ImageLoader3.display(R.drawable.water_subsidy,layout,getPic_url());
		iv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   mActivity.startActivity(new Intent(mActivity,ShareActivity.class));
			}
		});
		return view;
	}
}
