/*
 * Lets the user attach one photo per tab: the left tab's image is held in the shared static
 * ChooseThingsTypeActivity.thumbnails[10] and the right tab's in thumbnails[11]. The active tab is
 * read from the buttons' selected state rather than from a field. Tapping the image opens a dialog
 * to take a photo, pick one from the gallery or view the stored one. Camera and gallery results
 * come back through onActivityResult, which shrinks the bitmap and stores it in the active tab's
 * slot.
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

public class StepSevenActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes sent with startActivityForResult and matched in onActivityResult to tell a
	 * gallery pick from a camera shot.
	 */
	public static final int REQUEST_GALLERY = 3;
	public static final int REQUEST_CAMERA = 4;
	private final String mimeType = "image/*";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_seven);
		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：生育证");
		
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		// The back button is hidden here, so the pre button is the on-screen way back.
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		
		((Button) (findViewById(R.id.tab_left))).setSelected(true);
		if (ChooseThingsTypeActivity.thumbnails[10] != null) {
			((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[10]);
		}
		
		findViewById(R.id.tab_left).setOnClickListener(this);
		findViewById(R.id.tab_right).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);
		findViewById(R.id.example).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog's view option passes its image through this static field, so it is
				// cleared here before the drawable id is sent under "img".
				SingleImageShowActivity.sharedBitmap = null;
				Intent intent = new Intent(StepSevenActivity.this, SingleImageShowActivity.class);
				intent.putExtra("img", R.drawable.thing_4);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img:
			showImageOptions();
			break;
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			startActivity(new Intent(this, StepSixActivity.class));
			break;
		case R.id.tab_left:
			((Button) (findViewById(R.id.tab_left))).setSelected(true);
			((Button) (findViewById(R.id.tab_right))).setSelected(false);
			// The else branch blanks the view so the other tab's image does not stay on screen.
			if (ChooseThingsTypeActivity.thumbnails[10] != null) {
				((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[10]);
			}else {
				((ImageView) findViewById(R.id.img)).setImageBitmap(null);
			}
			break;
		case R.id.tab_right:
			((Button) (findViewById(R.id.tab_left))).setSelected(false);
			((Button) (findViewById(R.id.tab_right))).setSelected(true);
			if (ChooseThingsTypeActivity.thumbnails[11] != null) {
				((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[11]);
			}else {
				((ImageView) findViewById(R.id.img)).setImageBitmap(null);
			}
			
			break;
		}
		
	}
	
	void showImageOptions() {
		// Item index 0 takes a photo, 1 picks from the gallery, and 2 views the active tab's
		// image.
		new AlertDialog.Builder(this).setTitle("选择图片").setItems(new String[] { "拍照", "从相册中选择","查看" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					launchImageSource(0);
				} else if (which == 1) {
					launchImageSource(1);
				}else {
					// The view option does nothing when the active tab has no stored image.
					if (ChooseThingsTypeActivity.thumbnails[10] != null && ((Button) (findViewById(R.id.tab_left))).isSelected()) {
						SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[10];
						Intent intent = new Intent(StepSevenActivity.this, SingleImageShowActivity.class);
						startActivity(intent);
					}else if(ChooseThingsTypeActivity.thumbnails[11] != null && ((Button) (findViewById(R.id.tab_right))).isSelected()){
						SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[11];
						Intent intent = new Intent(StepSevenActivity.this, SingleImageShowActivity.class);
						startActivity(intent);
					}
				}
			}
		}).show();
	}
	
	void launchImageSource(int which) {
		if (which == 0) {
			String state = Environment.getExternalStorageState();
			// The camera is launched only when external storage is mounted; otherwise the choice
			// is silently ignored.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		} else {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
	        pickIntent.setType(mimeType);
	        startActivityForResult(pickIntent, REQUEST_GALLERY);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent leaves everything unchanged.
		if (data != null) {
			Bitmap b = null;
			if (requestCode == REQUEST_CAMERA) {

				Uri uri= data.getData();
				if(uri != null){
					// First tries the URI's path as a file. If that gives no bitmap, it falls back
					// to the bitmap in the "data" extra.
					b = BitmapFactory.decodeFile(uri.getPath());
				}

				if(b == null){
					Bundle bundle=data.getExtras();    	
					if(bundle !=null) {        
						b = (Bitmap) bundle.get("data");
					}
				}
			} else if (requestCode == REQUEST_GALLERY) {
				try {
					// Loads the chosen content through the content resolver; on an exception b
					// stays null and nothing is stored.
					b = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (b != null) {
				// Scales and centre-crops to exactly 400 by 400 and recycles the full bitmap. For
				// example, a 1200 by 800 photo is scaled to 600 by 400 and its middle 400 columns
				// are kept.
				b  = ThumbnailUtils.extractThumbnail(b, 400, 400, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// The slot follows whichever tab is selected when the result arrives.
				if (((Button) (findViewById(R.id.tab_left))).isSelected()) {
					ChooseThingsTypeActivity.thumbnails[10] = b;
				}else {
					ChooseThingsTypeActivity.thumbnails[11] = b;
				}
				((ImageView) findViewById(R.id.img)).setImageBitmap(b);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
