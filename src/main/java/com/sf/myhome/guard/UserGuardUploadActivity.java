/*
 * Lets a logged-in user file an anomaly report made of a text description, photos picked into
 * numbered slots and one hold-to-record voice clip, and posts it to the server. Tapping a photo
 * slot stores its index in selectedSlot and opens the camera/gallery chooser. The result comes
 * back through onActivityResult, which saves the bitmap as a numbered JPEG on external storage and
 * keeps the file in photoFiles. Recording follows the voice button's touch events, with a Timer
 * ticking a main-thread Handler that counts recordSeconds; that count later decides whether the
 * clip is kept and uploaded. Temporary images and audio are deleted both when the screen is
 * created and when it is destroyed.
 */
package com.sf.myhome.guard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.JsonUtil;

@SuppressLint({"SdCardPath", "HandlerLeak"})
@TargetApi(10)
public class UserGuardUploadActivity extends BaseActivity implements android.view.View.OnClickListener {

	// Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	// gallery pick (3) from a camera shot (4).
	public static final int REQUEST_GALLERY = 3;
	public static final int REQUEST_CAMERA = 4;

	// Saved JPEG per slot, indexed by selectedSlot; an entry stays null until a photo for that
	// slot is written, and uploadReport sends only the non-null entries among the first three.
	private File[] photoFiles = new File[8];
	// Slot that the pending camera or gallery result belongs to; -1 until an image view is tapped,
	// and saved across recreation so a result that arrives after the activity is rebuilt still
	// lands in the chosen slot.
	int selectedSlot = -1;
	private final String imageMimeType = "image/*";
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	// One fixed path shared by recording, playback, deletion, cleanup and upload, so each new
	// recording replaces the last one.
	String audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiorecord_lz.mp3";
	Timer recordTimer = null;
	// Whole seconds counted by the timer handler during recording; below 2 the clip is discarded,
	// and 0 means no audio is attached on upload.
	int recordSeconds = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the slot chosen before the activity was recreated, e.g. while the camera app
		// was in front.
		if (savedInstanceState != null) {
			selectedSlot = savedInstanceState.getInt("selectedSlot", -1);
		}
		setContentView(R.layout.activity_user_guard_upload);
		((TextView) findViewById(R.id.tv_title)).setText("异常情况上传");
		MobclickAgent.onEvent(UserGuardUploadActivity.this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.titleRight)).setText("上传");
		findViewById(R.id.titleRight).setOnClickListener(this);

		findViewById(R.id.img0).setOnClickListener(this);
		findViewById(R.id.img1).setOnClickListener(this);
		findViewById(R.id.img2).setOnClickListener(this);
		findViewById(R.id.img3).setOnClickListener(this);
		findViewById(R.id.img4).setOnClickListener(this);
		findViewById(R.id.img5).setOnClickListener(this);
		findViewById(R.id.img6).setOnClickListener(this);
		findViewById(R.id.img7).setOnClickListener(this);
		findViewById(R.id.voice).setOnClickListener(this);
		findViewById(R.id.camare).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.dialog).setOnClickListener(this);
		findViewById(R.id.voice_delete).setOnClickListener(this);
		findViewById(R.id.voice_play).setOnClickListener(this);

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Hold to record, release to stop
		findViewById(R.id.voice).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecording();
				}
				// Returning true claims the gesture so the later UP or CANCEL events reach this
				// listener; stopping on CANCEL too means a gesture taken over by a parent view
				// does not leave the recorder running.
				return true;
			}
		});

		// Starts from an empty form by deleting slot images and the audio clip left on external
		// storage by an earlier session.
		clearTempFiles();
	}

	@Override
	public void onClick(View v) {

		// Every click first hides the soft keyboard opened for the description field.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.content)).getWindowToken(), 0);

		switch (v.getId()) {
		case R.id.img0: {
			// Each image slot only records its index and shows the chooser; the photo itself
			// arrives later in onActivityResult.
			selectedSlot = 0;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.img1: {
			selectedSlot = 1;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.img2: {
			selectedSlot = 2;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.img3: {
			selectedSlot = 3;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.img4: {
			selectedSlot = 4;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.img5: {
			selectedSlot = 5;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.img6: {
			selectedSlot = 6;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.img7: {
			selectedSlot = 7;
			findViewById(R.id.dialog).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.titleRight:
			uploadReport();
			break;
		case R.id.camare:
			findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
			// 0 selects the camera and 1 the gallery in launchImageSource.
			launchImageSource(0);
			break;
		case R.id.photo:
			findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
			launchImageSource(1);
			break;
		case R.id.cancel:
			findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
			break;
		case R.id.voice_play:
			playRecording();
			break;
		case R.id.voice:
			startRecording();
			break;
		case R.id.voice_delete:
			deleteRecording();
			break;
		}
	}

	// Starts the camera when which is 0 and external storage is mounted, does nothing if storage
	// is not mounted, and for any other value opens a content picker limited to images.
	void launchImageSource(int which) {

		if (which == 0) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

				startActivityForResult(intent, REQUEST_CAMERA);
			}
		} else {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);

			pickIntent.setType(imageMimeType);
			startActivityForResult(pickIntent, REQUEST_GALLERY);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null intent, e.g. after the user backs out of the camera or picker, leaves every slot
		// unchanged.
		if (data != null) {
			Bitmap photo = null;

			if (requestCode == REQUEST_CAMERA) {
				// The camera result is first decoded from the returned URI's path; if that yields
				// nothing, the bitmap carried in the extras under data is used instead.
				Uri uri = data.getData();

				if (uri != null) {
					photo = BitmapFactory.decodeFile(uri.getPath()); // 拿到bitmap数据
				}

				if (photo == null) {
					Bundle bundle = data.getExtras();

					if (bundle != null) {
						photo = (Bitmap) bundle.get("data");
					}
				}
			} else if (requestCode == REQUEST_GALLERY) {

				try {
					// If the gallery read fails, the error is printed and photo stays null, so
					// nothing is saved.
					photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			if (photo != null) {
				// The file name comes from the slot, e.g. slot 2 writes 2.jpg on external storage.
				// Picking the same slot again overwrites it.
				photoFiles[selectedSlot] = new File(Environment.getExternalStorageDirectory(), selectedSlot + ".jpg");
				try {
					// If opening, flushing or closing the file throws, the error is printed and
					// the preview updates below are skipped.
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFiles[selectedSlot]));
					photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();

					// Preview chain: slot 0 shows in img0 and reveals img1, slot 1 shows in img1
					// and reveals img2, and any other slot is shown in img2.
					if (selectedSlot == 0) {
						((ImageView) findViewById(R.id.img0)).setImageBitmap(photo);
						findViewById(R.id.img1).setVisibility(View.VISIBLE);
					} else if (selectedSlot == 1) {
						((ImageView) findViewById(R.id.img1)).setImageBitmap(photo);
						findViewById(R.id.img2).setVisibility(View.VISIBLE);
					} else {
						((ImageView) findViewById(R.id.img2)).setImageBitmap(photo);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// The base handler is reached only when a bitmap was obtained.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	// Deletes 0.jpg through 7.jpg and the voice clip, matching the names onActivityResult and
	// audioPath use.
	void clearTempFiles() {
		for (int i = 0; i < 8; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), i + ".jpg");
			if (file.exists()) {
				file.delete();
			}
		}

		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiorecord_lz.mp3");
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putInt("selectedSlot", selectedSlot);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		clearTempFiles();
	}

	// Builds a multipart POST from the description, community and user ids, saved photos and the
	// optional voice clip.
	private void uploadReport() {
		// Nothing is sent unless isUserLoggedIn returns true.
		if (!isUserLoggedIn(this))
			return;

		String desc = ((EditText) findViewById(R.id.content)).getText().toString();

		// An empty description blocks the upload with a prompt; text made only of spaces still
		// passes.
		if (desc.length() == 0) {
			showToast("请输入异常信息描述");
			return;
		}

		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {

				Resp resp = JsonUtil.parseObject(response, Resp.class);

				// State 1 means the report was accepted: the message is shown and the screen
				// closes; any other state only shows the message and keeps the form for another
				// try.
				if (resp.getState().equals("1")) {
					showToast("" + resp.getMessage());
					finish();
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				showToast("请检查网络");
			}
		};

		String commid = PrefsUtil.getPref(this, "area_id");

		// A missing or empty stored area_id falls back to the application's commId.
		if (commid == null || commid.length() == 0) {
			commid = ((DemoApp) getApplicationContext()).commId;
		}

		RequestParams params = new RequestParams();
		params.put("commid", commid);
		params.put("userid", PrefsUtil.getPref(this, "user_id"));
		params.put("desc", desc);

		// Only slots 0 to 2 are sent, as filename0 to filename2; a file that can no longer be
		// opened is skipped with a printed error.
		for (int i = 0; i < 3; i++) {
			if (photoFiles[i] != null) {
				try {
					params.put("filename" + i, photoFiles[i]);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// The clip is attached as filename3 only while recordSeconds is positive; deleteRecording
		// resets it to 0, so a discarded clip is never sent.
		if (recordSeconds > 0)
			try {
				params.put("filename3", new File(audioPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		RestClient.post(ApiConfig.addAnomalyUrl, params, responseHandler);
	}

	// Returns the fixed separator -@- whatever the two arguments are.
	String getDelimiter(String text0, String text1) {

		return "-@-";
	}

	// Ensures an empty file exists at audioPath before the recorder writes to it; a creation
	// failure is only printed.
	void createAudioFile() {
		File file = new File(audioPath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Ends a hold-to-record gesture: stops the tick timer, stops and frees the recorder, then
	// keeps or discards the clip by its length.
	void stopRecording() {
		findViewById(R.id.voice).setBackgroundResource(R.drawable.ic_voice_normal);

		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}

		if (recorder != null) {
			try {
				// stop throws when no valid audio was captured, such as a release right after
				// pressing; the error is swallowed so that release still runs.
				recorder.stop();
			} catch (Exception e) { 
			}
			recorder.release();
			recorder = null;
		}

		// Example: releasing after 1.5 seconds lets the timer tick once, so recordSeconds is 1 and
		// the clip is deleted with a warning; after 2.3 seconds it is 2 and the play and delete
		// buttons appear.
		if (recordSeconds < 2) {
			deleteRecording();
			showShortRecordingDialog();
		} else {
			findViewById(R.id.voice_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.voice_play).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.voice_tip)).setText("录入语音结束");
		}
	}

	void showShortRecordingDialog() {

		// Tells the user the clip was shorter than 2 seconds; the OK button only dismisses the
		// dialog.
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_tip);
		((TextView) mDialog.findViewById(R.id.msg)).setText("对不起，您的语音录制时长不足2秒钟，请重新录入");
		mDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	// Starts a new take: resets the counter and its display, schedules a tick every second, and
	// builds the recorder if none exists, writing AAC in a 3GPP container to audioPath.
	void startRecording() {
		createAudioFile();

		findViewById(R.id.voice).setBackgroundResource(R.drawable.ic_voice_press);

		((TextView) findViewById(R.id.voice_tip)).setText("录音中，松开按钮录音结束");

		// Cancels any timer left from an earlier take, so two timers never increment recordSeconds
		// at once.
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}

		recordSeconds = 0;
		final TextView tv = (TextView) findViewById(R.id.time);
		// Counts elapsed seconds on the UI thread and shows them as mm:ss
		final Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				recordSeconds++;

				// Example: 75 ticks give min 1 and sec 15, shown as 01:15; values under 10 get a
				// leading zero.
				int min = recordSeconds / 60;
				int sec = recordSeconds % 60;

				String time = (min > 9 ? "" + min : "0" + min) + ":" + (sec > 9 ? "" + sec : "0" + sec);

				tv.setText(time);
			}
		};
		tv.setVisibility(View.VISIBLE);
		tv.setText("00:00");

		recordTimer = new Timer();
		// The TimerTask runs on a background thread, so it only posts a message and leaves the
		// counting and TextView update to the main-thread handler; the first tick comes after 1000
		// ms.
		recordTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handle.sendEmptyMessage(0);
			}
		}, 1000, 1000);

		// stopRecording and the failure path below both release and null the recorder, so each
		// take normally gets a freshly configured instance.
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(audioPath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}

		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// If prepare or start fails, the timer, recorder and counter are all reset, so no
			// partial clip counts as recorded.
			if (recordTimer != null) {
				recordTimer.cancel();
				recordTimer = null;
			}
			recorder.release();
			recorder = null;
			recordSeconds = 0;
			showToast("录音失败");
		}
	}

	// Releases any earlier player before making a new one, then plays the clip at audioPath; a
	// read failure shows a toast.
	void playRecording() {

		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}

		player = new MediaPlayer();
		try {
			player.setDataSource(audioPath);
			player.prepare();
			player.start();

		} catch (IOException e) {
			showToast("播放失败");
		}

	}

	// Deletes the clip and resets recordSeconds to 0, which also keeps it out of the next upload,
	// then hides the timer and playback buttons and restores the hold-to-record hint.
	void deleteRecording() {
		File file = new File(audioPath);
		if (file.exists()) {
			file.delete();
		}

		recordSeconds = 0;
		findViewById(R.id.time).setVisibility(View.INVISIBLE);
		findViewById(R.id.voice_delete).setVisibility(View.INVISIBLE);
		findViewById(R.id.voice_play).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.voice_tip)).setText("按住录入语音");
	}

}
