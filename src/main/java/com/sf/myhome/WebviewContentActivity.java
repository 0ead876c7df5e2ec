package com.sf.myhome;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewContentActivity extends BaseActivity {

	WebView webView;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_content);
		// On a new activity loadingDialog is still null, so the dialog is always built and shown
		// here.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new Dialog(this, R.style.dialog);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait,
					null);
			loadingDialog.setContentView(view);
			ImageView progress = (ImageView) view.findViewById(R.id.progress);
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
					R.anim.progress);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			progress.startAnimation(operatingAnim);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 当页面将要加载时
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The test is a substring match, so any URL containing tel: opens the dialer with
				// that URL. The WebView then stops and steps back.
				if (url.contains("tel:")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse(url)));
					view.stopLoading();
		            view.goBack();
				} else if (url.contains("")) {

				}
			}

			// 当页面加载结束时
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Cleared after the first finished page, so later navigations show no wait dialog.
				loadingDialog = null;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				 // Any certificate error cancels that load.
				 handler.cancel() ; 
			}
			
			
		});
		((TextView) findViewById(R.id.tv_title)).setText(getIntent()
				.getStringExtra("title"));
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.ibBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		String url = getIntent().getStringExtra("url");
		if(!url.contains("http://")&&!url.contains("https://"))
			url = "http://" + url;
		webView.loadUrl(url);
		// Tests the original extra, not the prefixed url.
		if(getIntent().getStringExtra("url").contains("partner.example")){
			findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.titleRight)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_ap, 0, 0, 0);
			findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:123456"));
					startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void finish() {
      // Both the title back button and the back key call finish, so every exit replaces the page
      // with about:blank first.
      webView.loadUrl("about:blank");
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key closes the screen; it never steps back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
