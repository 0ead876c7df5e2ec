/*
 * Builds and submits a "for sale" post: a title, a description, two prices, an exchange checkbox,
 * a category picked in TradeTypeActivity, and up to four square photos. Tapping an image slot
 * records selectedImageIndex and shows a camera/gallery dialog. The chosen image goes through the
 * system crop activity, and the returned bitmap is saved as a JPEG in external storage under that
 * slot in photoFiles; the next slot is then revealed. publish() checks login and title, then posts
 * every field plus each saved photo to ApiConfig.addTradeUrl and closes the screen when the
 * reply's state is "1".
 */
package com.sf.myhome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.JsonUtil;

public class SaleActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_sale);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我要转让");
        findViewById(R.id.filter).setVisibility(View.INVISIBLE);
        findViewById(R.id.more).setVisibility(View.INVISIBLE);

        // All of these views share the onClick below, which dispatches on the view id.
        findViewById(R.id.publisher).setOnClickListener(this);
        findViewById(R.id.img0).setOnClickListener(this);
        findViewById(R.id.img1).setOnClickListener(this);
        findViewById(R.id.img2).setOnClickListener(this);
        findViewById(R.id.img3).setOnClickListener(this);
        findViewById(R.id.camare).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.selecttype).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img0:
                // The slot index must be set before any image is chosen, because the crop result
                // later uses it to name the file and pick which ImageView to fill.
                selectedImageIndex = 0;
                hideKeyboard();
                showImageDialog();
                break;

            case R.id.img1:
                selectedImageIndex = 1;
                hideKeyboard();
                showImageDialog();
                break;

            case R.id.img2:
                selectedImageIndex = 2;
                hideKeyboard();
                showImageDialog();
                break;

            case R.id.img3:
                selectedImageIndex = 3;
                hideKeyboard();
                showImageDialog();
                break;

            case R.id.camare:
                // The dialog is hidden before the activity starts; 0 selects the camera and 1 the
                // gallery in startImageSource.
                findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
                startImageSource(0);
                break;

            case R.id.photo:
                findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
                startImageSource(1);
                break;

            case R.id.cancel:
                findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
                break;

            case R.id.selecttype:
                Intent intent = new Intent(SaleActivity.this, TradeTypeActivity.class);
                intent.putExtra("type", "sale");
                // Sends the current category string along; the chosen value returns as the "types"
                // extra under REQUEST_TYPE.
                intent.putExtra("subtypes", subtypes);
                startActivityForResult(intent, REQUEST_TYPE);
                break;

            case R.id.publisher:
                publish();
                break;

            default:
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void showImageDialog() {
        findViewById(R.id.dialog).setVisibility(View.VISIBLE);
    }

    void hideImageDialog() {
        findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
    }

    /**
     * Type 0 opens the camera and any other value opens the gallery picker. The camera is started
     * only when external storage is mounted; otherwise the tap does nothing.
     */
    void startImageSource(int type) {
        if (type == 0) {
            final String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED)) {

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File mkdirFile = new File("/sdcard");
                mkdirFile.mkdirs();

                // The camera writes its full image to the fixed file /sdcard/temp.jpg, and
                // onActivityResult rebuilds the same path. Each capture overwrites the previous
                // one.
                Uri imageUri = Uri.fromFile(new File(mkdirFile, "temp.jpg"));

                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, REQUEST_CAMERA);
            }
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, REQUEST_GALLERY);
        }
    }

    private void publish() {
        // A missing or empty user id stops publishing before any request is built.
        final String user_id = PrefsUtil.getString(this, "user_id");

        if (user_id == null || user_id.length() == 0) {
            ToastUtil.show("此功能只对注册用户开放，请登录后重试");
            return;
        }

        String title = ((EditText) findViewById(R.id.title)).getText().toString();

        if (title.length() == 0) {
            showToast("请输入宝贝标题");
            return;
        }

        // Only state "1" counts as success and closes the form; any other state shows the server
        // message and leaves the form open for another try.
        DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if (resp.getState().equals("1")) {
                    showToast("" + resp.getMessage());
                    finish();
                } else {
                    showToast("" + resp.getMessage());
                }
            }

            @Override
            public void logFailure(Throwable error) {
                showToast("请检查网络");
            }
        };
        RequestParams params = new RequestParams();
        params.put("community_id", ((DemoApp) getApplicationContext()).commId);
        params.put("remark", ((EditText) findViewById(R.id.desc)).getText().toString());

        params.put("expected_price", ((EditText) findViewById(R.id.expectprice)).getText().toString());
        params.put("original_price", ((EditText) findViewById(R.id.originprice)).getText().toString());
        // The checkbox is sent as the string "1" when checked and "0" otherwise.
        params.put("exchange_flag", ((CheckBox) findViewById(R.id.supportexchange)).isChecked() ? "1" : "0");
        params.put("holderid", PrefsUtil.getString(this, "user_id"));
        params.put("type", "1");
        // subtypes stays "" until a category comes back from TradeTypeActivity, so a post without
        // a chosen category sends an empty value.
        params.put("catagory", subtypes);
        params.put("title", title);
        // Only indices 0 to 3 are checked, matching the four image slots. Empty slots are skipped
        // rather than packed, so the parameter names follow the slots: photos in slots 0 and 2 are
        // sent as filename0 and filename2.
        for (int i = 0; i < 4; i++) {
            if (photoFiles[i] != null) {
                try {
                    params.put("filename" + i, photoFiles[i]);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        RestClient.post(ApiConfig.addTradeUrl, params, responseHandler);
    }

    public static final int REQUEST_GALLERY = 3;
    public static final int REQUEST_CAMERA = 4;
    public static final int REQUEST_TYPE = 5;
    public static final int REQUEST_CROP = 6;
    private final String mimeType = "image/*";
    /**
     * Indexed by slot. Only indices 0 to 3 are ever written, by the crop result.
     */
    private File[] photoFiles = new File[8];
    /**
     * Stays -1 until an image slot is tapped; the crop result uses it as an array index.
     */
    private int selectedImageIndex = -1;
    private String subtypes = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the slot and category keep their previous
        // values.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQUEST_CAMERA) {
            // This must be the same fixed path used in startImageSource for the camera output.
            Uri imageUri = Uri.fromFile(new File("/sdcard/temp.jpg"));
            cropImage(imageUri);
        } else if (requestCode == REQUEST_GALLERY) {
            cropImage(data.getData());
        } else if (requestCode == REQUEST_TYPE) {
            subtypes = data.getStringExtra("types");
        } else {
            // The crop request asked for return-data, so the cropped bitmap comes back in the
            // "data" extra instead of as a file.
            if (requestCode == REQUEST_CROP) {
                Bitmap photo = data.getParcelableExtra("data");
                if (photo == null) {
                    return;
                }
                // The file is named after the slot, e.g. slot 2 becomes 2.jpg in the external
                // storage root. Cropping into the same slot again overwrites that file.
                photoFiles[selectedImageIndex] = new File(Environment.getExternalStorageDirectory(), selectedImageIndex + ".jpg");
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFiles[selectedImageIndex]));
                    // JPEG at quality 100, so the upload keeps the full quality of the cropped
                    // bitmap.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();

                    // Filling slot k makes slot k+1 visible, so the slots appear one at a time up
                    // to img3, which has no successor.
                    if (selectedImageIndex == 0) {
                        ((ImageView) findViewById(R.id.img0)).setImageBitmap(photo);
                        ((ImageView) findViewById(R.id.img1)).setVisibility(View.VISIBLE);
                    } else if (selectedImageIndex == 1) {
                        ((ImageView) findViewById(R.id.img1)).setImageBitmap(photo);
                        ((ImageView) findViewById(R.id.img2)).setVisibility(View.VISIBLE);
                    } else if (selectedImageIndex == 2) {
                        ((ImageView) findViewById(R.id.img2)).setImageBitmap(photo);
                        ((ImageView) findViewById(R.id.img3)).setVisibility(View.VISIBLE);
                    } else if (selectedImageIndex == 3) {
                        ((ImageView) findViewById(R.id.img3)).setImageBitmap(photo);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Only reached for the crop request code or unrecognised codes; the camera, gallery
            // and type results are handled without calling super.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop with the bitmap returned in the result. Its
     * reply arrives as REQUEST_CROP and is saved under the current selectedImageIndex.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }
}
