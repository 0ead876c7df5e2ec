/*
 * Shows the outcome of one reported issue, read from a JSON string passed in the "value" extra: a
 * status text, a description, up to three thumbnails and an optional voice clip. onCreate parses
 * the JSON once and wires up the views. Tapping a thumbnail opens a full-screen viewer. The play
 * button drives a single MediaPlayer through playAudio, onClick and onCompletion, which share the
 * playing flag and the button's selected state. onDestroy releases whatever player is still held.
 */
package com.sf.myhome.guard;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.ImageShowActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.ImageLoader3;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetailActivity extends BaseActivity implements
		OnCompletionListener, OnClickListener {
	/**
	 * Parsed from the "value" extra in onCreate.
	 */
	JSONObject detail = null;
	/**
	 * URL of the voice entry; with several voice entries the last one wins, since each overwrites
	 * it.
	 */
	String mediaUrl = null;
	MediaPlayer player = null;
	/**
	 * True from the start of playAudio until completion or a failed setDataSource; onClick uses it
	 * to choose between pause/resume and creating a new player.
	 */
	boolean playing = false;
	int pausePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		((TextView) findViewById(R.id.tv_title)).setText("处理结果");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			detail = new JSONObject(getIntent().getStringExtra("value"));
			String result = "处理状态：已处理";
			// Any state other than 0 counts as handled.
			if (detail.getInt("state") == 0) {
				result = "处理状态：待处理";
			}
			// deal_time and reply_content must be present, even if empty: a missing key throws,
			// and the outer catch skips every later step in this block, images included. Example:
			// state 0, empty deal_time and reply_content "x" give the pending status line followed
			// by one line holding "x".
			String time = detail.getString("deal_time");
			if (time.length() > 0) {
				result += "\n处理时间: " + time;
			}
			String content = detail.getString("reply_content");
			if (content.length() > 0) {
				result += "\n处理内容: " + content;
			}
			((TextView) findViewById(R.id.date)).setText(result);
			// Both lookups write the same view, so when event_title exists it replaces
			// anomaly_desc; a missing anomaly_desc is ignored without any trace.
			try {
				((TextView) findViewById(R.id.content)).setText(detail
						.getString("anomaly_desc"));
			} catch (JSONException ex) {
			}
			try {
				((TextView) findViewById(R.id.content)).setText(detail
						.getString("event_title"));
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			JSONArray media = detail.getJSONArray("media");
			int count = media.length();
			int index = 0;
			for (int i = 0; i < count; i++) {
				JSONObject item = media.getJSONObject(i);
				// media_type 2 is the voice recording, everything else is an image
				if (item.getInt("media_type") == 2) {
					mediaUrl = item.getString("media_url");
					findViewById(R.id.play_layout)
							.setVisibility(View.VISIBLE);
				} else {
					// Only three image slots exist, and reaching a fourth image ends the whole
					// loop, so later entries, a voice entry included, are not read. Example:
					// image, voice, image, image, image fills img0 to img2 and sets the voice URL,
					// and the fifth entry stops the loop.
					if (index >= 3) {
						break;
					}
					ImageView image = null;
					if (index == 0) {
						image = (ImageView) findViewById(R.id.img0);
					} else if (index == 1) {
						image = (ImageView) findViewById(R.id.img1);
					} else if (index == 2) {
						image = (ImageView) findViewById(R.id.img2);
					}
					// onClick reads this URL tag to open the viewer.
					image.setTag(item.getString("media_url"));
					image.setOnClickListener(this);
					ImageLoader3.displayImage(R.drawable.default_design,
							image, item.getString("media_url"));
					index++;
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// Set outside the try, so the button gets its listener even when parsing failed.
		findViewById(R.id.play).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running clip before releasing the native player.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	/**
	 * Any earlier player is released first, so only one is ever held. The source is prepared
	 * asynchronously and playback starts once it is ready.
	 */
	void playAudio() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		// Marked as playing before preparation completes, so the next tap goes to the pause/resume
		// branch instead of creating another player.
		playing = true;
		((Button) findViewById(R.id.play)).setSelected(true);
		((Button) findViewById(R.id.play)).setText("暂停语音播放");
		player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(this);
			player.reset();
			player.setDataSource(mediaUrl);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// prepareAsync returns at once; the prepared listener starts playback, and
			// onCompletion later resets the button.
			player.prepareAsync();
		} catch (IOException ex) {
			// Only an IOException from setDataSource lands here; the flag and the button are
			// restored so the next tap tries again.
			playing = false;
			((Button) findViewById(R.id.play)).setSelected(false);
			((Button) findViewById(R.id.play)).setText("点击语音播放");
			showToast("播放失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img0:
		case R.id.img1:
		case R.id.img2:
			// The viewer takes parallel lists of URLs, descriptions and phone numbers. Here each
			// list holds one entry, with empty text, and index 0 selects it.
			ArrayList<String> plist = new ArrayList<String>();
			ArrayList<String> desList = new ArrayList<String>();
			ArrayList<String> phoneList = new ArrayList<String>();
			plist.add((String) v.getTag());
			desList.add("");
			phoneList.add("");
			Intent intent = new Intent(FeedbackDetailActivity.this,
					ImageShowActivity.class);
			intent.putStringArrayListExtra("plist", plist);
			intent.putStringArrayListExtra("desList", desList);
			intent.putStringArrayListExtra("phoneList", phoneList);
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		case R.id.play:
			// While playing, the button's selected state tells pause from resume: selected means
			// sound is running, so the tap pauses and records the position.
			if (playing) {
				Button play = (Button) findViewById(R.id.play);
				if (play.isSelected()) {
					play.setSelected(false);
					((Button) findViewById(R.id.play)).setText("点击语音播放");
					player.pause();
					pausePosition = player.getCurrentPosition();
				} else {
					play.setSelected(true);
					((Button) findViewById(R.id.play)).setText("暂停语音播放");
					player.start();
				}
			} else {
				playAudio();
			}
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clearing the flag makes the next tap build a fresh player through playAudio instead of
		// resuming.
		playing = false;
		((Button) findViewById(R.id.play)).setSelected(false);
		((Button) findViewById(R.id.play)).setText("点击语音播放");
	}

}
