/*
 * Hosts a web page in a WebView through WebViewBridge, in one of two modes chosen by the "url"
 * extra. With a url, it loads that page with the given callback and parameters, and the page can
 * set the title and a right button that calls back into JavaScript. Without one, it opens the
 * parking-fee page and fetches the user's card number from the server. The card number reaches the
 * page's callback once both the page load and the request have finished, with pageLoaded and
 * callPending letting them meet in either order. Order data from the page can start a UnionPay
 * payment, whose outcome returns in onActivityResult.
 */
package com.sf.myhome.h5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

@SuppressLint("ShowToast")
public class H5Activity extends BaseActivity implements OnClickListener {

	private TextView titleView;
	private Button rightButton;
	private WebView webView;
	private ProgressBar progressBar;
	private WebViewBridge bridge;
	
	private String url = "";
	private String callbackName = "";
	private String paras = "";
	
	private String title = "";
	private String rightTitle = "";
	private String rightTitleClick = "";

	private String communityId = "";
	private String userId = "";
	private String houseId = "";
	
	/**
	 * JavaScript name used twice: it is filtered from the page to receive order data, and it is
	 * called back with that data after a successful payment.
	 */
	private String orderRetFunc = "getOrderInfoRet";

	/**
	 * Raw order response, kept so it can be passed back to the page once payment succeeds.
	 */
	private String orderInfo = "";
	
	/**
	 * Set when the payment page finishes loading.
	 */
	private boolean pageLoaded=false;
	/**
	 * Set when the card-number response arrives before the page has loaded; the load callback then
	 * delivers it.
	 */
	private boolean callPending=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5);
		initViews();
	}

	private void initViews() {
		
		Intent intent = getIntent();

		// Payment handling runs when the caller asks for it or in parking-fee mode, which forces
		// it on below.
		boolean orderRet = intent.getBooleanExtra("orderRet", false);
		
		title = intent.getStringExtra("title");
		rightTitle = intent.getStringExtra("rightTitle");
		rightTitleClick = intent.getStringExtra("rightTitleClick");
		
		paras = intent.getStringExtra("paras");
		url = intent.getStringExtra("url");
		callbackName = intent.getStringExtra("callback");
		
		titleView = (TextView) findViewById(R.id.tv_title);
		rightButton = (Button) findViewById(R.id.titleRight);
		
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		MobclickAgent.onEvent(H5Activity.this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		
		progressBar = (ProgressBar) findViewById(R.id.h5_webview_progress);
		
		webView = (WebView) this.findViewById(R.id.h5_webview);
		bridge = new WebViewBridge(H5Activity.this, webView, progressBar);
		
		// A missing or empty url selects parking-fee mode.
		if (url != null && !url.equals("")) {
			//加载指定页面
            bridge.loadUrl(url, callbackName, paras);
            
            //设置顶部标题区域
        	titleView.setText(title);
        	if (rightTitle != null && !rightTitle.equals("")) {
        		rightButton.setVisibility(View.VISIBLE);
        		rightButton.setText(rightTitle);
        		if (rightTitleClick != null && !rightTitleClick.equals("")) {
            		rightButton.setOnClickListener(new OnClickListener() {
        				@Override
        				public void onClick(View arg0) {
        					// The button's current text is passed as a quoted JavaScript string
        					// literal, so text Done becomes "Done" with the quotes.
        					bridge.loadJs(rightTitleClick, "\"" + rightButton.getText().toString() + "\"");
        				}
        			});
        		}
        	}
		} else {
			/**
			 * 获取停车卡号后，加载缴费页面
			 */
			url = AppUrls.parkingFeeUrl;
			
			try {
				// Community, user and house ids form the base parameters; card_id is added once
				// the server replies.
				communityId = ((DemoApp) getApplicationContext()).commId;
				userId = PrefsUtil.getString(this, "user_id");
				houseId = getCurrentHouseId();
				
				JSONObject json = new JSONObject();
				json.put("communityid", communityId);
				json.put("userid", userId);
				json.put("houseid", houseId);
				
				loadPaymentPage(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//设置顶部标题区域
    		rightButton.setVisibility(View.VISIBLE);
    		rightButton.setText("缴费记录");
    		rightButton.setOnClickListener(this);
    		
    		titleView.setText("停车费");
    		// Parking mode always turns on the order filter, whatever the extra said.
    		orderRet = true;
		}
		
		//设置标题名称更新监听器
		bridge.setUpdateTitleListener(new Callback<JSONObject>() {
			@Override
			public void onResult(JSONObject obj) {
				try {
					if (obj.has("title")) {
						titleView.setText(obj.getString("title"));
					}
					if (obj.has("titleRight")) {
						rightButton.setVisibility(View.VISIBLE);
						rightButton.setText(obj.getString("titleRight"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		if (orderRet) {
			// When the page reports an order whose data.payment_no is non-empty, the payment
			// plugin is launched. An empty number shows an invalid-order toast instead.
			bridge.addFilter(orderRetFunc, new Callback<String>() {
				@Override
				public void onResult(String response) {
					try {
						orderInfo = response;
						JSONObject resp = new JSONObject(response);
						JSONObject data = resp.getJSONObject("data");
						String payNo = data.getString("payment_no");
						if (payNo != null && !payNo.equals("")) {
							UPPayAssistEx.startPayByJAR(H5Activity.this, PayActivity.class, null, null, payNo, "00");
						} else {
							Toast.makeText(H5Activity.this, "订单无效！", Toast.LENGTH_LONG).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Starts the page load and the card lookup together, and whichever finishes second triggers
	 * the JavaScript call. If the response comes first it sets callPending, and the load callback
	 * makes the call. If the page is ready first, the response handler makes the call directly.
	 */
	private void loadPaymentPage(final JSONObject json) {
		
		bridge.loadUrl(url, new Callback<String>() {
			@Override
			public void onResult(String obj) {
				pageLoaded = true;
				if (callPending) {
					bridge.loadJs(callbackName, paras);
				}
			}
		});
		
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("communityID", communityId);
		RestClient.post(ApiConfig.getHistoryCarUrl, params,
				new DataResponseHandler(this, true, false) {
					@Override
					public void handleResponse(String response) {
						try {
							super.handleResponse(response);
							LogUtil.log("MgqDataHandler", "response=" + response);
							Resp resp = JsonUtil.parseObject(response, Resp.class);
							// A non-"1" state leaves card_id as the empty string, so the page
							// still gets its call.
							String data = "";
							if (resp.getState().equals("1")) {
								JSONObject parser = new JSONObject(response);
								data = parser.getString("data");
							}
							
							json.put("card_id", data);
							paras = json.toString();
							
							// Parking mode normally has no callback extra, so the page's initPage
							// is used.
							if (callbackName == null || callbackName.equals("")) {
								callbackName = "initPage";
							}
							if (pageLoaded) {
								bridge.loadJs(callbackName, paras);
							} else {
								callPending = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Opens a new instance of this activity in url mode showing payment history, with the
		// community and user ids as parameters. Nothing happens unless isUserLoggedIn returns
		// true.
		if (this.isUserLoggedIn(this)) {
			if (v == rightButton) {
				try {
					JSONObject json = new JSONObject();
					json.put("communityid", communityId);
					json.put("userid", userId);
					
					Intent intent = new Intent(H5Activity.this, H5Activity.class);
					intent.putExtra("url", AppUrls.parkingFeeListUrl);
					intent.putExtra("callback", "");
					intent.putExtra("title", "缴费记录");
					intent.putExtra("paras", json.toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The bridge is destroyed only if the WebView was set up.
		if (webView != null) {
			bridge.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, including a payment result.
		if (data == null) {
			return;
		}
		switch (requestCode) {
			// Passes the returned "ret" string to the page's pageCallback when the launched screen
			// reports RESULT_OK.
			case 0:
				if (resultCode == RESULT_OK) {
					String ret = data.getStringExtra("ret");
					bridge.loadJs("pageCallback", ret);
				}
				break;
			// Reads the payment outcome from pay_result. On success the header switches to a
			// button that finishes the screen and orderInfo is replayed into the page. "fail" and
			// "cancel" show a toast, and any other value shows nothing.
			case 10:
				String msg = "";
				String str = data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					titleView.setText("交易详情");
					rightButton.setText("完成");
					rightButton.setTextColor(0xFF8ACE2A);
	        		rightButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
					
					bridge.loadJs(orderRetFunc, orderInfo);
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				if (!msg.equals("")) {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
}
