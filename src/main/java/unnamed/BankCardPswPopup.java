/*
 * Full-screen popup offering two password actions; each starts a login-package activity with a
 * boolean extra telling it which flow to run, then closes the popup. Taps on the content view
 * outside the two options dismiss it. toggleAtAnchor shows or hides it relative to an anchor view.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.login.ChangePasswordActivity;
import com.sf.myhome.login.RegisterOrFindPswActivity;

public class BankCardPswPopup extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private View contentView;
	private TextView changePswView;
	private TextView findPswView;

	public BankCardPswPopup(Activity mActivity) {
		super(mActivity);
		this.activity = mActivity;
		this.contentView = LayoutInflater.from(activity).inflate(R.layout.bank_card_psw_pop_view, null);
		activity.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(contentView);
		// Filling the parent in both directions with the overlay color as background makes the
		// popup cover the screen behind the options.
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.update();
		ColorDrawable dw = new ColorDrawable(mActivity.getResources().getColor(R.color.black_overlay));
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.popwin_anim_style);
		changePswView = (TextView) contentView.findViewById(R.id.change_bank_card_psw);
		findPswView = (TextView) contentView.findViewById(R.id.find_bank_card_psw);
		changePswView.setOnClickListener(this);
		findPswView.setOnClickListener(this);
		// The two options consume their own clicks, so only taps elsewhere on the content view
		// reach this dismiss.
		contentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Alternates on each call: shows the popup 100 px right of and 32 px below the anchor's
	 * bottom-left corner, or dismisses it if already showing.
	 */
	public void toggleAtAnchor(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		if (!isShowing()) {
			showAsDropDown(anchor, 100, 32);
		}
		else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_bank_card_psw:
			Intent intent1 = new Intent(activity, ChangePasswordActivity.class);
			// The extra selects the withdrawal-password change flow in ChangePasswordActivity.
			intent1.putExtra("change_with_drawals_password", true);
			activity.startActivity(intent1);
			dismiss();
			break;
		case R.id.find_bank_card_psw:
			Intent intent2 = new Intent(activity, RegisterOrFindPswActivity.class);
			// Same extra key that ErrorDialog sends, selecting bank-card password recovery.
			intent2.putExtra("find_bank_card_password", true);
			activity.startActivity(intent2);
			dismiss();
			break;
		default:
			break;
		}
	}
}
