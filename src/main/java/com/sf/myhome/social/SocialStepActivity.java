/*
 * Shows one document step, chosen by the "index" extra, with an example image and tip, and lets
 * the user attach a photo from the camera or gallery. Each photo is scaled to 400x400 and stored
 * in SocialTypeActivity.photos[stepIndex], so returning to a step shows it again. Next starts a
 * new instance with index+1 until the last step for the type, then opens SocalAllActivity, while
 * pre finishes back to the previous step.
 */
package com.sf.myhome.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.SingleImageShowActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.license.LicenseTypeActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SocialStepActivity extends BaseActivity implements OnClickListener{
	/**
	 * Must be 0 to 4 because it indexes SocialTypeActivity.photos, which has 5 slots.
	 */
	int stepIndex =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_step);
		TextView title = (TextView) super.findViewById(R.id.tv_title);
		title.setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：就业失业"); 
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(this);
		TextView tip =(TextView)findViewById(R.id.tip);
		ImageView example=(ImageView)findViewById(R.id.example);
		// The caller must always supply the "index" extra, because getExtras is dereferenced
		// directly.
		stepIndex=getIntent().getExtras().getInt("index");
		if(stepIndex==0) {
			tip.setText("就业失业登记申领审批表示例图");
			example.setImageResource(R.drawable.social_0);
		} else if(stepIndex==1) {
			tip.setText("申请书示例图");
			example.setImageResource(R.drawable.social_1);
		} else if(stepIndex==2) {
			tip.setText("目前未就业证明示例图");
			example.setImageResource(R.drawable.social_2);
		} else if(stepIndex==3) {
			tip.setText("就业困难人员申请认定表示例图");
			example.setImageResource(R.drawable.social_00);
		}  else if(stepIndex==4) {
			tip.setText("就业困难人员认定书示例图");
			example.setImageResource(R.drawable.social_22);
		}
	
		// Shows the photo already chosen for this step, for example when the user comes back to
		// it.
		if(SocialTypeActivity.photos[stepIndex]!=null) {
			ImageView img =(ImageView)findViewById(R.id.img);
			img.setImageBitmap(SocialTypeActivity.photos[stepIndex]);
		}
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);	
		findViewById(R.id.img).setOnClickListener(this);
		
		example.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing the shared bitmap leaves the viewer with only the drawable id passed in
				// the "img" extra.
				SingleImageShowActivity.sharedBitmap=null;
				Intent intent = new Intent(SocialStepActivity.this,SingleImageShowActivity.class);
				
				if(stepIndex==0) {
					intent.putExtra("img",  R.drawable.social_0);	
				} else if(stepIndex==1) {
					intent.putExtra("img",  R.drawable.social_1);
				}  else if(stepIndex==2) {
					intent.putExtra("img",  R.drawable.social_2);
				}  else if(stepIndex==3) {
					intent.putExtra("img",  R.drawable.social_00);
				}  else if(stepIndex==4) {
					intent.putExtra("img",  R.drawable.social_22);
				} 
				
				startActivity(intent);			
			}
			
		});
		
	}

	@Override
	public void onClick(View view) {
		Intent intent=null;
		switch (view.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			// Type 21 walks through steps 0 to 2 and every other type walks through 0 to 4. For
			// example, with type 22 at step 4 the next screen is SocalAllActivity.
			if(LicenseTypeActivity.selectedType==21){
				if(stepIndex<2){
					int nextIndex = stepIndex + 1;
					intent = new Intent(this, SocialStepActivity.class);
					intent.putExtra("index", nextIndex); 
					startActivity(intent);
				} else {
					intent = new Intent(this, SocalAllActivity.class);				
					startActivity(intent);
				}
			} else {
				if(stepIndex<4){
					int nextIndex = stepIndex + 1;
					intent = new Intent(this, SocialStepActivity.class);
					intent.putExtra("index", nextIndex); 
					startActivity(intent);
				} else {
					intent = new Intent(this, SocalAllActivity.class);				
					startActivity(intent);
				}
			}			
			break;
		case R.id.img:
			showImageChooser();
			break;
			

		default:
			break;
		}
	}

	void showImageChooser(){		
		// Item positions map to actions: 0 is the camera, 1 is the gallery, and 2 views the stored
		// photo, which does nothing if this step has none yet.
		new AlertDialog.Builder(this).setTitle("选择图片").setItems(new String[]{"拍照","从相册中选择","查看"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==0)
					launchImageSource(0);
				else if(which==1)
					launchImageSource(1);
				else{
					if(SocialTypeActivity.photos[stepIndex]!=null){
						SingleImageShowActivity.sharedBitmap=SocialTypeActivity.photos[stepIndex];
						Intent intent = new Intent(SocialStepActivity.this,SingleImageShowActivity.class);
						startActivity(intent);
					}
				}
			}
		}).show();
	}
	
	private final String mimeType = "image/*";
	void launchImageSource(int index) {	//0拍照，else本地	
		// The camera is launched only when external storage is mounted; otherwise the tap does
		// nothing.
		if(index == 0){	// Image capture from camera
			String devicePhotoState = Environment.getExternalStorageState();
			if (devicePhotoState.equals(Environment.MEDIA_MOUNTED)) {
				Intent captureImageFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(captureImageFromCamera, REQUEST_CODE_CAMERA);
			}
		}
		else{	// Image selection from gallery 
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);			
			pickIntent.setType(mimeType);
			startActivityForResult(pickIntent, REQUEST_CODE_ALBUM);	
		}
		
	}
	/**
	 * These codes tell onActivityResult which source produced the result.
	 */
	public static final int REQUEST_CODE_ALBUM = 0x3;
	public static final int REQUEST_CODE_CAMERA = 0x4;
	
		
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// When a result has no data Intent, such as a cancelled pick, nothing changes.
		if(data==null ){ 
			return;
		}
		
		Bitmap bitmapObject = null;
		if(requestCode == REQUEST_CODE_CAMERA){
			Uri uri = data.getData();
			if (uri != null) {
				// The code first tries decoding the file at the returned URI's path, then falls
				// back to the bitmap in the "data" extra.
				bitmapObject = BitmapFactory.decodeFile(uri.getPath());
			}
			if (bitmapObject == null) {
				Bundle extras = data.getExtras(); //返回的是缩略图数据，采用另一种方法 若获取原图，用光标查找URI的相对路径
				if (extras != null) {
					bitmapObject = (Bitmap) extras.get("data");
				}
			}			
		}
		else if(requestCode == REQUEST_CODE_ALBUM){
			try {
				// Loads the full gallery image through the content resolver; on an I/O error
				// bitmapObject stays null and nothing is stored.
				bitmapObject = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmapObject != null) {
			int width = 400;
			int height = 400;
			// Scales and centre-crops to 400x400 and recycles the input. For example, 1200x900
			// scales to about 533x400, and the middle 400x400 is kept.
			bitmapObject = ThumbnailUtils.extractThumbnail(bitmapObject, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			// Storing the photo in the shared static array lets other steps and later screens see
			// it until SocialTypeActivity resets the array.
			SocialTypeActivity.photos[stepIndex]=bitmapObject;
			
			ImageView img =(ImageView)findViewById(R.id.img);
			img.setImageBitmap(bitmapObject);			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
