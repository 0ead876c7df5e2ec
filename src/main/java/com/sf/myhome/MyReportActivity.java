/*
 * Screen where a resident files a repair request or a complaint, chosen by the "type" extra ("1"
 * means repair), then posts the text, a category, photos and an optional voice note to the report
 * endpoint in one multipart request. Photos are saved as numbered JPEGs in the external storage
 * root, and the audio goes to one fixed file; clearTempFiles deletes both kinds of file at
 * start-up and on destroy. The chosen photo slot is written to PrefsUtil in onClick and read back
 * in onActivityResult. Recording state lives in shared fields: recordSeconds above zero means a
 * kept recording exists, and a non-null recorder means recording is under way.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.BaseListAdapter;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.ReporType;
import com.sf.myhome.vo.Resp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtil;

/**
 * 
 * @类描述：业主报修
 */
@SuppressLint("SdCardPath")
public class MyReportActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes for the camera and gallery; onActivityResult also treats code 0 as the return
	 * from ModefyReportInfoActivity.
	 */
	public static final int REQUEST_GALLERY = 3;
	public static final int REQUEST_CAMERA = 4;

	/**
	 * Indexed by image slot; an entry stays null until a bitmap has been written for that slot,
	 * and submitReport uploads entries 0 to 5 as filename0 to filename5.
	 */
	private File[] photoFiles = new File[8];
	/**
	 * "1" selects repair mode; any other value is handled as a complaint.
	 */
	private String infoType = "";
	private String houseId = "";
	private String houseName = "";
	private TextView addressView;
	private TextView phoneView;
	private String commName = "";
	private String mobile = "";

	private LinearLayout selectQuestionLayout;
	private AlertDialog questionDialog;
	private TextView questionEdit;
	private ListView questionList;
	private ReportQuestionAdapter questionAdapter;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_report);
		initViews();
	}

	/**
	 * Loads the saved community name and mobile, reads the mode and house from the intent, wires
	 * every click and touch handler, and deletes leftover photo and audio files from earlier
	 * sessions.
	 */
	private void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		commName = PrefsUtil.getString(this, "commname");
		mobile = PrefsUtil.getString(this, "mobile");

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button titleRight = (Button) findViewById(R.id.titleRight);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("上传");
		titleRight.setTextColor(getResources().getColor(R.color.my_green));
		titleRight.setOnClickListener(this);

		LinearLayout comlaint_invisible_linear = (LinearLayout) findViewById(R.id.comlaint_invisible_linear);
		voiceTimeView = (TextView) findViewById(R.id.text_voice_time);
		infoType = getIntent().getStringExtra("type");
		houseId = getIntent().getStringExtra("houseid");
		houseName = getIntent().getStringExtra("housename");
		// In repair mode the title reads repair and the extra section stays visible; complaint
		// mode hides that section, and submitReport then does not require a category.
		if (infoType.equals("1")) {
			((TextView) findViewById(R.id.tv_title)).setText("报修");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("投诉");
			comlaint_invisible_linear.setVisibility(View.GONE);
		}

		findViewById(R.id.img0).setOnClickListener(this);
		findViewById(R.id.img1).setOnClickListener(this);
		findViewById(R.id.img2).setOnClickListener(this);
		findViewById(R.id.img3).setOnClickListener(this);
		findViewById(R.id.img4).setOnClickListener(this);
		findViewById(R.id.text_del).setOnClickListener(this);
		// Pressing img0 starts recording and releasing or cancelling stops it; passing the event
		// on to onTouchEvent keeps click delivery, so onClick still fires for img0 after release.
		findViewById(R.id.img0).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// 播放上次录音
				if (recordSeconds > 0 && recorder == null) {
					// Once a recording is kept and no recorder is running, touches skip recording,
					// and the resulting click plays the recording instead.
					return arg0.onTouchEvent(arg1);
				}
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startRecording();
				}
					;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					stopRecording();
				}
					;
					break;
				}
				return arg0.onTouchEvent(arg1);
			}
		});
		findViewById(R.id.modify_info_linear).setOnClickListener(this);

		addressView = (TextView) findViewById(R.id.address_tv);
		addressView.setText(commName + houseName);
		phoneView = (TextView) findViewById(R.id.phone_tv);
		phoneView.setText(mobile);
		this.clearTempFiles();

		selectQuestionLayout = (LinearLayout) findViewById(R.id.select_question_linear);
		selectQuestionLayout.setOnClickListener(this);
		questionEdit = (TextView) findViewById(R.id.question_edit);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space hides the soft keyboard.
		if(event.getAction()==MotionEvent.ACTION_DOWN&&this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)
		{
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTempFiles();
	}

	// 清空临时文件
	void clearTempFiles() {
		// Eight slots, matching the length of photoFiles and the "<slot>.jpg" names written in
		// onActivityResult.
		for (int i = 0; i < 8; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), i + ".jpg");
			if (file.exists())
				file.delete();
		}

		File file = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/audiorecord_lz.mp3");
		if (file.exists())
			file.delete();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Every click hides the keyboard opened for the question field before acting.
		imm.hideSoftInputFromWindow(
				((TextView) findViewById(R.id.question_edit)).getWindowToken(),
				0);
		switch (v.getId()) {
		case R.id.img0:
			// Clicking img0 only plays audio; recording itself is driven by the touch listener.
			if (recordSeconds > 0)
				togglePlayback();
			break;
		case R.id.img1:
			selectedImageIndex = 1;
			showPhotoChooser();
			break;
		case R.id.img2:
			selectedImageIndex = 2;
			showPhotoChooser();
			break;
		case R.id.img3:
			selectedImageIndex = 3;
			showPhotoChooser();
			break;
		case R.id.img4:
			selectedImageIndex = 4;
			showPhotoChooser();
			break;
		case R.id.voice_play:
			togglePlayback();
			break;
		case R.id.voice_delete:
		case R.id.text_del:
			deleteRecording();
			break;
		case R.id.titleRight:
		case R.id.ibBackR: { // 提交报修
			submitReport();
			break;
		}
		case R.id.modify_info_linear: {
			Intent intent = new Intent(MyReportActivity.this,
					ModefyReportInfoActivity.class);
			intent.putExtra("houseid", houseId);
			intent.putExtra("housename", houseName);
			intent.putExtra("phone", phoneView.getText().toString());
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.select_question_linear: {
			showQuestionDialog();
			break;
		}
		default:
			break;
		}
		// Runs after every click, so prefs always hold the most recently chosen slot, even when
		// the click did not change it.
		PrefsUtil.putInt(this, "report_select_img", selectedImageIndex);
	}

	void pickImage(int type) {
		if (type == 0) // camare
		{
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// No EXTRA_OUTPUT is given, so the camera app returns its result in the result
				// intent, which onActivityResult reads as a URI or as the "data" bitmap extra.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent,
						REQUEST_CAMERA);
			}
		} else { // gallery
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(imageMimeType);
			startActivityForResult(intent,
					REQUEST_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		// Cancelled or data-less results return here, so earlier photos and contact info stay
		// unchanged.
		if (data == null)
			return;

		if (requestCode == 0) {
			// Result from the info-edit screen: phone, house id and house name replace the current
			// ones and both labels are refreshed.
			mobile = data.getStringExtra("phone");
			houseId = data.getStringExtra("houseid");
			houseName = data.getStringExtra("housename");
			phoneView.setText(mobile);
			addressView.setText(commName + houseName);
		} else if (requestCode == REQUEST_CAMERA) {
			Uri uri = data.getData();
			if (uri != null) {
				// First tries decoding a file at the returned URI path, then falls back to the
				// bitmap in the "data" extra.
				bitmap = BitmapFactory.decodeFile(uri.getPath());
			}

			if (bitmap == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmap = (Bitmap) bundle.get("data");
				}
			}
		} else if (requestCode == REQUEST_GALLERY) {
			ContentResolver resolver = getContentResolver();
			// 照片的原始资源地址
			Uri originalUri = data.getData();
			try {
				// 使用ContentProvider通过URI获取原始图片
				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				if (photo != null) {
					bitmap = photo;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (bitmap == null)
			return;
		// 使用缓存方式保存图像
		selectedImageIndex = PrefsUtil.getInt(this, "report_select_img");
		photoFiles[selectedImageIndex] = new File(Environment.getExternalStorageDirectory(),
				selectedImageIndex + ".jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(photoFiles[selectedImageIndex]));
			// Quality 100 keeps the JPEG at maximum quality; the stream is flushed and closed
			// before the preview is set.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			if (selectedImageIndex == 0)
				((ImageView) findViewById(R.id.img0)).setImageBitmap(bitmap);
			else if (selectedImageIndex == 1)
				((ImageView) findViewById(R.id.img1)).setImageBitmap(bitmap);
			else if (selectedImageIndex == 2)
				((ImageView) findViewById(R.id.img2)).setImageBitmap(bitmap);
			else if (selectedImageIndex == 3)
				((ImageView) findViewById(R.id.img3)).setImageBitmap(bitmap);
			else if (selectedImageIndex == 4)
				((ImageView) findViewById(R.id.img4)).setImageBitmap(bitmap);

		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Needs a logged-in user, and in repair mode a chosen category, before it builds and posts the
	 * request; on state "1" it toasts success and closes the screen, otherwise it shows the server
	 * message.
	 */
	private void submitReport() {
		if (!isUserLoggedIn(MyReportActivity.this))
			return;
		// 报修时必须选择问题类型
		String problem = ((TextView) findViewById(R.id.question_edit))
				.getText().toString();
		if (infoType.equals("1") && problem.length() == 0){
			
			showToast("请输入内容");
			return;
		}
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					if (infoType.equals("1"))
						showToast("报修成功！");
					else
						showToast("投诉成功！");
					finish();
				} else {
					showToast(resp.getMessage() + "");
				}
			}

			@Override
			public void logFailure(Throwable error) {
				showToast("请检查网络");
			}
		};
		RequestParams params = new RequestParams();
		// The community id comes from the application object, not from prefs.
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("houseid", houseId);
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("username", PrefsUtil.getString(this, "username"));
		params.put("usertel", mobile);
		// Reads the same "type" extra that set infoType.
		params.put("info_type", getIntent().getStringExtra("type"));
		params.put("repair_type", "1");
		if (infoType.equals("1")) {
			// In repair mode the message is the category text and the free text joined by a
			// newline, e.g. "A-B\nkitchen sink"; complaints send only the free text.
			problem += "\n"
					+ ((EditText) findViewById(R.id.content)).getText()
							.toString();
		} else {
			problem = ((EditText) findViewById(R.id.content)).getText()
					.toString();
		}

		params.put("message", problem);

		// Slots left null are skipped; a FileNotFoundException only drops that one file and the
		// rest are still attached.
		for (int i = 0; i < 6; i++) {
			if (photoFiles[i] != null) {
				try {
					params.put("filename" + i, photoFiles[i]);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// Audio is attached as filename6 only while a recording is kept; recordings shorter than
		// two counted seconds have already been deleted by stopRecording, which resets
		// recordSeconds to 0.
		if (recordSeconds > 0)
			try {
				params.put("filename6", new File(audioFilePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		RestClient.post(ApiConfig.publishReportUrl, params, responseHandler);
	}

	/**
	 * recorder is non-null only while recording, player only while audio is loaded for playback.
	 */
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	/**
	 * One fixed path shared by the recorder, the player, deleteRecording and clearTempFiles, so
	 * only one voice note exists at a time.
	 */
	String audioFilePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/audiorecord_lz.mp3";
	private final String imageMimeType = "image/*";
	private TextView voiceTimeView;
	private String counter;

	// 停止录音
	void stopRecording() {
		// The timer is cancelled first so recordSeconds stops counting before the length check
		// below.
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws when too little data was captured, such as a very
				// quick tap; the exception is swallowed so release still runs.
				recorder.stop();
			} catch (Exception ex) {

			}
			recorder.release();
			recorder = null;
		}
		// The counter ticks once per full second, so a 1.9 s hold counts 1 and is deleted, while a
		// 2.3 s hold counts 2 and is kept.
		if (recordSeconds < 2) {
			deleteRecording();
			showShortRecordDialog();
		} else {
			((ImageView) findViewById(R.id.img0))
					.setImageResource(R.drawable.voice_ending);
			findViewById(R.id.text_del).setVisibility(View.VISIBLE);
		}
	}

	void showShortRecordDialog() {
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_tip);
		((TextView) mDialog.findViewById(R.id.msg))
				.setText("对不起，您的语音录制时长不足2秒钟，请重新录入");
		mDialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
					}
				});
		mDialog.show();
	}

	int recordSeconds = 0;
	Timer recordTimer = null;

	// 开始录音
	void startRecording() {
		if (recordSeconds > 0) {
			togglePlayback();
			return;
		}
		createAudioFile();
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		recordSeconds = 0;
		((TextView) findViewById(R.id.text_voice_time)).setText("00:00");
		// The Timer thread cannot touch views, so each tick is posted to this Handler, which
		// updates the label on the UI thread.
		final Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				++recordSeconds;
				StringBuffer buffer = new StringBuffer();
				// Builds mm:ss digit by digit, e.g. 125 s gives 0, 2, ":", 0, 5, which reads
				// "02:05".
				buffer.append(recordSeconds / 600);
				buffer.append(recordSeconds % 600 / 60);
				buffer.append(":");
				buffer.append(recordSeconds % 60 / 10);
				buffer.append(recordSeconds % 10);
				((TextView) findViewById(R.id.text_voice_time)).setText(buffer
						.toString());
			}
		};
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handle.sendEmptyMessage(0);
			}
		}, 1000, 1000);
		// stopRecording nulls the recorder, so each recording is configured afresh; MediaRecorder
		// needs the output format set before the output file and the encoder.
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(audioFilePath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e1) {
			// On failure the timer, recorder and counter are reset; the following ACTION_UP then
			// calls stopRecording with recordSeconds 0, which deletes the file and shows the
			// too-short dialog.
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

	// 播放录音
	void togglePlayback() {
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
			((ImageView) findViewById(R.id.img0))
					.setImageResource(R.drawable.voice_ending);
		} else {
			player = new MediaPlayer();
			try {
				player.setDataSource(audioFilePath);
				player.prepare();
				// Releasing and clearing the player on completion lets the next tap start playback
				// again instead of stopping it.
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						player.release();
						player = null;
						((ImageView) findViewById(R.id.img0))
								.setImageResource(R.drawable.voice_ending);
					}
				});
				player.start();
				((ImageView) findViewById(R.id.img0))
						.setImageResource(R.drawable.voice_ending);
			} catch (IOException e1) {
				showToast("播放失败");
			}
		}
	}

	// 删除录音
	void deleteRecording() {
		File file = new File(audioFilePath);
		if (file.exists())
			file.delete();
		((ImageView) findViewById(R.id.img0))
				.setImageResource(R.drawable.report_voice_selector);
		findViewById(R.id.text_del).setVisibility(View.GONE);
		recordSeconds = 0;
		((TextView) findViewById(R.id.text_voice_time)).setText("00:00");
	}

	// 创建录音文件
	void createAudioFile() {
		File file = new File(audioFilePath);
		try {
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 显示报修图片选择框
	private void showPhotoChooser() {
		View view = getLayoutInflater().inflate(
				R.layout.define_report_dialog, null);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the dialog to the bottom edge of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LinearLayout.LayoutParams.FILL_PARENT;
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button camare_btn = (Button) view.findViewById(R.id.camare_btn);
		camare_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(0);
				dialog.cancel();
			}
		});
		Button photo_btn = (Button) view.findViewById(R.id.photo_btn);
		photo_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(1);
				dialog.cancel();
			}
		});
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * The dialog is built once and reused, so categories are fetched only on the first opening.
	 */
	private void showQuestionDialog() {
		if (questionDialog != null) {
			questionDialog.show();
		} else {
			questionDialog = new AlertDialog.Builder(this).create();
			questionDialog.show();
			Window window = questionDialog.getWindow();
			// The layout is set after show(), because an AlertDialog installs its own content when
			// first shown and would replace a layout set earlier.
			window.setContentView(R.layout.define_dialog_report_question);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			questionList = (ListView) window
					.findViewById(R.id.report_question_list);
			loadQuestions();
		}
	}

	/**
	 * -1 until a photo slot is tapped; onActivityResult uses the copy saved in prefs.
	 */
	private int selectedImageIndex = -1;

	/**
	 * Set when a category row is tapped.
	 */
	private String selectedQuestionCode = "";

	private void loadQuestions() {
		// The empty adapter is attached at once, so the dialog shows an empty list until the
		// response fills it.
		questionAdapter = new ReportQuestionAdapter(this,
				new ArrayList<ReporType>());
		questionList.setAdapter(questionAdapter);
		DataResponseHandler responseHandler = new DataResponseHandler(this, true,
				false) {
			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						ArrayList<ReporType> list = new ArrayList<ReporType>();
						JSONObject json = new JSONObject(response);
						// reporType holds parent categories and reportSubType their children; a
						// child code without its last two characters is its parent's code.
						JSONArray reporType = json.getJSONArray("reporType");
						JSONArray reportSubType = json
								.getJSONArray("reportSubType");
						Map<String, String> map = new HashMap<String, String>();
						for (int i = 0, len = reporType.length(); i < len; i++) {
							JSONObject obj = reporType.getJSONObject(i);
							map.put(obj.getString("code"),
									obj.getString("codedesc"));
						}

						for (int i = 0, len = reportSubType.length(); i < len; i++) {
							JSONObject obj = reportSubType.getJSONObject(i);
							String code = obj.getString("code");
							ReporType pojo = new ReporType();
							pojo.setCode(code);
							// e.g. sub code "0203" maps to parent "02", giving the label "<parent
							// desc>-<sub desc>".
							pojo.setCodedesc(map.get(code.subSequence(0,
									code.length() - 2))
									+ "-" + obj.getString("codedesc"));
							list.add(pojo);
						}
						// The items are set only after both arrays parse; on a JSON error the list
						// stays empty and the error is only logged.
						questionAdapter.setItems(list);
						questionAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast(resp.getMessage() + "");
				}
			}

			@Override
			public void logFailure(Throwable error) {
				showToast("请检查网络");
			}
		};
		RequestParams params = new RequestParams();
		RestClient.get(ApiConfig.getReportTypeUrl, params, responseHandler);
	}

	/**
	 * Lists the category labels; tapping a row stores its code, copies its label into the question
	 * field and closes the dialog.
	 */
	class ReportQuestionAdapter extends BaseListAdapter<ReporType> {

		public ReportQuestionAdapter(Activity context, ArrayList<ReporType> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// items and inflater are supplied by BaseListAdapter.
			final ReporType object = items.get(position);
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; the ViewHolder keeps the
			// TextView lookup off recycled rows.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.define_dialog_report_question_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 复用的视图也要绑定当前项
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedQuestionCode = object.getCode();
					questionEdit.setText(object.getCodedesc());
					questionDialog.cancel();
				}
			});
			holder.textView.setText(object.getCodedesc());
			return convertView;
		}

		private class ViewHolder {
			private TextView textView;
		}
	}

	/**
	 * Each run sends the current counter text as a Message to messageHandler.
	 */
	TimerTask counterTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();

			counter += 1;
			message.obj = counter + "";
			messageHandler.sendMessage(message);
		}
	};
	/**
	 * Gives messages only the default Handler handling.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
