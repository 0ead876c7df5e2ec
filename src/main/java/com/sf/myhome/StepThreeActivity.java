/*
 * Runs one step of the same form, collecting two photos held in slots 0 (left tab) and 2 (right
 * tab) of the shared static array ChooseThingsTypeActivity.thumbnails. Tapping the image opens a
 * dialog to take a photo, pick one from the gallery or view the current one full screen.
 * onActivityResult decodes the returned image, shrinks it, stores it in the slot of the currently
 * selected tab and shows it. The buttons' selected flags alone track the tab, and they decide
 * which slot is displayed, viewed or overwritten; next moves on to StepFourActivity.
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

public class StepThreeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes match results to launches: 3 for the gallery, 4 for the camera.
	 */
	public static final int requestPickImage = 3;
	public static final int requestCaptureImage = 4;
	/**
	 * Lets the content chooser offer image content of any subtype.
	 */
	private final String imageMimeType = "image/*";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_three);
		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：生育证");
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		// Back is hidden; pre finishes the screen instead.
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		
		((Button)findViewById(R.id.tab_left)).setSelected(true);
		// The left tab begins selected, so slot 0 is displayed first, showing any thumbnail kept
		// from an earlier visit.
		if (ChooseThingsTypeActivity.thumbnails[0]!=null)
			((ImageView)findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[0]);

		findViewById(R.id.tab_left).setOnClickListener(this);
		findViewById(R.id.tab_right).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);
		// The sample is passed as a drawable id in the "img" extra with sharedBitmap cleared,
		// while viewing a taken photo goes through sharedBitmap.
		findViewById(R.id.example).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SingleImageShowActivity.sharedBitmap = null;
				Intent intent = new Intent(StepThreeActivity.this, SingleImageShowActivity.class);
				intent.putExtra("img", R.drawable.thing_0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
			case R.id.img:
				showImageChoiceDialog();
				break;
			case R.id.pre:
				finish();
				break;
			case R.id.next:
				// This screen stays on the back stack under StepFourActivity.
				startActivity(new Intent(StepThreeActivity.this, StepFourActivity.class));
				break;
			case R.id.tab_left:
				((Button)findViewById(R.id.tab_left)).setSelected(true);
				((Button)findViewById(R.id.tab_right)).setSelected(false);
				// A null slot clears the image view instead of leaving the other tab's picture
				// showing.
				if (ChooseThingsTypeActivity.thumbnails[0]!=null)
					((ImageView)findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[0]);
				else
					((ImageView)findViewById(R.id.img)).setImageBitmap(null);
				break;
			case R.id.tab_right:
				((Button)findViewById(R.id.tab_left)).setSelected(false);
				((Button)findViewById(R.id.tab_right)).setSelected(true);
				// The right tab reads slot 2, not slot 1.
				if (ChooseThingsTypeActivity.thumbnails[2]!=null)
					((ImageView)findViewById(R.id.img)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[2]);
				else
					((ImageView)findViewById(R.id.img)).setImageBitmap(null);
				break;
		}
	}
	
	/**
	 * Item 0 opens the camera, item 1 the gallery, and any other index takes the view branch.
	 */
	void showImageChoiceDialog() {
		new AlertDialog.Builder(this)
        .setTitle("选择图片")
        .setItems(new String[]{"拍照","从相册中选择","查看"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which==0){
					launchImagePicker(0);
				} else if(which==1){
					launchImagePicker(1);
				}
				else { //查看
					// Nothing opens when the selected tab has no stored photo.
					if(ChooseThingsTypeActivity.thumbnails[0]!=null && ((Button)findViewById(R.id.tab_left)).isSelected()){
						SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[0];
						Intent intent = new Intent(StepThreeActivity.this, SingleImageShowActivity.class);
						startActivity(intent);
					}
					else if(ChooseThingsTypeActivity.thumbnails[2]!=null && ((Button)findViewById(R.id.tab_right)).isSelected()){
						SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[2];
						Intent intent = new Intent(StepThreeActivity.this, SingleImageShowActivity.class);
						startActivity(intent);
					}
				}
			}
		})
        .show();
	}
	
	/**
	 * type 0 opens the camera, and only when external storage is mounted, with no message
	 * otherwise; any other type opens the gallery.
	 */
	void launchImagePicker(int type){
		if (type==0){
			String status =  Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)){ //判断是否有SD卡。

			// Without an output URI, the photo has to be taken from the returned intent.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, requestCaptureImage);
			}
		}
		else {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType(imageMimeType);
			startActivityForResult(pickIntent, requestPickImage);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returns when no intent came back, e.g. on cancel; resultCode is not examined.
		if (data == null)
			return;

		Bitmap photo = null;

		if (requestCode == requestCaptureImage) {
			Uri uri = data.getData(); // 拍照结果可能以uri返回

			// The URI's path is decoded as a file, and the "data" extra is the fallback when that
			// yields nothing.
			if (uri != null)
				photo = BitmapFactory.decodeFile(uri.getPath());

			if (photo == null) { // 没有uri时取intent中的图像
				Bundle bundle = data.getExtras();
				if (bundle != null)
					photo = (Bitmap) bundle.get("data"); // 这里返回的是压缩过的图像
			}
		}
		else if (requestCode==requestPickImage) {
			try {
				// Read errors are printed and leave photo null, so the slot keeps its old value.
				photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (photo != null) {
			// Scales and centre-crops to 400x400 (a 1600x1200 image becomes 533x400, then its
			// middle 400x400) and recycles the source.
			photo = ThumbnailUtils.extractThumbnail(photo, 400, 400,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			// The target slot is chosen by the tab selected when the result arrives.
			if (((Button)findViewById(R.id.tab_left)).isSelected())
				ChooseThingsTypeActivity.thumbnails[0] = photo;
			else
				ChooseThingsTypeActivity.thumbnails[2] = photo;
			((ImageView)findViewById(R.id.img)).setImageBitmap(photo);

			// The superclass sees the result only when a photo was obtained.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
