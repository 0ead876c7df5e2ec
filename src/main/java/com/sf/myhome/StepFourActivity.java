/*
 * Photo step of the birth-permit flow, where two tabs choose which entry of the shared
 * ChooseThingsTypeActivity.thumbnails array the single ImageView shows and edits: 1 for the left
 * tab, 3 for the right. Tapping the image opens a dialog that can take a photo, pick one from the
 * gallery, or open the current bitmap in SingleImageShowActivity by handing it over in
 * SingleImageShowActivity.sharedBitmap. onActivityResult decodes the returned image, cuts it to a
 * 400x400 thumbnail and writes it back into the selected slot, so the array holds state shared
 * with the other steps. Previous closes this screen, and next opens StepEightActivity.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 生育证办理的证件照片步骤：左页签存 ChooseThingsTypeActivity.thumbnails[1]，右页签存 [3]；下一步进入 StepEightActivity
 */
public class StepFourActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes used to tell gallery results from camera results when onActivityResult runs.
	 */
	public static final int requestPickImage = 3;
	public static final int requestCaptureImage = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_four);
		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：生育证");
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);

		// The left tab is selected before showSlot runs, because slot() reads the selection state,
		// and on first display it must return 1.
		findViewById(R.id.tab_left).setSelected(true);
		showSlot();
		findViewById(R.id.tab_left).setOnClickListener(this);
		findViewById(R.id.tab_right).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);
	}

	/** 当前页签对应的照片位置 */
	private int slot() {
		// The tab views' selected flag is the only record of the current tab. For example, after
		// tab_right is tapped the left tab is unselected, so this returns 3.
		return findViewById(R.id.tab_left).isSelected() ? 1 : 3;
	}

	private void showSlot() {
		((ImageView) findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[slot()]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img:
				showImageChoiceDialog();
				break;
			case R.id.pre:
				finish();
				break;
			case R.id.next:
				startActivity(new Intent(this, StepEightActivity.class));
				break;
			case R.id.tab_left:
			case R.id.tab_right:
				// Both tabs are set from the clicked id, so exactly one stays selected, which
				// slot() relies on.
				findViewById(R.id.tab_left).setSelected(view.getId() == R.id.tab_left);
				findViewById(R.id.tab_right).setSelected(view.getId() == R.id.tab_right);
				showSlot();
				break;
		}
	}

	void showImageChoiceDialog() {
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册中选择", "查看" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The camera is started only when external storage is mounted;
							// otherwise choosing it does nothing.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCaptureImage);
							}
						} else if (which == 1) {
							Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
							pickIntent.setType("image/*");
							startActivityForResult(pickIntent, requestPickImage);
						} else if (ChooseThingsTypeActivity.thumbnails[slot()] != null) {
							SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[slot()];
							startActivity(new Intent(StepFourActivity.this, SingleImageShowActivity.class));
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data has nothing to decode, so the slot is left as it was.
		if (data == null) {
			return;
		}
		Bitmap photo = null;
		if (requestCode == requestCaptureImage) {
			// For a camera result, the file at the returned Uri's path is tried first, then the
			// bitmap carried in the "data" extra.
			if (data.getData() != null) {
				photo = BitmapFactory.decodeFile(data.getData().getPath());
			}
			if (photo == null && data.getExtras() != null) {
				photo = (Bitmap) data.getExtras().get("data");
			}
		} else if (requestCode == requestPickImage) {
			try {
				// A gallery result is loaded through the content resolver; on IOException photo
				// stays null and the slot is unchanged.
				photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (photo != null) {
			// slot() is read when the result arrives, so the tab selected at that moment receives
			// the image. extractThumbnail center-crops to 400x400, and OPTIONS_RECYCLE_INPUT lets
			// it recycle the full-size photo afterwards.
			ChooseThingsTypeActivity.thumbnails[slot()] = ThumbnailUtils.extractThumbnail(photo, 400, 400,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			showSlot();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
