/*
 * Runs a community market screen. It loads ad rows, goods categories and a goods list from the
 * server, lets the user fill a cart, and opens TokenPayActivity either with the cart contents or
 * with a recorded voice order. onCreate wires the views and sends three independent POST requests
 * whose replies may arrive in any order, so the scroll and category listeners check that both
 * categories and goods are present. The cart lives in cartGoods, which is read by GoodsAdapter,
 * CartAdapter, computeTotalPrice and goToPay. Flash-sale goods run CountDownTimers that write
 * their remaining time into the item and its bound row; these are cancelled on reload and in
 * onDestroy.
 */
package com.sf.myhome.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.bean.GoodsInfo;
import com.sf.myhome.h5.ArithUtil;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.h5.ListLinearLayout;
import com.sf.myhome.h5.MarketAd2Activity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tokenpay.activity.TokenPayActivity;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.sf.myhome.widget.SlideCutListView;
import com.sf.myhome.widget.SlideCutListView.RemoveListener;
import com.sf.myhome.widget.SlideCutListView.SlideDirection;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;

public class MarketActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);

		inflater = LayoutInflater.from(this);

		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// A missing extra falls back to the default store name.
		title = getIntent().getStringExtra("title");
		if (title == null)
			title = "便民商店";
		// titleType is 1 only for the default store name, whether it came from the extra or the
		// fallback; any other title leaves it 0. It later suffixes the history preference key,
		// decides whether loadAdItems appends the local intro row, and is forwarded to the pay
		// screen.
		if (title.equals("便民商店"))
			titleType = 1;

		marketAdList = (ListLinearLayout) findViewById(R.id.market_ad_ll);
		adAdapter = new AdAdapter(this);
		marketAdList.setAdapter(adAdapter);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		voiceTip = (TextView) findViewById(R.id.voice_tip);

		titleRightButton = (Button) findViewById(R.id.titleRight);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("电话咨询");
		titleRightButton.setTextSize(13);
		titleRightButton.setOnClickListener(this);

		typeRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		totalPriceView = (TextView) findViewById(R.id.total_price);
		payPanel = (RelativeLayout) findViewById(R.id.pay_panel);

		voiceSwitchPanel = (RelativeLayout) findViewById(R.id.voice_switch_pannel);
		voicePanel = (RelativeLayout) findViewById(R.id.voice_pannel);
		goodsItemPanel = (RelativeLayout) findViewById(R.id.goods_item);
		voiceAnimation = (ImageView) findViewById(R.id.voice_animation);
		voiceReturnButton = (ImageView) findViewById(R.id.voice_return);
		goodsListView = (SlideCutListView) findViewById(R.id.goodslist);
		goodsListAdapterView = (ListView) findViewById(R.id.list);

		voiceReturnButton.setOnClickListener(this);
		payPanel.setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);

		// Press-and-hold recording. DOWN starts a recording and UP stops and sends it. A MOVE
		// above the panel's top edge (getY is relative to the panel, so it goes negative) cancels
		// and deletes the recording. Clearing the flag on cancel keeps the later UP from stopping
		// a second time. Returning true consumes every event so the panel gets the whole gesture.
		voiceSwitchPanel.setOnTouchListener(new OnTouchListener() {
			boolean recording = false;

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					recording = true;
					startVoiceRecording();
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					if (recording) {
						stopVoiceRecording(false);
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_MOVE) {

					if (recording && arg1.getY() < 0) {
						recording = false;
						stopVoiceRecording(true);
					}
				}
				return true;
			}
		});

		goodsListView.setRemoveListener(new RemoveListener() {

			@Override
			public void onItemRemoved(SlideDirection direction, int position) {
				// The row position is turned into a cart key through the key set's array order,
				// the same order CartAdapter.getView uses. The swiped row therefore matches the
				// removed entry only while the map is unchanged between drawing and swiping. The
				// whole entry goes, whatever its count.
				String key = (String) cartGoods.keySet().toArray()[position];
				cartGoods.remove(key);
				if (cartGoods.size() == 0) {
					goodsItemPanel.setVisibility(View.GONE);
				}
				// Both adapters are refreshed because goods rows also show each item's cart count.
				cartAdapter.notifyDataSetChanged();
				refreshTotalPrice();
				goodsAdapter.notifyDataSetChanged();
			}
		});
		goodsAdapter = new GoodsAdapter();
		goodsListAdapterView.setAdapter(goodsAdapter);

		// Keeps the category column in step with the goods list while the user scrolls.
		goodsListAdapterView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				MarketActivity.this.scrollState = scrollState;
				// Once scrolling stops, the next category check, normally a user tap, is allowed
				// to move the list again.
				if (scrollState == SCROLL_STATE_IDLE) {
					typeSyncEnabled = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Idle-state callbacks come from layout passes, not from the user, so they are
				// ignored; the next guards wait until both goods and category buttons exist.
				if (scrollState == SCROLL_STATE_IDLE)
					return;
				if (goodsList == null || goodsList.size() <= firstVisibleItem)
					return;
				if (typeList.size() == 0)
					return;
				if (typeRadioGroup.getChildCount() == 0)
					return;
				// While the stored value is 0 (at start, or after the top row was first visible)
				// the call only records the position, because the direction test below needs a
				// previous value.
				if (lastFirstVisibleItem == 0) {
					lastFirstVisibleItem = firstVisibleItem;
					return;
				}

				// The category of the top visible goods row picks the radio button to check. The
				// direction sets typeSyncEnabled before setChecked because the check listener
				// reads it: scrolling down leaves it true and scrolling up sets it false so the
				// list is not jumped. setChecked fires the listener only when the checked button
				// actually changes.
				JsonObject item = goodsList.get(firstVisibleItem);
				String typeId = (String) item.get("goods_type");
				for (int i = 0; i < typeList.size(); i++) {
					if (typeList.get(i).typeId.equals(typeId)) {
						if (lastFirstVisibleItem < firstVisibleItem) {
							typeSyncEnabled = true;
						} else {
							typeSyncEnabled = false;
						}
						RadioButton radio = (RadioButton) typeRadioGroup
								.getChildAt(i);
						radio.setChecked(true);
						// The cast assumes the radio group sits directly inside a ScrollView; the
						// column is scrolled so the checked button reaches its top.
						ScrollView parent = (ScrollView) typeRadioGroup
								.getParent();
						parent.scrollTo(0, (int) radio.getY());
						break;
					}
				}

				lastFirstVisibleItem = firstVisibleItem;
			}
		});

		// Sends an analytics event named after the title shown on screen.
		MobclickAgent.onEvent(this,
				((TextView) this.findViewById(R.id.tv_title)).getText()
						.toString());

		// The three requests are independent; a category tapped before goods arrive finds no index
		// and is ignored by the check listener.
		loadAdItems();
		loadGoodsTypes();
		loadMarketGoods(true);
	}

	@Override
	public void onClick(View v) {
		// Every click handled here, the dial button included, is dropped unless isUserLoggedIn
		// passes.
		if (!isUserLoggedIn(this))
			return;
		switch (v.getId()) {
		case R.id.right:
			goodsItemPanel.setVisibility(View.GONE);
			break;
		case R.id.pay_panel:
			// The cart panel opens only when the cart has items; refreshCartList creates its
			// adapter on first use.
			if (goodsItemPanel.getVisibility() == View.GONE) {
				if (cartGoods != null && cartGoods.size() > 0) {
					refreshCartList();
					goodsItemPanel.setVisibility(View.VISIBLE);
				}
			} else {
				goodsItemPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.pay:
			goToPay(false);
			break;
		case R.id.voice_return:
			payPanel.setVisibility(View.VISIBLE);
			voiceSwitchPanel.setVisibility(View.GONE);
			break;
		case R.id.titleRight:
			// The dial number depends on the community id; dashes are stripped before building the
			// tel: URI, and ACTION_DIAL only opens the dialer without placing a call.
			String commid = ((DemoApp) getApplicationContext()).commId;
			String phone;
			if (commid.equals("10000366")) {
				phone = "13800000001";
			} else if (commid.equals("10000367")) {
				phone = "13800000002";
			} else {
				phone = "4000000000";
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone.replaceAll("-", "")));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Opens the pay screen in one of two modes. Cart mode sends a detail string plus the total and
	 * the cart map; voice mode sends only the recorded file's path. Both use request code 0, which
	 * onActivityResult handles.
	 */
	private void goToPay(boolean isVoice) {
		Intent intent = new Intent(this, TokenPayActivity.class);
		intent.putExtra("titleType", titleType);
		intent.putExtra("isvoice", isVoice);
		intent.putExtra("title", title);
		if (!isVoice) {
			// An empty cart launches nothing.
			if (cartGoods == null || cartGoods.size() == 0)
				return;
			StringBuilder detail = new StringBuilder();
			for (GoodsInfo goods : cartGoods.values()) {
				detail.append(goods.getGoodsId()).append("@")
						.append(goods.getGoodsCount()).append("@")
						.append(goods.getGoodsPrice()).append(";");
			}
			String det = "";
			if (detail.length() > 0) {
				det = detail.substring(0, detail.length() - 1);
			}
			intent.putExtra("detail", det);
			// The total is sent in cents. For example, 12.34 becomes 1234.
			intent.putExtra("price", (int) ArithUtil.multiply(computeTotalPrice(), 100.0).doubleValue());
			intent.putExtra("goodsList", cartGoods);
			// History is saved before the pay screen opens, so it is written even when the payment
			// is not completed.
			saveBuyHistory();
		} else {
			intent.putExtra("file", audioFilePath);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result for request 0, including a voice order, empties the cart.
		// cartAdapter is null if the cart panel was never opened.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				cartGoods.clear();
				goodsItemPanel.setVisibility(View.GONE);
				if (cartAdapter != null) {
					cartAdapter.notifyDataSetChanged();
				}
				refreshTotalPrice();
				goodsAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Writes each cart item's id, name, price, type and picture URL (but not its count) as a JSON
	 * array, replacing what was stored under "tempbuyhistory" plus titleType. If a JSONException
	 * occurs, the entries collected before it are still saved.
	 */
	private void saveBuyHistory() {
		if (cartGoods == null || cartGoods.size() == 0)
			return;
		JSONArray goodsArray = new JSONArray();
		try {
			for (GoodsInfo goods : cartGoods.values()) {
				JSONObject obj = new JSONObject();
				obj.put("id", goods.getGoodsId());
				obj.put("name", goods.getGoodsName());
				obj.put("price", goods.getGoodsPrice());
				obj.put("type", goods.getGoodsType());
				obj.put("picurl", goods.getPicUrl());
				goodsArray.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PrefsUtil.putString(this, "tempbuyhistory" + titleType, goodsArray.toString());
	}

	private void refreshCartList() {
		if (cartAdapter == null) {
			// The adapter's inflater comes from the application context; later calls only refresh
			// it.
			cartAdapter = new CartAdapter(this.getApplicationContext());
			goodsListView.setAdapter(cartAdapter);
		} else {
			cartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Non-null only between a start and the next stop or failure.
	 */
	private MediaRecorder mediaRecorder = null;
	/**
	 * A single fixed file on external storage, so each recording overwrites the previous one.
	 */
	String audioFilePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/audiorecord_market.mp3";

	@SuppressLint("InlinedApi")
	private void startVoiceRecording() {
		// Makes sure the output file exists before the recorder opens it.
		createRecordFile();
		voiceTip.setText("松开发送");
		voiceTip.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
		voicePanel.setVisibility(View.VISIBLE);
		AnimationDrawable draw = (AnimationDrawable) voiceAnimation
				.getDrawable();
		draw.start();

		// Cancels any earlier timer so that only one is counting.
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		recordSeconds = 0;

		// 秒
		final Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				recordSeconds++;
			}
		};
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handle.sendEmptyMessage(0);
			}
		}, 1000, 1000);

		// A leftover recorder is released first; stop can throw if it never recorded, and that is
		// ignored.
		if (mediaRecorder != null) {

			try {
				mediaRecorder.stop();
			} catch (Exception e) {
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// The setters follow the order MediaRecorder requires: source, output format, file and
		// encoder, then prepare and start.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setOutputFile(audioFilePath);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			if (recordTimer != null) {
				recordTimer.cancel();
				recordTimer = null;
			}
			mediaRecorder.release();
			mediaRecorder = null;
			recordSeconds = 0;
			showToast("录音失败");
		}
	}

	/**
	 * Whole seconds counted for the current recording; reset on start, on failure and when the
	 * file is deleted.
	 */
	int recordSeconds = 0;
	Timer recordTimer = null;

	/**
	 * The timer is stopped first so the count is frozen before it is tested. stop throws when too
	 * little audio was captured, which is why it is wrapped.
	 */
	private void stopVoiceRecording(boolean cancel) {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}

		// Cancelled recordings and those with fewer than 2 counted seconds are deleted. This
		// matches the 2-second minimum in the dialog.
		if (cancel || recordSeconds < 2) {
			deleteRecordFile();
			if (!cancel) {
				showShortRecordingDialog();
			}
		} else {
			// A long enough recording goes straight to the pay screen with only the file path;
			// nothing is uploaded here.
			goToPay(true);
		}
		// The recording UI is reset whatever the outcome.
		voicePanel.setVisibility(View.INVISIBLE);
		voiceTip.setText("按住说话");
		voiceTip.setBackgroundColor(Color.WHITE);
	}

	/**
	 * A modal tip using the app's dialog style; its OK button only dismisses it.
	 */
	void showShortRecordingDialog() {
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_tip);
		((TextView) mDialog.findViewById(R.id.msg)).setText("对不起，您的语音录制时长不足2秒钟，请重新录入");
		mDialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * An IOException is only logged; in that case prepare may then fail and show the
	 * recording-failed toast.
	 */
	void createRecordFile() {
		File file = new File(audioFilePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also resets the second counter, so a stale count cannot carry into the next recording.
	 */
	void deleteRecordFile() {
		File file = new File(audioFilePath);
		if (file.exists()) {
			file.delete();
		}
		recordSeconds = 0;
	}

	/**
	 * Plain text rows for the ad strip. loadAdItems replaces adItems wholesale, and getItem
	 * returns the position instead of an item.
	 */
	private class AdAdapter extends BaseAdapter {
		private JsonArray adItems;
		private LayoutInflater inflater;

		public AdAdapter(Context context) {
			adItems = new JsonArray();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return adItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			final JsonObject json = adItems.getJSONObject(position);
			if (convertView == null) {
				textView = new TextView(MarketActivity.this);
				if (parent != null)
					parent.addView(textView);
				textView.setPadding(15, 15, 15, 15);
				textView.setTextColor(getResources().getColor(R.color.white));
			} else {
				textView = (TextView) convertView;
			}
			// A number prefix is added only when there is more than one row: three rows read
			// "1.title", "2.title", "3.title", while a single row shows its bare title.
			if (adItems.size() == 1) {
				textView.setText(json.getString("title"));
			} else {
				textView.setText(((position + 1) + "." + json
						.getString("title")));
			}
			// Rows with a url open H5Activity with that url and title. Rows without one, such as
			// the local intro row, open MarketAd2Activity.
			if (json.containsKey("url")) {
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MarketActivity.this,
								H5Activity.class);
						intent.putExtra("title", json.getString("title"));
						intent.putExtra("paras", "");
						intent.putExtra("url", json.getString("url"));
						intent.putExtra("callback", "_");
						startActivity(intent);
					}
				});
			} else {
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(MarketActivity.this,
								MarketAd2Activity.class));
					}
				});
			}
			return textView;
		}

	}

	/**
	 * Mirrors the goods list's scroll state so onScroll can tell user scrolling from layout
	 * passes.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * First visible goods row from the previous onScroll, used to find the scroll direction.
	 */
	private int lastFirstVisibleItem = 0;
	/**
	 * Read by the category listener: true lets a check jump the goods list to that category, false
	 * only moves the highlight.
	 */
	private boolean typeSyncEnabled = true;

	/**
	 * Orders goods by goods_type parsed as an integer, so "2" sorts before "10" (2 − 10 = −8),
	 * unlike string order. A non-numeric type throws NumberFormatException. Collections.sort is
	 * stable, so goods of one type keep their server order.
	 */
	class GoodsTypeComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByType(((JsonObject) o1)
					, ((JsonObject) o2));
		}

		public int compareByType(JsonObject lhs, JsonObject rhs) {
			String type1 = lhs.getString("goods_type");
			String type2 = rhs.getString("goods_type");
			return Integer.parseInt(type1) - Integer.parseInt(type2);
		}
	}

	/**
	 * One category's id and name. Its index in typeList equals its radio button's index.
	 */
	class CategoryItem {
		String typeId;
		String typeName;

		public CategoryItem(String id, String name) {
			this.typeId = id;
			this.typeName = name;
		}
	}

	/**
	 * Uses the same numeric order as the goods sort, so the buttons line up with the grouped list.
	 */
	class CategoryIdComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareById(((CategoryItem) o1), ((CategoryItem) o2));
		}

		public int compareById(CategoryItem lhs, CategoryItem rhs) {
			String type1 = lhs.typeId;
			String type2 = rhs.typeId;
			return Integer.parseInt(type1) - Integer.parseInt(type2);
		}
	}

	private LayoutInflater inflater;

	private String title;
	private int titleType = 0;
	private TextView voiceTip;

	private Button titleRightButton;
	private RadioGroup typeRadioGroup;
	private RadioButton selectedTypeButton;
	private TextView totalPriceView;
	private RelativeLayout payPanel;
	private RelativeLayout voiceSwitchPanel;
	private RelativeLayout voicePanel;
	private RelativeLayout goodsItemPanel;
	private ImageView voiceAnimation;
	private ImageView voiceReturnButton;
	private ListView goodsListAdapterView;
	private ListLinearLayout marketAdList;
	private AdAdapter adAdapter;

	private SlideCutListView goodsListView;
	private CartAdapter cartAdapter;
	private GoodsAdapter goodsAdapter;
	/**
	 * Goods rows as received, changed in place with derived keys: ispreferential, countdown_ok,
	 * timelimit_state, textView and countDownTimer.
	 */
	private ArrayList<JsonObject> goodsList = new ArrayList<JsonObject>();
	/**
	 * Category id mapped to the index of its first row in the sorted goodsList; used for section
	 * headers and category jumps.
	 */
	private HashMap<String, Integer> typeFirstIndexMap = new HashMap<String, Integer>();
	private HashMap<String, String> typeNameMap = new HashMap<String, String>();
	/**
	 * Sorted categories; entry i belongs to the radio button with id 1000 + i.
	 */
	private ArrayList<CategoryItem> typeList = new ArrayList<CategoryItem>();

	/**
	 * Keyed by goods_type + "_" + goods_id, so type "3" id 42 gives "3_42". Each value carries the
	 * count.
	 */
	private HashMap<String, GoodsInfo> cartGoods = new HashMap<String, GoodsInfo>();

	/**
	 * When state is "1", adItems is replaced by the response's data array. For titleType 0 a local
	 * intro row with no url is appended on success and on failure alike, so even a failed request
	 * leaves one row.
	 */
	private void loadAdItems() {
		DataResponseHandler requestHandler = new DataResponseHandler(this,
				true, false) {

			@Override
			public void handleResponse(String response) {

				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					adAdapter.adItems = JsonUtil.parseObject(response)
							.getJSONArray("data");
				}
				if (titleType == 0) {
					JsonObject json = new JsonObject();
					json.put("title", "宅超市简介");
					adAdapter.adItems.add(json);
				}
				adAdapter.notifyDataSetChanged();
			}

			@Override
			public void logFailure(Throwable error) {
				if (titleType == 0) {
					JsonObject json = new JsonObject();
					json.put("title", "宅超市简介");
					adAdapter.adItems.add(json);
					adAdapter.notifyDataSetChanged();
				}
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.post(ApiConfig.getSellerActivityUrl, params, requestHandler);
	}

	/**
	 * Each data entry supplies an id under "catagory" and a name under "catagoryname". They are
	 * collected into typeNameMap and typeList, sorted numerically, and then turned into buttons.
	 * Other states toast the server message; a network failure toasts a generic error.
	 */
	private void loadGoodsTypes() {

		DataResponseHandler requestHandler = new DataResponseHandler(this,
				true, false) {

			@Override
			public void handleResponse(String response) {

				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					JsonArray array = JsonUtil.parseObject(response)
							.getJSONArray("data");
					int count = array.size();
					for (int i = 0; i < count; i++) {
						JsonObject item = array.getJSONObject(i);
						String categoryName = item.getString("catagoryname");
						String categoryId = item.getString("catagory");
						typeNameMap.put(categoryId, categoryName);
						typeList.add(new CategoryItem(categoryId, categoryName));
					}
					Collections.sort(typeList, new CategoryIdComparator());
					buildTypeButtons();
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				showToast("网络连接失败");
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		RestClient.post(ApiConfig.getGroupTypeUrl, params, requestHandler);
	}

	/**
	 * Button ids are 1000 + index so the listener can recover the index. The first button is
	 * checked before the listener is attached, so that initial check does not jump the list.
	 */
	private void buildTypeButtons() {
		for (int i = 0; i < typeList.size(); i++) {
			addTypeButton(i, typeList.get(i).typeId, typeList.get(i).typeName);
		}

		if (typeRadioGroup.getChildCount() > 0) {
			RadioButton firstButton = (RadioButton) typeRadioGroup
					.getChildAt(0);
			firstButton.setChecked(true);
			firstButton.requestFocus();
			firstButton.setTextColor(Color.rgb(0x8a, 0xce, 0x2a));
			selectedTypeButton = firstButton;
			typeRadioGroup
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// For example the third button (id 1002) gives index 2.
							int index = checkedId - 1000;

							// A missing index (goods not loaded yet, or a category without goods)
							// returns before recolouring, so the highlight stays on the previous
							// button.
							if (typeSyncEnabled) {
								String categoryId = typeList.get(index).typeId;
								Integer no = typeFirstIndexMap.get(categoryId);
								if (no == null)
									return;
								goodsListAdapterView.setSelectionFromTop(no, 0);
							}

							selectedTypeButton.setTextColor(Color.rgb(0x88,
									0x88, 0x88));

							selectedTypeButton = (RadioButton) group
									.getChildAt(index);
							selectedTypeButton.setTextColor(Color.rgb(0x8a,
									0xce, 0x2a));

							// Reset so the next check, such as a tap, moves the list again.
							typeSyncEnabled = true;
						}
					});
		}
	}

	/**
	 * The button is inflated without a parent and given a fixed size from dimension resources
	 * before it is added.
	 */
	private void addTypeButton(int index, String categoryId, String categoryName) {
		RadioButton radioButton = (RadioButton) inflater.inflate(
				R.layout.radiobutton_goods_type, null);
		radioButton.setId(index + 1000);
		radioButton.setText(categoryName);
		radioButton.setGravity(Gravity.CENTER);
		int width = getResources().getDimensionPixelSize(
				R.dimen.market_type_width);
		int height = getResources().getDimensionPixelSize(
				R.dimen.market_type_height);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		radioButton.setLayoutParams(params);
		typeRadioGroup.addView(radioButton);
	}

	/**
	 * Clicks the button after the selected one, wrapping from the last to the first; performClick
	 * checks it and so runs the check listener. Nothing happens until a selected button exists
	 * among the children.
	 */
	public void selectNextType() {
		if (typeRadioGroup == null || typeRadioGroup.getChildCount() <= 0)
			return;

		for (int i = 0; i < typeRadioGroup.getChildCount(); i++) {
			if (selectedTypeButton == typeRadioGroup.getChildAt(i)) {
				if (i != typeRadioGroup.getChildCount() - 1) {
					typeRadioGroup.getChildAt(i + 1).performClick();
				} else {
					typeRadioGroup.getChildAt(0).performClick();
				}
				return;
			}
		}
	}

	/**
	 * Shows the rounded total as plain string concatenation, for example "7.5".
	 */
	public void refreshTotalPrice() {
		totalPriceView.setText(computeTotalPrice() + "");
	}

	/**
	 * An existing entry gains one. Otherwise the passed object itself is stored with count 1, so
	 * the caller's GoodsInfo becomes the cart entry.
	 */
	public void addGoodsToCart(GoodsInfo good) {
		if (good == null)
			return;

		if (cartGoods == null) {
			cartGoods = new HashMap<String, GoodsInfo>();
		}
		if (cartGoods.containsKey(good.getGoodsType() + "_"
				+ good.getGoodsId())) {
			cartGoods.get(good.getGoodsType() + "_" + good.getGoodsId())
					.setGoodsCount(
							cartGoods.get(
									good.getGoodsType() + "_"
											+ good.getGoodsId())
									.getGoodsCount() + 1);
		} else {
			good.setGoodsCount(1);
			cartGoods
					.put(good.getGoodsType() + "_" + good.getGoodsId(), good);
		}
	}

	/**
	 * A count of 1 removes the entry and a higher count drops by one; items not in the cart are
	 * ignored.
	 */
	public void removeGoodsFromCart(GoodsInfo good) {
		if (good == null)
			return;

		if (cartGoods == null)
			return;
		if (cartGoods.containsKey(good.getGoodsType() + "_"
				+ good.getGoodsId())) {
			if (cartGoods.get(good.getGoodsType() + "_" + good.getGoodsId())
					.getGoodsCount() == 1) {
				cartGoods.remove(good.getGoodsType() + "_"
						+ good.getGoodsId());
			} else {
				cartGoods.get(
						good.getGoodsType() + "_" + good.getGoodsId())
						.setGoodsCount(
								cartGoods
										.get(good.getGoodsType() + "_"
												+ good.getGoodsId())
										.getGoodsCount() - 1);
			}
		}
	}

	/**
	 * Adds up count × price through ArithUtil, then rounds to two decimals: a sum of 10.456 gives
	 * Math.round(1045.6) = 1046, which is 10.46. An empty cart gives 0.0.
	 */
	public double computeTotalPrice() {
		double count = 0;
		if (cartGoods != null && cartGoods.size() != 0) {
			for (Iterator<String> it = cartGoods.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				GoodsInfo good = cartGoods.get(key);
				count += ArithUtil.multiply((double) good.getGoodsCount(), good.getGoodsPrice());
			}
		}
		return Math.round(count * 100) / 100.0;
	}

	/**
	 * Returns 0 for an empty cart, a null argument or an item not in the cart.
	 */
	public int getCartCount(GoodsInfo good) {
		if (cartGoods == null || cartGoods.size() == 0)
			return 0;
		if (good == null)
			return 0;
		int result = 0;
		GoodsInfo goods = cartGoods.get(good.getGoodsType() + "_"
				+ good.getGoodsId());
		if (goods != null) {
			result = goods.getGoodsCount();
		}
		return result;
	}

	/**
	 * Used for preferential goods. The server checks whether curPurNum, the cart count plus one,
	 * is within this holder's purchase limit. If isPassChecked is "0", a toast shows either that
	 * the limit is reached (none in the cart) or the current count as the limit. Otherwise the
	 * item is added locally and its row updated. Network failures are ignored.
	 */
	private void addGoodsRemote(final GoodsViewHolder _hold,
			final GoodsInfo goods) {
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				true, false) {

			@Override
			public void handleResponse(String response) {

				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					JsonObject json = JsonUtil.parseObject(response);
					if (json.getString("isPassChecked").equals("0")) {
						final int num = getCartCount(goods);
						if (num == 0) {
							showToast("本商品限购已满");
						} else {
							showToast("本商品限购" + num + "个");
						}
					} else {
						_hold.priceReduceButton.setVisibility(View.VISIBLE);
						_hold.goodsNum.setVisibility(View.VISIBLE);
						addGoodsToCart(goods);
						_hold.goodsNum.setText("" + getCartCount(goods));
						refreshTotalPrice();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
			}
		};

		RequestParams params = new RequestParams();
		params.put("holder_id", PrefsUtil.getString(this, "user_id"));
		params.put("goods_id", goods.getGoodsId());
		// For example two already in the cart sends "3".
		params.put("curPurNum", "" + (getCartCount(goods) + 1));
		RestClient.post(ApiConfig.checkLimitNumUrl, params, responseHandler);
	}

	/**
	 * The show flag is passed through to DataResponseHandler. Rows are appended, not replaced,
	 * after cancelling existing timers; the list is then merged with history, sorted and indexed.
	 * The adapter is refreshed whatever the response state.
	 */
	private void loadMarketGoods(boolean show) {
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				show, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					JsonArray array = JsonUtil.parseObject(response)
							.getJSONArray("data");
					int count = array.size();
					cancelCountdowns();
					for (int i = 0; i < count; i++) {
						JsonObject item = array.getJSONObject(i);
						String ispreferential = "0";
						// A missing or empty ispreferential becomes "0"; any other value starts a
						// countdown for the row.
						if (item.containsKey("ispreferential")) {
							ispreferential = item
									.getString("ispreferential");
							if (ispreferential.equals("")) {
								ispreferential = "0";
							}
						}
						item.put("ispreferential", ispreferential);
						if (!ispreferential.equals("0")) {
							String countdown = item.getString("countdown");
							startCountdown(countdown, item);
						}
						goodsList.add(item);
					}

					mergeBuyHistory();
					sortGoodsByType();
					buildTypeIndex();
				} else {
					showToast("" + resp.getMessage());
				}
				goodsAdapter.notifyDataSetChanged();
			}

			@Override
			public void logFailure(Throwable error) {
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("markettype", "");
		params.put("rownum", 0);
		RestClient.post(ApiConfig.getHyMarketListUrl, params, responseHandler);
	}

	private ArrayList<CountDownTimer> countdownTimers = new ArrayList<CountDownTimer>();

	/**
	 * Starts only when countdown is non-null and the state is "0" or "1"; because && binds tighter
	 * than ||, the test reads as null, or neither state. The text must have exactly three
	 * colon-separated parts: "01:02:03" gives 3723 s, so the timer runs for 3,723,000 ms and ticks
	 * every second.
	 */
	private void startCountdown(String countdown, final JsonObject item) {
		final String timelimit_state = item.getString("timelimit_state");
		// 0距离开抢 1抢此结束倒计时 2已结束 9不参与
		if (countdown == null || !(timelimit_state.equals("0"))
				&& !(timelimit_state.equals("1"))) {
			return;
		}
		String[] strs = countdown.split(":");
		if (strs.length != 3)
			return;
		int h = Integer.parseInt(strs[0]);
		int m = Integer.parseInt(strs[1]);
		int s = Integer.parseInt(strs[2]);

		int d = h * 60 * 60 + m * 60 + s;

		// Seeds the displayed text so a row drawn before the first tick shows the starting value.
		item.put("countdown_ok", countdown);

		CountDownTimer countDownTimer = new CountDownTimer(d * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Splits the remaining time into zero-padded fields: 3,723,000 ms gives 1, 2 and
				// 3, shown as "01:02:03". A count over 99 hours shows more hour digits.
				long alls = millisUntilFinished / 1000;
				long h = alls / (60 * 60);
				long m = (alls - h * 60 * 60) / 60;
				long s = (alls - h * 60 * 60 - m * 60);
				String time = (h < 10 ? ("0" + h) : h) + ":"
						+ (m < 10 ? ("0" + m) : m) + ":"
						+ (s < 10 ? ("0" + s) : s);
				item.put("countdown_ok", time);
				// A TextView is present only while getView has bound this item to a visible row.
				if (item.containsKey("textView")) {
					TextView textView = (TextView) item.get("textView");
					textView.setText(time);
				}
			}

			@Override
			public void onFinish() {
				// Ending the pre-sale wait switches the item to "1" and starts a second countdown
				// from limitTime, replacing this timer in the list. Ending that second countdown
				// marks it "2". The list is redrawn so the add button reflects the new state.
				String timelimit_state = item.getString("timelimit_state");
				if (timelimit_state.equals("0")) {
					countdownTimers.remove(this);
					item.put("timelimit_state", "1");
					String limitTime = item.getString("limitTime");
					startCountdown(limitTime, item);
				} else {
					item.put("timelimit_state", "2");
				}
				goodsAdapter.notifyDataSetChanged();
			}
		};
		countDownTimer.start();
		countdownTimers.add(countDownTimer);
		// The timer is also kept on the item itself.
		item.put("countDownTimer", countDownTimer);
	}

	class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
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

			// Views are recycled through the holder, so every field is reset on each bind below.
			GoodsViewHolder hold;
			if (convertView == null) {
				final LayoutInflater mInflater = LayoutInflater
						.from(MarketActivity.this);
				hold = new GoodsViewHolder();
				convertView = mInflater.inflate(R.layout.item_market_goods,
						null);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				hold.goodsName = (TextView) convertView
						.findViewById(R.id.goods_name);
				hold.goodsPrice = (TextView) convertView
						.findViewById(R.id.goods_price);
				hold.goodsPrice2 = (TextView) convertView
						.findViewById(R.id.goods_price2);
				hold.goodsWeight = (TextView) convertView
						.findViewById(R.id.goods_weight);
				hold.priceLayout = (LinearLayout) convertView
						.findViewById(R.id.goods_price_ll);
				hold.priceLayout2 = (RelativeLayout) convertView
						.findViewById(R.id.goods_price_ll2);
				hold.nameDiscount = (TextView) convertView
						.findViewById(R.id.goods_name_zk);
				hold.nameThreshold = (TextView) convertView
						.findViewById(R.id.goods_name_th);
				hold.price3 = (TextView) convertView
						.findViewById(R.id.goods_price3);
				hold.oldPrice = (TextView) convertView
						.findViewById(R.id.goods_price_old);
				// The strike-through is set once, when the holder is created.
				hold.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				hold.priceTime = (TextView) convertView
						.findViewById(R.id.goods_price_time);
				hold.priceTimeTitle = (TextView) convertView
						.findViewById(R.id.goods_price_time_title);
				hold.stockView = (TextView) convertView
						.findViewById(R.id.price_kc);
				hold.goodsImage = (ImageView) convertView
						.findViewById(R.id.goods_img);
				hold.priceAddButton = (ImageView) convertView
						.findViewById(R.id.price_add);
				hold.priceReduceButton = (ImageView) convertView
						.findViewById(R.id.price_reduce);
				hold.goodsNum = (TextView) convertView
						.findViewById(R.id.goods_num);
				if (title.equals("示例生鲜铺")) {
					hold.goodsNum.setTextColor(Color.DKGRAY);
				} else {
					hold.goodsNum.setTextColor(0xff1698fd);
				}
				convertView.setTag(hold);
			} else {
				hold = (GoodsViewHolder) convertView.getTag();
			}

			final JsonObject item = goodsList.get(position);
			final GoodsViewHolder _hold = hold;

			boolean isAdd = true;

			final String ispreferential = item
					.getString("ispreferential");

			final String price = item.getString("goods_price");
			final String goodsName = item.getString("goods_name");
			final int goodsId = item.getIntValue("goods_id");
			final String goodsType = item.getString("goods_type");
			final String goodsUrl = item.getString("goods_pic");

			// Keeps the integer part of the rate and hides "0". A two-character value ending in 0
			// keeps only its first digit: "80.00" gives "8", "85.5" gives "85", "0.5" gives "" and
			// "100" stays "100". The result is shown with the 折 suffix.
			String deposit_rate = item.getString("deposit_rate");
			if (deposit_rate == null) {
				deposit_rate = "";
			} else {
				deposit_rate = deposit_rate.split("\\.")[0];
				if (deposit_rate.equals("0")) {
					deposit_rate = "";
				} else {
					if (deposit_rate.length() > 1
							&& deposit_rate.substring(1).equals("0")) {
						deposit_rate = deposit_rate.substring(0, 1);
					}
				}
			}

			hold.nameDiscount.setVisibility(View.GONE);
			hold.nameThreshold.setVisibility(View.GONE);
			hold.priceAddButton.setImageResource(R.drawable.price_add);
			hold.goodsPrice.setText("￥" + price + "元");
			hold.goodsPrice2.setText(price + "");
			hold.price3.setText("￥" + price + "元");
			// A missing or empty stock counts as 0, and a non-numeric one throws. Zero stock
			// disables adding and shows the none icon.
			String goods_stock = item.getString("goods_stock");
			if (goods_stock == null || goods_stock.equals("")) {
				goods_stock = "0";
			} else {
				goods_stock = goods_stock.trim();
			}
			final int goods_stock_int = Integer.parseInt(goods_stock);
			if (goods_stock_int == 0) {
				isAdd = false;
				hold.priceAddButton.setImageResource(R.drawable.price_none);
			}
			hold.stockView.setText("库存" + goods_stock + "件");
			// Ordinary goods. Which price view is used depends on the store title; names
			// containing 半斤 get the 250 g weight label and all others the 500 g label.
			if (ispreferential.equals("0")) {
				if (!deposit_rate.equals("")) {
					hold.nameDiscount.setVisibility(View.VISIBLE);
					hold.nameDiscount.setText((deposit_rate + "折"));
				}
				hold.priceLayout2.setVisibility(View.GONE);
				if (title.equals("示例生鲜铺")) {
					hold.goodsPrice.setVisibility(View.GONE);
					hold.priceLayout.setVisibility(View.VISIBLE);
					if (goodsName.contains("半斤")) {
						hold.goodsWeight.setText("重量: 250g±5g");
					} else {
						hold.goodsWeight.setText("重量: 500g±5g");
					}
				} else {
					hold.goodsPrice.setVisibility(View.VISIBLE);
					hold.priceLayout.setVisibility(View.GONE);
				}
			} else {
				// Preferential goods show the struck original price, and either a discount badge
				// or the threshold label.
				if (!deposit_rate.equals("")) {
					hold.nameDiscount.setVisibility(View.VISIBLE);
					hold.nameDiscount.setText((deposit_rate + "折"));
				} else {
					hold.nameThreshold.setVisibility(View.VISIBLE);
				}
				hold.goodsPrice.setVisibility(View.GONE);
				hold.priceLayout.setVisibility(View.GONE);
				hold.priceLayout2.setVisibility(View.VISIBLE);
				hold.priceTimeTitle.setVisibility(View.VISIBLE);
				hold.priceTime.setVisibility(View.VISIBLE);
				hold.oldPrice.setText("￥" + item.getString("original_price")
						+ "元");
				// 0距离开抢 1抢此结束倒计时 2已结束 9不参与
				String timelimit_state = item.getString("timelimit_state");

				// The recycled holder may still be bound to another item; removing that item's
				// textView stops its timer from writing into a view that now shows this row.
				if (hold.priceTime.getTag() != null) {
					JsonObject _item = (JsonObject) hold.priceTime.getTag();
					_item.remove("textView");
				}

				// State 0 binds the countdown but disables adding; 1 binds it and allows adding; 2
				// and 9 disable adding with fixed text. Any other value sets nothing
				// state-specific.
				if (timelimit_state.equals("0")) {
					hold.priceTimeTitle.setText("距离开抢时间");
					hold.priceTimeTitle.setTextColor(0xff545454);
					hold.priceTime.setTextColor(0xff545454);
					hold.priceAddButton.setImageResource(R.drawable.price_none);
					isAdd = false;
					hold.priceTime.setText(item.getString("countdown_ok"));
					hold.priceTime.setTag(item);
					item.put("textView", hold.priceTime);
				} else if (timelimit_state.equals("1")) {
					hold.priceTimeTitle.setText("抢购结束倒计时");
					hold.priceTimeTitle.setTextColor(0xffff0000);
					hold.priceTime.setTextColor(0xff000000);
					hold.priceTime.setText(item.getString("countdown_ok"));
					hold.priceTime.setTag(item);
					item.put("textView", hold.priceTime);
				} else if (timelimit_state.equals("2")) {
					hold.priceTimeTitle.setVisibility(View.GONE);
					hold.priceTime.setTextColor(0xff545454);
					hold.priceTime.setText("活动已结束");
					hold.priceAddButton.setImageResource(R.drawable.price_none);
					isAdd = false;
				} else if (timelimit_state.equals("9")) {
					hold.priceTimeTitle.setVisibility(View.GONE);
					hold.priceTime.setTextColor(0xff545454);
					hold.priceTime.setText("不参与");
					hold.priceAddButton.setImageResource(R.drawable.price_none);
					isAdd = false;
				}
			}
			hold.goodsName.setText(goodsName);
			ImageLoader3.loadImage(R.drawable.btn_gray, hold.goodsImage, goodsUrl, 5);

			// The section header is shown when this row is the first of its category;
			// containsValue scans the whole map on every bind.
			boolean contain = typeFirstIndexMap.containsValue(position);
			if (contain) {
				hold.title.setVisibility(View.VISIBLE);
				hold.title.setText(typeNameMap.get(goodsType));
			} else {
				hold.title.setVisibility(View.GONE);
			}

			// An unparsable price falls back to 0.
			double goodsPrice = 0;
			try {
				goodsPrice = Double.parseDouble(price);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// A new GoodsInfo is made on each bind; since the cart is keyed by type and id, it
			// still finds the existing entry, and if it is the first added, this instance is what
			// gets stored.
			final GoodsInfo goods = new GoodsInfo();
			goods.setGoodsId(goodsId);
			goods.setGoodsName(goodsName);
			goods.setGoodsPrice(goodsPrice);
			goods.setGoodsType(goodsType);
			goods.setPicUrl(goodsUrl);
			final int count = getCartCount(goods);
			if (count == 0) {
				hold.goodsNum.setText("0");
				hold.goodsNum.setVisibility(View.INVISIBLE);
				hold.priceReduceButton.setVisibility(View.INVISIBLE);
			} else {
				hold.goodsNum.setText(count + "");
				hold.goodsNum.setVisibility(View.VISIBLE);
				hold.priceReduceButton.setVisibility(View.VISIBLE);
			}

			if (isAdd) {
				hold.priceAddButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int count = getCartCount(goods);
						// Adding stops at stock: with stock 3 and 3 already in the cart, the click
						// is ignored.
						if (count >= goods_stock_int) {
							return;
						}

						// Ordinary goods are added locally; preferential goods wait for the
						// server's limit check.
						if (ispreferential.equals("0")) {
							_hold.priceReduceButton.setVisibility(View.VISIBLE);
							_hold.goodsNum.setVisibility(View.VISIBLE);
							addGoodsToCart(goods);
							_hold.goodsNum.setText("" + getCartCount(goods));
							refreshTotalPrice();
						} else {
							addGoodsRemote(_hold, goods);
						}
					}
				});

				hold.priceReduceButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						double goodsPrice = 0;
						try {
							Double.parseDouble(price);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Only the type and id of this lookup object matter for finding the cart
						// entry.
						final GoodsInfo goods = new GoodsInfo();
						goods.setGoodsId(goodsId);
						goods.setGoodsName(goodsName);
						goods.setGoodsPrice(goodsPrice);
						goods.setGoodsType(goodsType);
						goods.setPicUrl(goodsUrl);

						removeGoodsFromCart(goods);
						int count = getCartCount(goods);

						if (count > 0) {
							_hold.goodsNum.setText(count + "");
						} else {
							_hold.priceReduceButton.setVisibility(View.INVISIBLE);
							_hold.goodsNum.setVisibility(View.INVISIBLE);
						}
						refreshTotalPrice();
					}
				});
			} else {
				// Clearing the listeners keeps a recycled view from running the previous row's
				// handlers.
				hold.priceAddButton.setOnClickListener(null);
				hold.priceReduceButton.setOnClickListener(null);
			}
			return convertView;
		}
	}

	/**
	 * Caches one goods row's views so recycled rows skip findViewById.
	 */
	public static final class GoodsViewHolder {
		public TextView title;
		public TextView goodsName;
		public TextView goodsPrice;
		public TextView goodsPrice2;
		private TextView price3;
		private TextView oldPrice;
		private TextView priceTime;
		private TextView priceTimeTitle;
		public ImageView goodsImage;
		public ImageView priceAddButton;
		public ImageView priceReduceButton;
		public TextView goodsWeight;
		public TextView goodsNum;
		private LinearLayout priceLayout;
		private RelativeLayout priceLayout2;
		private TextView nameDiscount;
		private TextView nameThreshold;
		private TextView stockView;
	}

	/**
	 * Turns saved history entries into goods rows with type "1". An entry is kept only if its id
	 * also appears in goodsList, and then takes that row's current price. Kept entries are placed
	 * before the loaded goods and the combined list replaces goodsList.
	 */
	private void mergeBuyHistory() {
		PrefsUtil.getStringOrDefault(this, "buyhistory"
				+ titleType, "");
		String history = "";
		if ("".equals(history))
			return;

		ArrayList<JsonObject> oldList = new ArrayList<JsonObject>();
		JsonArray arr = JsonUtil.parseArray(history);
		for (int i = 0; i < arr.size(); i++) {
			JsonObject item = arr.getJSONObject(i);
			JsonObject obj = new JsonObject();
			obj.put("goods_id", item.getString("id"));
			obj.put("goods_name", item.getString("name"));
			obj.put("goods_price", item.getString("price"));
			obj.put("goods_type", "1");
			obj.put("goods_pic", item.getString("picurl"));
			oldList.add(obj);
		}

		ArrayList<JsonObject> deleteList = new ArrayList<JsonObject>();
		for (JsonObject oldobj : oldList) {
			boolean exist = false;
			for (JsonObject obj : this.goodsList) {
				String id = obj.getString("goods_id");
				if (oldobj.getString("goods_id").equals(id)) {
					oldobj.put("goods_price", obj.getString("goods_price"));
					exist = true;
					break;
				}
			}
			if (!exist) {
				deleteList.add(oldobj);
			}
		}
		for (JsonObject oldobj : deleteList) {
			oldList.remove(oldobj);
		}
		oldList.addAll(this.goodsList);
		this.goodsList = oldList;
	}

	private void sortGoodsByType() {
		// Groups the rows by type in ascending numeric order, as buildTypeIndex requires.
		Collections.sort(goodsList, new GoodsTypeComparator());
	}

	/**
	 * Records where each run of equal types starts: types [1,1,3,3,3,7] give {1:0, 3:2, 7:5}. Each
	 * type forms a single run only because the list was sorted first. The map is not cleared;
	 * entries are overwritten per type.
	 */
	private void buildTypeIndex() {
		if (goodsList == null)
			return;
		if (goodsList.size() == 0)
			return;
		String lastType = null;
		for (int i = 0; i < goodsList.size(); i++) {
			String type = goodsList.get(i).getString(
					"goods_type");
			if (!type.equals(lastType)) {
				typeFirstIndexMap.put(type, i);
				lastType = type;
			}
		}
	}

	/**
	 * Cart rows showing name and count, mapped to positions through the key set's array order.
	 * Each row gets a fixed height from a dimension resource.
	 */
	private class CartAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CartAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cartGoods == null ? 0 : cartGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_buy_goods, null);
			} else {
				view = convertView;
			}

			String key = (String) cartGoods.keySet().toArray()[position];
			GoodsInfo goods = cartGoods.get(key);
			((TextView) view.findViewById(R.id.item_name)).setText(goods
					.getGoodsName());
			((TextView) view.findViewById(R.id.item_count)).setText(""
					+ goods.getGoodsCount());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.goods_item_height));
			view.setLayoutParams(params);
			return view;
		}
	}

	/**
	 * Stops every running countdown and forgets them, so reloaded goods start fresh timers.
	 */
	private void cancelCountdowns() {
		for (CountDownTimer t : countdownTimers) {
			if (t != null)
				t.cancel();
		}
		countdownTimers.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops timers so no tick touches rows after the screen is gone.
		cancelCountdowns();
	}
}
