/*
 * A CountDownTimer that writes the remaining whole seconds into a TextView on each tick with a
 * neutral round background. When it finishes it calls the caller's listener and switches the view
 * to the orange background.
 */
package com.sf.myhome.tools;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.sys.DemoApp;

public class TextCountDownTimer extends CountDownTimer {
	private TextView textView;
	private CountdownFinishListener finishListener;

	public TextCountDownTimer(long millisInFuture, long countDownInterval,
			View view, CountdownFinishListener countDown) {
		super(millisInFuture, countDownInterval);
		// The view passed in must be a TextView, or this cast throws ClassCastException.
		textView = (TextView) view;
		finishListener = countDown;
	}
	/**
	 * txtView倒数结束的状态修改
	 */
	@Override
	public void onFinish() {
		// The listener must not be null, and it runs before the background changes.
		finishListener.onFinished();
		textView.setBackgroundDrawable(DemoApp.getContext().getResources()
				.getDrawable(R.drawable.btn_orange));

	}
	/**显示时间
	 * 
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59,500 ms left shows "59s".
		textView.setText((millisUntilFinished / 1000) + "s");
		textView.setBackgroundDrawable(DemoApp.getContext().getResources()
				.getDrawable(R.drawable.textview_default_round_bg));
	}

	public interface CountdownFinishListener {
		public void onFinished();
	}
}
