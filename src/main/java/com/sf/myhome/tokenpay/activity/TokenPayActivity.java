/*
 * Runs the payment screen for a market order. It reads the price, goods, voice file path and fee
 * detail id from the launching intent, shows the address, phone and total, and posts the order
 * either as online quick pay or as cash on delivery. Quick pay first loads the user's bank cards
 * and picks a card, then posts the order and builds a TokenPayDialog with the returned order id.
 * Cash on delivery posts the order, merges pending purchase history in preferences, and closes
 * with RESULT_OK once the server accepts. Child screens report back through onActivityResult,
 * which either rebuilds the pay dialog with a chosen card or updates address and phone via
 * payInfoHandler.
 */
package com.sf.myhome.tokenpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.bean.GoodsInfo;
import com.sf.myhome.customview.TokenPayDialog;
import com.sf.myhome.h5.Callback;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tools.BankCardUtils;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;
import unnamed.BankCardService;
import unnamed.DateTimePickerDialog;
import unnamed.GoodsAdapter;

/**
 * 付款：快捷支付 / 货到付款
 */
public class TokenPayActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code whose result carries a BankCard under "select_bank_card_datas"; handling it
	 * needs orderId from an earlier successful submit.
	 */
	public static final int REQUEST_SELECT_BANK_CARD = 1;
	public static final int REQUEST_CHANGE_PAY_INFO =2;
	private Activity activity;
	private String priceText;
	private DateTimePickerDialog sendTimeDialog;
	private TextView addressView,phoneView,totalView,sendTimeView ;
	private LinearLayout quickPayLayout,sendInfoLayout, deliveryLayout;
	private RelativeLayout sendTimeLayout;
	private EditText feedbackEdit;
	private String orderId,mobile;
	private String voicePath;
	/**
	 * Sent as "money" and to the pay dialog; it is only read from the intent for non-voice orders,
	 * so a voice order keeps 0.
	 */
	private int price;  
	private String deliveryAddress;
	private TokenPayDialog payDialog;
	private ListView goodsListView;
	private GoodsAdapter goodsAdapter;
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	private String feeDetailId;
	/**
	 * Card used for quick pay; set in the pay_quickly callback and read when the order response
	 * arrives.
	 */
	private BankCard bankCard;
	/**
	 * Suffix for the purchase history preference keys, so each title type keeps its own lists.
	 */
	private int titleType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = TokenPayActivity.this;
		setContentView(R.layout.activity_tokenpay_layout);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TokenPayActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("付款");
		// Must run before loadIntentData, which writes into the views looked up here.
		initViews();
		loadIntentData();
		
		MobclickAgent.onEvent(TokenPayActivity.this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
	}
	
	public void initViews(){
		addressView = (TextView) findViewById(R.id.pay_send_address);
		phoneView = (TextView) findViewById(R.id.pay_send_phone);
		goodsListView = (ListView) findViewById(R.id.pay_shop_listview); 
		quickPayLayout = (LinearLayout) findViewById(R.id.pay_quickly);
		totalView = (TextView) findViewById(R.id.pay_total);
		sendInfoLayout = (LinearLayout) findViewById(R.id.pay_send_info);
		sendTimeLayout = (RelativeLayout) findViewById(R.id.pay_sendtime_layout);
		sendTimeView = (TextView) findViewById(R.id.pay_send_time);
		feedbackEdit = (EditText) findViewById(R.id.pay_user_feedback);
		deliveryLayout = (LinearLayout) findViewById(R.id.pay_delivery);
		
		quickPayLayout.setOnClickListener(this);
		sendInfoLayout.setOnClickListener(this);
		sendTimeLayout.setOnClickListener(this);
		deliveryLayout.setOnClickListener(this);
	}
	
	private void loadIntentData(){
		mobile = PrefsUtil.getString(this,"mobile");
		// The display total comes from the "price" extra for every order type, while the numeric
		// price field is only set for non-voice ones.
		priceText = PinyinUtil.formatPrice(""+getIntent().getIntExtra("price", 0));
		boolean mIsVoice = getIntent().getBooleanExtra("isvoice",false);
		if(mIsVoice){
			voicePath = getIntent().getStringExtra("file");  
		}else{
			price = getIntent().getIntExtra("price", 0);
			feeDetailId = getIntent().getStringExtra("detail");
		}
		titleType = getIntent().getIntExtra("titleType", 0);
		deliveryAddress = getCurrentHouseName();
		// The "送货地址： " and "联系电话： " prefixes are stripped again in submitOrder, so these strings
		// must stay in step.
		addressView.setText("送货地址： "+deliveryAddress);
		phoneView.setText("联系电话： "+ mobile);
		totalView.setText(priceText+"");
		// Display order follows HashMap iteration, not the order the caller inserted goods. A
		// voice order has no goods list.
		HashMap<String, GoodsInfo> goods = (HashMap<String, GoodsInfo>) getIntent().getSerializableExtra("goodsList");
		if(goods != null) for(GoodsInfo good:goods.values()){
			goodsList.add(good);
		}
		goodsAdapter = new GoodsAdapter(activity, goodsList);
		goodsListView.setAdapter(goodsAdapter);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pay_quickly:
			BankCardService.loadBankCards(activity, new BankCardService.BankCardCallback() {
				@Override
				public void onBankCards(JsonArray bankcards) {
					// A null or empty card list ends here with no order posted.
					if(bankcards != null && bankcards.size() > 0){
						for (int i = 0; i < bankcards.size(); i++) {
							JsonObject object = bankcards.getJSONObject(i);
							// Every card flagged as default overwrites bankCard, so with several
							// flagged cards the last one wins.
							if(object.getBooleanValue("isDefaultPay")) {/* 是否默认银行卡 */
								bankCard = new BankCard();
								bankCard.setBankcard(object.getString("accNo"));
								bankCard.setPhone(object.getString("phoneNo"));
								bankCard.setSelect(object.getBooleanValue("isDefaultPay"));
								BankCardUtils.fillBankInfo(bankCard);
							}
						}
						// Because bankCard is a field, this first-card fallback only runs when
						// neither this loop nor an earlier click has set a card.
						if(bankCard == null){
							JsonObject object = bankcards.getJSONObject(0);
							bankCard = new BankCard();
							bankCard.setBankcard(object.getString("accNo"));
							bankCard.setPhone(object.getString("phoneNo"));
							bankCard.setSelect(object.getBooleanValue("isDefaultPay"));
							BankCardUtils.fillBankInfo(bankCard);
						}
						// The order is posted only once a card is set, since the response handler
						// reads bankCard to build the dialog.
						submitOrder(true);
					}
				}
			});
			break;
			
		case R.id.pay_send_info:
			// The displayed texts are passed with their prefixes; the edited values come back
			// through REQUEST_CHANGE_PAY_INFO.
			Intent intent = new Intent(activity, ChangeUserPayInfoActivity.class);
			intent.putExtra("user_payinfo_address",addressView.getText().toString());
			intent.putExtra("user_payinfo_phone", phoneView.getText().toString());
			activity.startActivityForResult(intent, REQUEST_CHANGE_PAY_INFO);
			break;

		case R.id.pay_sendtime_layout:
			// The picked value replaces the send time text, which submitOrder reads with the
			// "次日送达" label removed.
			sendTimeDialog = new DateTimePickerDialog(this, new Callback<String>() { 
				@Override
				public void onResult(String obj) {
					sendTimeView.setText(obj);
				}
			});
			break;
			
		case R.id.pay_delivery:
			submitOrder(false); //货到付款
			// Runs right after the request is sent, without waiting for the server's reply.
			mergeBuyHistory();
			break;
		default:
			break;
		} 
	}
	
	private void submitOrder(final boolean online){
		DataResponseHandler requestHandler = new DataResponseHandler(this, true, false) {
					@Override
					public void handleResponse(String response) {
						super.handleResponse(response);
						LogUtil.log("MgqDataHandler", "response=" + response);
						Resp resp = JsonUtil.parseObject(response, Resp.class);
						// State "1" means the order was created; data.order_id is kept for the pay
						// dialog here and for a later card change.
						if (resp.getState().equals("1")) {
							JsonObject object = JsonUtil.parseObject(response).getJSONObject("data");
							orderId = object.getString("order_id");
							if(online){
								payDialog = new TokenPayDialog(activity,bankCard.getBankcard(),bankCard.getName(),bankCard.getPhone(),price,orderId,"");
							}else{
								// Cash on delivery ends here: the caller gets RESULT_OK and this
								// screen closes.
								activity.setResult(RESULT_OK);
								activity.finish();
								ToastUtil.show(getApplicationContext(),"生成订单成功，敬请期待送货");
							}
						}else{
							showToast(""+resp.getMessage());
						}
					}
					@Override
					public void logFailure(Throwable error) {
						showToast("网络连接失败");
					}
				};
			// replace only removes the prefix when present, so texts returned from
			// ChangeUserPayInfoActivity without it are sent unchanged.
			String address = addressView.getText().toString().replace("送货地址： ", "");
			String phone = phoneView.getText().toString().replace("联系电话： ", "");
			String content = feedbackEdit.getText().toString();
			String time = sendTimeView.getText().toString().replace("次日送达", "");
			final RequestParams params = new RequestParams();
			params.put("commid",((DemoApp)getApplicationContext()).commId);
		    params.put("userid", PrefsUtil.getString(this,"user_id"));
			params.put("money", price);
			params.put("fee_detail_id", feeDetailId);
			params.put("address", address);
			params.put("content", content);
			params.put("mobile", phone);
			params.put("time", time);
			// pay_mode and pay_mode_name are "0" for online payment and "1" for cash on delivery.
			if(online){
				params.put("pay_mode", "0");/*在线支付0; 货到付款1*/
				params.put("pay_mode_name", "0");
			}else{
				params.put("pay_mode", "1");
				params.put("pay_mode_name", "1");
			}
			// A voice order attaches the recording as "filename0"; if RequestParams throws
			// FileNotFoundException, the order is still posted without the file.
			if(voicePath != null){
				try {
					File voiceFile = new File(voicePath);
					params.put("filename0",voiceFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			RestClient.post(ApiConfig.getTokenPayMarketOrderInfoUrl, params, requestHandler);
				
	}	
	
	/**
	 * Puts pending purchase entries first, then stored entries whose "id" is not among the pending
	 * ones. Example: stored [{id:a},{id:b}] and pending [{id:b},{id:c}] give
	 * [{id:b},{id:c},{id:a}]. Nothing changes when the pending list is empty.
	 */
	private void mergeBuyHistory(){
		String temphistory = PrefsUtil.getStringOrDefault(this, "tempbuyhistory"+titleType, "");
		String history = PrefsUtil.getStringOrDefault(this, "buyhistory"+titleType, "");
		if(!"".equals(temphistory)){
			// The pending key is cleared before parsing, so on a JSONException the pending entries
			// are dropped and the stored history is written back unchanged.
			PrefsUtil.putString(this, "tempbuyhistory"+titleType, "");
			if(!history.equals("")){
				try {
					JSONArray result = new JSONArray();
					JSONArray arr1 = new JSONArray(history);
					JSONArray arr2 = new JSONArray(temphistory);
					for (int j = 0; j < arr2.length(); j++) {
						result.put(arr2.getJSONObject(j));
					}
					for (int i = 0; i < arr1.length(); i++) {
						String id1 = arr1.getJSONObject(i).optString("id");
						boolean exist = false;
						for (int j = 0; j < arr2.length(); j++) {
							String id2 = arr2.getJSONObject(j).optString("id");
							if(id1.equals(id2)){
								exist = true;
								break;
							}
						}
						if(!exist){
							result.put(arr1.getJSONObject(i));
						}
					}
					history = result.toString();				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// With no stored history, the pending list becomes the history as is.
				history = temphistory;	
			}
			PrefsUtil.putString(this, "buyhistory"+titleType, history);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int arg1, Intent datas) {
		// A result without an intent is ignored, and the result code itself is not checked.
		if(datas != null){
			if(requestCode == REQUEST_SELECT_BANK_CARD){
				BankCard bankCard = (BankCard) datas.getSerializableExtra("select_bank_card_datas");
				BankCardUtils.fillBankInfo(bankCard);
				// Uses the orderId from the last successful submitOrder together with the chosen
				// card.
				payDialog = new TokenPayDialog(activity,bankCard.getBankcard(),bankCard.getName(),bankCard.getPhone(),price,orderId,"");
			}else if(requestCode == REQUEST_CHANGE_PAY_INFO){
				Bundle bundle = new Bundle();
				bundle.putString("change_user_payinfo_phone", datas.getStringExtra("change_user_payinfo_phone"));
				bundle.putString("change_user_payinfo_address", datas.getStringExtra("change_user_payinfo_address"));
				Message message = new Message();
				message.setData(bundle);
				// The returned address and phone replace the view texts exactly as given, so the
				// display prefixes appear only if the child screen includes them.
				payInfoHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so its messages update the views on that
	 * thread's looper.
	 */
	Handler payInfoHandler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			phoneView.setText(msg.getData().getString("change_user_payinfo_phone"));
			addressView.setText(msg.getData().getString("change_user_payinfo_address"));
		}
	};
	
}
