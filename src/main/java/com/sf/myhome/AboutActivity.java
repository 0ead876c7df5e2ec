/*
 * Shows the about screen. onCreate picks the title from the application's commType, sends
 * back-button and row clicks to this activity's onClick, logs an analytics event named after the
 * title, and labels the update row with the installed version name. onClick opens feedback (only
 * for a logged-in user), the rich-text screen or the about-us screen, or starts a manual update
 * check whose callback answers with a dialog or a toast.
 */
package com.sf.myhome;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// commType "1" selects the community title and any other value selects the other title;
		// equals is called on commType, so a null value throws here.
		if (((DemoApp) getApplicationContext()).commType.equals("1"))
			((TextView) findViewById(R.id.tv_title)).setText("关于社区");
		else
			((TextView) findViewById(R.id.tv_title)).setText("关于我们");
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(
				0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AboutActivity.this.finish();
			}
		});
		findViewById(R.id.user_info).setOnClickListener(this);
		findViewById(R.id.user_favo).setOnClickListener(this);
		findViewById(R.id.version).setOnClickListener(this);
		findViewById(R.id.change).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);

		// The event name is the title text set above, so the two title variants are counted as
		// separate events.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		((TextView) findViewById(R.id.change)).setText("版本更新(V"
				+ getVersionName() + ",20150130)");
	}

	/**
	 * Looks up this app's own package in PackageManager and returns its versionName; if the lookup
	 * throws NameNotFoundException it returns the empty string, and the row then reads "(V," with
	 * no version.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);

			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		switch (viewId) {
		case R.id.user_favo:
			// Feedback opens only when BaseActivity's isUserLoggedIn returns true; otherwise this
			// branch starts nothing.
			if (isUserLoggedIn(this))
				startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.version:
			startActivity(new Intent(this, RichTextActivity.class));
			break;
		case R.id.change:
			// Auto popup is switched off so that the listener decides what to show; that is why
			// the update-available case calls showUpdateDialog itself.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int arg0, UpdateResponse arg1) {
					// Status codes outside 0 to 3 match no case and give no feedback.
					switch (arg0) {
					case 0: // 有更新
						UmengUpdateAgent.showUpdateDialog(AboutActivity.this,
								arg1);
						break;
					case 1: // 无更新
						Toast.makeText(AboutActivity.this, "已最新版本",
								Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(AboutActivity.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // 超时
						Toast.makeText(AboutActivity.this, "超时",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}

			});

			// Incremental patches are switched off before update(this) starts the check; the
			// result comes back through onUpdateReturned above.
			UmengUpdateAgent.setDeltaUpdate(false);
			UmengUpdateAgent.update(this);
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		default:
			break;
		}
	}
}
