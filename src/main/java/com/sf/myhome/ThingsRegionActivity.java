/*
 * Shows a community service page whose content comes from the server. On creation it posts the
 * community id and the selected service type. A reply with state "1" is kept in serviceInfo, its
 * info URL is loaded into a WebView, and the download link is hidden when no download URL is
 * given. The stored JSON then drives both follow-up actions: the continue button passes its
 * handleways and registcondition arrays to ThingsChooseActivity, and the link starts a background
 * download through the inner Fetcher, which reports back through messageHandler.
 */
package com.sf.myhome;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.license.LicenseTypeActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class ThingsRegionActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Wait dialog shown while a download runs; created in startDownload and set back to null by
	 * messageHandler when a result arrives.
	 */
	private Dialog waitDialog;
	/**
	 * Whole service-info reply; it stays null until a reply with state "1" arrives, so any click
	 * handled before that sees null.
	 */
	JSONObject serviceInfo=null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_things_region);
		
		TextView tv=(TextView)findViewById(R.id.link);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.setTextColor(Color.rgb(45, 113, 160));
		
		((TextView)findViewById(R.id.tv_title)).setText("社区办事");

		MobclickAgent.onEvent(this,"社区办事：生育证");
		
		 ((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		 findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);


		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.link).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		
		// The request is asynchronous, so serviceInfo is filled in later by the response handler,
		// not by the time onCreate returns.
		loadServiceInfo();
		
		
	}
	
 
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId())
		{
		case R.id.logout:
			// Covers a click before the service info has loaded or after loading failed.
			if(serviceInfo==null)
			{
				showToast("数据获取失败");
			}
			else
			{ 
		        Intent intent=new Intent(this,ThingsChooseActivity.class);
		        try{
		        	// Both arrays travel as JSON text; if either key is missing, the JSONException
		        	// skips startActivity and nothing opens.
		        	intent.putExtra("handleways", serviceInfo.getJSONArray("handleways").toString());
		        	intent.putExtra("registcondition", serviceInfo.getJSONArray("registcondition").toString());
		        	
		        	startActivity(intent);
		        }catch(JSONException e )
		        {
		        	e.printStackTrace();
		        }
		
			}
			break;
		case R.id.ibBack:
			finish();
			break;
		case R.id.link:
			startDownload();
			break;
		default:
			break;
		}
	}
	 

	
	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper and its toasts run on the UI thread even when Fetcher posts from the
	 * download thread. A what of -1 shows the failure toast; any other value shows msg.obj as the
	 * text.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
 
 
			if (waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			waitDialog = null;
			
			if(msg.what == -1){
				showToast("下载失败");
			}else{
					showToast((String)msg.obj);
			}
		}
	};
	
	private void startDownload(){
		// The dialog is assigned before the thread starts so that messageHandler can find and
		// dismiss it when the result is posted.
		waitDialog = new Dialog(this, R.style.dialog);
		
		waitDialog.setContentView(R.layout.dialog_wait);
		waitDialog.setCancelable(true);
		waitDialog.show();
		
		new Thread(){
			@Override
			public void run() {
				try {
					Fetcher down = new Fetcher();
					// The download URL is read from the stored JSON; a null serviceInfo or a
					// missing key throws here and lands in the catch below. The path argument is
					// empty, so FileCache receives the file name alone.
					down.downloadFile(serviceInfo.getJSONObject("serviceinfo").getString("downloadurl"), "", "lezhu_sheet.doc");
				} catch (Exception e) {
					e.printStackTrace();
					if (waitDialog != null && waitDialog.isShowing()){
						waitDialog.dismiss();
					}
					waitDialog = null;
				}
			}
		}.start();
	}
	
	
	//利用webview显示信息
	
	private void loadServiceInfo() {
		DataResponseHandler responseHandler = new DataResponseHandler(this,true, false) {
			@Override
			public void handleResponse(String jsonString) {
				try {
					// The reply is parsed twice: once as Resp to read state and message, then as a
					// raw JSONObject kept for later key lookups.
					Resp resp = JsonUtil.parseObject(jsonString, Resp.class);
					if (resp.getState().equals("1")) {
					//设置信息
						 serviceInfo=new JSONObject(jsonString);
						 
						 WebView m_WebView = (WebView) findViewById(R.id.webview);
						 
						 m_WebView.getSettings().setJavaScriptEnabled(true);
						 m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						 m_WebView.loadUrl(serviceInfo.getJSONObject("serviceinfo").getString("infourl"));
						
						// A download URL with no characters hides the link, and an invisible view
						// takes no clicks, so startDownload cannot start without a target.
						if(serviceInfo.getJSONObject("serviceinfo").getString("downloadurl").length()==0)
							findViewById(R.id.link).setVisibility(View.INVISIBLE);
						
					} else {
						showToast(resp.getMessage() + "");
					}
				} catch (Exception e) {
					// Any parsing or missing-key error after a successful request is reported with
					// the same network-failure toast.
					showToast("连接网络失败请检查网络");
				}

			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.log("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("连接网络失败请检查网络");
			}

		};

		RequestParams params = new RequestParams();		
		// The community id is read from the application object, and the service type comes from
		// the static selection made in LicenseTypeActivity.
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		params.put("servicetype", String.valueOf(LicenseTypeActivity.selectedType));
		RestClient.post(ApiConfig.getServiceInfoUrl, params, responseHandler);
	}

	
	/**
	 * Blocking HTTP helpers meant to run off the UI thread; each call opens its own connection and
	 * overwrites the url field.
	 */
	public class Fetcher {
		 
		private URL url = null;

		public String fetchText(String urlStr) {
			StringBuffer sb = new StringBuffer();
			String line = null;
			BufferedReader buffer = null;
			try {
				// 创建一个url对象
				url = new URL(urlStr);
				// 创建一个Http连接
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				// 使用IO流读取数据
				buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				// Lines are appended without separators, so the returned text loses its line
				// breaks.
				while ((line = buffer.readLine()) != null) {
					sb.append(line);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}

		/**
		 * 下载文件
		 * 
		 * @return -1下载失败 0下载成功
		 */
		public int downloadFile(String urlStr, String path, String fileName) {
			// Starts at -1 and becomes 0 only after the file is written and the success message is
			// posted.
			int rvCode = -1;
			// 返回值
			InputStream inputStream = null;
			try {
				FileCache fileUtils = new FileCache();
				// Any earlier copy is removed so that the file is downloaded again.
				fileUtils.deleteFile(path + fileName);

				// openStream returns null rather than throwing when the connection fails.
				inputStream = openStream(urlStr);
				File resultFile = fileUtils.writeStreamToFile(path, fileName, inputStream);
				// 保存文件
				if (resultFile == null) {
					// A null file from FileCache is posted as what -1, which messageHandler shows
					// as the failure toast.
					messageHandler.sendEmptyMessage(-1);
					return -1;
				}

				// Posted as what 0 with the save-location text as obj, which messageHandler shows
				// directly.
				messageHandler.sendMessage(messageHandler.obtainMessage(0, "下载文件保存到" + Environment.getExternalStorageDirectory() + "/" + fileName));
				
				rvCode = 0;
		
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(0);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return rvCode;
		}

		/**
		 * Returns null instead of throwing on a malformed URL or an I/O error, so every caller has
		 * to allow for null.
		 */
		public InputStream openStream(String urlStr) {
			InputStream inStr = null;
			try {
				url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				inStr = urlConn.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return inStr;
		}
	}
}
