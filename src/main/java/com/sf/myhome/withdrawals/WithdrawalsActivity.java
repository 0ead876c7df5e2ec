/*
 * Lets the user withdraw wallet balance to a bank card. The starting card and balance arrive as
 * intent extras. The amount field's watcher shows an insufficient-balance notice when the typed
 * amount exceeds the balance, and the two buttons validate input before opening WithdrawDialog
 * with a two-decimal amount and the card number. Tapping the card row opens
 * WithDrawalsSelectBankActivity with request code 0, and onActivityResult replaces
 * selectedBankCard and its label with the returned card.
 */
package com.sf.myhome.withdrawals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.BankCard;

import java.text.DecimalFormat;

import unnamed.WithdrawDialog;

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener{
	private Activity activity;
	private TextView withdrawButton;
	private TextView bankCardText;
	private RelativeLayout bankCardLayout;
	private TextView confirmButton;
	private TextView amountText;
	private EditText amountEdit;
	private BankCard selectedBankCard;
	/**
	 * Pattern 0.00 gives exactly two decimals, so 75.5 becomes 75.50 and 3 becomes 3.00.
	 */
	private DecimalFormat decimalFormat;
	/**
	 * Wallet balance shown in yuan; it is 0 when the intent carries no withdrawals_all_amount
	 * extra.
	 */
	private float balance = 0;
	private RelativeLayout allAmountLayout;
	private RelativeLayout insufficientLayout;
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.with_drawals_activity_layout);
		initTitleBar("零钱提现");
		decimalFormat = new DecimalFormat("0.00");
		withdrawButton = (TextView) findViewById(R.id.withdrawals_button);
		bankCardText = (TextView) findViewById(R.id.with_drawals_bankcard);
		bankCardLayout = (RelativeLayout) findViewById(R.id.with_drawals_bankcard_layout);
		confirmButton = (TextView) findViewById(R.id.with_drawals);
		amountText = (TextView) findViewById(R.id.with_drawals_amount_text);
		amountEdit = (EditText) findViewById(R.id.with_drawals_edit_amount);
		allAmountLayout = (RelativeLayout) findViewById(R.id.with_drawals_all_amount);
		insufficientLayout = (RelativeLayout) findViewById(R.id.insufficient);
		withdrawButton.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		selectedBankCard = (BankCard) getIntent().getSerializableExtra("default_bankCard");
		balance = getIntent().getFloatExtra("withdrawals_all_amount", 0);
		amountText.setText(decimalFormat.format(balance) + "元");
		if(null != selectedBankCard){
			// The label is the card name with colons removed, followed by the last four digits in
			// brackets, so a number ending 6789 gives Name(6789); the number must have at least
			// four characters.
			bankCardText.setText(selectedBankCard.getName().replace(":", "") + "(" 
				    + selectedBankCard.getBankcard().substring(selectedBankCard.getBankcard().length() - 4, selectedBankCard.getBankcard().length()) 
				    + ")");
		}else{
			bankCardText.setText("请先绑定银行卡!");
		}
		amountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text leaves both layouts as they were.
				if(s.toString() != null && s.length() > 0){
					float value;
					try{
						// Text that does not parse, such as a lone dot, returns without changing
						// visibility.
						value = Float.parseFloat(s.toString());
					}catch(NumberFormatException e){
						return;
					}
					// An amount equal to the balance still counts as enough.
					if(value > balance){
						insufficientLayout.setVisibility(View.VISIBLE);
						allAmountLayout.setVisibility(View.GONE);
					}else{
						insufficientLayout.setVisibility(View.GONE);
						allAmountLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.withdrawals_button:
			String editAmount = amountEdit.getText().toString();
			// A lone dot is rejected here because Float.parseFloat would throw on it below.
			if(null == editAmount || editAmount.equals("") || editAmount.equals(".")){
				Toast.makeText(activity, "请输入提现金额!", Toast.LENGTH_LONG).show();
			}else if(Float.parseFloat(editAmount) >= 50){
				if(Float.parseFloat(editAmount) <= balance){
					if(null == selectedBankCard){
						Toast.makeText(activity, "请先绑定银行卡!", Toast.LENGTH_LONG).show();
					}else{
						// The typed amount is reformatted to two decimals, so 60.5 is sent as
						// 60.50.
						String amount = decimalFormat.format(Float.parseFloat(amountEdit.getText().toString()));
						new WithdrawDialog(activity, amount, selectedBankCard.getBankcard());
					}
				}else{
					Toast.makeText(activity, "钱包余额不足!", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(activity, "提现金额必须大于50元!", Toast.LENGTH_LONG).show();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);
			imm.showSoftInputFromInputMethod(amountEdit.getWindowToken(), 0);
			break;
		case R.id.with_drawals_bankcard_layout:
			Intent intent = new Intent(activity, WithDrawalsSelectBankActivity.class);
			activity.startActivityForResult(intent, 0);
			break;
			
		case R.id.with_drawals:
			// This button withdraws the whole balance, with the same 50 minimum and card check but
			// no typed amount.
			if(balance >= 50){
				if(null == selectedBankCard){
					Toast.makeText(activity, "请先绑定银行卡!", Toast.LENGTH_LONG).show();
				}else{
					new WithdrawDialog(activity, decimalFormat.format(balance), selectedBankCard.getBankcard());
				}
			}else{
				Toast.makeText(activity, "提现金额必须大于50元!", Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; the selection screen sets data only when a card is tapped, so
		// returning without a choice gives null data and is skipped.
		if(requestCode == 0 && null != data){
			BankCard card = (BankCard) data.getSerializableExtra("select_bancard");
			selectedBankCard = card;
			// Same label format as in onCreate.
			bankCardText.setText(card.getName().replace(":", "") + "(" 
				    + card.getBankcard().substring(card.getBankcard().length() - 4, card.getBankcard().length()) 
				    + ")");
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}

}
