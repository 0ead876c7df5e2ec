/*
 * Shows a full-screen splash that first checks for a network connection; without one, a dialog is
 * shown whose button closes the activity. Otherwise, timers post to splashHandler: after 2000 ms
 * it swaps in the final splash image, and after another 1000 ms it opens the guide, the main menu
 * or the login screen and finishes. The destroyed flag and the message purge in onDestroy keep
 * timers that fire late from acting. FrameAnimator cycles bitmaps by reposting itself on its view
 * with each frame's delay.
 */
package com.sf.myhome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lurencun.android.system.NetworkUtil;
import com.sf.myhome.R;
import com.sf.myhome.login.LoginActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.GifDecoder;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

	ImageView gifView;
	GifDecoder.GifFrame[] frames;
	private FrameAnimator animator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobclickAgent.setDebugMode(false);
		setContentView(R.layout.activity_welcome);
		MobclickAgent.onEvent(this, "引导页");
		boolean canOpenApp = false;

		// Without a network the splash never starts, and the dialog's button ends the activity.
		if (!NetworkUtil.isAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WelcomeActivity.this);
			builder.setMessage("请检查您的网络环境是否打开！").setTitle("提示")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		} else {
			canOpenApp = true;
		}
		if (canOpenApp) {
			startSplash();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the purge because the Timer threads still fire after destruction
		// and can post new messages, which the flag makes the handler ignore.
		destroyed = true;
		splashHandler.removeCallbacksAndMessages(null);
		if (animator != null) {
			animator.release();
		}
	}

	FileInputStream splashStream = null;
	private boolean destroyed = false;
	final Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			// Message 0 ends the first splash phase; any other value leaves the splash screen.
			if (msg.what == 0) {
				((ImageView) findViewById(R.id.gif))
						.setImageResource(R.drawable.n_start_last);

				scheduleNextScreen();
			} else {

				// A false "FIRST_LOGIN" preference sends the user to the guide; otherwise a
				// non-empty commId on the application opens the menu, and an empty one opens
				// login.
				boolean isLogin = PrefsUtil.getBoolean(WelcomeActivity.this,
						"FIRST_LOGIN");
				if (!isLogin) {
					startActivity(new Intent(WelcomeActivity.this,
							GuideActivity.class));
				} else {

					if (((DemoApp) getApplicationContext()).commId != null && ((DemoApp) getApplicationContext()).commId.length() > 0) {
						startActivity(new Intent(WelcomeActivity.this,
								SlidingMenuActivity.class));
					} else {
						startActivity(new Intent(WelcomeActivity.this,
								LoginActivity.class));
					}
				}
				// Finished so that going back does not return to the splash screen.
				finish();
			}
		}
	};

	/**
	 * Sends message 1 after 1000 ms, about 3000 ms after the splash began.
	 */
	void scheduleNextScreen() {
		new Timer().schedule(new TimerTask() {
			public void run() {
				splashHandler.sendEmptyMessage(1);
			}
		}, 1000);
	}

	public void startSplash() {
		new Timer().schedule(new TimerTask() {
			public void run() {
				splashHandler.sendEmptyMessage(0);
			}
		}, 2000);
	}

	/**
	 * Advances through frames by reposting itself on targetView with the current frame's delay,
	 * and hands each bitmap to frameHandler so that it is drawn on the main thread.
	 */
	private class FrameAnimator implements Runnable {

		int frameIndex = 0;
		int frameCount;
		GifDecoder.GifFrame[] frames;
		ImageView targetView;
		int totalDuration = 0;
		Handler frameHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (targetView != null) {
						targetView.setImageBitmap((Bitmap) msg.obj);
					}
					break;
				default:
					break;
				}
			}
		};

		public FrameAnimator(ImageView targetView, GifDecoder.GifFrame[] frames) {
			this.targetView = targetView;
			this.frames = frames;
			this.frameCount = frames.length;
			for (int i = 0; i < this.frameCount; i++) {
				// Sum of all frame delays, used only in the log line below.
				totalDuration = totalDuration + frames[i].delay;
			}
			Log.d("msg", "playTime= " + totalDuration);
		}

		public void run() {
			// A recycled frame is skipped but its delay still applies, so timing is kept.
			if (!frames[frameIndex].image.isRecycled()) {
				Message m = Message.obtain(frameHandler, 1,
						frames[frameIndex].image);
				m.sendToTarget();
			}
			// Schedules the next frame with the current frame's delay, then wraps the index; with
			// 3 frames, index 2 becomes 3 and then 0.
			targetView.postDelayed(this, frames[frameIndex++].delay);
			frameIndex %= frameCount;
		}

		public void start() {
			targetView.post(this);
		}

		public void release() {
			if (targetView != null) {
				// Pending callbacks are removed before frames is nulled, so run cannot execute
				// afterwards; the null view also makes frameHandler drop late messages.
				targetView.removeCallbacks(this);
			}
			targetView = null;

			if (frames != null) {
				for (GifDecoder.GifFrame frame : frames) {
					if (frame.image != null && !frame.image.isRecycled()) {
						frame.image.recycle();
						frame.image = null;
					}
				}
				frames = null;
			}
		}

	}
}
