/*
 * Shows one trade listing, either a transfer or a purchase request, from the JSON passed in the
 * "value" extra, with the "type" extra choosing titles and button labels. addDetailHead builds a
 * list header from that JSON and stores tradeNo, which every later request sends; loadComments
 * then pages replies using lastRowNum as a cursor into the shared comments list that
 * CommentAdapter renders. Replies come from the text box as type 1, or from GivePriceActivity's
 * result as type 2 with price and files; each successful reply resets the cursor and reloads from
 * the start. A "more" popup slides in with collect and report actions, and popShown tracks whether
 * it is open.
 */
package com.sf.myhome.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.SingleImageShowActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

// 说明：转让和求购的详情基本一致，只是名字有不同。用 type= 1 来区分，type=1 为转让。
public class TradeSaleDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Value of the "type" extra that marks a transfer listing; any other value is treated as a
	 * purchase request for titles and labels.
	 */
	private static final int TYPE_TRANSFER = 1;

	private PullToRefreshListView commentList;
	/**
	 * Comment rows as raw JSON in arrival order; CommentAdapter reads this list directly, so every
	 * change here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> comments = new ArrayList<JSONObject>();
	private CommentAdapter commentAdapter;
	private EditText replyInput;

	private LinearLayout popWindow;
	private ImageView triangle;
	private FrameLayout mask;
	/**
	 * True while the popup is open or opening; it is set before the animation starts, so a quick
	 * second tap on "more" closes it.
	 */
	private boolean popShown;

	/**
	 * Set only in addDetailHead from the detail JSON; while it is empty, loadComments sends no
	 * request.
	 */
	private String tradeNo;
	private int type; // 1 转让，2求购
	/**
	 * Paging cursor: the largest "rownum" among loaded comments, with 0 meaning nothing is loaded.
	 * For example, after rows 1 to 10 arrive it is 10, and the next request asks from there.
	 */
	private int lastRowNum;
	private String detailJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_sale_detail);
		Intent intent = getIntent();
		if (intent != null) {
			detailJson = intent.getStringExtra("value");
			// Defaults to a transfer listing when the extra is absent.
			type = intent.getIntExtra("type", 1);
		}

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.filter).setVisibility(View.GONE);
		findViewById(R.id.publisher).setVisibility(View.GONE);
		if (type == TYPE_TRANSFER) {
			((TextView) findViewById(R.id.tv_title)).setText("转让");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("求购");
		}

		popWindow = (LinearLayout) findViewById(R.id.popwindow);
		triangle = (ImageView) findViewById(R.id.triangle2);
		mask = (FrameLayout) findViewById(R.id.mask);

		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.report).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);

		commentList = (PullToRefreshListView) findViewById(R.id.comments);
		// Only a pull from the bottom triggers loading, so each pull fetches the rows after
		// lastRowNum instead of reloading the list.
		commentList.setMode(Mode.PULL_FROM_END);
		commentList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments();
			}

		});
		commentAdapter = new CommentAdapter();
		commentList.setAdapter(commentAdapter);

		replyInput = (EditText) findViewById(R.id.reply);
		replyInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the send action submits; returning true consumes every editor action, so
				// the keyboard does not apply its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (TextUtils.isEmpty(replyInput.getText().toString())) {
						showToast("内容不能为空");
					} else {
						String content = replyInput.getText()
								.toString();
						// Reply type 1 is plain text with no price or files; type 2, a price
						// offer, is sent from onActivityResult.
						submitReply(1, content, null, null);
					}
				}
				return true;
			}
		});

		// Must run before loadComments because it sets tradeNo; in the other order the first load
		// would be skipped.
		addDetailHead();
		loadComments();
		// The displayed title is used as the analytics event name, so transfer and purchase detail
		// views are counted separately.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
	}

	/**
	 * The parameter type is the reply type, not the listing type, and it shadows the field. On
	 * success the input is cleared and the list is reloaded from the first page, so the new reply
	 * shows up.
	 */
	private void submitReply(int type, String content, String price,
			ArrayList<String> files) {
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					showToast("发布成功");
					replyInput.getText().clear();
					// A zero cursor makes loadComments clear the list before adding rows, so the
					// first page replaces the old list instead of being appended to it.
					lastRowNum = 0;
					loadComments();
				} else {
					showToast(resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				showToast("发布失败");
			}
		};
		RequestParams params = new RequestParams();
		params.put("trade_no", tradeNo);
		params.put("holderid", PrefsUtil.getString(this, "user_id"));
		params.put("reply_type", type);
		// Price is null for plain text replies.
		params.put("price", price);
		if (content != null) {
			params.put("contents", content);
		}
		// Each file becomes its own part, named by index. A file that cannot be opened is skipped
		// but still uses up its index: with three paths and the second missing, the parts are
		// filename0 and filename2.
		if (files != null && files.size() > 0) {
			int idx = 0;
			for (String filepath : files) {
				try {
					params.put("filename" + idx, new File(filepath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				idx++;
			}
		}
		RestClient.post(ApiConfig.addTradeReplyUrl, params, responseHandler);
	}

	/**
	 * Without detailJson, or when it fails to parse, no header is added and tradeNo stays unset,
	 * so no comments are loaded.
	 */
	private void addDetailHead() {
		if (!TextUtils.isEmpty(detailJson)) {
			try {
				View head = LayoutInflater.from(this).inflate(
						R.layout.trade_sale_detail_head, null);
				head.findViewById(R.id.giveprice).setOnClickListener(this);
				// The offer button's label depends on the listing type; the same button opens
				// GivePriceActivity in both cases.
				if (type == TYPE_TRANSFER) {
					((TextView) head.findViewById(R.id.giveprice))
							.setText("出价预订");
				} else {
					((TextView) head.findViewById(R.id.giveprice))
							.setText("出价转让");
				}

				JSONObject obj = new JSONObject(detailJson);
				String status = obj.optString("status");
				// Status "1" marks the trade as finished. The header then shows the finished
				// marker, offering, replying and the more menu are disabled, and the price turns
				// grey.
				if ("1".equals(status)) {
					head.findViewById(R.id.finish).setVisibility(View.VISIBLE);
					head.findViewById(R.id.giveprice).setEnabled(false);
					findViewById(R.id.reply).setEnabled(false);
					findViewById(R.id.more).setEnabled(false);
					((TextView) head.findViewById(R.id.tvPrice))
							.setTextColor(Color.rgb(205, 205, 205));
				} else {
					head.findViewById(R.id.finish)
							.setVisibility(View.INVISIBLE);
				}

				((TextView) head.findViewById(R.id.tvCommid)).setText("地点: "
						+ obj.optString("community_name", ""));

				((TextView) head.findViewById(R.id.tvTitle)).setText(obj
						.optString("title", ""));
				((TextView) head.findViewById(R.id.tvName)).setText(obj
						.optString("holdername", ""));
				((TextView) head.findViewById(R.id.tvDesc)).setText(obj
						.optString("remark", ""));
				((TextView) head.findViewById(R.id.tvPrice)).setText("￥"
						+ obj.optString("expected_price", ""));

				// The report count; when it is 0 or missing, the line is hidden instead of showing
				// zero.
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
						.setChecked(obj.optInt("exchange_flag", 1) == 1 ? true
								: false);
				JSONArray arr = obj.optJSONArray("pics");
				if (arr != null && arr.length() > 0) {
					showImages((GridView) head.findViewById(R.id.imgContainer),
							arr);
				} else {
					head.findViewById(R.id.imgContainer).setVisibility(
							View.INVISIBLE);
				}
				// tradeNo is assigned only after the header is filled; a JSONException earlier
				// leaves it unset.
				this.tradeNo = obj.optString("trade_no", "");
				// As a list header it scrolls with the comments and stays when the comments are
				// cleared and reloaded.
				commentList.getRefreshableView()
						.addHeaderView(head);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects each element's "file_path" into an array and binds the grid to a new ImageAdapter.
	 * It is used both for the listing's pictures and for each comment row's pictures.
	 */
	private void showImages(GridView gridview, JSONArray arr) {
		try {
			String[] urls = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				urls[i] = ((JSONObject) arr.get(i)).optString("file_path");
			}
			ImageAdapter adapter = new ImageAdapter(urls);
			gridview.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each cell is an ImageView loaded from its URL; tapping it opens SingleImageShowActivity with
	 * that same URL.
	 */
	class ImageAdapter extends BaseAdapter {

		String[] imageUrls;

		public ImageAdapter(String[] urls) {
			imageUrls = urls;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView img = new ImageView(TradeSaleDetailActivity.this);
			ImageLoader3.displayImage(0, img, imageUrls[position]);
			img.setAdjustViewBounds(true);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TradeSaleDetailActivity.this,
							SingleImageShowActivity.class);
					// position is final and captured by the listener, so each cell opens its own
					// image.
					intent.putExtra("url", imageUrls[position]);
					startActivity(intent);
				}
			});
			return img;
		}

	}

	/**
	 * On state "1", rows are appended and the cursor moves to the highest rownum. When the state
	 * is not "1" and nothing has been loaded, the empty notice is shown. Both outcomes notify the
	 * adapter and end the refresh, and a failure also ends it, so the pull indicator always stops.
	 */
	private void loadComments() {
		if (!TextUtils.isEmpty(tradeNo)) {
			DataResponseHandler responseHandler = new DataResponseHandler(this,
					false, false) {

				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					LogUtil.log("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					if (resp.getState().equals("1")) {
						try {
							JSONArray array = new JSONObject(response)
									.getJSONArray("data");
							int count = array.length();
							// A zero cursor means a fresh first page, such as after a reply, so
							// old rows are dropped first.
							if (lastRowNum == 0) {
								comments.clear();
							}
							for (int i = 0; i < count; i++) {
								JSONObject obj = array.getJSONObject(i);
								int rownum = obj.getInt("rownum");
								// The cursor keeps the maximum, not the last row, so unsorted rows
								// still move it correctly: rownums 3, 5, 4 leave it at 5.
								if (rownum > lastRowNum) {
									lastRowNum = rownum;
								}
								comments.add(obj);
							}
							findViewById(R.id.nocomments).setVisibility(
									View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// The empty notice appears only on the first page; on a later page a
						// non-success state leaves the loaded comments shown.
						if (lastRowNum == 0) {
							findViewById(R.id.nocomments).setVisibility(
									View.VISIBLE);
						}
					}
					commentAdapter.notifyDataSetChanged();
					commentList.onRefreshComplete();
				}

				@Override
				public void logFailure(Throwable error) {
					commentList.onRefreshComplete();
				}
			};
			RequestParams params = new RequestParams();
			params.put("trade_no", tradeNo);
			params.put("rownum", lastRowNum);
			RestClient.post(ApiConfig.getTradeReplyListUrl, params, responseHandler);
		}
	}

	/**
	 * Caches one comment row's child views in the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class CommentHolder {
		public TextView nameText;
		public TextView contentText;
		public TextView priceText;
		public TextView timeText;
		public GridView imageGrid;
	}

	/**
	 * Rows come only from the comments list through getView; getItem and getItemId return
	 * placeholders rather than data.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CommentHolder holder = null;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater
						.from(TradeSaleDetailActivity.this);
				holder = new CommentHolder();
				convertView = mInflater.inflate(R.layout.item_sale_comment,
						null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tvPrice);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tvTime);
				holder.imageGrid = (GridView) convertView
						.findViewById(R.id.imgContainer);
				convertView.setTag(holder);

			} else {
				holder = (CommentHolder) convertView.getTag();
			}
			try {
				JSONObject obj = comments.get(position);
				holder.timeText.setText(obj.optString("reply_time"));
				holder.contentText.setText(obj.optString("contents", ""));
				// Reply type 2 is a price offer, matching submitReply(2, ...). Other types hide
				// the price box, so a recycled row does not keep an old price.
				if (obj.optInt("reply_type") == 2) {
					convertView.findViewById(R.id.priceContainer).setVisibility(
							View.VISIBLE);
					holder.priceText.setText("￥"
							+ obj.optString("price", "0"));
				} else {
					convertView.findViewById(R.id.priceContainer).setVisibility(
							View.GONE);
				}
				holder.nameText.setText(obj.optString("holdername"));

				JSONArray arr = obj.optJSONArray("pics");
				if (arr != null && arr.length() > 0) {
					holder.imageGrid.setVisibility(View.VISIBLE);
					showImages(holder.imageGrid, arr);
				} else {
					// Hiding the grid when there are no pictures keeps a recycled row from showing
					// the previous comment's images.
					if (holder.imageGrid != null) {
						holder.imageGrid.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Back first closes an open popup; only a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (popShown) {
			hidePopup();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect:
			// Collecting and reporting both require login. Collect posts operation 1 at once,
			// while report closes the popup and asks for text first.
			if (isUserLoggedIn(this)) {
				submitOperation(1, "");
				hidePopup();
			}
			break;

		case R.id.report:
			if (isUserLoggedIn(this)) {
				hidePopup();
				showReportDialog();
			}
			break;

		case R.id.more:
			if (popShown) {
				hidePopup();
			} else {
				showPopup();
			}
			break;

		case R.id.giveprice:
			openGivePrice();
			break;

		default:
			break;
		}
	}

	/**
	 * Request code 1 matches the check in onActivityResult; the type extra tells GivePriceActivity
	 * which kind of listing this is.
	 */
	void openGivePrice() {
		Intent intent = new Intent(TradeSaleDetailActivity.this,
				GivePriceActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, 1);
	}

	/**
	 * An empty report shows a toast and keeps the dialog open. The window attributes are changed
	 * after show(), so the width takes effect on the displayed dialog.
	 */
	void showReportDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.trade_report);
		dialog.setCancelable(true);

		dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = ((EditText) dialog.findViewById(R.id.reply))
						.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					submitOperation(2, content);
					dialog.dismiss();
				} else {
					showToast("举报内容不能为空");
				}
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// For example, on a 1080 px wide screen where 40 dp converts to 120 px, the dialog is 960
		// px wide.
		p.width = d.getWidth() - dpToPx(this, 40.0F); // 以宽度 40dp 为边界
		p.gravity = Gravity.CENTER_HORIZONTAL;
		dialog.getWindow().setAttributes(p); // 设置生效
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled offer sends nothing. A successful one becomes a type 2 reply with the
		// returned price, text and picked files.
		if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
			String price = data.getStringExtra("price");
			String reply = data.getStringExtra("reply");
			ArrayList<String> files = data.getStringArrayListExtra("files");
			submitReply(2, reply, price, files);
		}
	}

	/**
	 * The parameter type is the operation type (1 collect, 2 report), not the listing type. It is
	 * final so the handler can pick the toast. Failures are silent, with no toast.
	 */
	private void submitOperation(final int type, String suggestion) {
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				true, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					showToast(type == 1 ? "收藏成功" : "举报成功");
				} else {
					showToast(resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
			}
		};
		RequestParams params = new RequestParams();
		params.put("trade_no", tradeNo);
		params.put("holderid", PrefsUtil.getString(this, "user_id"));
		params.put("oper_type", type); // 1 收藏 2 举报
		// Only reports carry the remark text; collect sends just the trade, the user and the
		// operation type.
		if (type == 2) {
			params.put("remark", suggestion);
		}
		RestClient.post(ApiConfig.addTradeOperUrl, params, responseHandler);
	}

	/**
	 * Builds a TranslateAnimation; a null interpolator or listener leaves the animation's default
	 * in place.
	 */
	private static TranslateAnimation createSlideAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, long durationMillis,
			Interpolator interpolator, boolean fillEnabled,
			AnimationListener listener) {

		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		animation.setDuration(durationMillis);
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		}
		animation.setFillEnabled(fillEnabled);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}

		return animation;
	}

	/**
	 * The flag and the mask are cleared at once. The popup then slides up by its own height over
	 * 200 ms; fill-after holds it off-place until onAnimationEnd clears the animation and hides it
	 * together with the triangle.
	 */
	private void hidePopup() {
		mask.setVisibility(View.INVISIBLE);
		popShown = false;

		TranslateAnimation anim = createSlideAnimation(0, 0, 0, -popWindow
				.getHeight(), 200, new LinearInterpolator(), true,
				new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popWindow.clearAnimation();
						triangle.setVisibility(View.INVISIBLE);
						popWindow.setVisibility(View.INVISIBLE);
					}
				});

		anim.setFillAfter(true);
		popWindow.startAnimation(anim);
	}

	/**
	 * The flag, the triangle and the mask are set at once, and a tap on the mask closes the popup.
	 * The popup slides from one height above down to its place and is made visible when the
	 * animation ends.
	 */
	private void showPopup() {
		popShown = true;
		triangle.setVisibility(View.VISIBLE);
		mask.setVisibility(View.VISIBLE);
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopup();
			}
		});

		// Starting at minus the popup's height, it begins exactly one height above its resting
		// position and ends there at offset 0.
		TranslateAnimation anim = createSlideAnimation(0, 0, -popWindow.getHeight(), 0, 200,
				new LinearInterpolator(), true, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popWindow.setVisibility(View.VISIBLE);
					}
				});

		popWindow.startAnimation(anim);
	}
}
