/*
 * Holds one subsidy record as string fields plus two flags, checked and match, which both start as
 * true. getSubsidyList parses the JSON in subsidy_expression into an Expression and picks a test
 * by subsidy_type. It then sets both flags to that test's result and returns the same object, so a
 * caller can filter or collect records by isMatch or isChecked after calling it.
 */
package com.sf.myhome.bean;

import java.io.Serializable;

import unnamed.JsonUtil;

public class Subsidy implements Serializable {
	private String info_id;
	private String subsidy_title;// 补贴标题
	private String subsidy_startdata;// 开始时间
	private String subsidy_enddata;// 结束时间
	private String fee_item_id;
	private String fee_standards_id;
	private String subsidy_id;
	private String subsidy_name;
	/**
	 * JSON text that getSubsidyList parses into an Expression. The parsed bounds or payment are
	 * read with Integer.parseInt, so they must be whole-number text.
	 */
	private String subsidy_expression;
	/**
	 * "1" selects the inclusive count-range test in getSubsidyList, and any other value selects
	 * the payment test. A null value makes getSubsidyList throw NullPointerException.
	 */
	private String subsidy_type;
	/**是否是选中状态*/
	private boolean isChecked=true;
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getSubsidy_title() {
		return subsidy_title;
	}

	public void setSubsidy_title(String subsidy_title) {
		this.subsidy_title = subsidy_title;
	}

	public String getSubsidy_startdata() {
		return subsidy_startdata;
	}

	public void setSubsidy_startdata(String subsidy_startdata) {
		this.subsidy_startdata = subsidy_startdata;
	}

	public String getSubsidy_enddata() {
		return subsidy_enddata;
	}

	public void setSubsidy_enddata(String subsidy_enddata) {
		this.subsidy_enddata = subsidy_enddata;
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

	public String getSubsidy_id() {
		return subsidy_id;
	}

	public void setSubsidy_id(String subsidy_id) {
		this.subsidy_id = subsidy_id;
	}

	public String getSubsidy_name() {
		return subsidy_name;
	}

	public void setSubsidy_name(String subsidy_name) {
		this.subsidy_name = subsidy_name;
	}

	public String getSubsidy_expression() {
		return subsidy_expression;
	}

	public void setSubsidy_expression(String subsidy_expression) {
		this.subsidy_expression = subsidy_expression;
	}

	public String getSubsidy_type() {
		return subsidy_type;
	}

	public void setSubsidy_type(String subsidy_type) {
		this.subsidy_type = subsidy_type;
	}

	private boolean isMatch = true;

	public boolean isMatch() {
		return isMatch;
	}

	public void setMatch(boolean isMatch) {
		this.isMatch = isMatch;
	}

	private String activity_type;

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	/**
	 * type "1": matches when currentNum lies within the expression's range;
	 * other types: matches when totalAmount exceeds the expression's payment.
	 * **/
	public Subsidy getSubsidyList(int currentNum,float totalAmount) {
		Expression expression = JsonUtil.parseObject(
				subsidy_expression, Expression.class);
		// checked and match are always set to the same value here, so after this call the two
		// flags never differ until a setter changes one.
		if(subsidy_type.equals("1")){
			// Both bounds are inclusive. With start "3" and end "5", a currentNum of 3, 4 or 5
			// matches, while 2 or 6 does not.
			if(Integer.parseInt(expression.getStartTime())<=currentNum && Integer.parseInt(expression.getEndTime())>=currentNum){
				setChecked(true);
				setMatch(true);
			}else{
				setChecked(false);
				setMatch(false);
			}
		}else{
			// This is a strict comparison against an integer payment. With payment "100", a
			// totalAmount of 100.0 does not match and 100.5 does. Payment text such as "99.5"
			// makes parseInt throw NumberFormatException.
			if(totalAmount>Integer.parseInt(expression.getPayment())) {
				setChecked(true);
				setMatch(true);
			}else{
				setChecked(false);
				setMatch(false);
			}
			
		}
		// Returns this same instance after changing it, not a new Subsidy.
		return this;
	}
}
