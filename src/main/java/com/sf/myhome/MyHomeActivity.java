/*
 * Fetches a community's home designs and shows them two per row, each half opening its content
 * page in a web view. loadDesigns sends the app's commId, stores the returned data array in houses
 * and refreshes HouseAdapter, which pairs entries by index. The activity itself handles clicks on
 * either half by reading the content URL that getView stored as that half's tag.
 */
package com.sf.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class MyHomeActivity extends BaseActivity implements OnClickListener  {
	
	/**
	 * Null until the first successful response; getCount treats null as zero rows, and each later
	 * response replaces the whole array.
	 */
	JSONArray houses = null;
	HouseAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home);
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyHomeActivity.this.finish();
			}
		});

		ListView listview =(ListView)findViewById(R.id.listview);	
		adapter = new HouseAdapter();
		listview.setAdapter(adapter);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		((TextView)findViewById(R.id.tv_title)).setText("我家设计");	
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());
		loadDesigns();
	}
	
	
	private void loadDesigns() {
		DataResponseHandler responseHandler = new DataResponseHandler(this,true,false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
	
				if (resp.getState().equals("1")) {
					try {
						JSONObject json = new JSONObject(response);
						((TextView)findViewById(R.id.h_title)).setText(json.getString("commdesigndesc"));
						houses = json.getJSONArray("data");
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					// Prefixing an empty string turns a null message into the text "null" instead
					// of passing null.
					showToast(""+resp.getMessage());
				}
 
 
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.info("MgqDataHandler",
						"===in  onFailure==" + error.getMessage());
				showToast("连接网络失败请检查网络");
			}
		};
	
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
			
		RestClient.get(ApiConfig.queryHomeDesignUrl, params, responseHandler);

	}
	
	class HouseAdapter extends BaseAdapter {

		// 每行显示两个设计
		@Override
		public int getCount() {
			if (houses == null)
				return 0;

			int count = houses.length();
			// Rounds up so an odd last design still gets its own row; 5 designs give 2 + 1 = 3
			// rows, and 4 designs give 2.
			return count / 2 + count % 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HouseViewHolder holder = null;

			// Rows are recycled: a layout and holder are created only when convertView is null,
			// otherwise the holder saved in its tag is reused, so each field set below overwrites
			// what an earlier row left.
			if (convertView == null) {
				holder = new HouseViewHolder();

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.my_home_item, null);
				holder.leftImage = (ImageView) convertView
						.findViewById(R.id.left_image);
				holder.leftTitle = (TextView) convertView
						.findViewById(R.id.left_title);
				holder.leftContent = (TextView) convertView
						.findViewById(R.id.left_content);

				holder.rightImage = (ImageView) convertView
						.findViewById(R.id.right_image);
				holder.rightTitle = (TextView) convertView
						.findViewById(R.id.right_title);
				holder.rightContent = (TextView) convertView
						.findViewById(R.id.right_content);

				convertView.setTag(holder);
			} else {
				holder = (HouseViewHolder) convertView.getTag();
			}

			try {
				// Row position covers designs position*2 and position*2+1; the left one always
				// exists because getCount rounds up.
				JSONObject data = houses.getJSONObject(position * 2);
				holder.leftTitle.setText(data.getString("housetypename"));
				holder.leftContent.setText(data.getString("housetypedesc"));

				LinearLayout left = (LinearLayout) convertView
						.findViewById(R.id.left);
				// The tag carries the content URL that onClick reads when this half is tapped.
				left.setTag(data.getString("contenturl"));
				left.setOnClickListener(MyHomeActivity.this);

				String designImgUrl = data.getString("designthumburl");
				// An empty thumbnail URL skips loading. A URL without "http:" is treated as
				// relative, so "img/a.jpg" becomes the fallback base URL followed by "img/a.jpg".
				if (designImgUrl.length() > 0) {
					if (!designImgUrl.contains("http:")) {
						designImgUrl = ApiConfig.ServerConfig
								.getFallbackBaseUrl() + designImgUrl;
					}
					ImageLoader3.displayImage(R.drawable.default_design,
							holder.leftImage, designImgUrl);
				}

				final LinearLayout right = (LinearLayout) convertView
						.findViewById(R.id.right);
				// True when a second design exists for this row; with 5 designs, row 2 has left
				// index 4 and right index 5, and 4 >= 5 fails, so the right half is blanked.
				if (houses.length() - 1 >= position * 2 + 1) {
					data = houses.getJSONObject(position * 2 + 1);
					holder.rightTitle.setText(data.getString("housetypename"));
					holder.rightContent.setText(data
							.getString("housetypedesc"));
					holder.rightImage.setVisibility(View.VISIBLE);

					right.setTag(data.getString("contenturl"));
					right.setOnClickListener(MyHomeActivity.this);

					designImgUrl = data.getString("designthumburl");
					if (designImgUrl.length() > 0) {
						if (!designImgUrl.contains("http:")) {
							designImgUrl = ApiConfig.ServerConfig
									.getFallbackBaseUrl() + designImgUrl;
						}
						ImageLoader3.displayImage(R.drawable.default_design,
								holder.rightImage, designImgUrl);
					}

					LinearLayout view = (LinearLayout) convertView
							.findViewById(R.id.right);
					view.setTag(data.getString("contenturl"));
					view.setOnClickListener(MyHomeActivity.this);
				} else {
					// The missing right half gets empty texts, and its image and progress bar are
					// hidden.
					holder.rightTitle.setText("");
					holder.rightContent.setText("");
					holder.rightImage.setVisibility(View.INVISIBLE);
					
					View progressbar = right.findViewById(R.id.progressbar);
					progressbar.setVisibility(View.INVISIBLE);

				}

			} catch (JSONException e) {
				// A missing field skips the rest of the row, so views not yet filled keep what
				// they showed before.
				e.printStackTrace();
			}

			return convertView;
		}

	}

	public final class HouseViewHolder {
		public ImageView leftImage;
		public TextView leftTitle;
		public TextView leftContent;
		public ImageView rightImage;
		public TextView rightTitle;
		public TextView rightContent;
	}


	@Override
	public void onClick(View arg0) {

			// The tag is the contenturl set in getView; WebviewActivity receives it with a fixed
			// title and type "4".
			String url = (String)arg0.getTag();
			Intent intent = new Intent(this,WebviewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "设计图");
			intent.putExtra("type", "4");
			LogUtil.info("devuser", "===url:"+url);
			startActivity(intent);
	}
	
}
