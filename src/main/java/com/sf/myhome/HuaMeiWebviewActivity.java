/*
 * Shows an article URL in a WebView with a wait dialog during page loads. Buttons open a chat
 * page, dial a number, save the article as a favourite in the local collects table, and change the
 * text size. The url, title, imgUrl and flag extras from the launching intent drive the page, the
 * title and the favourite row. A nonzero flag hides the button layout, and the chat page launched
 * from here passes one.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class HuaMeiWebviewActivity extends BaseActivity implements OnClickListener{
	/**
	 * Shared between page start and finish so one dialog covers a load; set to null after each
	 * finish.
	 */
	private Dialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hua_mei_webview);
		WebView browser = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setPluginState(PluginState.ON);
		Intent intent = getIntent();
		browser.loadUrl(intent.getStringExtra("url"));
		browser.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A new dialog is made only when none is showing, so redirects during one load do
				// not stack dialogs.
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = new Dialog(HuaMeiWebviewActivity.this,
							R.style.dialog);
					waitDialog.setContentView(R.layout.dialog_wait);
					waitDialog.setCancelable(true);
					waitDialog.show();
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// Cleared even when the user cancelled the dialog, so the next page start shows a
				// fresh one.
				waitDialog = null;
			}
			
		});
		((TextView)findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));	
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HuaMeiWebviewActivity.this.finish();
			}});
		// getExtras() must be non-null here; the list screen passes flag 0 and the chat button
		// passes 1.
		if(this.getIntent().getExtras().getInt("flag")!=0){
			findViewById(R.id.layout).setVisibility(View.GONE);
		}
		findViewById(R.id.link).setOnClickListener(this);
		findViewById(R.id.query).setOnClickListener(this);
		findViewById(R.id.favo).setOnClickListener(this);
		findViewById(R.id.font).setOnClickListener(this);
		findViewById(R.id.font_0).setOnClickListener(this);
		findViewById(R.id.font_1).setOnClickListener(this);
		findViewById(R.id.font_2).setOnClickListener(this);
		findViewById(R.id.font_3).setOnClickListener(this);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link:
			// Reopens this screen with flag 1, so the chat page appears without these buttons.
			Intent in = new Intent(HuaMeiWebviewActivity.this,HuaMeiWebviewActivity.class);
			in.putExtra("title", "在线留言");
			in.putExtra("url", "http://chat.example/LR/Chatpre.aspx?id=CHAT_ACCOUNT_ID&lng=cn&r=www.shop.example&p=wx.qq.com");
			in.putExtra("flag",1);
			startActivity(in);
			break;
		case R.id.query:
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri
					.parse("tel:0000-00000000"));
			startActivity(intent);
			break;
		case R.id.favo:
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(new Date());
			String user_id=PrefsUtil.getString(HuaMeiWebviewActivity.this, "user_id");
			// An absent stored user id is saved as "0".
			if(user_id==null){
				user_id="0";
			}
			Bundle bundle=this.getIntent().getExtras();
			String idSql="select content_url from collects where content_url='"+escapeSql(bundle.getString("url"))+"'";
			// Any non-empty result means a row with this content_url exists, so duplicates are
			// refused by URL alone.
			String id=((DemoApp)getApplicationContext()).dataManager.queryString(idSql);
			if(id.length()>0){
				Toast.makeText(this, "已收藏过", Toast.LENGTH_LONG).show();
				return;
			}
			// Row fields are the title, the current timestamp, the image URL, the article URL, a
			// fixed phone number, type "0" and the user id, with each extra passed through
			// escapeSql first.
			String sql="insert into collects ('title','time','img_url','content_url','telephone','type','user_id') values ('"
					+ escapeSql(bundle.getString("title")) + "','"
					+ date + "','"
					+ escapeSql(bundle.getString("imgUrl")) + "','"
					+ escapeSql(bundle.getString("url")) + "','"
					+"0000-00000000"+ "','"
					+"0"+ "','"
					+escapeSql(user_id)+"')";
			((DemoApp)getApplicationContext()).dataManager.execSql(sql);
			Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			break;
		case R.id.font:
			LinearLayout m_layout = (LinearLayout) findViewById(R.id.font_layout);  
			// Toggles only between INVISIBLE and VISIBLE, so a layout that starts GONE becomes
			// INVISIBLE on the first tap.
			if(m_layout.getVisibility()==View.INVISIBLE){
				m_layout.setVisibility(View.VISIBLE);
			}else{
				m_layout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.font_0:
			// font_0 to font_3 map to SMALLER, NORMAL, LARGER and LARGEST, and each change applies
			// to the live WebView settings.
			WebSettings webSettings_0 = ((WebView)findViewById(R.id.webview)).getSettings();
			webSettings_0.setTextSize(TextSize.SMALLER);
			break;
		case R.id.font_1:
			WebSettings webSettings_1 = ((WebView)findViewById(R.id.webview)).getSettings();
			webSettings_1.setTextSize(TextSize.NORMAL);
			break;
		case R.id.font_2:
			WebSettings webSettings_2 = ((WebView)findViewById(R.id.webview)).getSettings();
			webSettings_2.setTextSize(TextSize.LARGER);
			break;
		case R.id.font_3:
			WebSettings webSettings_3 = ((WebView)findViewById(R.id.webview)).getSettings();
			webSettings_3.setTextSize(TextSize.LARGEST);
			break;
		default:
			break;
		}
	}

}
