/*
 * Shows an advertised page in a JavaScript-enabled WebView, using the "url" and "title" extras of
 * the launching intent. The favo action saves the ad into the local collects table unless a row
 * with the same content_url already exists. The query action opens the dialer with the "telephone"
 * extra. Every handler reads its values from getIntent().getExtras() again instead of from fields.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
public class AdWebviewActivity extends BaseActivity implements View.OnClickListener {

	WebView webView;
	int displayHeight = 0;
	boolean collected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_webview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayHeight = dm.heightPixels;
		webView = (WebView) this.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle.
		webView.loadUrl(getIntent().getExtras().getString("url"));
		String title = getIntent().getExtras().getString("title");
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdWebviewActivity.this.finish();
			}
		});

		findViewById(R.id.query).setOnClickListener(this);
		findViewById(R.id.favo).setOnClickListener(this);
		findViewById(R.id.layout).setVisibility(View.GONE);
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// A null value stays null, and the concatenation below then writes the four letters null
		// into the statement; for example it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.favo:
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(new Date());
			// When no user_id preference exists, the row is stored under user "0".
			String user_id = PrefsUtil.getPref(this, "user_id");
			if (user_id == null)
				user_id = "0";
			Bundle bundle = getIntent().getExtras();
			// Only content_url is compared; a non-empty query result is taken to mean the ad is
			// already collected.
			String content_url = ((DemoApp) getApplicationContext()).dataManager
					.query("select content_url from collects where content_url='"
							+ escapeSql(bundle.getString("url")) + "'");
			if (content_url.length() > 0) {
				Toast.makeText(this, "已收藏过", Toast.LENGTH_LONG).show();
				// Leaves the switch before the insert, so a duplicate is never written.
				break;
			}
			((DemoApp) getApplicationContext()).dataManager
					.execute("insert into collects ('title','time','img_url','content_url','telephone','type','user_id') values ('"
							+ escapeSql(bundle.getString("title"))
							+ "','"
							+ date
							+ "','"
							+ escapeSql(bundle.getString("imgUrl"))
							+ "','"
							+ escapeSql(bundle.getString("url"))
							+ "','"
							+ escapeSql(bundle.getString("telephone"))
							+ "','0','"
							+ escapeSql(user_id)
							+ "')");
			// Each new row gets type '0' and the local time formatted by sdf.
			Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			break;
		case R.id.query:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:"
							+ getIntent().getExtras().getString("telephone")));
			startActivity(intent);
		}

	}

}
