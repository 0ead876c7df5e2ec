/*
 * Shows the "website_url" extra in a WebView with JavaScript on and a progress bar that hides at
 * 100. The extra is passed to loadData as HTML markup rather than opened as an address.
 */
package com.sf.myhome.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sf.myhome.R;

public class PlayWebActivity extends BaseActivity {
	private WebView webView;
	private String websiteUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payweb_activity_layout);
		websiteUrl = getIntent().getStringExtra("website_url");// 从上一个界面获取
		Log.v("hy", "m_strCurURL----->" + websiteUrl);
		webView = (WebView) findViewById(R.id.web_view);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // Enable JavaScript
		// 进度条显示
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Any value below 100 shows the bar again and updates it.
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// With a non-null extra, shouldOverrideUrlLoading returns true, so tapped links do not
		// navigate.
		if (websiteUrl != null) {
			// 拦截页面内的跳转
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			});
		}

		webSettings.setDefaultTextEncodingName("UTF -8");

		webView.loadData(websiteUrl, "text/html", "UTF-8");

	}

}
