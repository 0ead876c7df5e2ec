/*
 * Shows one report passed in as JSON through the intent's "value" extra: a repair report when the
 * "type" extra is "1", otherwise a complaint. onCreate fills the title, status, text, up to four
 * thumbnails and an optional voice clip from that JSON. It then builds the progress list from the
 * assigned user and report time parsed there, so initViews must run before initProgressList.
 * Thumbnails open full screen, the phone entry opens the dialer, and for repair reports the title
 * button posts a close request. Voice playback toggles one lazily prepared MediaPlayer whose
 * position drives a SeekBar through a Timer, with the playing flag shared by the toggle, timer
 * task, completion, error and destroy paths.
 */
package com.sf.myhome;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.ReportProgress;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyReportDetailActivity extends BaseActivity implements
		OnCompletionListener, OnClickListener {

	private SeekBar progressSeekBar;
	/**
	 * Parsed from the JSON in initViews; only assignedUser and reportTime are read later, when the
	 * single progress row is built.
	 */
	private String dealContent;
	private String assignedUser;
	private String reportTime;
	private Button titleRightButton;
	private Timer playTimer;
	private TimerTask progressTask;
	private ListView progressList;
	private ReportDetailAdapter progressAdapter;
	JSONObject reportJson = null;
	String mediaUrl = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * Shared between UI callbacks and the timer thread; prepared stays true for the life of a
	 * player so replays skip preparation.
	 */
	boolean playing = false;
	boolean prepared = false;

	int mediaIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_report_detail);
		initViews();
		initProgressList();
	}

	private void initViews() {
		// Only this branch sets titleRightButton, so later code uses it being non-null to mean
		// this is a repair report.
		if (getIntent().getStringExtra("type").equals("1")) {
			((TextView) findViewById(R.id.tv_title)).setText("报修详情");
			titleRightButton = (Button) findViewById(R.id.titleRight);
			// Starts hidden and is shown below only when the status name is one of two values.
			titleRightButton.setVisibility(View.INVISIBLE);
			titleRightButton.setText("结束报修");
			titleRightButton.setTextColor(getResources().getColor(
					R.color.my_green));
			titleRightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finishReport();
				}
			});
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("投诉详情");
			findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		}
		// 友盟统计次数
		MobclickAgent
				.onEvent(this, ((TextView) findViewById(R.id.tv_title))
						.getText().toString());

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Any missing key or bad JSON jumps to the catch; a failure before assignedUser is set
		// leaves it null, and initProgressList then adds no row.
		try {

			reportJson = new JSONObject(getIntent().getStringExtra("value"));
			reportTime = reportJson.getString("report_time").trim();
			dealContent = reportJson.getString("deal_content").trim();
			// Name and phone joined by one space, for example "Li 138..." becomes the progress
			// row's text.
			assignedUser = reportJson.getString("assigned_username") + " "
					+ reportJson.getString("assigned_usertel");
			((TextView) findViewById(R.id.result)).setText(reportJson
					.getString("statusname"));
			((TextView) findViewById(R.id.title)).setText(reportJson
					.getString("remark"));

			((TextView) findViewById(R.id.time)).setText(reportJson
					.getString("report_time"));
			String remark = reportJson.getString("statusname");

			// the close button only exists for repair reports (type "1")
			if (titleRightButton != null
					&& (remark.equals("已完成") || remark.equals("已结束"))) {
				titleRightButton.setVisibility(View.VISIBLE);
			}

			// One status name gets teal text; every other status is shown in red.
			if (remark.equals("已处理"))
				((TextView) findViewById(R.id.result)).setTextColor(Color
						.parseColor("#059ea4"));
			else
				((TextView) findViewById(R.id.result)).setTextColor(Color
						.parseColor("#e44039"));
			
			LinearLayout voice_play_linear = (LinearLayout) findViewById(R.id.voice_play_linear);
			voice_play_linear.setOnClickListener(this);
			
			JSONArray array = reportJson.getJSONArray("media");
			int count = array.length();
			int index = 0;
			// Each audio item (media_type 2) replaces mediaUrl, so the last one wins. Other items
			// fill img0 to img3 in order. With six non-audio items then one audio item, the fifth
			// image hits the else branch and breaks, so that audio item is never read.
			for (int i = 0; i < count; i++) {
				JSONObject item = array.getJSONObject(i);
				if (item.getInt("media_type") == 2) {
					mediaUrl = item.getString("media_url");
					voice_play_linear.setVisibility(View.VISIBLE);

				} else if (index < 4) {
					ImageView imageview = null;

					if (index == 0)
						imageview = (ImageView) findViewById(R.id.img0);
					else if (index == 1)
						imageview = (ImageView) findViewById(R.id.img1);
					else if (index == 2)
						imageview = (ImageView) findViewById(R.id.img2);
					else if (index == 3)
						imageview = (ImageView) findViewById(R.id.img3);
					else if (index == 4)
						imageview = (ImageView) findViewById(R.id.img3);
					// The tag carries the image URL to onClick, which passes it to the full-screen
					// viewer.
					imageview.setTag(item.getString("media_url"));
					imageview.setOnClickListener(this);
					ImageLoader3.displayImage(R.drawable.default_design, imageview,
							item.getString("media_url"));
					index++;
					findViewById(R.id.img_layout).setVisibility(View.VISIBLE);
				}else{
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		findViewById(R.id.play).setOnClickListener(this);
		progressList = (ListView) findViewById(R.id.report_progress_list);
		findViewById(R.id.call_property_tv).setOnClickListener(this);
		progressSeekBar = (SeekBar) findViewById(R.id.progresss);

		progressSeekBar.setOnClickListener(this);
		// The bar is display-only; the timer task moves it and the user cannot drag it.
		progressSeekBar.setEnabled(false);
	}

	/**
	 * Sends repair_no as reportId. A Resp state of "1" means the report was closed, and the button
	 * is hidden so it cannot be sent again. Otherwise the server's message is shown. A missing
	 * repair_no is caught before any request is made.
	 */
	private void finishReport() {
		try {
			RequestParams params = new RequestParams();
			params.put("reportId", reportJson.getString("repair_no"));
			RestClient.post(ApiConfig.closeReportUrl, params,
					new DataResponseHandler(MyReportDetailActivity.this, true,
							false) {
						@Override
						public void handleResponse(String response) {
							super.handleResponse(response);
							LogUtil.log("MgqDataHandler", "response=" + response);

							Resp resp = JsonUtil.parseObject(response,
									Resp.class);
							if (resp.getState().equals("1")) {
								showToast("结束报修成功");
								titleRightButton.setVisibility(View.INVISIBLE);
							} else {
								showToast("" + resp.getMessage());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Clears playing and cancels the timer before releasing the player, so the progress task
		// stops reading it. stop is called only while it is playing.
		super.onDestroy();

		playing = false;
		if (playTimer != null)
			playTimer.cancel();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * On the first play tap, this creates the player, starts prepareAsync and returns because
	 * prepared is false. onPrepared then calls it again with playing still false, and it starts. A
	 * tap while preparing also returns early. Pausing resets the bar, and the next play seeks to
	 * 0, so playback restarts rather than resumes.
	 */
	void togglePlayback() {
		if (playing) {
			playing = false;
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			if (playTimer != null) {
				playTimer.cancel();
				progressSeekBar.setProgress(0);
			}
		} else {
			try {
				// The player is built and prepared once, then reused on later plays; it is prepared
				// in the background and this runs again once the source is ready.
				if (mediaPlayer == null) {
					prepared = false;
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							prepared = true;
							togglePlayback();
						}
					});
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Drops the player so the next tap builds a new one. Returning true
							// marks the error handled, so MediaPlayer does not also call
							// onCompletion.
							playing = false;
							if (playTimer != null)
								playTimer.cancel();
							mediaPlayer.release();
							mediaPlayer = null;
							showToast("播放失败");
							return true;
						}
					});
					mediaPlayer.setDataSource(mediaUrl);
					mediaPlayer.prepareAsync();
				}
				if (!prepared)
					return;
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				playing = true;
				// Duration and current position are both in milliseconds, so the position can be
				// set directly as progress.
				progressSeekBar.setMax(mediaPlayer.getDuration());
				playTimer = new Timer();
				progressTask = new TimerTask() {

					@Override
					public void run() {
						// When playback has stopped, the task cancels its own timer instead of
						// updating the bar.
						if (!playing) {
							playTimer.cancel();
						} else {
							progressSeekBar.setProgress(mediaPlayer
									.getCurrentPosition());
						}

					}

					@Override
					public boolean cancel() {
						progressSeekBar.setProgress(0);
						return super.cancel();
					}

				};
				// Runs immediately, then every 10 ms.
				playTimer.schedule(progressTask, 0, 10);

			} catch (IOException e) {
				// setDataSource failed, so the half-built player is released and the next tap
				// starts from scratch.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				showToast("播放失败");
			}
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.play:
		case R.id.voice_play_linear:
			togglePlayback();
			break;
		case R.id.call_property_tv:
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the property center number read from
			// preferences; the user still places the call.
			Uri data = Uri.parse("tel:"
					+ PrefsUtil.getString(this, "propertycenter"));
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.img0:
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
			// sharedBitmap is static state on the viewer class; it is reset here and the URL from
			// the tag set in initViews is passed instead.
			SingleImageShowActivity.sharedBitmap = null;
			Intent imageIntent = new Intent(this, SingleImageShowActivity.class);
			imageIntent.putExtra("url", (String) arg0.getTag());
			startActivity(imageIntent);

			break;
		default:
			break;
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The prepared player is kept, so the next tap replays from position 0 without preparing
		// again.
		playing = false;
		playTimer.cancel();
	}

	private void initProgressList() {
		ArrayList<ReportProgress> list = new ArrayList<ReportProgress>();
		// Holds at most one row, and only if initViews parsed the assigned user.
		if (assignedUser != null) {
			ReportProgress pojo = new ReportProgress(assignedUser, reportTime);
			list.add(pojo);
		}

		progressAdapter = new ReportDetailAdapter(this, list);
		progressList.setAdapter(progressAdapter);
	}
}
