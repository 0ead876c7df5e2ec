/*
 * Lets the user attach two images, one per tab, and then move on to StepThreeActivity. The images
 * live in the static ChooseThingsTypeActivity.thumbnails array, slot 14 for the left tab and slot
 * 15 for the right, so they outlast this screen and are shared with other activities. Tapping the
 * image opens a chooser. Camera and gallery go through startActivityForResult and come back in
 * onActivityResult, which shrinks the bitmap and stores it in the slot of whichever tab is
 * selected, and the third choice shows the current slot in SingleImageShowActivity.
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

public class UploadPaperActivity extends BaseActivity implements View.OnClickListener {

	private final String mimeType = "image/*";
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (3) from a camera capture
	 * (4).
	 */
	public final static int REQUEST_PICK_IMAGE = 3;
	public final static int REQUEST_CAPTURE_IMAGE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upload_paper);

		initTitleBar("社区办事");

		MobclickAgent.onEvent(this,"社区办事：生育证");
		
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.tab_left)).setSelected(true);

		// Shows an image already stored for the left tab on entry, because the left tab starts
		// selected.
		if (ChooseThingsTypeActivity.thumbnails[14] != null) {
			((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[14]);
		}

		findViewById(R.id.tab_left).setOnClickListener(this);
		findViewById(R.id.tab_right).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img:
			showImageChoices();
			break;
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			startActivity(new Intent(UploadPaperActivity.this, StepThreeActivity.class));
			break;
		// Tab selection decides which slot onActivityResult writes to. The image view is cleared
		// when the slot is empty so the other tab's picture doesn't stay on screen.
		case R.id.tab_left:
			((Button) findViewById(R.id.tab_left)).setSelected(true);
			((Button) findViewById(R.id.tab_right)).setSelected(false);
			if (ChooseThingsTypeActivity.thumbnails[14] != null) {
				((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[14]);
			} else {
				((ImageView) findViewById(R.id.img)).setImageBitmap(null);
			}
			break;
		case R.id.tab_right:
			((Button) findViewById(R.id.tab_left)).setSelected(false);
			((Button) findViewById(R.id.tab_right)).setSelected(true);
			if (ChooseThingsTypeActivity.thumbnails[15] != null) {
				((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[15]);
			} else {
				((ImageView) findViewById(R.id.img)).setImageBitmap(null);
			}
			break;
		default:
			break;
		}
	}

	// -------------------以下是对图片的选择及处理函数--------//
	void showImageChoices() {
		// The item index arrives as which: 0 for camera, 1 for gallery, 2 for viewing.
		new AlertDialog.Builder(this).setTitle("选择图片").setItems(new String[] { "拍照", "从相册中选择", "查看" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 拍摄新图
					openImageSource(0);
				} else if (which == 1) {
					// 选择图片
					openImageSource(1);
				} else if (ChooseThingsTypeActivity.thumbnails[14] != null && ((Button) findViewById(R.id.tab_left)).isSelected()) {
					// Viewing happens only when the selected tab's slot holds a bitmap, and
					// otherwise the choice does nothing. The bitmap is handed over through the
					// static sharedBitmap field, not through the intent.
					SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[14];
					Intent intent = new Intent(UploadPaperActivity.this, SingleImageShowActivity.class);
					startActivity(intent);
				} else if (ChooseThingsTypeActivity.thumbnails[15] != null && ((Button) findViewById(R.id.tab_right)).isSelected()) {
					SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[15];
					Intent intent = new Intent(UploadPaperActivity.this, SingleImageShowActivity.class);
					startActivity(intent);
				}
			}
		}).show();
	}

	void openImageSource(int source) {
		if (source == 0) { // 拍照选择
			// The camera is launched only when external storage is mounted; otherwise the choice
			// has no effect.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(getImageByCamera, REQUEST_CAPTURE_IMAGE);
			}
		} else {// 相册中选择
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.setType(mimeType);
			startActivityForResult(getImage, REQUEST_PICK_IMAGE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed request that returns no data ends here and leaves the stored
		// images unchanged.
		if (data == null)
			return;
		Bitmap photo = null;
		if (requestCode == REQUEST_CAPTURE_IMAGE) {// 照相机程序返回的
			// Camera apps may return a file URI or only a small bitmap in the "data" extra, so the
			// URI path is tried first and the extra is the fallback.
			Uri uri = data.getData();
			if (uri != null) {
				photo = BitmapFactory.decodeFile(uri.getPath()); // 拿到图片
			}
			if (photo == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					photo = (Bitmap) bundle.get("data");
				}
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			try {
				// Decodes the full image behind the content URI; an exception leaves photo null,
				// so nothing is stored.
				photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (photo != null) {
			// Scales and center-crops to 400x400; for example, a 4000x3000 photo is scaled to
			// about 533x400 and then cropped to its middle 400x400. OPTIONS_RECYCLE_INPUT recycles
			// the full-size source bitmap.
			photo = ThumbnailUtils.extractThumbnail(photo, 400, 400, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 防止过大
			// The slot follows the tab selected at the moment the result arrives: left writes slot
			// 14, right writes slot 15.
			if (((Button) findViewById(R.id.tab_left)).isSelected()) {
				ChooseThingsTypeActivity.thumbnails[14] = photo;
			} else {
				ChooseThingsTypeActivity.thumbnails[15] = photo;
			}
			((ImageView) findViewById(R.id.img)).setImageBitmap(photo);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
