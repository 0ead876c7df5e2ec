/*
 * Shows a lucky-draw outcome chosen by the int extra "flag". A value of 1 reveals the prize parsed
 * from the string extra "gift", with its photo and name; any other value shows the failure
 * background. Each case plays its own sound. The single button either closes the screen or claims
 * the prize by posting userid, goods_id and goods_code. On a claim, state "1" opens
 * MyGiftDetailActivity with the prize, state "2" shows an already-claimed dialog that closes this
 * screen, and any other state toasts the server message. The parsed prize in gift is shared by
 * requestGift and both dialogs.
 */
package com.sf.myhome;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class GiftResultActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * onCreate treats any value but 1 as a loss, while onClick treats only 0 as a loss. For other
	 * values the button calls requestGift with gift still null, so nothing is sent.
	 */
	int flag=0;
	/**
	 * Stays null when flag is not 1 or the extra fails to parse, and requestGift then sends
	 * nothing.
	 */
	JSONObject gift = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_result);
		flag = getIntent().getExtras().getInt("flag");
		if(flag!=1){
			findViewById(R.id.layout).setBackgroundResource(R.drawable.bg_gift_fail);
			((Button)findViewById(R.id.gift)).setText("进入首页");
			MediaPlayer mp = MediaPlayer.create(this, R.raw.gift_fail);       
			mp.start();
			
		}else{
			findViewById(R.id.con).setVisibility(View.VISIBLE);
			findViewById(R.id.icon).setVisibility(View.VISIBLE);
			findViewById(R.id.content).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.gift)).setText("立即查看");
			// The icon's declared layout width; half of it is passed to ImageLoader3 as the last
			// argument along with the placeholder drawable.
			int width = ((ImageView)findViewById(R.id.icon)).getLayoutParams().width;
			try {
				gift = new JSONObject(getIntent().getStringExtra("gift"));
				ImageLoader3.display(R.drawable.default_design,(ImageView)findViewById(R.id.icon),gift.getString("goods_photo"),width/2);
				((TextView)findViewById(R.id.content)).setText(gift.getString("goods_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MediaPlayer mp = MediaPlayer.create(this, R.raw.gift_sus);       
			mp.start();
		}
		findViewById(R.id.gift).setOnClickListener(this);
		MobclickAgent.onEvent(this,"抽奖结果");
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.gift:
			if(flag==0){
				finish();
			}else{
				//领取奖品
				requestGift();
			}
			break;
		}
	}
	
	private void requestGift() {
		// Nothing is sent when the user is not logged in or the prize could not be read.
		if (isUserLoggedIn(this) && gift != null) {
			DataResponseHandler responseHandler = new DataResponseHandler(this, true,
					false) {
				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);
					Resp resp;
					LogUtil.d("MgqDataHandler", "response=" + response);
					resp = JsonUtil.parseObject(response, Resp.class);
					// The same prize JSON goes to the detail screen with flag 1, and this screen
					// closes, so Back skips the result page.
					if (resp.getState().equals("1")) {// 领取成功
						Intent intent = new Intent(GiftResultActivity.this,MyGiftDetailActivity.class);
						intent.putExtra("value", gift.toString());
						intent.putExtra("flag", 1);
						startActivity(intent);
						finish();
					} else if(resp.getState().equals("2")){
						showNoMoreDialog();
					}else{
						showToast(resp.getMessage());
					}
				}
				@Override
				public void logFailure(Throwable error) {
						LogUtil.e("MgqDataHandler",
								"===in  onFailure==" + error.getMessage());
					showToast("网络连接失败");
				}

			};
			RequestParams params = new RequestParams();
			// The user id is read from preferences under "user_id", which isUserLoggedIn is
			// checked against first.
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			// If goods_id or goods_code is missing, the exception is printed and the request is
			// still posted with whatever fields were put so far.
			try {
				params.put("goods_id", gift.getString("goods_id"));
				params.put("goods_code", gift.getString("goods_code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RestClient.post(ApiConfig.getGoodsUrl, params, responseHandler);
		}
	}
	/**
	 * Success dialog built on the shared dialog_gift layout, with the right button hidden. Both
	 * the left and close buttons dismiss it, and only the left one opens the prize details and
	 * finishes this screen.
	 */
	void showWinDialog() {
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_gift);
		View.OnClickListener ls = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				// Both buttons share this listener, so the id decides whether to move on to the
				// details.
				if (R.id.left ==arg0.getId()) {
					Intent intent = new Intent(GiftResultActivity.this,MyGiftDetailActivity.class);
					intent.putExtra("value", gift.toString());
					intent.putExtra("flag", 1);
					startActivity(intent);
					finish();
				}
			}
		};
		((TextView) mDialog.findViewById(R.id.title)).setText("恭喜您，领取成功！");
		try {
			((TextView) mDialog.findViewById(R.id.content)).setText("您抽到"+gift.getString("goods_name")+"\n(在“我的奖品”里可以查看)");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((Button) mDialog.findViewById(R.id.left)).setText("立即查看");
		mDialog.findViewById(R.id.left).setOnClickListener(ls);
		mDialog.findViewById(R.id.right).setVisibility(View.GONE);
		mDialog.findViewById(R.id.close).setOnClickListener(ls);
		mDialog.show();
	}

	/**
	 * The dialog can't be cancelled and its close button is hidden, so the left button is the only
	 * way out. Pressing it also finishes this activity.
	 */
	void showNoMoreDialog() {
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_gift);
		mDialog.setCancelable(false);
		View.OnClickListener ls = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				finish();
			}
		};
		((TextView) mDialog.findViewById(R.id.title)).setVisibility(View.GONE);
		((TextView) mDialog.findViewById(R.id.content)).setText("亲，本次活动奖品您已经领过了哦～想抽取更多奖品，请继续关注我们！");
		((Button) mDialog.findViewById(R.id.left)).setText("确认");
		mDialog.findViewById(R.id.left).setOnClickListener(ls);
		mDialog.findViewById(R.id.right).setVisibility(View.GONE);
		mDialog.findViewById(R.id.close).setVisibility(View.GONE);
		mDialog.show();
	}
}
