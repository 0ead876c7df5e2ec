/*
 * Runs a card payment in a modal dialog that shows the card's bank icon, name and last four
 * digits, the amount in yuan and the reserved phone, then drives an SMS-code flow. Tapping the
 * get-code button posts an SMS request and starts a 60-second countdown that swaps the button for
 * a timer. Typing a six-character code posts the payment with that code, and its response closes
 * the dialog and toasts the server's message. Tapping the card row opens the card picker activity
 * for a result and closes this dialog. Both requests share the account, amount, order and phone
 * fields set in the constructor.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.tools.BankCardUtils;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.math.BigDecimal;

import unnamed.JsonUtil;

public class TokenPayDialog implements OnClickListener {

	Activity activity;
	AlertDialog dialog;
	RelativeLayout verificationCodeLayout;
	TextView getCodeView;
	TextView verificationTimeView;
	RelativeLayout bankCardLayout;
	TextView changePhoneView;
	private TextView bankCardNameView;
	private TextView bankCardView;
	private ImageView bankCardImage;
	private TextView totalView;
	private EditText codeEdit;
	private TextView phoneView;
	private String phoneNo;
	/**
	 * Amount in the smallest unit: it is sent unchanged as txnAmt and divided by 100 for display.
	 */
	private int totalPrice;
	private String orderId;
	private String accountNo;
	/**
	 * Passed through only to the payment request.
	 */
	private String balance;
	private String accountName;

	public TokenPayDialog(Context ctx, String accNo, String accName,
			String phoneNo, int totalPrice, String orderId, String balance) {
		// The context must be an Activity, because it starts the card picker and receives its
		// result.
		this.activity = (Activity) ctx;
		this.accountNo = accNo;
		this.accountName = accName;
		this.phoneNo = phoneNo;
		this.totalPrice = totalPrice;
		this.orderId = orderId;
		this.balance = balance;
		dialog = new AlertDialog.Builder(ctx).create();
		dialog.setView(LayoutInflater.from(ctx).inflate(
				R.layout.custom_tokenpay_dialog_view, null));
		// Touching outside does not close the dialog; it closes on a payment response, a card-row
		// tap or dismissDialog().
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// let the dialog take focus so the soft keyboard can be shown
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		Window window = dialog.getWindow();
		window.setContentView(R.layout.custom_tokenpay_dialog_view);

		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);

		verificationCodeLayout = (RelativeLayout) window
				.findViewById(R.id.verification_code_layout);
		getCodeView = (TextView) window
				.findViewById(R.id.get_verification_code);
		verificationTimeView = (TextView) window
				.findViewById(R.id.verification_code_time);
		bankCardLayout = (RelativeLayout) window
				.findViewById(R.id.pay_bank_card_layout);
		changePhoneView = (TextView) window
				.findViewById(R.id.pay_dialog_change_phone);
		bankCardNameView = (TextView) window.findViewById(R.id.bank_card_name);
		bankCardView = (TextView) window.findViewById(R.id.bank_card);
		bankCardImage = (ImageView) window.findViewById(R.id.bank_card_img);
		totalView = (TextView) window.findViewById(R.id.pay_dialog_total);
		codeEdit = (EditText) window.findViewById(R.id.verification_code_edit);
		phoneView = (TextView) window.findViewById(R.id.pay_dialog_phone);

		// The icon resource is picked from the bank name through BankCardUtils.
		bankCardImage.setBackgroundDrawable(ctx.getResources().getDrawable(
				BankCardUtils.getBankIcon(accName)));

		getCodeView.setOnClickListener(this);
		verificationCodeLayout.setOnClickListener(this);
		changePhoneView.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		codeEdit.setOnClickListener(this);
		bankCardNameView.setText(accName);
		// Only the last four characters are shown; accNo needs at least four characters or
		// substring throws.
		bankCardView.setText(accNo.substring(accNo.length() - 4, accNo.length()));
		// For example, 1234 is shown as "12.34".
		totalView.setText(fenToYuan(totalPrice + ""));
		phoneView.setText(phoneNo);

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Six characters count as a complete code: it is submitted once, when the sixth is
				// typed, and the get-code button comes back.
				if (codeEdit.getText().toString().length() == 6) {
					requestPayment(codeEdit.getText().toString());
					getCodeView.setVisibility(View.VISIBLE);
					verificationCodeLayout.setVisibility(View.GONE);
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

	public void dismissDialog() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code:
			// Hiding the button while the countdown layout shows keeps it from being tapped again
			// until the timer ends or a code is entered.
			getCodeView.setVisibility(View.GONE);
			verificationCodeLayout.setVisibility(View.VISIBLE);
			requestSmsCode();
			// The timer runs for sixty seconds and ticks once a second, and each tap starts
			// another timer.
			CodeCountDownTimer mc = new CodeCountDownTimer(60 * 1000, 1000);
			mc.start();
			break;
		case R.id.pay_bank_card_layout:
			Intent intent = new Intent(activity, SelectBankCardActivity.class);
			// Request code 1 returns the chosen card to the activity's onActivityResult, and this
			// dialog is closed in the meantime.
			activity.startActivityForResult(intent, 1);
			dismissDialog();
			break;
		case R.id.pay_dialog_change_phone:
			Toast.makeText(activity, "若发现您的银行卡预留手机不符，请联系发卡行",
					Toast.LENGTH_LONG).show();
			break;
		case R.id.verification_code_edit:
			// Focus and the soft keyboard are requested 200 ms later, after the tap has been
			// handled.
			codeEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					codeEdit.setFocusable(true);
					codeEdit.setFocusableInTouchMode(true);
					codeEdit.requestFocus();
					PinyinUtil.showSoftInput(codeEdit);
				}
			}, 200);
			break;

		}
	}

	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeView.setVisibility(View.VISIBLE);
			verificationCodeLayout.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated: 59500 ms displays as "59s".
			verificationTimeView.setText(millisUntilFinished / 1000 + "s");
		}

	}

	/**
	 * Divides by 100 and forces two decimals: "1234" gives 12.34, "5" gives 0.05, and "100" gives
	 * 1, which becomes "1.00". An integer input never needs rounding, so setScale(2) without a
	 * rounding mode does not throw for it, but a non-numeric string makes the BigDecimal
	 * constructor throw NumberFormatException.
	 */
	public String fenToYuan(String fen) {
		String yuan = new BigDecimal(fen).divide(new BigDecimal(100))
				.setScale(2).toString();
		return yuan;
	}

	/**
	 * Asks the server to send the SMS code for this account, amount and order; the dialog stays
	 * open and the server's message is toasted.
	 */
	public void requestSmsCode() {
		DataResponseHandler requestHandler = new DataResponseHandler(activity,
				true, false) {

			@Override
			public void logFailure(Throwable error) {
				super.logFailure(error);
			}

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		};
		RequestParams p = new RequestParams();
		// The user id and login mobile come from stored preferences, not from the constructor.
		p.put("holder_id", PrefsUtil.getString(activity, "user_id"));
		p.put("accNo", accountNo);
		p.put("phoneNo", phoneNo);
		p.put("txnAmt", totalPrice);
		p.put("order_id", orderId);
		p.put("mobile", PrefsUtil.getString(activity, "mobile"));
		RestClient.post(ApiConfig.getSmsCheckCodeUrl, p, requestHandler);
	}

	/**
	 * 确认付款
	 */
	public void confirmPayment(String code) {
		DataResponseHandler requestHandler = new DataResponseHandler(activity,
				true, false) {

			@Override
			public void logFailure(Throwable error) {
				super.logFailure(error);
			}

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				dismissDialog();
				Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		};
		RequestParams p = new RequestParams();
		p.put("holder_id", PrefsUtil.getString(activity, "user_id"));
		p.put("accNo", accountNo);
		p.put("smsCode", code);
		p.put("txnAmt", totalPrice);
		p.put("order_id", orderId);
		p.put("mobile", PrefsUtil.getString(activity, "mobile"));
		RestClient.post(ApiConfig.doTokenPayUrl, p, requestHandler);
	}

	/**
	 * Called from the code watcher with the six-character code, and posts it with the same fields
	 * as the SMS request plus balance. Any parsed response, whatever its content, closes the
	 * dialog and toasts the message.
	 */
	public void requestPayment(String code) {
		DataResponseHandler requestHandler = new DataResponseHandler(activity,
				true, false) {
			@Override
			public void logFailure(Throwable error) {
				super.logFailure(error);
			}

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				dismissDialog();
				Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		};
		RequestParams p = new RequestParams();
		p.put("holder_id", PrefsUtil.getString(activity, "user_id"));
		p.put("accNo", accountNo);
		p.put("smsCode", code);
		p.put("txnAmt", totalPrice);
		p.put("order_id", orderId);
		p.put("mobile", PrefsUtil.getString(activity, "mobile"));
		p.put("phoneNo", phoneNo);
		p.put("balance", balance);
		RestClient.post(ApiConfig.doFeeTokenPayUrl, p, requestHandler);
	}

}
