/*
 * Shows and edits the user's profile: nickname, room, masked phone number and avatar. On open it
 * fills the views from saved preferences, or asks the server for the avatar when a user id is
 * stored. Row taps start the nickname or room screens with request code 0, and their results come
 * back through onActivityResult and are drawn by handler. An avatar change runs the camera (code
 * 4) or gallery (code 3), then the system crop action (code 5); saveCroppedPhoto then writes the
 * bitmap to the cache and uploadAvatar posts it.
 */
package com.sf.myhome.modify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.ImageShowActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.customview.BindHouseDialog;
import com.sf.myhome.customview.RoundImageView;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyPersonInfoActivity extends BaseActivity implements OnClickListener{
private Activity activity;
private TextView nicknameText,roomText,phoneText;
private LinearLayout nicknameLayout,roomLayout;
private RoundImageView avatarImage;
/**
 * Content URI of the MediaStore row created before the camera starts; the camera writes the photo
 * there, and onActivityResult crops this URI when the returned intent carries none.
 */
private Uri cameraUri;
private String nickname = "";
private String avatarUrl = "";
private String loginType;
/**
 * Room name returned by SelectRoomActivity; when it is null or empty, handler falls back to the
 * stored current house.
 */
private String roomName="";
private final String imageMimeType;
	{
		imageMimeType = "image/*";
	}
/**
 * Request codes for gallery and camera results; 5 is used for the crop result and 0 for both the
 * nickname and room screens.
 */
public static final int albumRequestCode = 3;
public static final int cameraRequestCode = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.my_person_info);
		// Read before initViews because loadUserInfo branches on it for users with no stored user
		// id.
		loginType = PrefsUtil.getString(this, "user_login_style");

		initViews();
		
	
	}

	private void initViews() {
		Button ibBack = (Button) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		((TextView) findViewById(R.id.tv_title)).setText("个人信息");
		
		avatarImage = (RoundImageView) findViewById(R.id.select_img);
		avatarImage.setOnClickListener(this);
		nicknameLayout = (LinearLayout) findViewById(R.id.inout_nickname_linear);
		nicknameLayout.setOnClickListener(this);
		nicknameText = (TextView) findViewById(R.id.nick_name_tv);
		nicknameText.setOnClickListener(this);
		roomLayout = (LinearLayout) findViewById(R.id.room_number_linear);
		roomLayout.setOnClickListener(this);
		roomText = (TextView) findViewById(R.id.room_number_tv);
		phoneLayout = (LinearLayout) findViewById(R.id.phone_number_linear);
		phoneText = (TextView) findViewById(R.id.phone_number_tv);
		
		loadUserInfo();
	}
	
/**
 * With no stored user id, the nickname and avatar come from the qq or weixin prefs that loginType
 * selects. With a user id, fetchUserInfo loads only the avatar, asynchronously, and nickname keeps
 * its current value.
 */
private void loadUserInfo() {
String user_id = PrefsUtil.getString(this, "user_id");
if (user_id == null ||user_id.equals("") ) {
				if (loginType != null) {
					if (loginType.equals("qq")) {
						nickname = PrefsUtil.getString(this, "qq_user_nickname");
						avatarUrl = PrefsUtil.getString(this, "qq_user_avatar");
					} else if (loginType.equals("weixin")) {
						nickname = PrefsUtil.getString(this, "weixin_user_nickname");
						avatarUrl = PrefsUtil.getString(this, "weixin_user_avatar");
					}
					ImageLoader3.display(R.drawable.default_design,avatarImage,avatarUrl);
				}			
				
			}else{
				fetchUserInfo();
		    }
		    
           // Any empty nickname falls back to the stored username, then to the mobile number;
           // fetchUserInfo never sets nickname, so logged-in users always reach this fallback.
           if(nickname == null || nickname.equals("")){
			   if(PrefsUtil.getString(this, "username")!=null && !PrefsUtil.getString(this, "username").equals("")){
				nickname = PrefsUtil.getString(this, "username");	   
			   }else{
				nickname = PrefsUtil.getString(this, "mobile");  
			   }
			   
			   
		   }
			nicknameText.setText(nickname);
			nicknameText.invalidate();
			
		
			
			currentRoom = getCurrentHouseName();
			roomText.setText(currentRoom);
		    
			String mobile = PrefsUtil.getString(this, "mobile");
			// The first substring argument reduces to 3, so "13812345678" shows as "138****5678";
			// the number needs at least seven characters for substring(7).
			if(mobile!=null && !mobile.equals("")){
			// mask the middle digits of the phone number
			mobile = mobile.substring(0, mobile.length()-mobile.substring(3).length())+"****"+mobile.substring(7);
			phoneText.setText(mobile);}
			else
			{
		    phoneText.setText("暂未绑定手机号");
			}
	}
	
	/**
	 * Room shown at the last load; onClick uses it to choose between BindHouseDialog and
	 * SelectRoomActivity.
	 */
	private String currentRoom="";
	/**
	 * Created on the main thread, so handleMessage runs there and may update views;
	 * onActivityResult posts to it after results for request 0.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Prefers the room just returned by SelectRoomActivity; otherwise it rereads the
			// current house, which also refreshes currentRoom.
			if (roomName != null && !roomName.equals("")) {

				roomText.setText(roomName);
			}else{
				currentRoom = getCurrentHouseName();
				roomText.setText(currentRoom);
			}
			if (nicknameText != null) {
				
				nicknameText.setText(nickname);
				nicknameText.invalidate();
				
			}
			
		}
	};

	public void onClick(View v) {
		// This local copy of the displayed nickname hides the field; it is the value passed to
		// MyNickNameActivity.
		String nickname = nicknameText.getText().toString();
		switch (v.getId()) {
		case R.id.ibBack:
			// Hands RESULT_OK to whatever started this screen before closing.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.select_img:
			showAvatarDialog();
			break;
		case R.id.inout_nickname_linear:
		case R.id.nick_name_tv:
			Intent intent = new Intent(this,MyNickNameActivity.class);
			if (nickname.equals("") || nickname == null) {
				intent.putExtra("nickname", "");
			}
			intent.putExtra("nickname", nickname);
			startActivityForResult(intent, 0);
			
			break;
		case R.id.room_number_linear:
			String house = currentRoom;
			// With no current house the user is asked to bind one instead of choosing among rooms.
			if(house.equals("") || house==null){
			     new BindHouseDialog(this,false);
			}else{
			     // Uses the same request code 0 as the nickname screen, so onActivityResult tells
			     // the two apart only by the extras that come back.
			     Intent roomIntent = new Intent(this,SelectRoomActivity.class);
			     startActivityForResult(roomIntent,0);
			}
		
			break;
		
		}
	}
 
	/**
	 * Full JSON of the last successful fetchUserInfo response; showPhotoDialog reads "headurl"
	 * from it, so it stays null until that request succeeds.
	 */
	JSONObject userInfo;
	/**
	 * Opens ImageShowActivity with one-element lists (the image URL plus empty description and
	 * phone entries), starting at index 0.
	 */
	void showImage(String url) {
		ArrayList<String> picList = new ArrayList<String>();
		ArrayList<String> desList = new ArrayList<String>();
		ArrayList<String> phoneList = new ArrayList<String>();
		picList.add(url);
		desList.add("");
		phoneList.add("");
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putStringArrayListExtra("plist", picList);
		intent.putStringArrayListExtra("desList", desList);
		intent.putStringArrayListExtra("phoneList", phoneList);
		intent.putExtra("index", 0);
		startActivity(intent);
	}
	
	/**
	 * Posts the stored user id to myDataUrl. On state "1" it keeps the whole response in userInfo
	 * and loads "headurl" into the avatar; otherwise it shows the server message. Parse errors are
	 * only printed.
	 */
	private void fetchUserInfo(){
		if (isUserLoggedIn(this)){
			DataResponseHandler responseHandler = new DataResponseHandler(this,true,false) {
				
				@Override
				public void handleResponse(String response) {
					try{
						Resp resp = JsonUtil.parseObject(response, Resp.class);
						if(resp.getState().equals("1")){
							userInfo = new JSONObject(response);
							ImageLoader3.display(R.drawable.default_head_icon,avatarImage,userInfo.getString("headurl"));
						}else{
							showToast(""+resp.getMessage());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			RequestParams params = new RequestParams();
			String user_id = PrefsUtil.getString(this, "user_id");
			params.put("userid", user_id);
			RestClient.post(ApiConfig.myDataUrl, params, responseHandler);
		}
	}

	/**
	 * The item index picks the action: 0 takes a photo, 1 opens the gallery, and any other index
	 * shows the current avatar from userInfo.
	 */
	void showPhotoDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择房屋图片")
				.setItems(new String[] { "拍照", "从相册中选择", "查看" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0)// 拍照
								{
									pickImage(0);
								} else if (which == 1)// 从相册中选择
								{
									pickImage(1);
								} else {
									try {
										showImage(userInfo.getString("headurl"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).show();
	}
	/**
	 * A type of 0 starts the camera; any other value opens a gallery picker filtered to images.
	 */
	void pickImage(int type){
	    if(type==0){
	    	String status = Environment.getExternalStorageState();
			// The camera starts only when external storage is mounted; otherwise the call does
			// nothing.
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss", Locale.CHINA);
				String filename = timeStampFormat.format(new Date());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// Creates an empty image row first and passes its URI as EXTRA_OUTPUT, so the
				// full-size photo lands there and the result intent may be null.
				cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						cameraUri);
				startActivityForResult(intent, cameraRequestCode);
			}
	    }else{
	    	Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType(imageMimeType);
			startActivityForResult(pickIntent, albumRequestCode);
	    }
		
	}
	
	/**
	 * Bottom-sheet dialog with camera, gallery and cancel buttons; each button cancels the dialog,
	 * and the first two call pickImage first.
	 */
	private void showAvatarDialog() {
		 LayoutInflater inflater = getLayoutInflater();
		    View view = inflater.inflate(R.layout.define_report_dialog, null);;
			final Dialog dialog = new Dialog(this,
					R.style.transparentFrameWindowStyle);
			dialog.setContentView(view, new  LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			
		
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			
			// 设置显示位置
			WindowManager.LayoutParams wl = window.getAttributes(); 
			wl.x = 0; 
			// Setting y to the screen height pushes the window to the bottom edge, and with x at 0
			// and MATCH_PARENT width it spans the screen.
			wl.y = this.getWindowManager().getDefaultDisplay().getHeight(); 
			// 设置显示位置
			
			wl.width = LayoutParams.MATCH_PARENT;
			wl.height = LayoutParams.WRAP_CONTENT;
			
			
			// Applies the edited attributes to the window before it is shown.
			dialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
			final Button camare_btn = (Button) view.findViewById(R.id.camare_btn);
			// 拍照
			camare_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pickImage(0);
					dialog.cancel();
				}
			});
			final Button photo_btn = (Button) view.findViewById(R.id.photo_btn);
			// 从相册中选择
			photo_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pickImage(1);
			
					dialog.cancel();
				}
			});
			final Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
			// 取消
			cancel_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				
					dialog.cancel();
				}
			});
		
	}
	 private LinearLayout phoneLayout;
	 
	 /**
	  * Works in two passes: results for request 0 arrive as RESULT_CANCELED and are handled first,
	  * then image results (codes 3, 4 and 5) are handled below whatever the first pass did.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_CANCELED) {
				switch (requestCode) {
				case 0:
					if (data != null) {
						// The room screen sends no "username", so the nickname is kept then; the
						// nickname screen sends no "room", so roomName is null then.
						if (data.hasExtra("username"))
							nickname = data.getStringExtra("username");
						roomName = data.getStringExtra("room");
						
						// Broadcasts the "com.sf.myhome.house_info" action with the current
						// nickname and roomName (which may be null) as extras.
						Intent intent = new Intent();
						intent.setAction("com.sf.myhome.house_info");
						intent.putExtra("modify_user_nickname", nickname);
						intent.putExtra("user_invited_house_info",roomName);
						sendBroadcast(intent);
					}

					// Sent even when data is null, so the room is then redrawn from stored data.
					handler.sendEmptyMessage(0);
					break;
				default:
					break;
				}
			}
             boolean hasPhoto = false;
             Bitmap photo = null;
           // Image results are processed when the returned intent is non-null, or when the camera
           // reports a photo written to cameraUri (given EXTRA_OUTPUT it returns no intent).
           if(data!=null || requestCode==cameraRequestCode && resultCode==RESULT_OK){ 
			if(requestCode==cameraRequestCode){
				
				// Uses the URI in the returned intent when there is one; otherwise it crops the
				// URI prepared in pickImage.
				if (data != null && data.getData() != null) {
					Uri mImageCaptureUri = data.getData();				
					cropImage(mImageCaptureUri);
				}else
				{
					if(cameraUri!=null && !cameraUri.equals("")){
						cropImage(cameraUri);
					}
				}
				
			} else if(requestCode == albumRequestCode){
				
				// data is non-null here, because the outer test allows a null intent only for the
				// camera code.
				cropImage(data.getData());
			}
			else if(requestCode == 5){
				// Crop result: the bitmap arrives in the intent extras because cropImage asked for
				// return-data.
				saveCroppedPhoto(data);
			}
			if(hasPhoto){
				avatarImage.setImageBitmap(photo);
			
				File file = new File("/mnt/sdcard/user_icon.jpg");  
		        try {  
		                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));  
		                 photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
		                 bos.flush();  
		                 bos.close();  
		                 uploadAvatar(file);
		        } catch (IOException e) {  
		                 e.printStackTrace();  
		        }  
		        
		        
		        
				super.onActivityResult(requestCode, resultCode, data);
			}
           }
		}
	 

/**
 * Sends a multipart POST to myPicUrl with the user id and the image file under the field
 * filename0. The handler shows a success toast on state "1", the server message otherwise, and a
 * network-failure toast from logFailure.
 */
private void uploadAvatar(File file) {
	
	try{
		DataResponseHandler responseHandler = new DataResponseHandler(this,true,false){
			@Override
			public void handleResponse(String response) {
				LogUtil.info("MgqDataHandler", "response="
						+ response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if(resp.getState().equals("1")){
					showToast("头像上传成功！");
				}else{
				showToast(""+resp.getMessage());
				}
								
			}
			
			@Override
			public void logFailure(Throwable error) {

				if (error != null)
					LogUtil.error("MgqDataHandler", "===in  onFailure=="
							+ error.getMessage());
				// 网络未链接
				showToast("网络连接失败");
			}
		
		};
		RequestParams params = new RequestParams();
		String user_id = PrefsUtil.getString(this,"user_id");
		params.put("userid", user_id);
		params.put("filename0", file);
		RestClient.post(ApiConfig.myPicUrl,params,responseHandler);
	}catch(Exception e){
		e.printStackTrace();
	}
}

/**
 * Asks for a square 250x250 crop returned as a bitmap in the result extras; the result reaches
 * onActivityResult with request code 5.
 */
private void cropImage(Uri uri) {

	// call the standard crop action intent (the user device may not
	// support it)
	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, imageMimeType);
	// set crop properties
	intent.putExtra("crop", "true");
	// indicate aspect of desired crop
	intent.putExtra("aspectX", 1);
	intent.putExtra("aspectY", 1);
	// indicate output X and Y
	intent.putExtra("outputX", 250);
	intent.putExtra("outputY", 250);
	// retrieve data on return
	intent.putExtra("return-data", true);	
	// start the activity - we handle returning in onActivityResult
	startActivityForResult(intent, 5);

}

/**
 * Takes the "data" bitmap and shows it in the avatar view at once. It writes the bitmap as JPEG at
 * quality 100 to user_avatar.png in the cache path, then uploads that file. If the stream cannot
 * be opened it returns without uploading, and a null intent or null extras does nothing.
 */
private void saveCroppedPhoto(Intent picdata) {
	
	Bitmap photo = null;
    if (picdata != null) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            avatarImage.setImageBitmap(photo);
            
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			int quality = 100;
			OutputStream stream = null;
			try {
				stream = new FileOutputStream(FileCache.cachePath + "user_avatar.png");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			photo.compress(format, quality, stream);
			
			File file = new File(FileCache.cachePath + "user_avatar.png");
			
			uploadAvatar(file);    //上传
       }
    }
	
	
}

}
