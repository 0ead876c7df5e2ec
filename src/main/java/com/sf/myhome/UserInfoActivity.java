/*
 * Shows the logged-in user's profile screen. On creation it requests the profile from the server.
 * A successful reply fills the text and image views and is kept as userInfo, which the QR code
 * click and the avatar preview read later. Tapping the avatar offers camera, gallery or preview.
 * onActivityResult turns the returned image into a Bitmap, shows it, writes it as a JPEG in the
 * cache directory and hands that file to a background thread, which posts it as multipart form
 * data.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Parsed profile reply. It is null until a successful load and is read by the QR code click
	 * and the dialog's preview choice.
	 */
	JSONObject userInfo;

	/**
	 * MIME filter for the gallery pick intent, accepting any image subtype.
	 */
	private final String mimeType = "image/*";
	/**
	 * These request codes let onActivityResult tell a gallery pick (3) from a camera capture (4).
	 */
	public static final int REQUEST_PICK_PHOTO = 3;
	public static final int REQUEST_CAPTURE_PHOTO = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		((TextView) findViewById(R.id.tv_title)).setText("我的资料");
		// Reports the screen title text as the analytics event name.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.user_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPhotoDialog();
			}
		});
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.user_ewm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tap is ignored until loadUserInfo has stored a successful reply.
				if (userInfo == null)
					return;
				try {
					showImagePreview(userInfo.getString("qrcode"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The request runs asynchronously, so the views keep their layout contents until the reply
		// arrives.
		loadUserInfo();
	}

	/**
	 * Wraps the one URL in the three parallel lists ImageShowActivity receives. The description
	 * and phone entries are empty strings so that each list has exactly one item, matching index
	 * 0.
	 */
	void showImagePreview(String url) {
		ArrayList<String> picList = new ArrayList<String>();
		ArrayList<String> desList = new ArrayList<String>();
		ArrayList<String> phoneList = new ArrayList<String>();
		picList.add(url);
		desList.add("");
		phoneList.add("");
		Intent intent = new Intent(UserInfoActivity.this,ImageShowActivity.class);
		intent.putStringArrayListExtra("plist",  picList);
		intent.putStringArrayListExtra("desList", desList);
		intent.putStringArrayListExtra("phoneList", phoneList);
		intent.putExtra("index", 0);
		startActivity(intent);
	}

	/**
	 * Sends a request only when the user is logged in, passing the stored user_id as userid.
	 * Otherwise nothing is fetched and userInfo stays null.
	 */
	private void loadUserInfo() {
		if (isUserLoggedIn(this)) {
			// 发送请求
			DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {
				@Override
				public void handleResponse(String response) {
					try {
						// The reply is parsed twice: once into Resp for its state and message,
						// then as a raw JSONObject for the profile fields.
						Resp resp = JsonUtil.parseObject(
								response, Resp.class);
						// Only a state of "1" fills userInfo. Until then it stays null, and the QR
						// code and preview handlers do nothing.
						if (resp.getState().equals("1")) {
							userInfo = new JSONObject(response);
							((TextView) findViewById(R.id.user_addr))
									.setText("  "
											+ userInfo.getString("remark"));
							((TextView) findViewById(R.id.user_name))
									.setText("  "
											+ userInfo.getString("username"));
							((TextView) findViewById(R.id.user_tel))
									.setText("  "
											+ userInfo.getString("mobile"));
							
							// Maps property codes 1 to 5 to role labels; for example, 2 shows the
							// tenant label. Any other value leaves the scan view's text unchanged.
							int type = userInfo.getInt("property");
							if(type == 1){
								((TextView) findViewById(R.id.scan))
								.setText("  业主");
							}else if(type == 2){
								((TextView) findViewById(R.id.scan))
								.setText("  租户");
							}else if(type == 3){
								((TextView) findViewById(R.id.scan))
								.setText("  普通会员");
							}else if(type == 4){
								((TextView) findViewById(R.id.scan))
								.setText("  巡防中心");
							}else if(type == 5){
								((TextView) findViewById(R.id.scan))
								.setText("  巡防队员");
							}
							
							// Both images show the default_design drawable until their URLs have
							// loaded.
							ImageLoader3.displayImage(
									R.drawable.default_design,
									(ImageView) findViewById(R.id.user_icon),
									userInfo.getString("headurl"));
							ImageLoader3.displayImage(
									R.drawable.default_design,
									(ImageView) findViewById(R.id.user_ewm),
									userInfo.getString("qrcode"));
						} else {
							// Concatenating with an empty string shows a null message as the text
							// "null" instead of throwing.
							showToast(""+resp.getMessage());
						}
					} catch (Exception e) {
						// A missing key stops the filling partway, and the remaining views are
						// left as they were. userInfo may already be set at that point.
						e.printStackTrace();
					}
				}
			};
			RequestParams params = new RequestParams();

			params.put("userid", PrefsUtil.getString(this, "user_id"));
			RestClient.get(ApiConfig.myDataUrl, params, responseHandler);
		}
	}

	void showPhotoDialog() {
		// 提示
		new AlertDialog.Builder(this)
				.setTitle("选择房屋图片")
				.setItems(new String[] { "拍照", "从相册中选择", "查看" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 is the camera, 1 is the gallery, and anything else
								// previews headurl, which needs a loaded profile.
								if (which == 0) {
									startPhotoChoice(0);
								} else if (which == 1) {
									startPhotoChoice(1);
								} else {
									if (userInfo == null)
										return;
									try {
										showImagePreview(userInfo.getString("headurl"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).show();
	}

	void startPhotoChoice(int type) {
		if (type == 0) {
			// The camera starts only when external storage is mounted. Otherwise choosing it does
			// nothing.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 捕捉照片
				Intent capintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// No output URI is passed, so the picture must come back through the result
				// intent.
				startActivityForResult(capintent, REQUEST_CAPTURE_PHOTO);
			}
		} else {
			// 从相册中选择
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType(mimeType);
			startActivityForResult(pickIntent, REQUEST_PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// A result without an intent, such as a cancelled pick, is dropped before any decoding.
		if (data == null)
			return;
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAPTURE_PHOTO) {
			// First tries to decode a file at the returned URI's path. If that yields nothing, it
			// falls back to the Bitmap in the "data" extra.
			Uri temp = data.getData();
			if (temp != null) {
				bitmap = BitmapFactory.decodeFile(temp.getPath());
			}

			if (bitmap == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmap = (Bitmap) (bundle.get("data"));
				}
			}
		} else if (requestCode == REQUEST_PICK_PHOTO) {
			try {
				// Gallery picks are loaded through the content resolver. On failure the bitmap
				// stays null, so nothing is shown or uploaded.
				bitmap = MediaStore.Images.Media
						.getBitmap(getContentResolver(),
								data.getData());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The new image is shown immediately, whatever the upload's outcome.
		if (bitmap != null) {
			((ImageView) findViewById(R.id.user_icon))
					.setImageBitmap(bitmap);
			// A fixed name in the cache directory means each new image overwrites the previous
			// file.
			File tempFile = new File(getCacheDir(), "user_icon.jpg");
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(tempFile));
				// JPEG at quality 100, the maximum the compress call accepts.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						bos);
				bos.flush();
				bos.close();
				// The upload starts only after the stream is flushed and closed, so the thread
				// reads a complete file.
				uploadIcon(tempFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs the blocking HttpClient exchange on a new thread, off the UI thread. Nothing is sent
	 * when the user is not logged in.
	 */
	void uploadIcon(final File file) {
		if (isUserLoggedIn(this)) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(
							CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);
					HttpPost httppost = new HttpPost(ApiConfig.myPicUrl);
					MultipartEntity mpEntity = new MultipartEntity();
					// 一个文件对应一个FileBody
					try {
						// The form carries the stored user id as userid and the file as filename0,
						// typed image/jpg.
						mpEntity.addPart("userid", new StringBody(
								PrefsUtil.getString(UserInfoActivity.this, "user_id")));
						mpEntity.addPart("filename0", new FileBody(file,
								"image/jpg"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					httppost.setEntity(mpEntity);

					try {
						// Reads the reply body line by line into one string, which drops the line
						// breaks. I/O failures are swallowed.
						HttpResponse response = httpclient.execute(httppost);
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						for (String s = reader.readLine(); s != null; s = reader
								.readLine()) {
							builder.append(s);
						}
						builder.toString();
					} catch (IOException e) {
					}
					// Releases the client's connections after the exchange, including when an
					// IOException was caught.
					httpclient.getConnectionManager().shutdown();
				}
			};
			thread.start();
		}
	}
}
