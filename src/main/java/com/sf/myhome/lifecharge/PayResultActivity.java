/*
 * Shows the fee breakdown for the order number stored in preferences under "current_pay_order_no",
 * with share buttons and a confirm button. onCreate binds the views and starts loadPayResult. It
 * also asks PersonService for a person list and an open flag, which decide whether the confirm
 * button shows. loadPayResult stores the server's amounts in string fields, then posts to
 * updateHandler, which formats them and hides rows whose amount is missing. Sharing first loads a
 * share link, then builds the ShareHelper that onActivityResult later needs to route single
 * sign-on results.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.CustomPerson;
import com.sf.myhome.customview.SmsShareDialog;
import com.sf.myhome.h5.ShareHelper;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.CustomUserDialog;
import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonUtil;
import unnamed.PersonService;
import unnamed.ShareLinkLoader;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView payDialogAmountText,orderAmountText,userWithdrawalsText,userSubsidyText,otherAmountText,currentPayText;
	private RelativeLayout userSubsidyLayout,userWithdrawalsLayout,otherLayout;
	private Activity activity;
	private DecimalFormat decimalFormat;
	/**
	 * Raw amount strings from the server. When one is null or empty, updateHandler hides its row
	 * or leaves its text unchanged.
	 */
	private String orderAmount,userAmount,userSubsidyAmount,userWithdrawalsAmount,otherAmount;
	private TextView payConfirmButton;
	private ShareHelper shareHelper;
	private TextView weixinButton,qqButton,weixinFriendsButton;
	/**
	 * Set only by the PersonService callback; until that runs it is false, so a confirm click does
	 * nothing.
	 */
	private boolean isOpen;
	ArrayList<CustomPerson> personList = new ArrayList<CustomPerson>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Always two decimals, so "12.5" becomes "12.50" and "3" becomes "3.00" in updateHandler.
		decimalFormat = new DecimalFormat("0.00");
		setContentView(R.layout.pay_result_activity_layout);
		initTitleBar("费用明细");
		payDialogAmountText = (TextView) findViewById(R.id.pay_dialog_amount);
		payConfirmButton = (TextView) findViewById(R.id.pay_result_confirm);
		orderAmountText = (TextView) findViewById(R.id.orderAmount);
		userWithdrawalsText = (TextView) findViewById(R.id.userWithdrawals);
		userSubsidyText = (TextView) findViewById(R.id.userSubsidy);
		otherAmountText = (TextView) findViewById(R.id.other);
		currentPayText = (TextView) findViewById(R.id.current_pay);
		userSubsidyLayout = (RelativeLayout) findViewById(R.id.userSubsidy_layout);
		userWithdrawalsLayout = (RelativeLayout) findViewById(R.id.userWithdrawals_layout);
		otherLayout = (RelativeLayout) findViewById(R.id.other_layout);
		weixinButton = (TextView) findViewById(R.id.extension_activity_weixin);
		weixinFriendsButton = (TextView) findViewById(R.id.extension_activity_weixin_friends);
		qqButton = (TextView) findViewById(R.id.extension_activity_qq);
		loadPayResult();
		weixinButton.setOnClickListener(this);
		weixinFriendsButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		findViewById(R.id.extension_activity_message).setOnClickListener(this);
		payConfirmButton.setOnClickListener(this);
		// The QQ share button is visible only when that package is installed on the device.
		if (PinyinUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
			qqButton.setVisibility(View.VISIBLE);
		}else{
			qqButton.setVisibility(View.GONE);
		}
		//根据返回的开关状态显示或隐藏确认按钮
		PersonService.loadPersonList(activity, new PersonService.PersonListCallback(){
			@Override
			public void onPersonList(ArrayList<CustomPerson> personArray, boolean isOpen) {
				PayResultActivity.this.isOpen = isOpen;
				// The list is cleared and refilled in place, so onClick later passes this same
				// ArrayList to CustomUserDialog.
				personList.clear();
				personList.addAll(personArray);
				if (PayResultActivity.this.isOpen) {
					payConfirmButton.setVisibility(View.VISIBLE);
				}else{
					payConfirmButton.setVisibility(View.INVISIBLE);
				}
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_result_confirm:
			// The dialog needs both the open flag and at least one person; otherwise the click is
			// ignored.
			if (isOpen && personList.size()>0) {
				new CustomUserDialog(activity, personList);
			}
			break;
		case R.id.extension_activity_weixin:
			share(1);
			break;
		case R.id.extension_activity_weixin_friends:
			share(0);
			break;
		case R.id.extension_activity_qq:
			share(5);
			break;
		case R.id.extension_activity_message:
			share(6);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a ShareHelper only after the share link has loaded, so shareHelper stays null until
	 * the first share callback. Type 6 opens the SMS dialog; other types go to ShareHelper.share.
	 */
	public void share(final int type){
		ShareLinkLoader.loadShareLink(activity, new ShareLinkLoader.ShareLinkCallback(){
			@Override
			public void onShared() {
				shareHelper = new ShareHelper(activity, true);
				shareHelper.socialService.getConfig().getSsoHandler(10086);
				if (type == 6) {
					new SmsShareDialog(activity);
				}else {
					shareHelper.share(type);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive before any share has built a ShareHelper are ignored.
		if (shareHelper == null) {
			return;
		}
		// Looks up the SSO handler for this request code and lets it finish authorization; codes
		// with no handler are skipped.
		UMSsoHandler ssoHandler = shareHelper.socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void loadPayResult(){
		DataResponseHandler handler = new DataResponseHandler(activity, true, false){
			@Override
			public void handleResponse(String content) {
				Resp resp = JsonUtil.parseObject(content, Resp.class);
				JsonUtil.parseObject(resp.getHeader().toString());
				JsonObject o = (JsonObject) resp.getData();
				orderAmount = o.getString("orderAmount");
				userAmount = o.getString("userAmount");
				// Each entry's action_type picks the field: 30 fills the subsidy amount, 40 the
				// withdrawals amount, and any other value the other amount. When several entries
				// land in the same field, the last one wins. For example, two entries of type 50
				// with 1.00 and 2.00 leave otherAmount at "2.00".
				JsonArray amountDetail = JsonUtil.parseArray(o.getString("otherAmountList"));
				int total = amountDetail.size();
				if (total>0) {
					for (int i = 0; i < total; i++) {
						JsonObject amountObject = (JsonObject) amountDetail.get(i);
						if (amountObject.getInteger("action_type") == 30) {
							userSubsidyAmount = amountObject.getString("action_amount");
						}else if (amountObject.getInteger("action_type") == 40) {
							userWithdrawalsAmount = amountObject.getString("action_amount");
						}else {
							otherAmount = amountObject.getString("action_amount");
						}
					}
				}
				// Rendering goes to updateHandler only after every field from this response is
				// set.
				updateHandler.sendEmptyMessage(0);
			}

			@Override
			public void logFailure(Throwable error) {
				// The network-failure toast appears only when an exception is actually passed in.
				if (error!=null) {
					Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		RequestParams params = new RequestParams();
		HashMap<String, String> postMap = new HashMap<String, String>();
		// The saved order number is wrapped as a one-key JSON object and sent as the data query
		// parameter.
		postMap.put("order_no", PrefsUtil.getString(activity, "current_pay_order_no"));
		params.add("data", JsonUtil.toJSON(postMap).toString());
		RestClient.get(ApiConfig.queryOrderAmountUrl, params, handler);
	}
	
	/**
	 * This field is created with the instance, before onCreate runs, so it exists when
	 * loadPayResult's response arrives.
	 */
	Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// userAmount feeds both the dialog amount and the current payment line. Each value is
			// parsed as a float, formatted to two decimals and suffixed with 元.
			if (userAmount!=null && !userAmount.equals("")) {
				payDialogAmountText.setText(decimalFormat.format(Float.parseFloat(userAmount))+"元");
				currentPayText.setText(decimalFormat.format(Float.parseFloat(userAmount))+"元");
			}
			if (orderAmount!=null && !orderAmount.equals("")) {
				orderAmountText.setText(decimalFormat.format(Float.parseFloat(orderAmount))+"元");
			}
			// Optional rows are shown with their value when present; otherwise they are set to
			// GONE so they take no space.
			if (userWithdrawalsAmount != null && !userWithdrawalsAmount.equals("")) {
				userWithdrawalsText.setText(decimalFormat.format(Float.parseFloat(userWithdrawalsAmount))+"元");
				userWithdrawalsLayout.setVisibility(View.VISIBLE);
			}else {
				userWithdrawalsLayout.setVisibility(View.GONE);
			}
			if (userSubsidyAmount != null && !userSubsidyAmount.equals("")) {
				userSubsidyText.setText(decimalFormat.format(Float.parseFloat(userSubsidyAmount))+"元");
				userSubsidyLayout.setVisibility(View.VISIBLE);
			}else {
				userSubsidyLayout.setVisibility(View.GONE);
			}
			if (otherAmount != null && !otherAmount.equals("")) {
				otherAmountText.setText(decimalFormat.format(Float.parseFloat(otherAmount))+"元");
				otherLayout.setVisibility(View.VISIBLE);
			}else {
				otherLayout.setVisibility(View.GONE);
			}
			payDialogAmountText.invalidate();
			orderAmountText.invalidate();
			userWithdrawalsText.invalidate();
			userSubsidyText.invalidate();
			otherAmountText.invalidate();
		}	
	};
}
