/*
 * Shows one patrol-center message passed as a JSON string in the "value" extra: its creation time,
 * description, up to three images and an optional voice clip, plus a dial action for the number in
 * holder_tel. onCreate parses the JSON and fills the views. onClick handles play and dial, while
 * playAudio, onCompletion and onDestroy manage a single MediaPlayer together with the playing flag
 * and the play button's selected state. GuarderCenterActivity opens this screen with one list row
 * as the payload.
 */
package com.sf.myhome.guard;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.ImageLoader3;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardDetailActivity extends BaseActivity implements
		OnCompletionListener, OnClickListener {
	JSONObject detail = null;
	String mediaUrl = null;
	MediaPlayer player = null;
	/**
	 * Set only once the player is prepared, and cleared on completion or on a failed
	 * setDataSource.
	 */
	boolean playing = false;
	int pausePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guard_detail);
		((TextView) findViewById(R.id.tv_title)).setText("巡防中心消息");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		try {
			// A missing create_time or anomaly_desc throws, and the catch then skips the images
			// and the voice entry that follow.
			detail = new JSONObject(getIntent().getStringExtra("value"));
			((TextView) findViewById(R.id.date)).setText(detail
					.getString("create_time"));
			((TextView) findViewById(R.id.content)).setText(detail
					.getString("anomaly_desc"));
			JSONArray media = detail.getJSONArray("media");
			int count = media.length();
			int index = 0;
			for (int i = 0; i < count; i++) {
				JSONObject item = media.getJSONObject(i);
				// media_type 2 is the voice recording, everything else is an image
				if (item.getInt("media_type") == 2) {
					mediaUrl = item.getString("media_url");
					// The play button is shown only when a voice entry exists.
					findViewById(R.id.play).setVisibility(View.VISIBLE);
				} else {
					// There are three image slots; a fourth image ends the loop, so no entry after
					// it is read.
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
					// No tag or click listener is set on these images, so tapping them does
					// nothing.
					ImageLoader3.displayImage(R.drawable.default_design,
							image, item.getString("media_url"));
					index++;
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// Attached even when parsing failed, since it sits outside the try.
		findViewById(R.id.play).setOnClickListener(this);
		findViewById(R.id.guard_3).setOnClickListener(this);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/**
	 * Any earlier player is released first, so only one is held. The source is prepared in the
	 * background and playback starts once it is ready.
	 */
	void playAudio() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		((Button) findViewById(R.id.play)).setSelected(true);
		((Button) findViewById(R.id.play)).setText("暂停语音播放");
		player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(this);
			// playing becomes true only here, so a tap during preparation reaches playAudio again,
			// which releases the player still preparing and starts a new one.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					playing = true;
					mp.start();
				}

			});
			player.reset();
			player.setDataSource(mediaUrl);
			player.prepareAsync();
		} catch (IOException ex) {
			playing = false;
			((Button) findViewById(R.id.play)).setSelected(false);
			((Button) findViewById(R.id.play)).setText("点击语音播放");
			showToast("播放失败");
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released before the base class's teardown runs.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			if (playing) {
				Button play = (Button) findViewById(R.id.play);
				// A selected button means sound is running: the tap pauses and stores the
				// position; otherwise it resumes.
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
		case R.id.guard_3:
			try {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call; a missing holder_tel only prints the stack trace.
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:"
								+ detail.getString("holder_tel")));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clearing the flag makes the next tap call playAudio for a fresh player.
		playing = false;
		((Button) findViewById(R.id.play)).setSelected(false);
		((Button) findViewById(R.id.play)).setText("点击语音播放");
	}

}
