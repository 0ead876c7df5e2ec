/*
 * Shows a modal prompt with two choices: start the find-password activity, or open a
 * WithdrawDialog with the amount and bank card this instance received. The constructor does all
 * setup and shows the dialog; amount and card are kept only so the second choice can pass them on.
 * Each choice dismisses this dialog after acting.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.login.RegisterOrFindPswActivity;

public class ErrorDialog implements View.OnClickListener{
	AlertDialog dialog;
	Activity activity;
	private TextView findPswView;
	private TextView inputView;
	private String amount;
	private String bankCard;
	public ErrorDialog(Context context, String amount, String bankCard) {
		// The context must be an Activity; this cast, and the one for getCurrentFocus below, fail
		// for any other Context.
		activity = (Activity) context;
		this.amount = amount;
		this.bankCard = bankCard;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setView(LayoutInflater.from(context).inflate(R.layout.error_dialog_view, null));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Cleared after show(), once the window exists, so the dialog can take focus and input.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.error_dialog_view);
		// Hides the keyboard using the current focus, when the activity has a focused view.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = ((Activity) context).getCurrentFocus();
		if (currentFocus != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		findPswView = (TextView) window.findViewById(R.id.error_dialog_find_psw);
		inputView = (TextView) window.findViewById(R.id.error_dialog_input);
		findPswView.setOnClickListener(this);
		inputView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_dialog_find_psw:
			Intent findPswIntent = new Intent(activity, RegisterOrFindPswActivity.class);
			// The extra selects bank-card password recovery in RegisterOrFindPswActivity.
			findPswIntent.putExtra("find_bank_card_password", true);
			activity.startActivity(findPswIntent);
			dialog.dismiss();
			break;
		case R.id.error_dialog_input:
			// Creates a WithdrawDialog with the same amount and card, then dismisses this one.
			new WithdrawDialog(activity, amount, bankCard);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
