/*
 * Shows an HTML page stored in preferences under "token_pay_content" for opening UnionPay payment,
 * with JavaScript, zoom and file access enabled. Leaving through the back button or the back key
 * closes the screen two seconds later and broadcasts "com.sf.myhome.bankcard_info". resultHandler
 * does the same close and broadcast at once when it gets a message with what 1 and the page URL
 * contains "result"; resultPollTask posts such messages when run.
 */
package com.sf.myhome.tokenpay.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.PrefsUtil;

import java.util.TimerTask;

public class WebActivity extends BaseActivity {

	private WebView webView;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity_layout);

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWithDelay();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("银联支付开通");

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error stops the load instead of continuing.
				handler.cancel();
			}
		});
		// With a null base URL, the stored markup is loaded as in-memory data.
		webView.loadDataWithBaseURL(null,PrefsUtil.getString(this,"token_pay_content"),"text/html", "utf-8",null);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			closeWithDelay();
		}
		// The key event is still passed to super after the delayed close is scheduled.
		return super.onKeyUp(keyCode, event);
	}
	
	public void closeWithDelay(){

		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				finish();
				Intent intent = new Intent();
				intent.setAction("com.sf.myhome.bankcard_info");
				WebActivity.this.sendBroadcast(intent);
			}
		};
		// Delay of 2000 ms; finish and the broadcast run together in that runnable.
		handler.postDelayed(runnable, 2000);
	}

	final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (webView.getUrl().contains("result")) {
					finish();
					Intent intent = new Intent();
					intent.setAction("com.sf.myhome.bankcard_info");
					sendBroadcast(intent);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	TimerTask resultPollTask = new TimerTask() {
		public void run() {
			// ask the handler to check whether the page has reached the result URL
			Message msg = new Message();
			msg.what = 1;
			// Sent to resultHandler so the URL check and finish happen on the thread that created
			// the handler, not on the timer thread.
			resultHandler.sendMessage(msg);
		}
	};

}
