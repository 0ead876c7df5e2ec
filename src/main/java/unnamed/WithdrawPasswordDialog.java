/*
 * Two-step dialog for setting a wallet password before a withdrawal. The first GridPasswordView
 * records the password as it changes and hands focus to the second when it is full. Finishing the
 * second checks it against the first, then encrypts the password, Base64-encodes it and sends it
 * through WalletPasswordApi. When that API reports success, WithdrawalsActivity opens with the
 * bank card and amount given to the constructor.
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
import android.widget.Toast;

import com.loopj.android.http.Base64;
import com.sf.myhome.R;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.password.GridPasswordView;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.withdrawals.WithdrawalsActivity;

public class WithdrawPasswordDialog {

	Activity activity;
	AlertDialog dialog;
	private BankCard bankCard;
	GridPasswordView passwordInput;
	GridPasswordView confirmInput;
	private String password;
	private String confirmPassword;
	/**
	 * Forwarded as withdrawals_all_amount once the password has been set.
	 */
	private float amount = 0;

	public WithdrawPasswordDialog(final Context context, BankCard defaultBankCard, float amount) {
		this.activity=(Activity) context;
		this.bankCard=defaultBankCard;
		this.amount = amount;
		dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.set_withdrawals_psw_layout, null);
		dialog.setView(view);
		// Outside touches do not close it; the code dismisses it only after a matching password is
		// sent.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.set_withdrawals_psw_layout);
		passwordInput = (GridPasswordView) window.findViewById(R.id.gv1);
		confirmInput = (GridPasswordView) window.findViewById(R.id.gv2);
		
		passwordInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			
			@Override
			public void onTextChanged(String psw) {
				// Updated on every change; the confirm handler compares the second entry against
				// this value.
				WithdrawPasswordDialog.this.password = psw;
			}
			
			@Override
			public void onInputFinish(String psw) {
				// Locks the first entry and moves focus, so typing continues in the confirm field.
				passwordInput.setFocusable(false);
				confirmInput.setFocusable(true);
				confirmInput.requestFocus();

			}
		});
		
		confirmInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			
			@Override
			public void onTextChanged(String psw) {
				confirmPassword = psw;
			}
			
			@Override
			public void onInputFinish(String psw) {
				// Accepts only a six-character first entry; a five-digit entry, for example, falls
				// through to the prompt toast.
				if (password!=null&&!password.equals("")&&password.length()==6)
				{
					//两次密码一致  提交
					if(confirmPassword.equals(password)) {
						
						// Encrypts first, then Base64-encodes the result's bytes with default
						// flags; this string is what the API receives.
						String mAuthor = new String(Base64.encode(PinyinUtil.encrypt(password).getBytes(), Base64.DEFAULT));
						WalletPasswordApi.setWalletPassword(((Activity)context), mAuthor, new WalletPasswordApi.PasswordSetCallback() {
							
							@Override
							public void onPasswordSet() {
								// WithdrawalsActivity is started only from the success callback,
								// not when the dialog closes.
								Intent intent = new Intent(context,WithdrawalsActivity.class);
								intent.putExtra("default_bankCard", bankCard);
								intent.putExtra("withdrawals_all_amount", WithdrawPasswordDialog.this.amount);
								context.startActivity(intent);
							}
						});
						
						// Dismisses as soon as setWalletPassword returns, whether or not
						// onPasswordSet has run yet.
						dialog.dismiss();
					}
					//两次密码不一致
					else 
					{
						// On a mismatch the dialog stays open and neither entry is cleared.
						Toast.makeText(context, "两次输入的密码不一致！", Toast.LENGTH_LONG).show();
						
					}
				}
				else 
				{
					Toast.makeText(context, "请先输入正确的密码！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
