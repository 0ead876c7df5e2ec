/*
 * Handles incoming push messages: it parses their JSON payload, raises app-wide flags, broadcasts
 * to the home screen and posts a local notification. onMessage reads the body extra, takes
 * body.custom.infotype and passes the custom object with that type to showNotification, which uses
 * the type to choose where the notification leads.
 */
package com.sf.myhome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");

			JSONObject jsonObj = new JSONObject(message);

			JSONObject body = jsonObj.getJSONObject("body");
			JSONObject json = body.getJSONObject("custom");

			String type = json.getString("infotype");

			// Two specific infotype values set the first or the second entry of the app's
			// pushFlags; other types set neither.
			if (type.equals("10000004")) {
				((DemoApp) getApplicationContext()).pushFlags[0] = true;
			}
			if (type.equals("3")) {
				((DemoApp) getApplicationContext()).pushFlags[1] = true;
			}
			
			
			// This broadcast is sent for every message that parses, whatever its type.
			Intent intent2 = new Intent("com.sf.myhome.HomeActivity");
			sendBroadcast(intent2);
			
			showNotification(json, type);

		} catch (Exception e) {
			// Any parse failure, such as a missing body or infotype, ends processing, so that
			// message raises no flag, sends no broadcast and posts no notification.
			Log.e(TAG, e.getMessage());
		}

	}

	/*
	 * 本地通知
	 */
	private void showNotification(JSONObject json, String type) {
		String title = "";
		String url = "";
		// Both fields are read in one try, so a missing infotitle also leaves url empty.
		try {
			title = json.getString("infotitle");

			url = json.getString("infourl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.ic_notify_status, "乐住"
						+ "\n" + title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 设置默认灯光
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// 设置默认声音和灯光
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		
		notification.ledARGB = Color.BLUE;    
		notification.ledOnMS = 5000;
		
		CharSequence contentTitle = "乐住";
		CharSequence contentText = title;

		((DemoApp) this.getApplicationContext()).pushTitles.add(title);
		PendingIntent contentItent ;
		Intent notificationIntent;
				// Type "10" opens SelectBankCardActivity with is_open_pocket set; every other type
				// opens infourl in WebviewActivity with type "2" and the title as name.
				if (type.equals("10")) {
					notificationIntent = new Intent(this,
							SelectBankCardActivity.class);
					notificationIntent.putExtra("is_open_pocket", true);

					 contentItent = PendingIntent.getActivity(this, 0,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(this, contentTitle,
							contentText, contentItent);

				} else {
					notificationIntent = new Intent(this,
							WebviewActivity.class);

					notificationIntent.putExtra("url", url);
					notificationIntent.putExtra("title", "");
					notificationIntent.putExtra("imgUrl", "");
					notificationIntent.putExtra("type", "2");
					notificationIntent.putExtra("telephone", "");
					notificationIntent.putExtra("name", title);
					contentItent = PendingIntent.getActivity(this, 0,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(this,
							contentTitle, contentText, contentItent);
				}

		

		// Every message uses notification id 0 and request code 0 with FLAG_UPDATE_CURRENT, so
		// each new push replaces the previous notification and overwrites its intent extras.
		mNotificationManager.notify(0, notification);
	}

}
