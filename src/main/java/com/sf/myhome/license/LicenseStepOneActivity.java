/*
 * Shows one screen per required document photo, reused for every index passed in the "index"
 * extra. The index picks the tip text and example image, and a photo already stored in
 * LicenseTypeActivity.photos for that index is shown. Tapping the photo area offers camera,
 * gallery or view. onActivityResult decodes the image, crops it to a 400x400 thumbnail and stores
 * it back in the shared array. Next starts a new instance with index + 1 until index 5, then
 * LicenseAllActivity; pre finishes, so back goes through the stacked step screens.
 */
package com.sf.myhome.license;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.SingleImageShowActivity;
import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;

public class LicenseStepOneActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_step_one);

		MobclickAgent.onEvent(this, "社区办事：工商");

		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);

		TextView tv = (TextView) findViewById(R.id.tip);
		ImageView iv = (ImageView) findViewById(R.id.example);

		// Both screens that start this activity put "index", so the extras are expected to be
		// present.
		imageIndex = getIntent().getExtras().getInt("index");
		// Index 0, sent from LicenseRegionActivity, matches no branch, so the tip and example keep
		// their layout defaults.
		if (imageIndex == 1) {
			tv.setText("房东身份证 (复印件) 示例图");
			iv.setImageResource(R.drawable.license_1);
		} else if (imageIndex == 2) {
			tv.setText("房屋产权 (复印件) 示例图");
			iv.setImageResource(R.drawable.license_2);
		} else if (imageIndex == 3) {
			tv.setText("物业盖章证明示例图");
			iv.setImageResource(R.drawable.license_3);
		} else if (imageIndex == 4) {
			tv.setText("租赁合同示例图");
			iv.setImageResource(R.drawable.license_4);
		} else if (imageIndex == 5) {
			// Slot 5 depends on the type: 31 shows license_5, anything else license_6.
			if (LicenseTypeActivity.selectedType == 31) {
				tv.setText("经营商户承诺书示例图");
				iv.setImageResource(R.drawable.license_5);
			} else {
				tv.setText("有厉害关系的邻居(业主)签字同意证明");
				iv.setImageResource(R.drawable.license_6);
			}
		}
		// photos holds seven slots, so indexes 0 to 5 all fit.
		if (LicenseTypeActivity.photos[imageIndex] != null)
			((ImageView) findViewById(R.id.img))
					.setImageBitmap(LicenseTypeActivity.photos[imageIndex]);

		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cleared before a drawable id is passed in the img extra, so no earlier photo is
				// left in it.
				SingleImageShowActivity.sharedBitmap = null;
				Intent intent = new Intent(LicenseStepOneActivity.this,
						SingleImageShowActivity.class);
				// Indexes 0 and 1 both reach the last else and show license_1.
				if (imageIndex == 2) {
					intent.putExtra("img", R.drawable.license_2);
				} else if (imageIndex == 3) {
					intent.putExtra("img", R.drawable.license_3);
				} else if (imageIndex == 4) {
					intent.putExtra("img", R.drawable.license_4);
				} else if (imageIndex == 5) {
					if (LicenseTypeActivity.selectedType == 31) {
						intent.putExtra("img", R.drawable.license_5);
					} else
						intent.putExtra("img", R.drawable.license_6);
				} else
					intent.putExtra("img", R.drawable.license_1);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img:
			showImageChoiceDialog();
			break;
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			// For example, next at index 4 opens index 5, and next at index 5 opens
			// LicenseAllActivity.
			if (imageIndex < 5) {
				Intent intent = new Intent(this,
						LicenseStepOneActivity.class);
				intent.putExtra("index", imageIndex + 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LicenseAllActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	int imageIndex = 0;

	void showImageChoiceDialog() {

		new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册中选择", "查看" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the item position: 0 takes a photo, 1 picks from the
								// gallery, 2 views the stored photo and does nothing if this slot
								// is empty.
								if (which == 0) {
									openImagePicker(0);
								} else if (which == 1) {
									openImagePicker(1);
								} else {
									if (LicenseTypeActivity.photos[imageIndex] != null) {
										SingleImageShowActivity.sharedBitmap = LicenseTypeActivity.photos[imageIndex];
										Intent intent = new Intent(
												LicenseStepOneActivity.this,
												SingleImageShowActivity.class);
										startActivity(intent);
									}
								}
							}
						}).show();

	}

	/**
	 * These codes tell onActivityResult which source returned the image.
	 */
	public static final int REQUEST_PICK_IMAGE = 3;
	public static final int REQUEST_CAPTURE_IMAGE = 4;

	private final String mimeType = "image/*";

	void openImagePicker(int mode) {

		if (mode == 0) {
			// Without mounted external storage the camera is not started, and the choice does
			// nothing.
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {

				// No EXTRA_OUTPUT is given, so the camera app may return only a small bitmap in
				// the "data" extra, which onActivityResult falls back to.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
			}
		} else {
			Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
			pickIntent.setType(mimeType);

			startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only a result that carries data is processed.
		if (data != null) {
			Bitmap photo = null;

			if (requestCode == REQUEST_CAPTURE_IMAGE) {
				// First tries the file path of the returned URI, then the "data" bitmap extra if
				// decoding gave nothing.
				Uri uri = data.getData();
				if (uri != null) {
					photo = BitmapFactory.decodeFile(uri.getPath());
				}
				if (photo == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						photo = (Bitmap) bundle.get("data");
					}
				}
			} else if (requestCode == REQUEST_PICK_IMAGE) {
				try {
					photo = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (photo != null) {
				// extractThumbnail crops the center and scales it to 400x400;
				// OPTIONS_RECYCLE_INPUT recycles the source bitmap.
				photo = ThumbnailUtils.extractThumbnail(photo, 400, 400,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// Stored so that this index shows the photo again when revisited;
				// LicenseTypeActivity clears the slot on its next creation.
				LicenseTypeActivity.photos[imageIndex] = photo;
				((ImageView) findViewById(R.id.img)).setImageBitmap(photo);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
