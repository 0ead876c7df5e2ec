/*
 * Shows a withdrawal confirmation dialog with the amount and a grid password input, and submits
 * the withdrawal once the password is fully typed. The constructor shows the dialog and forces the
 * soft keyboard. When input is complete it hides the keyboard, transforms the password and calls
 * submitWithdraw. The response handler finishes the host activity on the success code. Otherwise
 * it shows the server message and, for the wrong-password message, also opens an ErrorDialog; the
 * dialog is dismissed either way.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.password.GridPasswordView;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.HashMap;

public class WithdrawDialog {

	AlertDialog dialog;
	GridPasswordView passwordView;
	/**
	 * The context must be an Activity because of the cast, and a BaseActivity for the success
	 * toast in submitWithdraw.
	 */
	public WithdrawDialog(final Context context, String amount, final String bankCard) {
		activity = (Activity)context;
		this.amount = amount;
		this.bankCard = bankCard;
		dialog = new AlertDialog.Builder(context).create();
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.withdrawals_dialog_layout, null);
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Clearing these flags lets the dialog window take focus and accept the input method, so
		// the keyboard can appear for the password grid.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.withdrawals_dialog_layout);
		amountView = ((TextView) window.findViewById(R.id.with_drawals_amount));

		amountView.setText(amount);
		passwordView = (GridPasswordView) window.findViewById(R.id.gv2);
		passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			
			@Override
			public void onInputFinish(String psw) {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
				// The typed password goes through PinyinUtil.encrypt and is then Base64 encoded;
				// Base64.DEFAULT inserts line breaks, which submitWithdraw strips.
				String password = new String(Base64.encode (PinyinUtil.encrypt(psw).getBytes(), Base64.DEFAULT));
				submitWithdraw(password);
			}
			
			@Override
			public void onTextChanged(String psw) {
			}
		});
	}
	
	Activity activity;
	private TextView amountView;
	private String amount;
	private String bankCard;
	
	public void submitWithdraw(String password) {
		DataResponseHandler responseHandler = new DataResponseHandler(activity, false, false) {

			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
				// Only the header code "0000" counts as success.
				if ( header.getString("code").equals("0000") ) {
					((BaseActivity)activity).showToast("提现成功");
					activity.finish();
				} else {
					// Only an exact match of this message text opens the retry dialog; the message
					// toast appears in every failure case.
					if (header.getString("message").equals("密码错误") )
						new ErrorDialog(activity, amount, bankCard);
					Toast.makeText(activity, header.getString("message"), Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
			
			@Override
			public void logFailure(Throwable error) {
				// The network toast shows only when an error object is present.
				if (error != null) {
					Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		RequestParams params = new RequestParams();
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("mobile", PrefsUtil.getString(activity, "mobile"));
		hash.put("accNo", bankCard);
		hash.put("money", amount);
		// Removes the newlines that Base64.DEFAULT inserts.
		hash.put("password", password.replace("\n", ""));
		// All fields travel as one JSON string in a single data query parameter of a GET request.
		params.add("data", JsonUtil.toJSON(hash).toString());
		RestClient.get(ApiConfig.withDrawCashUrl, params, responseHandler);
	}
}
