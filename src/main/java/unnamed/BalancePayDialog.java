/*
 * Shows a modal balance-payment prompt as soon as it is constructed, with the available amount,
 * and reports the user's choice back through BalanceCallback. The constructor builds, shows and
 * wires the dialog in one pass, so callers only create an instance and wait for onChoice. Both
 * buttons dismiss the dialog before invoking the callback.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sf.myhome.R;

public class BalancePayDialog implements View.OnClickListener {
	AlertDialog dialog;
	Activity ownerActivity;
	private TextView confirmButton;
	private TextView cancelButton;
	private TextView amountView;
	private BalanceCallback callback;

	public BalancePayDialog(Context context, String amount, BalanceCallback payWithBalance) {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		ownerActivity = (Activity) context;
		callback = payWithBalance;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setView(LayoutInflater.from(context).inflate(R.layout.balance_pay_dialog_view, null));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The window exists only after show(), so focus flags are cleared here, letting the dialog
		// take focus and keyboard input.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = dialog.getWindow();
		// Content is set on the window itself, so the button lookups below go through
		// window.findViewById.
		window.setContentView(R.layout.balance_pay_dialog_view);
		confirmButton = (TextView) window.findViewById(R.id.balance_pay_dialog_confirm);
		cancelButton = (TextView) window.findViewById(R.id.balance_pay_dialog_cancel);
		amountView = (TextView) window.findViewById(R.id.balance_pay_dialog_amount);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		amountView.setText("当前可用余额: ¥" + amount);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm reports false and cancel reports true, so callers must read the flag in that
		// sense.
		case R.id.balance_pay_dialog_confirm:
			dialog.dismiss();
			callback.onChoice(false);
			break;
		case R.id.balance_pay_dialog_cancel:
			dialog.dismiss();
			callback.onChoice(true);
			break;
		default:
			break;
		}
	}

	public interface BalanceCallback {
		public void onChoice(boolean choice);
	}
}
