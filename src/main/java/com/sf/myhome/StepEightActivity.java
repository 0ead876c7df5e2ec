/*
 * Lets the user attach two photos, one per tab, and keeps them in slots 8 and 9 of the static
 * thumbnails array that ChooseThingsTypeActivity shares with the other steps. Tapping the image
 * opens a dialog that launches the camera or a gallery picker, or shows the current photo full
 * size. onActivityResult then decodes the returned image, shrinks it and stores it in the slot of
 * the selected tab. The left tab's selected state, read again when the result arrives, is what
 * decides which slot receives the photo.
 */
package com.sf.myhome;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StepEightActivity extends BaseActivity implements View.OnClickListener{

	private final String mimeType = "image/*";
	
	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell a gallery
	 * pick (3) from a camera capture (4).
	 */
	public static final int REQUEST_PICK_IMAGE = 3;
	public static final int REQUEST_CAPTURE_IMAGE = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_eight);
		//页面标题
		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：生育证");
				
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);

		((Button) findViewById(R.id.tab_left)).setSelected(true);
		// The left tab starts selected, so slot 8 is shown first and receives the first new photo.
		if(ChooseThingsTypeActivity.thumbnails[8]!=null )
			((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[8]);
		
		findViewById(R.id.tab_left).setOnClickListener(this);
		findViewById(R.id.tab_right).setOnClickListener(this);
		
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);
		// Shows a sample image: sharedBitmap is cleared and a drawable resource id is passed under
		// the "img" extra instead.
		findViewById(R.id.example).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
		        SingleImageShowActivity.sharedBitmap = null;
				Intent intent = new Intent(StepEightActivity.this, SingleImageShowActivity.class);
		        intent.putExtra("img", R.drawable.thing_5);
		        startActivity(intent);
			}
		});
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
		case R.id.img:	
			showPickDialog();
			break;
			
		case R.id.pre:
			finish();
			break;
			
		case R.id.next:
			startActivity(new Intent(this, StepSevenActivity.class));
			break;
			
		case R.id.tab_left:
			((Button) findViewById(R.id.tab_left)).setSelected(true);
			((Button) findViewById(R.id.tab_right)).setSelected(false);
			// Switching tabs redisplays that tab's slot and clears the view when the slot is
			// empty, so the other tab's photo does not stay on screen.
			if(ChooseThingsTypeActivity.thumbnails[8]!=null )
				((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[8]);
			else
				((ImageView) findViewById(R.id.img)).setImageBitmap(null);
			break;
		case R.id.tab_right:
			((Button) findViewById(R.id.tab_left)).setSelected(false);
			((Button) findViewById(R.id.tab_right)).setSelected(true);
			if(ChooseThingsTypeActivity.thumbnails[9]!=null )
				((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[9]);
			else
				((ImageView) findViewById(R.id.img)).setImageBitmap(null);
			break;
		}		
	}  
	
	void showPickDialog(){
		new AlertDialog.Builder(this)
		.setTitle("选择图片")
		.setItems(new String[]{"拍照", "从相册中选择", "查看"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {   
				// Item positions follow the array above: 0 is camera, 1 is gallery and 2 is view.
				// Viewing only starts the viewer when the selected tab's slot holds a bitmap,
				// which is handed over through the static sharedBitmap.
				if(which == 0)
					openPicker(0);
				else if(which == 1)
					openPicker(1);
				else{
					if(ChooseThingsTypeActivity.thumbnails[8]!=null && ((Button) findViewById(R.id.tab_left)).isSelected()){
						SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[8];
				        Intent intent = new Intent(StepEightActivity.this, SingleImageShowActivity.class);
				        startActivity(intent);
					}
					else if(ChooseThingsTypeActivity.thumbnails[9]!=null && ((Button) findViewById(R.id.tab_right)).isSelected())
					{
						SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[9];
				        Intent intent = new Intent(StepEightActivity.this, SingleImageShowActivity.class);
				        startActivity(intent);
					}
				}
					
			}
		})
		.show();
	}
	
	void openPicker(int type){
		if(type==0){	//拍照
			// The camera is launched only when external storage is mounted; otherwise the tap does
			// nothing.
			String status = Environment.getExternalStorageState();  
	        if(status.equals(Environment.MEDIA_MOUNTED)){	//判断是否有SD卡 
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	        }
		}else{	//相册
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType(mimeType);
			startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
		}
	}
	
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		// resultCode is not checked; a cancelled request normally returns null data and is skipped
		// here.
		if(data!=null)
		{
			Bitmap photo = null;
			if(requestCode==REQUEST_CAPTURE_IMAGE)
			{
				// A camera result may carry a file Uri. If decoding from its path gives nothing,
				// the small bitmap that camera apps put in the "data" extra is used instead.
				Uri uri = data.getData();
				if(uri != null){
					photo = BitmapFactory.decodeFile(uri.getPath()); // 拍照过后的图片路径
				}
				if(photo == null){  
					Bundle bundle = data.getExtras();  
					if(bundle != null){  
						photo = (Bitmap) bundle.get("data");
					}
				}
			}
			else if(requestCode==REQUEST_PICK_IMAGE)
			{
		
				// A failed load is only logged, which leaves photo null so nothing is stored.
				try {
					photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
			if(photo != null){
				// Scales and center-crops to 400 by 400, and OPTIONS_RECYCLE_INPUT recycles the
				// full-size bitmap so only the thumbnail is kept. For example, a 1600 by 1200
				// photo is scaled to about 533 by 400 and its central 400 by 400 is kept.
				photo = ThumbnailUtils.extractThumbnail(photo, 400, 400, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// Slot 8 belongs to the left tab and slot 9 to the right one, matching what the
				// tabs display in onClick.
				if(((Button) findViewById(R.id.tab_left)).isSelected())
					ChooseThingsTypeActivity.thumbnails[8] = photo;
				else
					ChooseThingsTypeActivity.thumbnails[9] = photo;
				((ImageView) findViewById(R.id.img)).setImageBitmap(photo);
				super.onActivityResult(requestCode, resultCode, data);
			}
			
		}
		
	}
	
}
