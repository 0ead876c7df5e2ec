/*
 * Collects a repair request made of a text message and up to six photo slots, then posts it as one
 * multipart request on a background thread. Clicking a slot records selectedIndex and opens a
 * camera-or-gallery chooser. onActivityResult decodes the returned image, writes it to a per-slot
 * JPEG and shows it on that slot. submitApply sends every slot that has a file. The worker thread
 * reports back through a Handler created on the UI thread, which closes the progress dialog,
 * finishes the activity on success and shows the server message.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ApplyActivity extends BaseActivity implements View.OnClickListener {
	/** 从系统返回码 */
	public static final int REQUEST_PICK_IMAGE = 3;
	/**
	 * Both request codes are matched in onActivityResult to choose how the bitmap is read.
	 */
	public static final int REQUEST_CAPTURE_IMAGE = 4;

	private final String mimeType = "image/*";

	/**
	 * Index i holds the saved file for slot img_i and stays null until a photo is written; the
	 * index also names the form field filename0 to filename5.
	 */
	private File[] photoFiles = new File[6];
	/**
	 * The slot tapped last; onActivityResult reads it, so it must be set before the chooser opens.
	 * All six slots share it.
	 */
	int selectedIndex = 0;
	/**
	 * Non-null only while an upload is running; the handler dismisses the dialog and resets this
	 * field.
	 */
	ProgressDialog uploadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		((TextView) findViewById(R.id.tv_title)).setText("报修");
		Button titleRight = (Button) findViewById(R.id.titleRight);
		titleRight.setBackgroundResource(R.drawable.head_call);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the propertycenter preference is missing, string concatenation produces the
				// URI "tel:null".
				String companyphone = PrefsUtil.getPref(ApplyActivity.this, "propertycenter");
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyphone));
				startActivity(intent);
			}
		});

		findViewById(R.id.img_0).setOnClickListener(this);
		findViewById(R.id.img_1).setOnClickListener(this);
		findViewById(R.id.img_2).setOnClickListener(this);
		findViewById(R.id.img_3).setOnClickListener(this);
		findViewById(R.id.img_4).setOnClickListener(this);
		findViewById(R.id.img_5).setOnClickListener(this);

		findViewById(R.id.distribute).setOnClickListener(this);

		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplyActivity.this.finish();
			}
		});
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}

	void showPhotoChooser() {
		new AlertDialog.Builder(this).setTitle("选择房屋图片")
				.setItems(new String[] { "拍照", "从相册中选择" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is 0 for the first item (camera) and 1 for the gallery, matching
						// the type codes of startImageSource.
						if (which == 0) {
							startImageSource(0);
						} else {
							startImageSource(1);
						}
					}
				}).show();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.img_0:
			case R.id.img_1:
			case R.id.img_2:
			case R.id.img_3:
			case R.id.img_4:
			case R.id.img_5:
				// Relies on img_0 to img_5 having consecutive ids; for example, img_3 gives index
				// 3, and onActivityResult finds the view again with selectedIndex + R.id.img_0.
				selectedIndex = arg0.getId() - R.id.img_0;
				showPhotoChooser();
				break;
			case R.id.distribute:
				submitApply();
				break;
		}
	}

	void startImageSource(int type) {
		// The camera starts only when external storage is mounted; otherwise choosing it does
		// nothing. No output extra is set, so the photo comes back as a data URI or as a "data"
		// bitmap extra.
		if (type == 0) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
			}
		} else {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType(mimeType);
			startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; only a non-null data intent leads to processing.
		if (data != null) {
			Bitmap photo = null;
			if (requestCode == REQUEST_CAPTURE_IMAGE) {
				// For a camera result, the code first decodes a file at the returned URI's path
				// and falls back to the "data" extra if that gives no bitmap.
				Uri uri = data.getData();
				if (uri != null)
					photo = BitmapFactory.decodeFile(uri.getPath());

				if (photo == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null)
						photo = (Bitmap) bundle.get("data");
				}
			} else if (requestCode == REQUEST_PICK_IMAGE) {
				try {
					// For a gallery pick, the bitmap is loaded through the content resolver; if
					// that fails, photo stays null and nothing is saved.
					photo = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), data.getData());
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (photo != null) {

				// Each slot writes its own file, for example slot 2 to 2.jpg on external storage, so
				// picking again for a slot replaces its photo. The slot is set before the write,
				// so it keeps this path even if writing fails.
				photoFiles[selectedIndex] = new File(Environment.getExternalStorageDirectory(), selectedIndex + ".jpg");

				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(
									photoFiles[selectedIndex]));
					// Quality 100 is the highest JPEG setting. The slot's preview uses the
					// in-memory bitmap, not the file.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					((TextView) findViewById(selectedIndex
							+ R.id.img_0)).setBackgroundDrawable(new BitmapDrawable(photo));
					((TextView) findViewById(selectedIndex
							+ R.id.img_0)).setText("");
				} catch (IOException e) {
					e.printStackTrace();
				}

				// super.onActivityResult is reached only when a bitmap was decoded.
				super.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until the handler dismisses it.
	 */
	void showUploadProgress() {
		uploadDialog = new ProgressDialog(ApplyActivity.this);
		uploadDialog.setMessage("正在上传房屋信息 ...");
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
	}

	/**
	 * 提交报修
	 */
	void submitApply() {
		// Login is checked first; empty content only shows a toast, and nothing is sent.
		if (isUserLoggedIn(ApplyActivity.this)) {
			final String content = ((TextView) findViewById(R.id.content)).getText().toString();
			if (content.length() == 0)
				showToast("请输入标题内容");
			else {
				showUploadProgress();
				// Created on the UI thread inside submitApply, so handleMessage runs there and can
				// touch views; what 1 means success.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (uploadDialog != null && uploadDialog.isShowing()) {
							uploadDialog.dismiss();
						}
						uploadDialog = null;
						// On what 1 the activity finishes; the msg.obj text is toasted in every
						// case.
						if (msg.what == 1)
							ApplyActivity.this.finish();
						showToast((String) msg.obj);
						super.handleMessage(msg);
					}
				};

				new Thread() {
					@Override
					public void run() {
						// A new client is created for each submission and shut down at the end of
						// run.
						HttpClient httpclient = new DefaultHttpClient();
						httpclient.getParams().setParameter(
								CoreProtocolPNames.PROTOCOL_VERSION,
								HttpVersion.HTTP_1_1);

						HttpPost httppost = new HttpPost(
								ApiConfig.publishReportAltUrl);

						MultipartEntity mpEntity = new MultipartEntity();

						try {
							// Only the message part names UTF-8 explicitly; commid and userid use
							// StringBody's single-argument constructor.
							mpEntity.addPart(
									"message",
									new StringBody(content,

											"text/plain", Charset.forName("UTF-8")));
							mpEntity.addPart("commid",
									new StringBody(((DemoApp) getApplicationContext()).commId));
							mpEntity.addPart("userid",
									new StringBody(PrefsUtil.getPref(ApplyActivity.this, "user_id")));
							// Each non-null slot adds a part named after its index and empty slots
							// are skipped; for example, photos in slots 0 and 3 send only
							// filename0 and filename3.
							if (photoFiles[0] != null)
								mpEntity.addPart("filename0", new FileBody(photoFiles[0],
										"image/jpg"));
							if (photoFiles[1] != null)
								mpEntity.addPart("filename1", new FileBody(photoFiles[1],
										"image/jpg"));
							if (photoFiles[2] != null)
								mpEntity.addPart("filename2", new FileBody(photoFiles[2],
										"image/jpg"));
							if (photoFiles[3] != null)
								mpEntity.addPart("filename3", new FileBody(photoFiles[3],
										"image/jpg"));
							if (photoFiles[4] != null)
								mpEntity.addPart("filename4", new FileBody(photoFiles[4],
										"image/jpg"));
							if (photoFiles[5] != null)
								mpEntity.addPart("filename5", new FileBody(photoFiles[5],
										"image/jpg"));
						} catch (UnsupportedEncodingException e1) {
							// If a part throws here, the parts added before it are still posted.
							e1.printStackTrace();
						}

						httppost.setEntity(mpEntity);
						try {
							HttpResponse response = httpclient.execute(httppost);
							StringBuilder builder = new StringBuilder();

							BufferedReader reader = new BufferedReader(
									new InputStreamReader(response.getEntity()
											.getContent()));

							// Response lines are joined with no separator before JSON parsing.
							String line = reader.readLine();
							while (line != null) {
								builder.append(line);
								line = reader.readLine();
							}
							String result = builder.toString();
							try {
								JSONObject obj = new JSONObject(result);
								// state 1 becomes message what 1, which finishes the activity; any
								// other state becomes what 0. Both carry the server's "message"
								// text.
								if (obj.getInt("state") == 1) {
									handler.sendMessage(handler.obtainMessage(
											1, obj.getString("message")));
								} else
									handler.sendMessage(handler.obtainMessage(
											0, obj.getString("message")));
							} catch (JSONException e) {
								// A body that does not parse, or a missing key, gives the same
								// network-failure text as the I/O errors below.
								handler.sendMessage(handler.obtainMessage(0,
										"网络连接失败，请检查网络设置"));

							}
						} catch (ClientProtocolException e) {
							handler.sendMessage(handler.obtainMessage(0,
									"网络连接失败，请检查网络设置"));

						} catch (IOException e) {
							handler.sendMessage(handler.obtainMessage(0,
									"网络连接失败，请检查网络设置"));

						}

						// Every outcome above has already sent its message, so the handler is
						// notified before the connections close.
						httpclient.getConnectionManager().shutdown();
					}
				}.start();

			}

		}

	}
}
