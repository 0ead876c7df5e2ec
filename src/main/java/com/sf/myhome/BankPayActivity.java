/*
 * Builds a payment query string from the JSON in the "info" intent extra, appends the MD5 hex
 * digest of that string as MAC, and loads the resulting URL in a WebView. A WebViewClient shows a
 * progress bar while each page loads. When a page URL contains "&SIGN=", it finishes the two most
 * recent activities tracked by DemoApp and then this one. md5 supplies the digest and is called
 * once per onCreate.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sf.myhome.sys.DemoApp;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankPayActivity extends Activity
{
	/**
	 * Parsed from the "info" extra in onCreate; it stays null if parsing fails.
	 */
	JSONObject payInfo = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_pay);		
		((TextView)findViewById(R.id.tv_title)).setText("在线支付");
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		//返回
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();			
			}	    		
		});		
		
		try{
			// A JSONException anywhere in this block skips all WebView setup, leaving the page
			// blank, while the analytics event below still fires.
			payInfo = new JSONObject(getIntent().getExtras().getString("info"));
			String money = "";
			// The amount is read from "money" if present, otherwise from "payment"; if neither key
			// exists, the second getString throws and the outer catch abandons setup.
			try{
				money = payInfo.getString("money");
			}
			catch (JSONException ex)
			{
				money = payInfo.getString("payment");				
			}					
			
			
			// The field order and the empty REMARK1/REMARK2 values are part of the hashed string,
			// so any change here also changes the MAC appended below.
			String info = "MERCHANTID="+payInfo.getString("merchantid")+"&"+"POSID="+payInfo.getString("posid")+"&"+
			"BRANCHID="+payInfo.getString("branched")+"&"+"ORDERID="+payInfo.getString("orderid")+"&"+"PAYMENT="+money
			+"&"+"CURCODE=01"+"&"+"TXCODE=520100"+"&"+"REMARK1="+""+
			"&"+"REMARK2=";
			
			String md5Info = md5(info);
			
			// The base address passes through ApiConfig.ServerConfig.resolve before the query
			// string and MAC are appended.
			String url = com.sf.myhome.sys.ApiConfig.ServerConfig.resolve("https://ibsbjstar.ccb.com.cn/app/ccbMain?")+info+"&MAC="+md5Info;	
			
			WebView m_WebView = (WebView) findViewById(R.id.webview);
			m_WebView.getSettings().setJavaScriptEnabled(true);
			m_WebView.getSettings().setJavaScriptEnabled(true);
			m_WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			m_WebView.getSettings().setAllowFileAccess(true);
			m_WebView.getSettings().setSupportZoom(true);
			m_WebView.getSettings().setBuiltInZoomControls(true);
			m_WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			m_WebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			m_WebView.getSettings().setDomStorageEnabled(true);
			m_WebView.getSettings().setDatabaseEnabled(true);
			m_WebView.setWebChromeClient(new WebChromeClient());
			m_WebView.setScrollBarStyle(0);
			
			m_WebView.loadUrl(url);
			m_WebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
					findViewById(R.id.processBar).setVisibility(View.VISIBLE);    		

					// The loop walks back from the last tracked index, so with count 5 it finishes
					// and removes indices 4 and 3, then this activity closes itself.
					if(url.contains("&SIGN=")){
						
						List<Activity> array = ((DemoApp)getApplicationContext()).getActivities();
				    	
						int count = array.size();
				        
				    	
				    	for(int i = count - 1; i >= count - 2; i--){
				    		Activity act = array.get(i);
				    		act.finish(); 
				    		array.remove(act);
				    	}
				    	
				        finish();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					findViewById(R.id.processBar).setVisibility(View.INVISIBLE);
				}
			});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		

		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());

	}

	/**
	 * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
	 * hex characters, or an empty string if MD5 is unavailable.
	 */
	public String md5(String sSecret) 
	{
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");			
			bmd5.update(sSecret.getBytes());
			StringBuffer buf = new StringBuffer();           
			byte[] b = bmd5.digest();

			for (int offset=0, bLen=b.length; offset<bLen; offset++) {
				// Java bytes are signed, so -1 becomes 255 here; values below 16 get a leading "0"
				// so each byte yields two digits, e.g. 10 gives "0a".
				int i = b[offset];
				if(i<0){
					i+=256;
				}
				if(i<16){
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
