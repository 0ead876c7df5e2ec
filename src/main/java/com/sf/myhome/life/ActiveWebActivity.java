/*
 * Shows one web page in a WebView, taking its url, title and linkType from the Intent extras sent
 * by the screens that open it. JavaScript is enabled and the page gets a single-column, zoomable
 * layout.
 */
package com.sf.myhome.life;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

/**
 * 生活活跃页面
 */
public class ActiveWebActivity extends BaseActivity {
	
	private WebView webView;
	
	// 传入的参数
	private String url;
	private String title;
	private String linkType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_web_activity_layout);

		// 得到之前activity传递过来的信息
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		// linkType must be present, because the link handler in loadWebView calls equals on it.
		linkType = intent.getStringExtra("linkType");
		
		initTitleBar(title);
		
		loadWebView(); // 根据url获取网页信息
	}

	private void loadWebView() {
        webView = (WebView) findViewById(R.id.webview);       
        webView.loadUrl(url);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    webView.getSettings().setLoadWithOverviewMode(true);  //自适应屏幕
	    webView.getSettings().setSupportZoom(true); //支持缩放
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link is loaded into this same view; returning true when linkType
                // is "0" marks the link as handled, while false lets the WebView carry on loading
                // it itself.
                view.loadUrl(url);
                
                // 根据linkType判断是不是返回
                return linkType.equals("0") ? true : false;
            }
           
        });
    }
}
