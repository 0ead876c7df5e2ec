/*
 * Referral screen that builds the invite page URL from the resolved ApiConfig.inviteSpreadUrl
 * followed by the mobile number saved in preferences. It shows that page in a WebView and shares
 * the same URL through ShareHelper.
 */
package com.sf.myhome.extension;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.h5.ShareHelper;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.PrefsUtil;

/**
 * 推荐好友有奖：显示本人的邀请推广页，并把推广链接分享给微信好友
 */
public class ExtensionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extension_activity_layout);
		initTitleBar("推荐好友有奖");

		final String spreadUrl = ApiConfig.ServerConfig.resolve(ApiConfig.inviteSpreadUrl)
				+ PrefsUtil.getString(this, "mobile");
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(spreadUrl);

		findViewById(R.id.extension_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing false skips the saved share link, so the spread URL set next is the link
				// that is shared. Type 1 is a WeChat friend share.
				ShareHelper shareHelper = new ShareHelper(ExtensionActivity.this, false);
				shareHelper.setShareSiteUrl(spreadUrl);
				shareHelper.share(1);
			}
		});
	}
}
