/*
 * Bid screen that is opened for a result. The user enters a price and an optional message and may
 * attach gallery images, and each image is copied into the app's cache directory. OK returns
 * RESULT_OK with the extras price (trimmed and required), reply and files, where files is the list
 * of cached file paths. The "type" extra only chooses the title.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.myhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 出价：填写价格、留言并可附图片，返回 price、reply 与 files（图片路径）
 */
public class GivePriceActivity extends BaseActivity {
	private static final int REQUEST_GALLERY = 1;
	/**
	 * Paths of the copied images in the order they were attached. Its size also numbers the next
	 * cache file, so the third image becomes give_price_2.jpg.
	 */
	private final ArrayList<String> files = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_price);
		// type 1 为转让（出价预订），2 为求购（出价转让）
		initTitleBar(getIntent().getIntExtra("type", 1) == 1 ? "出价预订" : "出价转让");

		findViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, REQUEST_GALLERY);
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String price = ((EditText) findViewById(R.id.price)).getText().toString().trim();
				// An empty or whitespace-only price shows a toast and returns nothing to the
				// caller.
				if (TextUtils.isEmpty(price)) {
					showToast("请输入价格");
					return;
				}
				Intent data = new Intent();
				data.putExtra("price", price);
				data.putExtra("reply", ((EditText) findViewById(R.id.reply)).getText().toString());
				data.putStringArrayListExtra("files", files);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
			// The file is named from the current count, so each new pick in this screen gets a new
			// file.
			File file = new File(getCacheDir(), "give_price_" + files.size() + ".jpg");
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					FileOutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				// Copies in 4 KB chunks until read reports the end of the stream. The path is
				// added only after the whole copy succeeds, so an IOException leaves the list and
				// the count label unchanged.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				files.add(file.getPath());
				((TextView) findViewById(R.id.photo_count)).setText("已选" + files.size() + "张图片");
			} catch (IOException e) {
				showToast("图片读取失败");
			}
		}
	}
}
