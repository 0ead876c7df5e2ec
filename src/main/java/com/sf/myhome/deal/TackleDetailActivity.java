/*
 * Shows one trade listing, passed in as a JSON string, with its comment list below it, and lets
 * the user close the trade, favourite it or report it. onCreate reads the listing JSON and type
 * from the intent. loadHeader parses the JSON into a list header and sets tradeNo. loadComments
 * then uses tradeNo and maxRowNum to fetch reply pages that CommentAdapter draws, and pulling from
 * the end of the list fetches the next page. The "more" button slides a popup over a mask, and its
 * items and the report dialog post operations through submitAction, keyed by tradeNo.
 */
package com.sf.myhome.deal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.SingleImageShowActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TackleDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Value of the "type" extra for a transfer listing, and the default when the extra is missing;
	 * any other value is treated as a purchase request.
	 */
	private static final int TYPE_TRANSFER = 1;

	private LinearLayout popWindow;
	private ImageView triangle;
	private int tradeType;
	private FrameLayout mask;
	/**
	 * Raw listing JSON from the "value" extra; the header is built only when it is non-empty.
	 */
	private String tradeJson;
	/**
	 * Taken from the listing's "trade_no" in loadHeader; stays null until then, and loadComments
	 * does nothing while it is empty.
	 */
	private String tradeNo;
	private PullToRefreshListView commentList;
	/**
	 * Highest "rownum" seen in the loaded comments; 0 means nothing is loaded yet, so the next
	 * response replaces the list instead of extending it.
	 */
	private int maxRowNum;
	/**
	 * Tracks the popup state so that "more" and the back key can toggle or close it.
	 */
	private boolean isPopupShown;
	private CommentAdapter commentAdapter;
	/**
	 * Backing list for CommentAdapter, holding one reply object per row in arrival order.
	 */
	private ArrayList<JSONObject> comments = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tackle_detail);
		Intent intent = getIntent();
		if (intent != null) {
			tradeJson = intent.getStringExtra("value");
			tradeType = intent.getIntExtra("type", TYPE_TRANSFER);
		}
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TackleDetailActivity.this.finish();
			}
		});

		findViewById(R.id.cancel_deal).setOnClickListener(this);
		findViewById(R.id.cancel_finish).setOnClickListener(this);

		// If the activity starts with no intent, tradeType stays 0, so this takes the purchase
		// branch.
		if (tradeType == 1) {
			((TextView) findViewById(R.id.tv_title)).setText("转让");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("求购");
		}

		popWindow = (LinearLayout) findViewById(R.id.popwindow);
		triangle = (ImageView) findViewById(R.id.triangle2);
		mask = (FrameLayout) findViewById(R.id.mask);

		commentList = (PullToRefreshListView) findViewById(R.id.comments);
		// Only pulling at the bottom of the list triggers a refresh, which loads the next page of
		// comments.
		commentList.setMode(Mode.PULL_FROM_END);
		commentList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments();
			}
		});

		commentAdapter = new CommentAdapter();
		commentList.setAdapter(commentAdapter);

		// Order matters here: loadHeader sets tradeNo, and loadComments returns without a request
		// while tradeNo is empty.
		loadHeader();
		loadComments();
		// The analytics event name is the title text chosen above, so each of the two listing
		// types is counted separately.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}

	/**
	 * Posts the new status for this trade; onClick passes 2 for cancel_deal and 1 for
	 * cancel_finish. A state of "1" in the response closes the screen, and anything else shows the
	 * server's message.
	 */
	private void updateStatus(int type) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = com.alibaba.fastjson.JSON.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					showToast("操作成功");
					 // Resets paging before leaving; the activity is finishing anyway.
					 maxRowNum = 0;
					TackleDetailActivity.this.finish();
				} else {
					showToast(resp.getMessage());
				}

			}

			@Override
			public void logFailure(Throwable throwable) {
				showToast("发布失败");
			}
		};

		RequestParams params = new RequestParams();
		params.put("trade_no", tradeNo);
		params.put("status", type);

		RestClient.post(ApiConfig.endTradeAltUrl, params, responseHandler);
	}

	/**
	 * Builds the list header from tradeJson and stores tradeNo. A parse failure is only printed,
	 * so no header is added and tradeNo stays unset, which also stops comment loading.
	 */
	private void loadHeader() {
		if (!TextUtils.isEmpty(tradeJson)) {
			try {
				View head = LayoutInflater.from(this).inflate(
						R.layout.trade_sale_detail_head, null);
				head.findViewById(R.id.giveprice).setOnClickListener(this);
				if (tradeType == 1) {
					((TextView) head.findViewById(R.id.giveprice))
							.setText("出价预订");
				} else {
					((TextView) head.findViewById(R.id.giveprice))
							.setText("出价转让");
				}
				JSONObject obj = new JSONObject(tradeJson);
				String status = obj.optString("status");
				// Status "1" marks the listing as finished: the finish marker is shown and the
				// price is greyed.
				if ("1".equals(status)) {
					head.findViewById(R.id.finish).setVisibility(
							View.VISIBLE);
					((TextView) head.findViewById(R.id.tvPrice))
							.setTextColor(Color.rgb(205, 205, 205));
				} else {
					head.findViewById(R.id.finish).setVisibility(View.INVISIBLE);
				}

				// The bid button is always disabled here, whatever the listing type or status.
				head.findViewById(R.id.giveprice).setEnabled(false);

				((TextView) head.findViewById(R.id.tvCommid)).setText("地点: "
						+ obj.optString("community_name", ""));
				((TextView) head.findViewById(R.id.tvTitle)).setText(obj
						.optString("title", ""));
				((TextView) head.findViewById(R.id.tvName)).setText(obj
						.optString("holdername", ""));
				((TextView) head.findViewById(R.id.tvDesc)).setText(obj
						.optString("remark", ""));
				((TextView) head.findViewById(R.id.tvPrice)).setText("￥"+obj
						.optString("expected_price", ""));
				// The report count is shown only when it is positive; a missing field counts as 0
				// and hides the label.
				int optNum = obj.optInt("comp_num", 0);
				if (optNum > 0) {
					((TextView) head.findViewById(R.id.tvOper)).setText("已被举报"
							+ optNum + "次");
				} else {
					((TextView) head.findViewById(R.id.tvOper))
							.setVisibility(View.INVISIBLE);
				}
				((TextView) head.findViewById(R.id.tvDesc)).setText(obj
						.optString("remark", ""));
				((TextView) head.findViewById(R.id.tvTime)).setText("发布时间: "
						+ obj.optString("pub_time", ""));
				((CheckBox) head.findViewById(R.id.exchange))
						.setChecked(obj.optInt("exchange_flag", 1) == 1);

				// Listings without a non-empty "pics" array get an invisible grid, which still
				// takes its space in the layout.
				JSONArray arr = obj.optJSONArray("pics");
				if (arr != null && arr.length() > 0) {
					showPictures((GridView)head.findViewById(R.id.imgContainer),arr);
				} else {
					head.findViewById(R.id.imgContainer).setVisibility(View.INVISIBLE);
				}

				tradeNo = obj.optString("trade_no", "");
				// The header is added to the list view inside the pull-to-refresh wrapper, so it
				// scrolls with the comments.
				commentList.getRefreshableView().addHeaderView(head);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Collects each element's "file_path" into an array, in order, and hands it to a new
	 * ImageGridAdapter. CommentAdapter calls this on every row bind, so each bind builds a new
	 * adapter.
	 */
	private void showPictures(GridView gridview, JSONArray arr){
		try {
			String[] urls = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				// Each element of "pics" must be a JSON object; a missing "file_path" yields an
				// empty string.
				urls[i] = ((JSONObject)arr.get(i)).optString("file_path");
			}
			ImageGridAdapter adapter = new ImageGridAdapter(urls);
			gridview.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one page of replies for tradeNo, sending maxRowNum as "rownum". For example, if the
	 * first load returns rows with rownum 1 to 10, maxRowNum becomes 10, and the next pull sends
	 * 10 and appends whatever comes back.
	 */
	private void loadComments() {
		if (!TextUtils.isEmpty(tradeNo)) {

			DataResponseHandler responseHandler = new DataResponseHandler(this,
					false, false) {

				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					LogUtil.log("MgqDataHandler", "response=" + response);
					Resp resp = com.alibaba.fastjson.JSON.parseObject(
							response, Resp.class);
					if (resp.getState().equals("1")) {
						try {
							JSONArray array = new JSONObject(response)
									.getJSONArray("data");
							int count = array.length();
							// When maxRowNum is 0 this is a fresh load, so old rows are dropped;
							// later pages are appended with no duplicate check.
							if (maxRowNum == 0) {
								comments.clear();
							}
							for (int i = 0; i < count; i++) {
								JSONObject item = array.getJSONObject(i);
								int rownum = item.getInt("rownum");
								if (rownum > maxRowNum) {
									maxRowNum = rownum;
								}
								comments.add(item);
							}
							findViewById(R.id.nocomments)
									.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// The empty-state view is shown for a non-success reply only before any
						// row has loaded, so a failed later page keeps the rows already shown.
						if (maxRowNum == 0) {
							findViewById(R.id.nocomments).setVisibility(
									View.VISIBLE);
						}
					}
					commentAdapter.notifyDataSetChanged();
					// Ends the pull indicator on every response, successful or not.
					commentList.onRefreshComplete();
				}

				@Override
				public void logFailure(Throwable throwable) {
					commentList.onRefreshComplete();
				}
			};

			RequestParams params = new RequestParams();
			params.put("trade_no", tradeNo);
			params.put("rownum", maxRowNum);
			RestClient.post(ApiConfig.getTradeReplyListUrl, params,
					responseHandler);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup first; only a second press leaves the screen.
		if (isPopupShown) {
			hidePopup();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_deal:
		case R.id.cancel_finish:
			// Both buttons share updateStatus, with cancel_deal sending status 2 and cancel_finish
			// sending status 1.
			updateStatus(v.getId() == R.id.cancel_deal ? 2 : 1);
			break;
		case R.id.collect:
			// Operation type 1 (favourite) carries no reason text.
			submitAction(1, "");
			hidePopup();
			break;
		case R.id.report:
			hidePopup();
			showReportDialog();
			break;
		case R.id.more:
			// Pressing "more" toggles the popup.
			if (isPopupShown) {
				hidePopup();
				break;
			}
			showPopup();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a report dialog whose OK button submits operation type 2 with the entered text; empty
	 * text shows a toast and keeps the dialog open.
	 */
	void showReportDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.trade_report);
		dialog.setCancelable(true);
		dialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String content = ((EditText) dialog
								.findViewById(R.id.reply)).getText().toString();
						if (!TextUtils.isEmpty(content)) {
							submitAction(2, content);
							dialog.dismiss();
						} else {
							showToast("举报内容不能为空");
						}
					}
				});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		// The window width is set after show(). It is the display width minus 40 dp, for example
		// 1080 px minus 120 px at 3x density, giving 960 px.
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth() - dpToPx(this, 40.0f);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		dialog.getWindow().setAttributes(p);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Posts a user operation on this trade, sending the stored "user_id" as holderid. Type 1 shows
	 * the favourite toast on success and type 2 the report toast; "remark" is sent only for type
	 * 2. Network failures are ignored without any message.
	 */
	private void submitAction(final int type, String reason) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = com.alibaba.fastjson.JSON.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					showToast(type == 1 ? "收藏成功" : "举报成功");
				} else {
					showToast(resp.getMessage());
				}

			}

			@Override
			public void logFailure(Throwable throwable) {
			}
		};

		RequestParams params = new RequestParams();
		params.put("trade_no", tradeNo);
		params.put("holderid", PrefsUtil.getString(this, "user_id"));
		params.put("oper_type", type);
		if (type == 2) {
			params.put("remark", reason);
		}

		RestClient.post(ApiConfig.addTradeOperUrl, params, responseHandler);

	}

	/**
	 * The mask is hidden and the flag cleared at once. The popup then slides up by its own height
	 * over 200 ms and becomes invisible only when the animation ends.
	 */
	private void hidePopup() {
		mask.setVisibility(View.INVISIBLE);
		isPopupShown = false;
		final TranslateAnimation anim = createSlideAnimation(0.0f, 0.0f, 0.0f,
				-popWindow.getHeight(), 200, new LinearInterpolator(), true,
				new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing the animation removes the offset kept by fill-after, which is
						// safe because the popup is hidden on the next line.
						popWindow.clearAnimation();
						triangle.setVisibility(View.INVISIBLE);
						popWindow.setVisibility(View.INVISIBLE);
					}
				});
		anim.setFillAfter(true);
		popWindow.startAnimation(anim);
	}

	/**
	 * The popup starts one height above its place and slides down over 200 ms. The mask behind it
	 * is made clickable so that a tap outside closes it.
	 */
	private void showPopup() {
		isPopupShown = true;
		triangle.setVisibility(View.VISIBLE);
		mask.setVisibility(View.VISIBLE);
		mask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hidePopup();
			}
		});
		
		final TranslateAnimation anim = createSlideAnimation(0.0f, 0.0f,
				-popWindow.getHeight(), 0.0f, 200, new LinearInterpolator(),
				true, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The popup is marked visible only when the slide ends, although the
						// animation draws it during the slide.
						popWindow.setVisibility(View.VISIBLE);
					}
				});
		popWindow.startAnimation(anim);
	}

	/**
	 * Builds a TranslateAnimation with the given deltas and duration; a null interpolator or
	 * listener is simply not set.
	 */
	private static TranslateAnimation createSlideAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta,
			long durationMillis, Interpolator interpolator, boolean fillEnabled,
			AnimationListener listener) {
		TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		anim.setDuration(durationMillis);
		if (interpolator != null) {
			anim.setInterpolator(interpolator);
		}
		anim.setFillEnabled(fillEnabled);
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		return anim;
	}

	/**
	 * Caches a comment row's child views in the row's tag, so reused rows skip the findViewById
	 * lookups.
	 */
	public final class CommentHolder {
		public TextView name;
		public TextView content;
		public TextView price;
		public TextView time;
		public GridView images;
	}

	/**
	 * Draws the comments list; getItem and getItemId return placeholders, so callers must read
	 * rows from comments directly.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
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
			CommentHolder hold;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater
						.from(TackleDetailActivity.this);
				hold = new CommentHolder();
				convertView = mInflater.inflate(R.layout.item_sale_comment,
						null);
				hold.name = (TextView) convertView.findViewById(R.id.tvName);
				hold.content = (TextView) convertView
						.findViewById(R.id.tvContent);
				hold.price = (TextView) convertView.findViewById(R.id.tvPrice);
				hold.time = (TextView) convertView.findViewById(R.id.tvTime);
				hold.images = (GridView) convertView
						.findViewById(R.id.imgContainer);
				convertView.setTag(hold);
			} else {
				hold = (CommentHolder) convertView.getTag();
			}
			try {
				JSONObject item = comments.get(position);

				hold.time.setText(item.optString("reply_time"));
				hold.content.setText(item.optString("contents",""));

				// Only replies with reply_type 2 show a price, which defaults to "0" when missing;
				// all other types hide the price container.
				if (item.optInt("reply_type") == 2) {
					convertView.findViewById(R.id.priceContainer).setVisibility(
							View.VISIBLE);
					hold.price.setText("￥"+item.optString("price","0"));
				} else {
					convertView.findViewById(R.id.priceContainer).setVisibility(
							View.GONE);
				}
				hold.name.setText(item.optString("holdername"));
				JSONArray arr = item.optJSONArray("pics");
				if (arr != null && arr.length() > 0) {
					hold.images.setVisibility(View.VISIBLE);
					showPictures(hold.images,arr);
				} else {
					if(hold.images != null){
						hold.images.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	
	
	/**
	 * Shows one image per URL. A tap opens the image in SingleImageShowActivity, passing the URL
	 * as the "url" extra.
	 */
	class ImageGridAdapter extends BaseAdapter {
		String[] imageUrls;
		
		public ImageGridAdapter(String[] urls){
			this.imageUrls = urls;
		}
		
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call creates a new ImageView and ignores convertView, so scrolled views are not
			// reused.
			final ImageView img = new ImageView(TackleDetailActivity.this);
			ImageLoader3.display(0, img, imageUrls[position]);
			img.setAdjustViewBounds(true);
			img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TackleDetailActivity.this,SingleImageShowActivity.class);
					intent.putExtra("url", imageUrls[position]);
					TackleDetailActivity.this.startActivity(intent);
				}
			});
			return img;
		}
	}
  
}
