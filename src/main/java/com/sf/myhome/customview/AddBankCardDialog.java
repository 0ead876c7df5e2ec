/*
 * Shows a dialog where the user types a bank card number, keeps the number grouped in blocks of
 * four digits while it is typed, and on confirm sends it to the server. Confirm first runs
 * BankCardUtils.checkCardNumber, and only a passing number reaches bindCard. A reply state of "1"
 * from bindCard starts openTokenPayPage, which sends the number again and, on its own "1", stores
 * the returned data and opens WebActivity. Both requests read the number from cardNumberEdit when
 * they are built, so that field is the state the steps share.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tokenpay.activity.WebActivity;
import com.sf.myhome.tools.BankCardUtils;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import unnamed.JsonUtil;

public class AddBankCardDialog implements View.OnClickListener {
	public EditText cardNumberEdit;
	public TextView cancelButton;
	public TextView confirmButton;
	AlertDialog dialog;
	Activity activity;

	/**
	 * The context must be an Activity because it is cast here and later used for Toasts,
	 * preferences and startActivity. The window's content is set after show(), and the views are
	 * then looked up through the window, not through the view given to setView.
	 */
	public AddBankCardDialog(Context context) {

		this.activity = (Activity) context;
		this.dialog = new AlertDialog.Builder(context).create();
		this.dialog.setView(LayoutInflater.from(context).inflate(
				R.layout.custom_bindbankcard_dialog_view, null));
		this.dialog.setCanceledOnTouchOutside(true);
		this.dialog.show();

		Window window = this.dialog.getWindow();
		window.setContentView(R.layout.custom_bindbankcard_dialog_view);

		cardNumberEdit = (EditText) window.findViewById(R.id.bind_bankcard_edit);
		cancelButton = (TextView) window.findViewById(R.id.bind_bankcard_cancel);
		confirmButton = (TextView) window.findViewById(R.id.bind_bankcard_confirm);

		cardNumberEdit.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		cardNumberEdit.addTextChangedListener(new CardNumberWatcher());
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A tap on the field makes it focusable and opens the soft keyboard explicitly.
		case R.id.bind_bankcard_edit:
			cardNumberEdit.setFocusable(true);
			cardNumberEdit.setFocusableInTouchMode(true);
			cardNumberEdit.requestFocus();
			PinyinUtil.showSoftInput(cardNumberEdit);
			break;
		case R.id.bind_bankcard_cancel:
			this.dismiss();
			break;
		// The dialog closes after confirm whether or not the number passes the check. A passing
		// number only starts the asynchronous request, and its handlers still use activity and
		// cardNumberEdit after the dismiss.
		case R.id.bind_bankcard_confirm:
			confirmButton.requestFocus();
			if (BankCardUtils.checkCardNumber(activity,
					cardNumberEdit.getText().toString())) {
				bindCard();
			}
			this.dismiss();
			break;
		}
	}

	/**
	 * Groups the card number in blocks of four digits separated by spaces.
	 */
	class CardNumberWatcher implements TextWatcher {
		/**
		 * lastLength and currentLength are the text lengths before and after an edit.
		 * formatPending tells afterTextChanged to reformat. spaceCount holds the number of spaces
		 * in the old text, and digits holds a copy of the new text that gets rewritten.
		 */
		int lastLength = 0;
		int currentLength = 0;
		boolean formatPending = false;
		int cursorPos = 0;
		private StringBuffer digits;
		private char[] charBuffer;
		int spaceCount = 0;

		CardNumberWatcher() {
			super();
			digits = new StringBuffer();
		}

		/**
		 * formatPending turns on only when the length changed, the text is longer than three
		 * characters and no format is pending. The setText in afterTextChanged re-enters this
		 * watcher while formatPending is still true, so this nested call clears it and the
		 * reformatted text is not formatted again.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			currentLength = s.length();
			digits.append(s.toString());

			if (currentLength != lastLength && currentLength > 3 && !formatPending) {
				formatPending = true;
			} else {
				formatPending = false;
			}
		}

		/**
		 * Runs before every edit. It records the old length, empties digits so onTextChanged
		 * refills it with exactly the new text, and counts the spaces of the old text for the
		 * cursor adjustment.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			lastLength = s.length();
			if (digits.length() > 0)
				digits.delete(0, digits.length());

			spaceCount = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					spaceCount += 1;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (formatPending) {
				cursorPos = cardNumberEdit.getSelectionEnd();

				// Removes every space first, so the spacing is rebuilt from the bare digits each
				// time.
				int i = 0;
				while (i < digits.length()) {
					if (digits.charAt(i) == ' ') {
						digits.deleteCharAt(i);
					} else {
						i++;
					}
				}

				// Indices 4, 9, 14 and 19 are checked after earlier insertions, which places a
				// space after each four digits, at most four spaces in all. For example,
				// "12345678" becomes "1234 5678", and 17 digits become "1234 5678 9012 3456 7".
				int spaceNumberC = 0;
				for (i = 0; i < digits.length(); i++) {
					if (i == 4 || i == 9 || i == 14 || i == 19) {
						digits.insert(i, ' ');
						spaceNumberC += 1;
					}
				}

				// When the new text has more spaces than the old one, the cursor moves right by
				// the difference so it stays after the typed digit. Typing a fifth digit after
				// "1234" turns the cursor position 5 into 6 in "1234 5".
				if (spaceNumberC > spaceCount) {
					cursorPos += (spaceNumberC - spaceCount);
				}

				charBuffer = new char[digits.length()];
				digits.getChars(0, digits.length(), charBuffer, 0);
				String str = digits.toString();
				// The rewritten text can be shorter than the edited one. Deleting the "5" from
				// "1234 5" leaves "1234 " with the cursor at 5, the result is "1234", and the
				// cursor is clamped to 4.
				if (cursorPos > str.length()) {
					cursorPos = str.length();
				} else if (cursorPos < 0) {
					cursorPos = 0;
				}

				cardNumberEdit.setText(str);
				Editable etable = cardNumberEdit.getText();
				Selection.setSelection(etable, cursorPos);
				formatPending = false;
			}
		}

	}

	/**
	 * Posts the card number without spaces, together with the "user_id" and "mobile" preferences.
	 * A reply state other than "1" shows the server message in a Toast. A network failure shows a
	 * toast through BaseActivity, so the activity must be a BaseActivity on that path.
	 */
	public void bindCard() {
		DataResponseHandler requestHandler = new DataResponseHandler(activity,
				true, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					openTokenPayPage();
				} else {
					Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void logFailure(Throwable error) {
				((BaseActivity) activity).showToast("网络连接失败");
			}
		};

		RequestParams params = new RequestParams();
		params.put("holder_id", PrefsUtil.getString(activity, "user_id"));
		params.put("accNo", cardNumberEdit.getText().toString().replace(" ", "")
				.trim());
		params.put("mobile", PrefsUtil.getString(activity, "mobile"));
		RestClient.post(ApiConfig.saveCustomerCardUrl, params, requestHandler);
	}

	/**
	 * On state "1", stores the reply's "data" string under the "token_pay_content" preference and
	 * starts WebActivity. Other states and network failures produce no message.
	 */
	public void openTokenPayPage() {
		DataResponseHandler requestHandler = new DataResponseHandler(activity,
				true, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					String data = JsonUtil.parseObject(response).getString("data");
					PrefsUtil.putString(activity, "token_pay_content", data);
					Intent intent = new Intent(activity, WebActivity.class);
					activity.startActivity(intent);
				}
			}

			@Override
			public void logFailure(Throwable error) {
			}
		};

		RequestParams params = new RequestParams();
		params.put("accNo", cardNumberEdit.getText().toString().replace(" ", "")
				.trim());
		RestClient.post(ApiConfig.getOpenTokenParamsUrl, params, requestHandler);
	}
}
