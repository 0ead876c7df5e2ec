/*
 * Builds the profile hub, where each of nine entries sends a click to another screen, plus logout
 * and account-refresh actions. Most entries first ask the base class's isUserLoggedIn, and two
 * open without it. Logout blanks the stored credentials that the my6 entry reads, so after logout
 * that entry goes to city selection instead of re-login. The hardware back key is intercepted so
 * that two quick presses close the screen.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.SelectCityActivity;
import com.sf.myhome.deal.MyNeibarActivity;
import com.sf.myhome.guard.FeedBackListActivity;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.login.LoginActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.vo.Resp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		findViewById(R.id.my0).setOnClickListener(this);
		findViewById(R.id.my1).setOnClickListener(this);
		findViewById(R.id.my2).setOnClickListener(this);
		findViewById(R.id.my3).setOnClickListener(this);
		findViewById(R.id.my4).setOnClickListener(this);
		findViewById(R.id.my5).setOnClickListener(this);
		findViewById(R.id.my6).setOnClickListener(this);
		findViewById(R.id.my7).setOnClickListener(this);
		findViewById(R.id.my8).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("我的");
		((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.CENTER);
		// INVISIBLE rather than GONE keeps these views taking their layout space, so the centered
		// title stays in place while this top-level screen hides back navigation.
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_line).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
		case R.id.my6:
			// An empty or missing stored user id means nobody is logged in, so the user picks a
			// city. Otherwise relogin replays the stored mobile and password to the login
			// endpoint.
			String user_id = PrefsUtil.getString(this, "user_id");
			if (user_id == null || user_id.length() == 0) {
				Intent localIntent = new Intent(this, SelectCityActivity.class);
				startActivity(localIntent);
			} else {
				relogin();
			}
			break;
	

		case R.id.my7:
			showLogoutDialog();
			break;

		// Entries my0 to my4 open their screen only when isUserLoggedIn returns true, and do
		// nothing here otherwise.
		case R.id.my0:
			if(isUserLoggedIn(this)) {
			    intent = new Intent(this, MyNeibarActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my1:
			if(isUserLoggedIn(this)) {
				Intent localIntent = new Intent(this, SelectBankCardActivity.class); 
				localIntent.putExtra("is_open_pocket", true);
				startActivity(localIntent);
			}
			break;
		case R.id.my2:
			if(isUserLoggedIn(this)) {
			    startActivity(new Intent(this, CheckThingsResultActivity.class));
			}
			break;
		case R.id.my3:
			if(isUserLoggedIn(this)) {
				intent = new Intent(this, MyReportListActivity.class);
				intent.putExtra("type","1");
				startActivity(intent);
			}
			break;
		case R.id.my4:
			if(isUserLoggedIn(this)) {
				intent = new Intent(this, FeedBackListActivity.class);
				startActivity(intent);
			}
			break;
		// my8 and my5 skip the login check. my8 opens the order web page in H5Activity with empty
		// paras and callback extras.
		case R.id.my8:
			intent = new Intent(this, H5Activity.class);
			intent.putExtra("title", "我的订单");
			intent.putExtra("paras", "");
			intent.putExtra("url", AppUrls.myOrderUrl);
			intent.putExtra("callback","");
			startActivity(intent);
			break;
		case R.id.my5:
			intent = new Intent(this,  CommonSettingsActivity.class);
			startActivity(intent);
			break;
		}
	}

	void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定注销该帐号？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Blanking these keys rather than removing them is enough for the emptiness check
				// in onClick to treat the user as logged out.
				PrefsUtil.putString(MyActivity.this, "user_id", "");
				PrefsUtil.putString(MyActivity.this, "mobile", "");
				PrefsUtil.putString(MyActivity.this, "password", "");
				((DemoApp)MyActivity.this.getApplicationContext()).commId = null; 
				Intent intent = new Intent(MyActivity.this, LoginActivity.class);
				// CLEAR_TOP finishes any activities above an existing LoginActivity in the task,
				// and this screen then finishes itself too.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MyActivity.this.startActivity(intent);
				MyActivity.this.finish();
			}
		});

		builder.setNegativeButton("取消", null);

		builder.create().show();
	}

	private void relogin() {
		DataResponseHandler responseHandler = new DataResponseHandler(MyActivity.this,true,false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler","response="+response) ;
				Resp resp=JsonUtil.parseObject(response, Resp.class);
				// State "1" means the stored credentials were accepted. The raw response is parsed
				// again to take the data array, which is passed as a string extra so that
				// SelectHomeActivity can rebuild it.
				if(resp.getState().equals("1")){
					// Stores this screen's class name in the shared DemoApp object before opening
					// the home picker. A JSON error only prints the trace, and no screen opens.
					try {
						((DemoApp)MyActivity.this.getApplicationContext()).locationText = MyActivity.this.getClass().getName();
						JSONArray array = new JSONObject(response).getJSONArray("data");
						Intent localIntent = new Intent(MyActivity.this, SelectHomeActivity.class);
						localIntent.putExtra("house", array.toString());
						localIntent.putExtra("mobile", "");
						MyActivity.this.startActivity(localIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}else {
					MyActivity.this.showToast(""+resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				// A null error skips the log line, but the failure toast still shows.
				if(error != null)
				LogUtil.error("MgqDataHandler","===in  onFailure=="+error.getMessage());
				MyActivity.this.showToast("网络连接失败");
			}

		};
		RequestParams params = new RequestParams();
		params.put("mobile", PrefsUtil.getString(this, "mobile"));
		params.put("password", PrefsUtil.getString(this, "password"));
		RestClient.post(ApiConfig.userLoginUrl, params, responseHandler);
	}

	/**
	 * Time of the last press that showed the exit toast. Because it starts at zero, the first
	 * press always falls outside the window.
	 */
	private long backPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here and never reaches the base class, while every other key gets
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitOnDoubleBack();
			result =  true;
		} else {
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// A second back press within two seconds closes the screen.
	public void exitOnDoubleBack() {
		// If a toast-showing press comes at 10000 ms and the next at 11500, the gap is 1500, not
		// over 2000, so the screen finishes. A gap of exactly 2000 also finishes, and a press at
		// 12500 restarts the window.
		if (System.currentTimeMillis() - backPressTime > 2000) {
			Toast.makeText(MyActivity.this, "再按一次退出 应用", Toast.LENGTH_SHORT).show();
			backPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

}
