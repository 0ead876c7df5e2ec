/*
 * Fetches category entries from the server and lays them out as rows of up to three buttons;
 * tapping a button opens LocalGoodDetailActivity. onCreate sets the header and back button, then
 * calls loadGoodList once. The response handler inflates one row view per three entries into
 * R.id.layout. onClick relies on each category button having been given its text and a String tag
 * in that handler.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class LocalGoodActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_good);
		((TextView) findViewById(R.id.tv_title)).setText("乐住精选");
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		loadGoodList();
	}

	private void loadGoodList() {
		DataResponseHandler responseHandler = new DataResponseHandler(this, false, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// A state of "1" means success; any other state only shows the server message and
				// adds no rows.
				if (resp.getState().equals("1")) {
					JsonArray jArr = JsonUtil.parseObject(response)
							.getJSONArray("data");
					int count = jArr.size();
					LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
					// three categories per row
					int line = count / 3;
					// Ceiling division, for example count 7: 7 / 3 = 2, remainder 1, so 3 rows,
					// and the last row fills only action0 with entry 6.
					if (count % 3 > 0) {
						line++;
					}
					for (int i = 0; i < line; i++) {
						View convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.item_local_good, null);
						layout.addView(convertView);

						// Slot action0 is filled in every row because i * 3 < count holds for each
						// i < line. Slots action1 and action2 are set and made visible only when
						// their index exists.
						JsonObject obj = jArr.getJSONObject(i * 3);
						Button button = (Button) convertView
								.findViewById(R.id.action0);
						button.setOnClickListener(LocalGoodActivity.this);
						button.setText(obj.getString("catagoryname"));
						// The tag carries the category code that onClick sends on as the "type"
						// extra.
						button.setTag(obj.getString("catagory"));
						if (i * 3 + 1 < count) {
							obj = jArr.getJSONObject(i * 3 + 1);
							Button button1 = (Button) convertView
									.findViewById(R.id.action1);
							button1.setOnClickListener(LocalGoodActivity.this);
							button1.setVisibility(View.VISIBLE);
							button1.setText(obj.getString("catagoryname"));
							button1.setTag(obj.getString("catagory"));
						}
						if (i * 3 + 2 < count) {
							obj = jArr.getJSONObject(i * 3 + 2);
							Button button1 = (Button) convertView
									.findViewById(R.id.action2);
							button1.setOnClickListener(LocalGoodActivity.this);
							button1.setVisibility(View.VISIBLE);
							button1.setText(obj.getString("catagoryname"));
							button1.setTag(obj.getString("catagory"));
						}
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable arg) {
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		// Sends no parameters; the result arrives in handleResponse or logFailure.
		RestClient.post(ApiConfig.getSelectedTypeListUrl, params, responseHandler);
	}

	@Override
	public void onClick(View v) {
		// Only the category buttons register this listener, so v is a Button whose tag was set to
		// a String.
		String title = ((Button) v).getText().toString();
		String type = (String) v.getTag();
		Intent intent = new Intent(this, LocalGoodDetailActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
