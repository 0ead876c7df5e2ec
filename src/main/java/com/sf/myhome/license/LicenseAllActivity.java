/*
 * Reviews and submits a service application. It uses photos held in the static
 * LicenseTypeActivity.photos array and the static selectedType. Up to five photo slots are shown
 * in pairs of views: an ImageView at thing_img_0 + 2k and its delete button at the next id.
 * Tapping a photo opens it full size. Deleting one asks for confirmation, then recycles and clears
 * that slot. Next posts the form fields and photo slots 0 to 5 to addServiceApplyUrl. On success
 * it opens StepFinishActivity and resets the shared static state. The back key is consumed, so the
 * pre button is the way out.
 */
package com.sf.myhome.license;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.ChooseThingsTypeActivity;
import com.sf.myhome.R;
import com.sf.myhome.SingleImageShowActivity;
import com.sf.myhome.StepFinishActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.JsonUtil;

public class LicenseAllActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_all);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		// Shared tap handler for the photo views; it maps a view id back to a slot, and slots that
		// are still null do nothing.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Depends on the photo and delete ids being consecutive: for example, the view at
				// thing_img_0 + 4 gives (4) / 2 = slot 2.
				int index = (arg0.getId() - R.id.thing_img_0) / 2;
                    if (LicenseTypeActivity.photos[index] != null) {
                        // The bitmap is handed over through a static field, not through the
                        // intent.
                        SingleImageShowActivity.sharedBitmap = LicenseTypeActivity.photos[index];
                        Intent intent = new Intent(LicenseAllActivity.this,
                                SingleImageShowActivity.class);
                        startActivity(intent);
                    }
			}
		};
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		// Walks five slots, stepping i by 2 over ten ids: i is the image view and i + 1 its delete
		// button.
		for (int i = R.id.thing_img_0; i < R.id.thing_img_0 + 10; i += 2) {
			if (LicenseTypeActivity.photos[(i - R.id.thing_img_0) / 2] != null) {
                ((ImageView)findViewById(i)).setImageBitmap(LicenseTypeActivity.photos[(i - R.id.thing_img_0) / 2]);
			} else {
				// An empty slot keeps its image view but hides its delete button.
				findViewById(i + 1).setVisibility(View.INVISIBLE);
			}
			findViewById(i + 1).setOnClickListener(this);
			findViewById(i).setOnClickListener(l);
		}
        MobclickAgent.onEvent(this, "社区办事：工商");
	}

	@Override
	public void onClick(View arg0) {
		// Delete buttons are recognised by id range; the slot is half the offset from
		// thing_img_delete_00.
		if (arg0.getId() >= R.id.thing_img_delete_00
				&& arg0.getId() <= R.id.thing_img_delete_06) {
			final int index = (arg0.getId() - R.id.thing_img_delete_00) / 2;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否删除该图片");
			builder.setTitle("温馨提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Recycling frees the bitmap's pixels before the slot is cleared. The
							// image view is then emptied so it does not keep drawing the recycled
							// bitmap, and the delete button is hidden like an empty slot's.
							LicenseTypeActivity.photos[index].recycle();
							LicenseTypeActivity.photos[index] = null;
							((ImageView) findViewById(R.id.thing_img_0
									+ index * 2)).setImageBitmap(null);
							findViewById(R.id.thing_img_0 + index * 2 + 1)
									.setVisibility(View.INVISIBLE);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// Delete-button clicks also reach this switch and fall to default, so they only open the
		// dialog.
		switch (arg0.getId()) {
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			submitLicense();
			break;
		default:
			break;
		}
	}

	private void submitLicense() {
		// Nothing is sent when no user is logged in.
		if (isUserLoggedIn(this)) {
			DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {

				@Override
				public void handleResponse(String response) {

					LogUtil.info("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					// Only state "1" counts as success; any other state shows the server message
					// and keeps the photos for another try.
					if (resp.getState().equals("1")) {
						startActivity(new Intent(LicenseAllActivity.this,
								StepFinishActivity.class));
						// Resets the shared type to 1 and frees slots 0 through 6, so the next
						// application starts empty.
						LicenseTypeActivity.selectedType = 1;
						for (int i = 0; i < 7; i++) {
							if (LicenseTypeActivity.photos[i] != null) {
								LicenseTypeActivity.photos[i].recycle();
								LicenseTypeActivity.photos[i] = null;
							}
						}
					} else {
						showToast("" + resp.getMessage());
					}
				}

				@Override
				public void logFailure(Throwable error) {
					if (error != null) {
						LogUtil.error("MgqDataHandler", "===in  onFailure=="
								+ error.getMessage());
					}
					// Runs for every failure, including one with a null error, which is only
					// skipped for logging.
					showToast("网络连接失败");
				}
			};
			RequestParams params = new RequestParams();
			params.put("commid", ((DemoApp) getApplicationContext()).commId);
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			params.put("servicetype",
					String.valueOf(LicenseTypeActivity.selectedType));
			params.put("registcondition", "");
			params.put("handleways", "");

			params.put("sex", "0");

			params.put("name",
					joinFields(ChooseThingsTypeActivity.labels[2],
							ChooseThingsTypeActivity.labels[3]));
			params.put("idnumber",
					joinFields(ChooseThingsTypeActivity.labels[4],
							ChooseThingsTypeActivity.labels[5]));

			params.put("nation",
					joinFields(ChooseThingsTypeActivity.labels[6],
							ChooseThingsTypeActivity.labels[7]));
			params.put(
					"birthdate",
					joinFields(ChooseThingsTypeActivity.labels[8],
							ChooseThingsTypeActivity.labels[9]));
			params.put(
					"workdept",
					joinFields(ChooseThingsTypeActivity.labels[10],
							ChooseThingsTypeActivity.labels[11]));
			params.put(
					"companynature",
					joinFields(ChooseThingsTypeActivity.labels[12],
							ChooseThingsTypeActivity.labels[13]));
			params.put(
					"marriage",
					joinFields(ChooseThingsTypeActivity.labels[14],
							ChooseThingsTypeActivity.labels[15]));

			params.put(
					"registerednature",
					joinFields(ChooseThingsTypeActivity.labels[16],
							ChooseThingsTypeActivity.labels[17]));
			params.put(
					"marriagetime",
					joinFields(ChooseThingsTypeActivity.labels[18],
							ChooseThingsTypeActivity.labels[19]));
			params.put("lastmensestime", joinFields("",
					ChooseThingsTypeActivity.labels[21]));
			params.put(
					"registeredplace",
					joinFields(ChooseThingsTypeActivity.labels[22],
							ChooseThingsTypeActivity.labels[23]));
			params.put(
					"presentaddress",
					joinFields(ChooseThingsTypeActivity.labels[24],
							ChooseThingsTypeActivity.labels[25]));

			// Slots 0 to 5 are each sent only if present. Field names run filename21 to filename26
			// when selectedType is 31, and filename27 to filename32 otherwise. File names add the
			// slot number to the current time, so with a time of 1000 the slots get 1001.jpg,
			// 1002.jpg and so on, each distinct within one request.
			if (LicenseTypeActivity.photos[0] != null) {
				params.put(LicenseTypeActivity.selectedType == 31 ? "filename21" : "filename27", bitmapToStream(LicenseTypeActivity.photos[0]),
						(1 + System.currentTimeMillis()) + ".jpg");
			}
			if (LicenseTypeActivity.photos[1] != null) {
				params.put(LicenseTypeActivity.selectedType == 31 ? "filename22" : "filename28",
						bitmapToStream(LicenseTypeActivity.photos[1]), (2 + System
								.currentTimeMillis()) + ".jpg");
			}
			if (LicenseTypeActivity.photos[2] != null) {
				params.put(LicenseTypeActivity.selectedType == 31 ? "filename23" : "filename29",
						bitmapToStream(LicenseTypeActivity.photos[2]), (3 + System
								.currentTimeMillis()) + ".jpg");
			}
			if (LicenseTypeActivity.photos[3] != null) {
				params.put(LicenseTypeActivity.selectedType == 31 ? "filename24" : "filename30",
						bitmapToStream(LicenseTypeActivity.photos[3]), (4 + System
								.currentTimeMillis()) + ".jpg");
			}
			if (LicenseTypeActivity.photos[4] != null) {
				params.put(LicenseTypeActivity.selectedType == 31 ? "filename25" : "filename31",
						bitmapToStream(LicenseTypeActivity.photos[4]), (5 + System
								.currentTimeMillis()) + ".jpg");
			}
			if (LicenseTypeActivity.photos[5] != null) {
				params.put(LicenseTypeActivity.selectedType == 31 ? "filename26" : "filename32",
						bitmapToStream(LicenseTypeActivity.photos[5]), (6 + System
								.currentTimeMillis()) + ".jpg");
			}
			RestClient.post(ApiConfig.addServiceApplyUrl, params, responseHandler);
		}
	}

	String joinFields(String first, String second) {
		return "-@-";
	}

	/**
	 * Compresses the bitmap to JPEG at quality 50 in memory and returns a stream over those bytes;
	 * the bitmap itself is left intact.
	 */
	private static InputStream bitmapToStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it does not close the screen; every other key
		// returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
