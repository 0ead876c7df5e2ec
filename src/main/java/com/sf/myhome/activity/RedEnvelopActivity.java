/*
 * Lists red-envelope activities fetched page by page from the server, with pull-up loading.
 * loadData posts the community id, the user id and the highest rownum seen so far. It appends each
 * returned item to items, raises lastRecordId, then refreshes the adapter and ends the pull state.
 * The adapter draws each JSON item with a countdown and a right-hand image whose click behaviour
 * depends on activity_state and on isFuture checks of startdate and enddate. For a running
 * activity, a click asks the server whether the user may draw, then opens BusinessInfoActivity
 * with the item's merchant fields.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.sf.myhome.widget.CountDownText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class RedEnvelopActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private RedEnvelopAdapter adapter;
	/**
	 * Raw JSON items in arrival order. Entries are only appended, never removed, so successive
	 * pages accumulate.
	 */
	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();

	/**
	 * Paging cursor holding the largest rownum received so far, sent as lastrecordid and starting
	 * at 0. For example, pages with rownums 1 to 10 and then 11 to 20 leave it at 20.
	 */
	private int lastRecordId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_envelop);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("抢红包");
		findViewById(R.id.filter).setVisibility(View.INVISIBLE);
		findViewById(R.id.more).setVisibility(View.INVISIBLE);
		findViewById(R.id.publisher).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initList();
	}

	private void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// PULL_FROM_END means only a pull at the bottom triggers onRefresh, which requests the
		// next page with show set to false.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		ListView listview = listView.getRefreshableView();

		// The header is added before setAdapter because older ListView versions require
		// addHeaderView to come first.
		addListHeader(listview);

		adapter = new RedEnvelopAdapter();
		listview.setAdapter(adapter);

		// The first load passes show as true, unlike later pulls, which pass false.
		loadData(true);
	}

	private void addListHeader(ListView listview) {

		View v = LayoutInflater.from(this).inflate(
				R.layout.head_red_envelop_list, null);

		listview.addHeaderView(v);

	}

	private void loadData(boolean show) {

		DataResponseHandler responseHandler = new DataResponseHandler(this,
				show, false) {
			@Override
			public void handleResponse(String response) {

			    super.handleResponse(response);
			    LogUtil.log("MgqDataHandler", "response=" + response);
			    Resp resp = JsonUtil.parseObject(response, Resp.class);
			    // Only state "1" counts as success. Any other state toasts the server message and
			    // adds nothing, but the adapter is still notified and the pull state is still
			    // ended below.
			    if(resp.getState().equals("1")){
                    JSONArray arr;
                    try {
                        arr = new JSONObject(response).getJSONArray("data");
                        for (int i = 0, l = arr.length(); i < l; i++) {
                            JSONObject item = arr.getJSONObject(i);
                            // getInt throws JSONException when rownum is missing, which drops the
                            // rest of this page through the catch. Items added before that point
                            // stay in the list.
                            int rownum = item.getInt("rownum");
                            if (rownum > lastRecordId) {
                                lastRecordId = rownum;
                            }

                            items.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showToast("" + resp.getMessage());
                }

				// Reached after both branches, so every parsed response ends the pull indicator.
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable error) {
				// A network failure only ends the refresh. lastRecordId stays unchanged, so the
				// next pull asks for the same page again.
				listView.onRefreshComplete();
			}
		};

		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp) getApplicationContext()).commId);
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		params.put("lastrecordid", lastRecordId);
		RestClient.post(ApiConfig.getGoodsListUrl, params, responseHandler);
	}

	/**
	 * Stored in each row's tag so that recycled rows skip the findViewById lookups. The index
	 * field is not assigned in this class.
	 */
	public final class RedEnvelopViewHolder {

		public TextView title;
		public CountDownText countDown;
		public ImageView leftImage;
		public ImageView rightImage;
		public int index;
	}

	class RedEnvelopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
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

			RedEnvelopViewHolder hold;
			// A null convertView means a new row is inflated and its views are cached in the
			// holder. Otherwise the recycled row's holder is reused, and it still shows the
			// previous item until the fields below are set.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(RedEnvelopActivity.this);
				hold = new RedEnvelopViewHolder();
				convertView = mInflater.inflate(R.layout.item_redenvelop, null);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				hold.countDown = (CountDownText) convertView.findViewById(R.id.end);
				hold.leftImage = (ImageView) convertView.findViewById(R.id.left);
				hold.rightImage = (ImageView) convertView.findViewById(R.id.right);

				convertView.setTag(hold);
			} else {

				hold = (RedEnvelopViewHolder) convertView.getTag();
			}

			final JSONObject item = items.get(position);
			String title = item.optString("activity_name");
			final String id = item.optString("activity_id");
			final String merchantPwd = item.optString("merchant_pwd");
			final String value = item.optString("facevalue");
			final String merchantUrl = item.optString("merchant_pic");
			final String merchantName = item.optString("merchant_name");
			final String merchantDesc = item.optString("merchant_desc");
			final String merchantAddr = item.optString("merchant_addr");
			final String merchantWechat = item.optString("merchant_wechat");
			final String merchantPhone = item.optString("merchant_tele");
			final String usage = item.optString("usages");
			final String startdate = item.optString("startdate");
			final String enddate = item.optString("enddate");
			String starttime = item.optString("starttime");
			String endtime = item.optString("endtime");

			final String status = item.optString("activity_state");
			final String shareDesc = item.optString("share_desc");
			final String shareUrl = item.optString("share_url");
			hold.title.setText(title);
			// Before the start time the countdown targets startdate, otherwise enddate. An
			// unparseable startdate counts as not in the future, so it falls through to the end
			// countdown.
			if (isFuture(startdate)) {
				hold.countDown.setTime(startdate, "活动开始倒计时:");
			} else {
				hold.countDown.setTime(enddate, "结束倒计时:");
			}
			if (!TextUtils.isEmpty(merchantUrl)) {
				ImageLoader3.display(
						R.drawable.business_default,
						hold.leftImage, merchantUrl, 0);
			}
			// For state "1", the dates choose the behaviour. Before startdate, a click only says
			// the activity is about to start. Between start and end, a logged-in click checks the
			// draw right with the server. After enddate, the expired image and toast are used.
			if ("1".equals(status)) { // 进行中
				if (isFuture(startdate)) {
					hold.rightImage.setImageResource(R.drawable.red_envelop_ing);
					hold.rightImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showToast("活动即将开始");
						}
					});
				} else if (isFuture(enddate)) {
					hold.rightImage.setImageResource(R.drawable.red_envelop_ing);
					hold.rightImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (isUserLoggedIn(RedEnvelopActivity.this)) {
								// Each click builds a new handler with show set to true. The
								// item's fields are captured as finals so the later response can
								// pass them to BusinessInfoActivity.
								DataResponseHandler responseHandler = new DataResponseHandler(RedEnvelopActivity.this, true, false) {
									@Override
									public void handleResponse(String response) {
										super.handleResponse(response);
										LogUtil.log("MgqDataHandler", "response=" + response);
										Resp resp = JsonUtil.parseObject(response, Resp.class);
										// State "1" from isDrawUrl opens the merchant page. Any
										// other state shows the fixed already-drawn toast instead
										// of the server message.
										if(resp.getState().equals("1")){

                                            Intent intent = new Intent(DemoApp.getContext(), BusinessInfoActivity.class);
                                            intent.putExtra("pwd", merchantPwd);
                                            intent.putExtra("value", value);
                                            intent.putExtra("url", merchantUrl);
                                            intent.putExtra("merchantname", merchantName);
                                            intent.putExtra("merchantdesc", merchantDesc);
                                            intent.putExtra("merchantaddr", merchantAddr);
                                            intent.putExtra("merchantwechat", merchantWechat);
                                            intent.putExtra("merchantphone", merchantPhone);
                                            intent.putExtra("usage", usage);
                                            intent.putExtra("startdate", startdate);
                                            intent.putExtra("enddate", enddate);
                                            intent.putExtra("id", id);
                                            intent.putExtra("sharedesc", shareDesc);
                                            intent.putExtra("shareurl", shareUrl);
                                            startActivity(intent);
										}else{
                                            showToast("您已抽过，不能再抽");
                                        }

									}
									@Override
									public void logFailure(Throwable error) {
									}
								};

								// Sends the activity id and the stored user id. Nothing is sent
								// when isUserLoggedIn returns false.
								RequestParams params = new RequestParams();
								params.put("activity_id", id);
								params.put("userid", PrefsUtil.getString(RedEnvelopActivity.this, "user_id"));
								RestClient.post(ApiConfig.isDrawUrl, params, responseHandler);
							}
						}
					});
				} else {
					hold.rightImage.setImageResource(R.drawable.red_envelop_out);
					hold.rightImage.setOnClickListener(null);
					hold.rightImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToast("活动已过期");
						}
					});
				}
			} else if ("2".equals(status)) { // 已过期
				hold.rightImage.setImageResource(R.drawable.red_envelop_out);
				hold.rightImage.setOnClickListener(null);
			} else if ("3".equals(status)) {// 已停止
				hold.rightImage.setImageResource(R.drawable.red_envelop_no);
				hold.rightImage.setOnClickListener(null);
				hold.rightImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast("活动已停止");
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Parses the text with yyyy-MM-dd HH:mm:ss in the default time zone and compares it with the
	 * current clock. A time equal to or before now gives false. Null, empty or malformed input
	 * throws, is caught, and also gives false.
	 */
	private static boolean isFuture(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date data = sdf.parse(time);
			if (data.getTime() - System.currentTimeMillis() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
