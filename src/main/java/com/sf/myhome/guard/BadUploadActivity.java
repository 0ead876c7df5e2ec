/*
 * Lets a user file a report (type 1) or a complaint (type 2) made of a title, a body text, up to
 * eight picture slots and one voice clip, and posts it to the server. Tapping a picture slot
 * stores its index in selectedIndex and shows a chooser. The camera or album result is then saved
 * as <index>.jpg on external storage and recorded in photoFiles. Holding the voice button records
 * to audioPath while a Timer counts seconds into recordSeconds. submitReport reads photoFiles and
 * recordSeconds to decide which files to attach.
 */
package com.sf.myhome.guard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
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

@SuppressLint({"SdCardPath", "HandlerLeak"}) @TargetApi(10)
public class BadUploadActivity extends BaseActivity implements View.OnClickListener {
	// Request codes passed to startActivityForResult and checked again in onActivityResult to
	// choose how the returned Intent is decoded.
	public static final int REQUEST_ALBUM = 3;
	public static final int REQUEST_CAMERA = 4;
	// Read from the "type" extra; 1 or 2 picks the screen title, and the value is sent unchanged
	// as event_type.
	int uploadType;
	// Indexed by selectedIndex. Each entry points at <index>.jpg on external storage once a
	// picture has been saved for that slot.
	private File photoFiles[]=new File[8];
	// Slot last tapped, or -1 before any tap; onActivityResult indexes photoFiles with it, so a
	// slot must be chosen before a picker returns.
	int selectedIndex=-1;
	private final String imageMimeType = "image/*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the slot means a picture returned after the activity was recreated behind the
		// camera or album still lands in the slot the user tapped.
		if(savedInstanceState!=null){
			selectedIndex=savedInstanceState.getInt("selectedIndex", -1);
		}
		setContentView(R.layout.activity_bad_upload);
		// getExtras() is null when the starting Intent has no extras, so callers must always pass
		// "type".
		uploadType=getIntent().getExtras().getInt("type");
		/* 添加title */
		if(uploadType==1){
			((TextView) findViewById(R.id.tv_title)).setText("我要曝光");
		}else if(uploadType==2){
			((TextView) findViewById(R.id.tv_title)).setText("投诉与建议");
		}
		MobclickAgent.onEvent(this,((TextView) findViewById(R.id.tv_title)).getText().toString());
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
		// 左上角返回按钮
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Press starts recording and release or cancel stops it; returning true consumes the whole
		// gesture for this view.
		findViewById(R.id.voice).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					startRecording();
				}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					stopRecording();
				}
				return true;
			}
		});
		// Clears files left by an earlier session, so slots and the clip start empty on disk.
		deleteTempFiles();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedIndex", selectedIndex);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteTempFiles();
	}
	// Removes 0.jpg to 7.jpg and the audio clip from external storage; runs on create and on
	// destroy.
	void deleteTempFiles(){
		for(int i=0;i<8;i++){
			File f=new File(Environment.getExternalStorageDirectory(), i+".jpg");
			if(f.exists()){
				f.delete();
			}
		}
		File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/audiorecord_lz.mp3");
		if(f.exists()){
			f.delete();
		}
	}
	@Override
	public void onClick(View v) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden first for every click, because the chooser and pickers cover the
		// form fields.
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.title)).getWindowToken(), 0);
		switch (v.getId()) {
			case R.id.titleRight:
				submitReport();
				break;
			case R.id.img0:
				// Tapping a slot only records its index and shows the chooser; the picture arrives
				// later through onActivityResult.
				selectedIndex=0;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
				break;
			case R.id.img1:
				selectedIndex=1;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
				break;
			case R.id.img2:
				selectedIndex=2;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
				break;
			case R.id.img3:
				selectedIndex=3;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
				break;
			case R.id.img4:
				selectedIndex=4;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
				break;
			case R.id.img5:
				selectedIndex=5;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
				break;
			case R.id.img6:
				selectedIndex=6;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
				break;
			case R.id.img7:
				selectedIndex=7;
				findViewById(R.id.dialog).setVisibility(View.VISIBLE);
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
			case R.id.camare:
				// The chooser is hidden before the picker starts; selectedIndex stays set for the
				// result.
				findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
				launchPicker(0);
				break;
			case R.id.photo:
				findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
				launchPicker(1);
				break;
			case R.id.cancel:
				findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
				break;
		}
	}
	
	// from 0 opens the camera and any other value opens an image picker; both answer in
	// onActivityResult.
	void launchPicker(int from) {
		if (from == 0) {
			// 调用相机拍照
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		} else {
			// 跳转到相册选取照片
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, REQUEST_ALBUM);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A cancelled or empty result with null data changes nothing.
		if (data != null) {
			Bitmap bitmap = null;
			if (requestCode == REQUEST_CAMERA) {
				/*
				 * 先尝试从返回的Uri解码图片，失败时再取extras中的Bitmap
				 */
				Uri cameraImage = data.getData();
				// A full-size file path from the returned Uri is tried first; if that yields no
				// bitmap, the small "data" bitmap in the extras is used.
				if (cameraImage != null) {
					String path = cameraImage.getPath();
					bitmap = BitmapFactory.decodeFile(path);
				}

				if (bitmap == null) {
					// 直接获取压缩好的Bitmap
					Bundle extras = data.getExtras();
					if (extras != null) {
						bitmap = (Bitmap) extras.get("data");
					}
				}
			} else if (requestCode == REQUEST_ALBUM) {
				try {
					// A missing or unreadable image is only logged and leaves bitmap null, so no
					// file is written.
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (bitmap != null) {
				// Writing to the same <index>.jpg means picking again for a slot replaces its
				// earlier picture.
				photoFiles[selectedIndex]=new File(Environment.getExternalStorageDirectory(), selectedIndex+".jpg");
				try {
					BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(photoFiles[selectedIndex]));
					// Quality 100 keeps the JPEG at the highest quality, so uploads can be large.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					// 显示选中的图片
					if(selectedIndex==0){
						((ImageView) findViewById(R.id.img0)).setImageBitmap(bitmap);
						findViewById(R.id.img1).setVisibility(View.VISIBLE);
					}else if(selectedIndex==1){
						((ImageView) findViewById(R.id.img1)).setImageBitmap(bitmap);
						findViewById(R.id.img2).setVisibility(View.VISIBLE);
					}else{
						((ImageView) findViewById(R.id.img2)).setImageBitmap(bitmap);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}
	// Only runs when isUserLoggedIn returns true; otherwise the tap is ignored.
	private void submitReport() {
		if(isUserLoggedIn(this)){
			String title=((EditText) findViewById(R.id.title)).getText().toString();
			String content=((EditText) findViewById(R.id.content)).getText().toString();
			// A title is required but the content may be empty.
			if(title.length()==0){
				showToast("请输入标题");
				return;
			}
			// 定义回调函数
			DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
				@Override
				public void handleResponse(String content) {
					final Resp resp = JsonUtil.parseObject(content, Resp.class);
					// State "1" means success: the server message is shown and the screen closes;
					// any other state keeps the form open with the message.
					if (resp.getState().equals("1")) {
						showToast(""+resp.getMessage());
						finish();
					} else {
						showToast(""+resp.getMessage());
					}
				}

				@Override
				public void logFailure(Throwable error) {
					showToast("请检查网络");
				}
			};
			String commId = PrefsUtil.getString(this, "area_id");
			// The community id from preferences wins; the application's commId is used only when
			// it is null or empty.
			if (commId == null || commId.length()==0) {
				commId = ((DemoApp) getApplicationContext()).commId;
			}
			RequestParams params=new RequestParams();
			params.put("commid", commId);
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			params.put("event_type", ""+uploadType);
			params.put("event_title", title);
			params.put("event_content", content);
			// Only slots 0 to 2 are attached, as filename0 to filename2; empty slots send no
			// field.
			for (int i=0;i<3;i++){
				if(photoFiles[i]!=null){
					try {
						params.put("filename"+i, photoFiles[i]);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// The clip goes as filename3 only while recordSeconds is above zero, which
			// deleteRecording and too-short recordings reset.
			if(recordSeconds>0){
				try {
					params.put("filename3", new File(audioPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			RestClient.post(ApiConfig.addEventUrl, params, responseHandler);
		}
	}
	String getSeparator(String first, String second){
		return "-@-";
	}
	
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	String audioPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/audiorecord_lz.mp3";
	void createAudioFile(){
		File f=new File(audioPath);
		try {
			if(!f.exists()){
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// Cancels the second counter first so recordSeconds is final before the length check below.
	void stopRecording(){
		findViewById(R.id.voice).setBackgroundResource(R.drawable.ic_voice_normal);
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if (recorder != null) {
			try {
				// stop() throws when nothing usable was captured; this is ignored, and release()
				// still runs so the next press builds a new recorder.
				recorder.stop();
			} catch (Exception e) {
			}
			recorder.release();
			recorder=null;
		}
		findViewById(R.id.voice_delete).setVisibility(View.VISIBLE);
		findViewById(R.id.voice_play).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.voice_tip)).setText("录入语音结束");
		// Example: releasing after 1.5 s leaves recordSeconds at 1, so the clip is deleted and the
		// two-second notice appears.
		if(recordSeconds<2){
			deleteRecording();
			showShortRecordDialog();
		}
	}
	void showShortRecordDialog(){
		final Dialog mDialog=new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_tip);
		((TextView)mDialog.findViewById(R.id.msg)).setText("对不起，您的语音录制时长不到2秒钟，请重新录入");
		mDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	// Ensures the output file exists, restarts the second counter from zero, then prepares and
	// starts the recorder.
	void startRecording() {
		createAudioFile();
		findViewById(R.id.voice).setBackgroundResource(R.drawable.ic_voice_press);
		((TextView)findViewById(R.id.voice_tip)).setText("录音中，松开按钮录音结束");
		// Any counter from an earlier press is cancelled so only one Timer increments
		// recordSeconds.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		recordSeconds=0;
		final TextView tv=(TextView) findViewById(R.id.time);
        // Created on the UI thread, so the Timer thread only sends messages and the count and
        // label change on the UI thread.
        final Handler handle=new Handler(){
        	public void handleMessage(Message msg) {          
        		recordSeconds++;
        		int m=recordSeconds/60;
        		int s=recordSeconds%60;
        		// Example: recordSeconds 75 gives m 1 and s 15, shown as "01:15".
        		String time=""+(m>9?(""+m):("0"+m)) +":"+(s>9?(""+s):("0"+s));
        		tv.setText(time);
            };
        };
        tv.setVisibility(View.VISIBLE);
        tv.setText("00:00");
        timer =new Timer();
        // The first tick comes after one second, so a press shorter than that keeps recordSeconds
        // at 0.
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handle.sendEmptyMessage(0);
			}
		}, 1000, 1000);
		// A new recorder is configured only when none exists; stopRecording and the failure path
		// below set it to null.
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
			// On failure the counter, recorder and seconds are all reset, so no clip is attached
			// on submit.
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			recorder.release();
			recorder=null;
			recordSeconds=0;
			showToast("录音失败");
		}
	}
	// Any earlier player is stopped and released first so repeated taps restart playback instead
	// of overlapping.
	void playRecording(){
		if(player!=null){
			if(player.isPlaying()){
				player.stop();
			}
			player.release();
			player=null;
		}
		player=new MediaPlayer();
		try {
			player.setDataSource(audioPath);
			player.prepare();
			player.start();
		} catch (IOException e) {
			showToast("播放失败");
		}
	}
	// Deletes the clip and returns the voice controls to their idle state; the zeroed
	// recordSeconds keeps submit from attaching audio.
	void deleteRecording(){
		File f=new File(audioPath);
		if(f.exists()){
			f.delete();
		}
		recordSeconds=0;
		findViewById(R.id.time).setVisibility(View.INVISIBLE);
		findViewById(R.id.voice_delete).setVisibility(View.INVISIBLE);
		findViewById(R.id.voice_play).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.voice_tip)).setText("按住录入语音");
	}
	Timer timer;
	int recordSeconds=0;
}
