/*
 * Runs a once-a-day lucky draw started by shaking the phone or tapping the gift button. The
 * accelerometer listener is registered in onResume and removed in onPause. A strong reading
 * removes it, plays a sound and posts MSG_GIFT_READY with a two-second delay to resultHandler,
 * which calls drawGift. drawGift compares today's date with the last saved draw date and either
 * shows the no-chance dialog or posts the community id to the draw endpoint. Any server answer
 * then opens GiftResultActivity and records today's date. A network failure registers the shake
 * listener again so the user can retry.
 */
package com.sf.myhome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.CouponValidator;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class GiftViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code used only between the shake listener and resultHandler.
	 */
	private static final int MSG_GIFT_READY = 10;
	private SensorManager sensorManager;
	private SensorEventListener shakeListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Accelerometer values are in m/s², and gravity alone is about 9.8, so one axis must
			// pass roughly twice gravity. For example, x = 20 triggers a draw while x = 15 does
			// not.
			int shakeThreshold = 19;// 摇晃判定阈值
			if (Math.abs(x) > shakeThreshold || Math.abs(y) > shakeThreshold
					|| Math.abs(z) > shakeThreshold) {
				if (sensorManager != null) {
					// Unregistering on the first strong reading makes one shake queue one draw.
					// Without it, every later event above the threshold during the same shake
					// would post another MSG_GIFT_READY.
					sensorManager.unregisterListener(shakeListener);
				}
				MediaPlayer mp = MediaPlayer.create(GiftViewActivity.this,R.raw.gift);       
                mp.start();
				Message msg = new Message();
				msg.what = MSG_GIFT_READY;
				resultHandler.sendMessageDelayed(msg, 2000);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Created as a field on the main thread, so drawGift runs on the UI thread after the delay.
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GIFT_READY:
				drawGift();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_view);
		findViewById(R.id.gift).setOnClickListener(this);
		findViewById(R.id.skip).setOnClickListener(this);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GiftViewActivity.this.finish();
			}
		});
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		MobclickAgent.onEvent(this,"抽奖活动");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here also re-arms shaking whenever the screen returns to the foreground,
		// even after an earlier shake removed the listener.
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(shakeListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得到的数据类型，第三个参数是获取数据的频率
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {// 取消监听器
			sensorManager.unregisterListener(shakeListener);
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.skip) {
			finish();
		} else if (R.id.gift == arg0.getId()) {
			// A tap calls drawGift at once, without the sound or two-second delay used for shakes.
			drawGift();
		}
	}

	void showNoChanceDialog() {
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_gift);
		mDialog.setCancelable(false);
		View.OnClickListener ls = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				finish();
			}
		};
		((TextView) mDialog.findViewById(R.id.title)).setVisibility(View.GONE);
		((TextView) mDialog.findViewById(R.id.content)).setText("亲，每天只有一次抽奖机会哦\n明天再来吧");
		((Button) mDialog.findViewById(R.id.left)).setText("确认");
		mDialog.findViewById(R.id.left).setOnClickListener(ls);
		mDialog.findViewById(R.id.right).setVisibility(View.GONE);
		mDialog.findViewById(R.id.close).setVisibility(View.GONE);
		mDialog.show();
	}

	private void drawGift() {
		// A result of "error" falls back to the date kept in preferences under "gift_data", the
		// same key written after a draw.
		String res = CouponValidator.readDrawDate(this);
		if(res.equals("error")){
			res =PrefsUtil.getString(this, "gift_data");
		}
		if (res==null) {res="";}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(); // 获取当前时间
		String str = sdf.format(date);
		// yyyy-MM-dd strings sort in date order because the fields are zero-padded and the most
		// significant come first, so "09" sorts before "10" for months. A stored date equal to or
		// later than today blocks the draw.
		if (str.compareTo(res) <= 0) {// 同一天日期
			showNoChanceDialog();
		} else {
			DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {
				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					Resp resp;
					LogUtil.d("MgqDataHandler", "response=" + response);
					resp = JsonUtil.parseObject(response, Resp.class);
					Intent intent = new Intent(GiftViewActivity.this,
							GiftResultActivity.class);
					// On a win the response's "data" field is forwarded as the "gift" string. If
					// it is missing, the exception is printed and the result screen gets flag 1
					// without a gift extra.
					if (resp.getState().equals("1")) {// 抽奖中奖
						intent.putExtra("flag", 1);
						try {
							intent.putExtra("gift", new JSONObject(response).getString("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A loss still opens the result screen, with flag 0, after toasting the
						// server message.
						intent.putExtra("flag", 0);
						showToast(""+resp.getMessage());
					}
					startActivity(intent);
					
					// Today's date is recomputed at response time and saved after any server
					// answer, won or lost, so every answered request uses up the day's draw.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date(); // 获取当前时间
					String str = sdf.format(date);
					// When saveDrawDate reports "error", the date goes to preferences instead,
					// under the key drawGift reads as its fallback.
					if(CouponValidator.saveDrawDate(GiftViewActivity.this, str).equals("error")){
						PrefsUtil.putString(GiftViewActivity.this, "gift_data", str);
					}
					
					GiftViewActivity.this.finish();
				}

				@Override
				public void logFailure(Throwable error) {
					LogUtil.e("MgqDataHandler",
							"===in  onFailure==" + error.getMessage());
					showToast("网络连接失败");
					// No date is saved on failure, so re-registering the shake listener lets the
					// user try again the same day.
					sensorManager.registerListener(shakeListener,
							sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_NORMAL);
					// 第一个参数是Listener，第二个参数是所得到的数据类型，第三个参数是获取数据的频率
				}

			};
			RequestParams params = new RequestParams();
			// Only the community id is sent; the draw request carries no user id.
			params.put("commid", ((DemoApp) getApplicationContext()).commId);
			RestClient.post(ApiConfig.luckDrawUrl, params, responseHandler);
		}
	}
}
