/*
 * Android screen for posting a house for rent or sale. The user enters a title and body, chooses
 * sale or lease (and a lease sub-option), and may attach up to six photos from the camera or a
 * gallery. Tapping an image slot records its index in selectedImage and opens a chooser;
 * onActivityResult then writes the returned bitmap to a JPEG file in that slot of imageFiles.
 * upload posts the text fields, the lease codes, the community and user ids and every non-null
 * image file as one multipart request on a worker thread. A Handler created on the UI thread then
 * dismisses the progress dialog, shows the server's message and closes the screen when the server
 * reports success.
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
import android.view.View.OnClickListener;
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

/**
 * Lint's handler-leak warning is suppressed for the anonymous Handler in upload, which keeps a
 * reference to this activity until the worker thread's message is handled.
 */
@SuppressLint("HandlerLeak")
public class DistributeHouseActivity extends BaseActivity implements OnClickListener{
	
	public static final int REQUEST_GALLERY = 3;
	public static final int REQUEST_CAMERA = 4;
	private final String imageMimeType = "image/*";
	/**
	 * One slot per image view, indexed by its offset from img_0; a null slot means no photo was
	 * picked, and upload skips null slots.
	 */
	private File[] imageFiles = new File[6];
	/**
	 * Index of the slot the pending camera or gallery result belongs to; onClick sets it before
	 * the chooser opens and onActivityResult reads it.
	 */
	int selectedImage = 0;
	/**
	 * Sent unchanged as "leasetype": 1 while lent is selected (the default), 2 after sale is
	 * tapped.
	 */
	int leaseType = 1;
	/**
	 * Sent unchanged as "leaseform": lent_0 gives 1, lent_1 gives 2, and selecting sale gives 3.
	 */
	int leaseForm = 1;
	/**
	 * Holds the spinner while an upload runs; the upload handler dismisses it and sets it back to
	 * null.
	 */
	ProgressDialog uploadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribute_house);
		((TextView)findViewById(R.id.tv_title)).setText("我有房出租/出售");
		findViewById(R.id.titleRight).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.titleRight)).setText("上传");
		findViewById(R.id.titleRight).setOnClickListener(this);
		// Keeps the soft keyboard hidden when the screen opens, even though it has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img_0).setOnClickListener(this);
		findViewById(R.id.img_1).setOnClickListener(this);
		findViewById(R.id.img_2).setOnClickListener(this);
		findViewById(R.id.img_3).setOnClickListener(this);
		findViewById(R.id.img_4).setOnClickListener(this);
		findViewById(R.id.img_5).setOnClickListener(this);
		findViewById(R.id.sale).setOnClickListener(this);
		findViewById(R.id.lent).setOnClickListener(this);
		findViewById(R.id.lent_0).setOnClickListener(this);
		findViewById(R.id.lent_1).setOnClickListener(this);
		findViewById(R.id.distribute).setOnClickListener(this);
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// Logs an analytics event named after the title text set above.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}
	
	void showImageChooser(){
		new AlertDialog.Builder(DistributeHouseActivity.this).setTitle("选择房屋图片").setItems(
				new String[]{"拍照","从相册中选择"}, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera entry and item 1 the gallery entry, matching
						// openImageSource's type codes.
						if(which == 0){
							openImageSource(0);
						}else{
							openImageSource(1);
						}
					}
				
		}).show();
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.titleRight:
		case R.id.distribute:
			upload();
			break;
		case R.id.img_0:
		case R.id.img_1:
		case R.id.img_2:
		case R.id.img_3:
		case R.id.img_4:
		case R.id.img_5:
			// Relies on img_0 to img_5 having consecutive ids, so img_3 gives slot 3;
			// onActivityResult uses the same offset to find the view again.
			selectedImage = arg0.getId() - R.id.img_0;
			showImageChooser();
			break;
		case R.id.sale:
			findViewById(R.id.lent_layout).setVisibility(View.GONE);
			findViewById(R.id.sale_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.sale)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
			((TextView)findViewById(R.id.lent)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
			// Sale hides the lease sub-options, so the form code is fixed at 3.
			leaseType = 2;
			leaseForm = 3;
			break;
		case R.id.lent:
			findViewById(R.id.lent_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.sale_layout).setVisibility(View.GONE);
			((TextView)findViewById(R.id.sale)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
			((TextView)findViewById(R.id.lent)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
			
			((TextView)findViewById(R.id.lent_1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
			((TextView)findViewById(R.id.lent_0)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
			// Returning to lent resets the sub-option to lent_0 (form 1) and re-checks it, so the
			// icons match the field.
			leaseType = 1;
			leaseForm = 1;
			break;
		case R.id.lent_0:
			leaseForm = 1;
			((TextView)findViewById(R.id.lent_1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
			((TextView)findViewById(R.id.lent_0)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
			break;
		case R.id.lent_1:
			leaseForm = 2;
			((TextView)findViewById(R.id.lent_1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
			((TextView)findViewById(R.id.lent_0)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
			break;
		}
	}
	
	void openImageSource(int type){
		if(0==type){
			// The camera opens only when external storage is mounted; otherwise the tap does
			// nothing and shows no message.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		}else{
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType(imageMimeType);
			startActivityForResult(pickIntent, REQUEST_GALLERY);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent ends handling here, and the slot keeps its previous image and file.
		if (data != null) {
			Bitmap bitmap = null;
			// No output Uri is passed to the camera, so the Uri path is tried first and the "data"
			// extra is the fallback; camera apps commonly return only a small thumbnail there.
			if (requestCode == REQUEST_CAMERA) {
				Uri uri = data.getData();
				if (uri != null) {
					bitmap = BitmapFactory.decodeFile(uri.getPath());
				}
				// 这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
				if (bitmap == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null)
						bitmap = (Bitmap) bundle.get("data");
				}
			} else if (requestCode == REQUEST_GALLERY) {
				try {
					// A failed load leaves bitmap null, so the slot is left unchanged.
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 如果获取图片成功，则直接显示图片
			if (bitmap != null) {
				// Files are named by slot, e.g. slot 2 becomes 2.jpg in the external storage root,
				// so picking again for a slot overwrites its file.
				imageFiles[selectedImage] = new File(Environment.getExternalStorageDirectory(), selectedImage+".jpg");
				try{
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(imageFiles[selectedImage]));
					 // Quality 100 re-encodes the bitmap at the least lossy JPEG setting.
					 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					 bos.flush();
					 bos.close();
					 ((TextView)findViewById(R.id.img_0+selectedImage)).setBackgroundDrawable(new BitmapDrawable(bitmap));
					 ((TextView)findViewById(R.id.img_0+selectedImage)).setText("");
				}catch(IOException e){
					e.printStackTrace();
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	/**
	 * The dialog cannot be cancelled by the user and stays until the upload handler dismisses it.
	 */
	void showProgress(){
		uploadDialog = new ProgressDialog(this);
		uploadDialog.setMessage("正在上传房屋信息 ...");
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
	}
	
	void upload(){
		// When the login check fails, the method returns without posting anything.
		if(isUserLoggedIn(this)){
			final String title = ((TextView)findViewById(R.id.title)).getText().toString();
			final String content = ((TextView)findViewById(R.id.content)).getText().toString();
			// Only the title is required; an empty body is still sent.
			if(title.length() == 0){
				showToast("请输入标题内容");
				return;
			}
			showProgress();
			// This Handler is created on the UI thread, so dialog and toast work in handleMessage
			// runs there; what == 1 means success, and the toast appears in both cases.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(uploadDialog != null && uploadDialog.isShowing()){
						uploadDialog.dismiss();
					}
					uploadDialog = null;
					if(msg.what == 1){
						finish();
					}
					showToast((String) msg.obj);
					super.handleMessage(msg);
				}
			};
			// The request runs off the UI thread; title and content are copied into final locals
			// first, while leaseType and leaseForm are read when the thread builds the parts.
			new Thread(){
				@Override
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			        HttpPost httppost = new HttpPost(ApiConfig.publishLeaseUrl);
			        MultipartEntity mpEntity = new MultipartEntity(); //文件传输
			        try {
						mpEntity.addPart("title", new StringBody(title, "text/plain",Charset.forName("UTF-8")));
						mpEntity.addPart("message", new StringBody(content, "text/plain",Charset.forName("UTF-8")));
						// The numeric codes are sent as strings, e.g. leaseType 2 becomes "2".
						mpEntity.addPart("leasetype", new StringBody(""+leaseType));
						mpEntity.addPart("leaseform", new StringBody(""+leaseForm));
						// The community id comes from the application object and the user id from
						// saved preferences.
						mpEntity.addPart("commid", new StringBody(((DemoApp)getApplicationContext()).commId));
						mpEntity.addPart("userid", new StringBody(PrefsUtil.getString(DistributeHouseActivity.this, "user_id")));
				        //image/jpg代表类型,采用文件上传
			        	if(imageFiles[0] != null)
			        		mpEntity.addPart("filename0", new FileBody(imageFiles[0], "image/jpg"));
			        	if(imageFiles[1] != null)
			        		mpEntity.addPart("filename1", new FileBody(imageFiles[1], "image/jpg"));
			        	if(imageFiles[2] != null)
			        		mpEntity.addPart("filename2", new FileBody(imageFiles[2], "image/jpg"));
			        	if(imageFiles[3] != null)
			        		mpEntity.addPart("filename3", new FileBody(imageFiles[3], "image/jpg"));
			        	if(imageFiles[4] != null)
			        		mpEntity.addPart("filename4", new FileBody(imageFiles[4], "image/jpg"));
			        	if(imageFiles[5] != null)
			        		mpEntity.addPart("filename5", new FileBody(imageFiles[5], "image/jpg"));
			        	
			        } catch (UnsupportedEncodingException e1) {
						// If a text part cannot be encoded, the request is still posted with the
						// parts added before the failure.
						e1.printStackTrace();
					}
			        httppost.setEntity(mpEntity);
			        try {
						// The response body is read line by line and joined without line breaks
						// before being parsed as JSON.
						HttpResponse response = httpclient.execute(httppost);
						StringBuilder b = new StringBuilder();
						BufferedReader input = new BufferedReader(new InputStreamReader(
								response.getEntity().getContent()));

						String line = input.readLine();
						while (line != null) {
							b.append(line);
							line = input.readLine();
						}
						String result = b.toString();
						try {
							JSONObject jo = new JSONObject(result);
							// A "state" of 1 maps to message code 1 (success); any other state
							// maps to 0, carrying the server's "message".
							if (jo.getInt("state") == 1) {
								handler.sendMessage(handler.obtainMessage(1,
										jo.getString("message")));
							} else {
								handler.sendMessage(handler.obtainMessage(0,
										jo.getString("message")));
							}
						} catch (JSONException e) {
							// Unparsable JSON or a missing key is reported with the same text as a
							// network failure.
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
			         // The connection manager is shut down after the response or a caught error,
			         // releasing this client's connections.
			         httpclient.getConnectionManager().shutdown();
				}
			}.start();;
		}
	}

}
