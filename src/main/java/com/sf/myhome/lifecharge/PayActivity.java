/*
 * Pays the bill for an account passed in by intent. onCreate binds the views and then reads the
 * extras: account number, owed amount, business code, user number and whether the meter is locked.
 * A locked meter shows an editable amount field. Tapping pay converts the amount to hundredths and
 * hands it to PayService, whose callback stores the transaction and order ids. When a result with
 * data comes back, a dialog shows the outcome, and pressing 确定 reports the payment through BillApi
 * using those stored ids.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

import java.math.BigDecimal;

import unnamed.BillApi;
import unnamed.PayService;

public class PayActivity extends BaseActivity implements View.OnClickListener{
	
	private Activity activity;
	private TextView queryIdText;//户号
	private TextView amountText;//欠费金额
	private TextView payButton;//立即缴费
	private EditText amountEditText;//缴费金额
	private RelativeLayout amountLayout;
	private int userNumType;
	private boolean isLocked;//是否锁表 true 锁表,false 不锁表
	private String bussCode;//业务代码
	private String queryId;//户号 
	private String amount;//缴费总额
	private String userNum;//用户编号
	private String tnId;
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.pay_activity_layout);
		initTitleBar("电费缴纳");
		Button mBtnRight = (Button)findViewById(R.id.titleRight);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("缴费历史");
		mBtnRight.setTextSize(13f);
		// initViews must run before initIntentData, because initIntentData writes into the views
		// that initViews looks up.
		this.initViews();
		this.initIntentData();		
		mBtnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				Intent intent = new Intent(activity,UserRecordActivity.class);
				// userNum stays null when the caller passed no such extra.
				intent.putExtra("userNum", userNum);
				activity.startActivity(intent);
			}
		});
	}
	public void initViews(){
		queryIdText = (TextView)this.findViewById(R.id.pay_activity_queryid_text);
		amountText = (TextView)this.findViewById(R.id.arrears_activity_amount_text);
		payButton = (TextView)this.findViewById(R.id.pay_activity_button);
		amountEditText = (EditText)this.findViewById(R.id.pay_activity_amount_text);
		amountLayout = (RelativeLayout)this.findViewById(R.id.pay_amount_layout);
		payButton.setOnClickListener(this);
	}
	
	public void initIntentData(){
	
		Intent intent = this.getIntent();
		if(intent.hasExtra("queryId")) queryId = intent.getStringExtra("queryId");
		if(intent.hasExtra("amount")) amount = intent.getStringExtra("amount");
		if(intent.hasExtra("bussCode")) bussCode = intent.getStringExtra("bussCode");
		if(intent.hasExtra("userNum")) userNum = intent.getStringExtra("userNum");
		// An isLocked extra of "0" means locked; any other value leaves the flag false.
		if(intent.hasExtra("isLocked")) isLocked = intent.getStringExtra("isLocked").equals("0")?true:false;
		if(intent.hasExtra("usrNumType")) userNumType = intent.getIntExtra("usrNumType",0);
		
		queryIdText.setText(intent.getStringExtra("queryId"));
		amountText.setText(intent.getStringExtra("amount"));
		
		// Only a locked meter lets the user type an amount; otherwise the full owed amount from
		// the intent is paid.
		if(isLocked) amountLayout.setVisibility(View.VISIBLE);
		else amountLayout.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.pay_activity_button:	
			String money = null;
			if(isLocked){
				// A lone "." is rejected here because BigDecimal cannot parse it.
				if(amountEditText.getText().toString()==null||amountEditText.getText().toString().equals("")||amountEditText.getText().toString().equals(".")){
					Toast.makeText(activity, "缴纳金额不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// movePointRight(2) turns yuan into hundredths, and longValue drops any further
				// digits, so "12.345" becomes 1234.
				money =  String.valueOf(new BigDecimal(amountEditText.getText().toString()).movePointRight(2).longValue());
			}else{
				money =  String.valueOf(new BigDecimal(amount).movePointRight(2).longValue());
			}
			if(isWechatBound()){
				// The payment request runs only when isWechatBound passes. tnId and orderId stay
				// null until onPayInfo runs, and the result dialog later reads them.
				PayService.payBill(activity, bussCode, userNum,queryId, money,userNumType,new PayService.PayBillCallback(){
					@Override
					public void onPayInfo(String tnId,String orderid){
						PayActivity.this.tnId = tnId;
						PayActivity.this.orderId = orderid;
					}
				});
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data is handled. pay_result is matched case-insensitively, and a
		// value other than success, fail or cancel leaves the message empty.
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The report is sent on 确定 whichever outcome is shown. It passes the amount in
					// yuan, as typed or as received, rather than the hundredths sent to
					// PayService.
					dialog.dismiss();
					// Reports the amount paid: the edited amount when locked, else the intent total.
					BillApi.payBill(activity, bussCode, userNum,userNumType, orderId, tnId,new StringBuilder(String.valueOf(isLocked?amountEditText.getText().toString():amount)).toString());
				}
			});
			builder.create().show();
		}
	}
}
