/*
 * Fetches the service details for the current community and the type held in
 * LicenseTypeActivity.selectedType, shows their info page in a WebView, and lets the user download
 * a form or move on to SocialInfoTypeActivity. onCreate sets up the views and calls
 * requestServiceInfo, whose response handler stores the parsed JSON in serviceData. The next
 * button and downloadDocument both read that field, so they rely on a successful response having
 * arrived first. downloadDocument shows a wait dialog and runs ContentDownloader on a worker
 * thread, and downloadFile posts its outcome to handler, which closes the dialog and shows a
 * toast.
 */
package com.sf.myhome.social;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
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

import org.json.JSONObject;

import unnamed.JsonUtil;

public class SocialRegionActivity extends BaseActivity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_region);
		// Underlined and coloured text makes this TextView look like a link.
		TextView tv=(TextView)super.findViewById(R.id.link);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.setTextColor(Color.rgb(45, 113, 160));
		// Only type 22 gets this replacement link text; other types keep the layout's text.
		if(LicenseTypeActivity.selectedType==22) {
			tv.setText("就业困难人员申请认定表下载");
		}
		TextView title = (TextView) super.findViewById(R.id.tv_title);
		title.setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：就业失业"); 
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.link).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		
		// INVISIBLE rather than GONE, so the hidden link still keeps its space in the layout.
		if(LicenseTypeActivity.selectedType==32) {
			tv.setVisibility(View.INVISIBLE);
		}
		// The request is asynchronous, so serviceData stays null until a success response is
		// handled.
		requestServiceInfo();
		
		
	}

	@Override
	public void onClick(View view) {	
		switch (view.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			// A null serviceData means no success response has been handled yet, so the next
			// screen is not opened.
			if(serviceData==null){
				showToast("数据获取失败");
			} else {
				Intent intent = new Intent(this, SocialInfoTypeActivity.class);	
				intent.putExtra("index", 0); 
				startActivity(intent);	
			}
			break;
			
		case R.id.link:
			downloadDocument();
			break;

		default:
			break;
		}
	}

	/**
	 * Set on the UI thread here and cleared either by handler or by the worker thread's catch
	 * block.
	 */
	private Dialog loadingDialog;
	private void downloadDocument() {
		loadingDialog = new Dialog(this,R.style.dialog);
		loadingDialog.setContentView(R.layout.dialog_wait);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		
		// The network and file work runs off the main thread because Android rejects network
		// access on the main thread; the result comes back through handler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					ContentDownloader down = new ContentDownloader();
					// The URL is the serviceinfo.downloadurl value from the saved response, and
					// the empty path means FileCache receives only the bare file name.
					down.downloadFile(serviceData.getJSONObject("serviceinfo").getString("downloadurl"), "", "lezhu_sheet.doc");
				} catch (Exception e) {
					e.printStackTrace();
					if(loadingDialog!=null && loadingDialog.isShowing()){
						loadingDialog.dismiss();				
					}
					loadingDialog = null;
				}				
			}
		}; 
		thread.start();
	}
	
	JSONObject serviceData=null;
	private void requestServiceInfo() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
			@Override
			public void handleResponse(final String response) {
				Resp resp;
				try {
					// Resp is parsed only to read state and message, while the full JSON is kept
					// in serviceData for its nested serviceinfo object.
					resp = JsonUtil.parseObject(response, Resp.class);
					// A state of "1" marks success; any other state shows the server message, and
					// a null message becomes the text "null" through the concatenation.
					if (resp.getState().equals("1")) {																	
						serviceData = new JSONObject(response);	
						WebView m_WebView=(WebView)findViewById(R.id.webview);
						m_WebView.getSettings().setJavaScriptEnabled(true);
						m_WebView.setScrollBarStyle(0);
						// The info page is loaded with JavaScript enabled.
						m_WebView.loadUrl(serviceData.getJSONObject("serviceinfo").getString("infourl"));
					} else {						
						showToast(resp.getMessage()+"");
					}
				} catch (Exception ex) {
					
				}
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.log("MgqDataHandler", "===in  onFailure=="+error.getMessage());
				showToast("连接网络失败请检查网络");
			}
		};
		RequestParams params = new RequestParams();		
		DemoApp myapp = (DemoApp) getApplicationContext();
		params.put("commid", myapp.commId);
		// The numeric type is sent as a string, for example 21 becomes "21".
		params.put("servicetype", String.valueOf(LicenseTypeActivity.selectedType));				
		RestClient.post(ApiConfig.getServiceInfoUrl, params, responseHandler);
	}
	
	
	/**
	 * A what of -1 means the download failed; any other what carries the success text in msg.obj.
	 * The dialog is always closed first and the field is cleared.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(loadingDialog!=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();				
			}
			loadingDialog = null;
			if (msg.what == -1) {
				showToast("下载失败");
			} else {
				showToast((String) msg.obj);
			}
		};
	};
	
	/**
	 * This is an inner class rather than a static one, so its methods can post to the activity's
	 * handler. The url field is overwritten by every call.
	 */
	public class ContentDownloader {
		private URL url = null;
			

		/**
		 * Lines are joined without separators. When an exception occurs, the method returns
		 * whatever was read before it, which may be "".
		 */
		public String downloadText(String urlStr) {
			StringBuffer sb = new StringBuffer();
			BufferedReader buffer = null;
			try {
				url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String line = null;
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

		// Replaces an existing file. Returns 0 on success, -1 on failure
		public int downloadFile(String urlStr,String path,String fileName) {
			InputStream inputStream = null;
			try {
				FileCache fileUtils = new FileCache();
				// Any earlier copy is deleted first so that the new download replaces it.
				fileUtils.deleteFile(path + fileName);
				inputStream = openStream(urlStr);
				File resultFile = fileUtils.writeStreamToFile(path,fileName, inputStream);
				if (resultFile == null) {
					handler.sendEmptyMessage(-1);
					return -1;
				} else {
					// The reported location is built from the external storage directory and
					// fileName only, so it ignores the path argument.
					handler.sendMessage(handler.obtainMessage(0, "下载文件保存到"+Environment.getExternalStorageDirectory()+"/"+fileName));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
				return -1;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		/**
		 * Returns null when the URL is malformed or the connection fails, because both exceptions
		 * are caught and only printed.
		 */
		public InputStream openStream(String urlStr) {
			InputStream inputStream = null;
			try {
				url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				inputStream = urlConn.getInputStream();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return inputStream;
		}
	}
}
