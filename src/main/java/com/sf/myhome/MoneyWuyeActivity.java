/*
 * Runs a screen for paying a fee for a house. On creation it fills in the user and house fields,
 * then loads the unpaid bill from the server and, separately, the user's red-packet balance. The
 * two fee types that have preset amounts get an amount picker in place of the bill list. The bill
 * response is stored in merchantInfo and fills both the amount field and selectedFees.
 * startPayment reads that stored state and the on-screen fields, asks the server for a payment
 * number and hands it to the UnionPay plugin. onActivityResult turns either a picked house or a
 * returned payment result into the next step.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.HouseInfoActivity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;
import com.sf.myhome.vo.Room;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

/**
 * Acts as the click listener for most views in the layout. The pay1 view's tag holds the selected
 * house id and the pay4 view's text holds the amount to pay; the methods below read and write both
 * as shared state.
 */
public class MoneyWuyeActivity extends BaseActivity implements View.OnClickListener {
    private Button titleRightButton;
	/**
	 * Holds the first entry of the bill response's data array. It stays null until loadBillInfo
	 * succeeds, and startPayment does nothing while it is null.
	 */
	JSONObject merchantInfo = null;
    /**
     * Holds the bill rows whose fee_detail_id values are sent with the payment. It starts as every
     * loaded row, and tapping a row removes it or adds it back.
     */
    ArrayList<JSONObject> selectedFees = new ArrayList<JSONObject>();
    private String feeType = "";
    /**
     * Holds the preset amounts for fee types "1" and "2" and is null for any other type; a
     * non-null value means the user picks the amount instead of selecting bills.
     */
    private String[] amountOptions = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_wy);
        // Reads the "type" extra, which must be present because equals is called on it directly.
        feeType = getIntent().getStringExtra("type");
        boolean needSelectAmount = false;
        if (feeType.equals("1")) {
            needSelectAmount = true;
            amountOptions = new String[]{ "20", "30", "50", "80", "100" };
        } else if (feeType.equals("2")) {
            needSelectAmount = true;
            amountOptions = new String[]{ "20", "50", "100", "150", "200" };
        }

        // For preset-amount types the bill detail toggle and bill list are hidden, and a title-bar
        // button opens the payment history page.
        if (needSelectAmount) {
            findViewById(R.id.detail).setVisibility(View.GONE);
            findViewById(R.id.layout).setVisibility(View.GONE);

            titleRightButton = (Button) findViewById(R.id.titleRight);
            titleRightButton.setVisibility(View.VISIBLE);
            titleRightButton.setText("缴费记录");
            titleRightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String communityid = ((DemoApp) getApplicationContext()).commId;
                        String user_id = PrefsUtil.getString(MoneyWuyeActivity.this, "user_id");
                        // Reads the house id from pay1's tag, which is set further down in
                        // onCreate, before any click can happen.
                        String houseid = ((TextView) findViewById(R.id.pay1)).getTag().toString();

                        JSONObject para = new JSONObject();
                        para.put("communityid", communityid);
                        para.put("userid", user_id);
                        para.put("fee_type", feeType);
                        para.put("houseid", houseid);

                        // The history page receives its query as a JSON string extra; with an
                        // empty callback the page is shown without handing a result back.
                        Intent intent = new Intent(MoneyWuyeActivity.this, H5Activity.class);
                        intent.putExtra("title", "缴费记录");
                        intent.putExtra("paras", para.toString());
                        intent.putExtra("url", AppUrls.sdFeeListUrl);
                        intent.putExtra("callback", "");

                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.pay4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The amount picker only opens for preset-amount types; for other types tapping
                // the amount does nothing here.
                if (amountOptions != null) {
                    showAmountDialog();
                }
            }
        });

		// The pay1 text shows the current house name, and its tag carries the matching id that
		// loadBillInfo and startPayment read.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		((TextView)findViewById(R.id.pay0)).setText(PrefsUtil.getString(this, "username"));
		((TextView)findViewById(R.id.pay1)).setText(getCurrentHouseName());
        ((TextView)findViewById(R.id.pay1)).setTag(getCurrentHouseId());
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		// Sets a starting red-packet value from the launching Intent, which loadRedMoney
		// overwrites once its request succeeds.
		redMoney = getIntent().getIntExtra("redmoney",0);
		
		// Refers to an in-layout overlay, not a system dialog, that offers spending the red packet
		// on oneself or on another house.
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog);
		
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // Reports an analytics event named after the screen title passed in by the caller.
        MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		
		((TextView)findViewById(R.id.redmoney)).setText("您当前有红包："+redMoney+"元");
		
		findViewById(R.id.usenow).setOnClickListener(this);
		findViewById(R.id.detail).setOnClickListener(this);
		findViewById(R.id.bt_monwater).setOnClickListener(this);
		findViewById(R.id.pay1).setOnClickListener(this);
		findViewById(R.id.usemyself).setOnClickListener(this);
		findViewById(R.id.useforother).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

        // Both requests run asynchronously. A payment tapped before the bill response arrives is
        // ignored because merchantInfo is still null.
        loadBillInfo();
        loadRedMoney(false);
	}

    /**
     * Shows the preset amounts as a list; picking one writes it straight into pay4, which
     * startPayment later reads as the amount.
     */
    private void showAmountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择缴费金额");
        builder.setItems(amountOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Guards the index against the options array before writing the chosen amount.
                if (which<amountOptions.length)
                    ((TextView)findViewById(R.id.pay4)).setText(amountOptions[which]);
            }
        });

        builder.show();
    }


    /**
     * Posts the community, user, current house and fee type to the payment-info endpoint. On
     * success it fills the merchant, balance and amount fields and builds one clickable row per
     * unpaid bill under a header row.
     */
    private void loadBillInfo() {
        if (!isUserLoggedIn(this))
            return;

        // Creates a response handler; the true flag is passed where loadRedMoney passes its show
        // argument.
        DataResponseHandler responseHandler = new DataResponseHandler(this, true, false){

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.debug("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // Only a state of "1" counts as success; any other state shows the server message
                // as a toast.
                if(resp.getState().equals("1")) {
                    try {
                        merchantInfo = new JSONObject(response).getJSONArray("data").getJSONObject(0);
                        ((TextView)findViewById(R.id.pay2)).setText(merchantInfo.getString("merchantname"));
                        ((TextView)findViewById(R.id.pay3)).setText(merchantInfo.getString("balance"));
                        String money = merchantInfo.getString("money");
                        // Shows an empty money string as "0.00" so the amount field always holds a
                        // number that the BigDecimal and Float parsing later can read.
                        if (money.length() == 0)
                            money = "0.00";

                        // Preset-amount types start on their first option (for example "20" for
                        // type "1") and ignore the bill total.
                        if (amountOptions != null)
                            ((TextView)findViewById(R.id.pay4)).setText(amountOptions[0]);
                        else
                            ((TextView)findViewById(R.id.pay4)).setText(money);

                        LinearLayout llDetail = (LinearLayout)findViewById(R.id.layout);
                        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        JSONArray subData = merchantInfo.getJSONArray("subdata");
                        // The header row reuses the bill row layout, with column captions and the
                        // check mark column hidden.
                        View titleView = mInflater.inflate(R.layout.item_wuye, null);
                        ((TextView)titleView.findViewById(R.id.left)).setText("计费周期");
                        ((TextView)titleView.findViewById(R.id.center)).setText("未缴账单");
                        titleView.findViewById(R.id.right).setVisibility(View.INVISIBLE);
                        llDetail.addView(titleView);

                        // Toggles a bill row and adjusts the amount to pay accordingly
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // Each row's tag is its bill JSONObject, so contains and remove
                                // match by object identity against the objects added during
                                // loading.
                                if (selectedFees.contains(v.getTag())) {
                                    ((TextView)v.findViewById(R.id.right)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.n_check, 0);
                                    selectedFees.remove(v.getTag());

                                    try {
                                        // Adjusts pay4 by the bill's receivable. For example, with
                                        // pay4 at "120.5" and a receivable of 30.25, unchecking
                                        // gives 90.25 and checking again gives 120.75. The result
                                        // is written back through doubleValue, so trailing zeros
                                        // are dropped.
                                        BigDecimal total = new BigDecimal(((TextView)findViewById(R.id.pay4)).getText().toString());
                                        // BigDecimal.valueOf uses the double's shortest decimal
                                        // string, so 30.25 stays exactly 30.25.
                                        BigDecimal current = BigDecimal.valueOf(((JSONObject)v.getTag()).getDouble("receivable"));
                                        total = total.subtract(current);
                                        ((TextView)findViewById(R.id.pay4)).setText(""+total.doubleValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ((TextView)v.findViewById(R.id.right)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.n_check_s, 0);
                                    selectedFees.add((JSONObject)v.getTag());

                                    try {
                                        BigDecimal total = new BigDecimal(((TextView)findViewById(R.id.pay4)).getText().toString());
                                        BigDecimal current = BigDecimal.valueOf(((JSONObject)v.getTag()).getDouble("receivable"));
                                        total = total.add(current);
                                        ((TextView)findViewById(R.id.pay4)).setText(""+total.doubleValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        // Adds one row per unpaid bill in the order the server returns them,
                        // showing the billing period and the receivable amount.
                        int count = subData.length();
                        for (int i=0;i<count;i++) {
                            JSONObject object = subData.getJSONObject(i);

                            View detailView = mInflater.inflate(R.layout.item_wuye, null);
                            detailView.setTag(object);
                            detailView.setOnClickListener(clickListener);
                            ((TextView)detailView.findViewById(R.id.left)).setText(object.getString("billing_startdate") + " 至 " + object.getString("billing_enddate"));
                            ((TextView)detailView.findViewById(R.id.center)).setText(Html.fromHtml("<font color=\"#c3d600\">"+object.getString("receivable")+"</font><font color=\"#808080\">元</font>"));
                            llDetail.addView(detailView);

                            // Every bill starts selected, matching the full amount already placed
                            // in pay4 and the selected check mark used when a row is toggled back
                            // on.
                            selectedFees.add(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(""+resp.getMessage());
                }
            }

            @Override
            public void logFailure(Throwable error) {
                LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
            }
        };

        RequestParams params = new RequestParams();
        params.put("commid", ((DemoApp) getApplicationContext()).commId);
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        params.put("houseid", getCurrentHouseId());
        params.put("type", getIntent().getStringExtra("type"));

        RestClient.post(ApiConfig.getPaymentInfoUrl, params, responseHandler);
    }
	
	/**
	 * Handles the bill toggle, house picker, direct payment and the red-packet overlay buttons.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancel:
				dialogLayout.setVisibility(View.GONE);
				break;
			case R.id.detail:
				// Flips the bill list's visibility and swaps the arrow in the toggle label to
				// match.
				if(findViewById(R.id.layout).getVisibility()==View.GONE) {
					((TextView)findViewById(R.id.detail)).setText("应缴账单▲");
					findViewById(R.id.layout).setVisibility(View.VISIBLE);
				} else {
					((TextView)findViewById(R.id.detail)).setText("应缴账单▼");
					findViewById(R.id.layout).setVisibility(View.GONE);
				}
				break;
			case R.id.pay1:
                try {
                    showHouseDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
			case R.id.bt_monwater:
                // Pays without red packets, for the house currently in pay1's tag.
                startPayment(0, null);
				break;
			case R.id.usenow:
				dialogLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.usemyself:
				dialogLayout.setVisibility(View.GONE);
				// Spends the whole current red-packet value on the house shown in pay1.
				startPayment(redMoney, null);
				break;
			case R.id.useforother:
				// Spending for another house first asks HouseInfoActivity for a house; the payment
				// then starts in onActivityResult.
				Intent intent = new Intent(this, HouseInfoActivity.class);
				intent.putExtra("forself", false);
				startActivityForResult(intent, REQUEST_HOUSE_CODE);
				dialogLayout.setVisibility(View.GONE);
				break;
		}
	}
	
	
	/**
	 * A visible red-packet overlay is closed by Back before the screen itself can be left.
	 */
	@Override
	public void onBackPressed() {
		if(dialogLayout.getVisibility()==View.VISIBLE){
			dialogLayout.setVisibility(View.GONE);
		}else{
		super.onBackPressed();
		}
	}
	
	/**
	 * Lists every house name from loadHouses with a closing entry appended last, and stores the
	 * chosen house's name and id in pay1.
	 */
	void showHouseDialog() throws JSONException {

        int len = loadHouses().size();
        // One extra slot is reserved for the closing entry, so with 3 houses the array holds 4
        // items and index 3 only closes the dialog.
        String[] houses = new String[len+1];

        for (int i=0; i<len; i++) {
            houses[i] = loadHouses().get(i).getHousename();
        }
        houses[len] = "返回";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择房号");
        builder.setItems(houses, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The last item only closes the dialog
                if (which < loadHouses().size()) {
                    ((TextView)findViewById(R.id.pay1)).setText(loadHouses().get(which).getHousename());
                    ((TextView)findViewById(R.id.pay1)).setTag(loadHouses().get(which).getHouseid());
                }
            }
        });

        builder.show();
	}
	
	
	private RelativeLayout dialogLayout;
    private int redMoney;
    private static final int REQUEST_HOUSE_CODE = 1;

    /**
     * Checks login and that bill data has loaded, validates the amount, then posts the order
     * request. A success response carries a payment number that starts the UnionPay plugin. A null
     * houseid means the house held in pay1's tag.
     */
    private void startPayment(int useredmoney, String houseid) {
        if (!isUserLoggedIn(this))
            return;
        if (merchantInfo == null)
            return;

        try {
            // Without a merchant, fall back to the UnionPay web page
            if (merchantInfo.getString("merchantid")==null || merchantInfo.getString("merchantid").length()==0)
            {
                Intent intent = new Intent(this, WebviewContentActivity.class);
                intent.putExtra("title", "生活缴费");
                intent.putExtra("url", ApiConfig.ServerConfig.resolve("http://m.95516.com/apps"));
                startActivity(intent);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parses the amount shown in pay4; anything under 1, such as "0.00" when nothing is owed,
        // stops here with a toast.
        float money = Float.valueOf(((TextView)findViewById(R.id.pay4)).getText().toString());
        if(money<1) {
            ToastUtil.show("亲，您还不需要缴费哦");
            return;
        }

        DataResponseHandler responseHandler = new DataResponseHandler(this, true, false){

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.debug("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if(resp.getState().equals("1")) {
                    try {
                        JSONObject object = new JSONObject(response).getJSONObject("data");
                        String file = object.getString("payment_no");
                        // The final "00" argument is the plugin's mode string; the result comes
                        // back through onActivityResult.
                        UPPayAssistEx.startPayByJAR(MoneyWuyeActivity.this, PayActivity.class, null, null, file, "00");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(""+resp.getMessage());
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        // When no house is passed in, the one selected in pay1 is used.
        if (houseid == null)
            houseid = ((TextView)findViewById(R.id.pay1)).getTag().toString();
        params.put("houseid", houseid);
        // Sends the amount in cents, so "12.5" becomes 1250.0.
        params.put("money", Float.valueOf(Float.valueOf(((TextView)findViewById(R.id.pay4)).getText().toString())*100));
        params.put("type", getIntent().getStringExtra("type"));
        // Sends the fee type again as fee_item_id.
        params.put("fee_item_id", getIntent().getStringExtra("type"));

        try {
            String communityid = ((DemoApp) getApplicationContext()).commId;
            JSONArray cards = new JSONArray();
            // The card-id list is a JSON array of the community id followed by the house id.
            cards.put(communityid);
            cards.put(houseid);
            params.put("my_card_ids", cards.toString());
            params.put("merchantid", merchantInfo.getString("merchantid"));

            // Caps the deduction at the balance in pay3. For example, paying 20 against a balance
            // of 30 deducts "20", while paying 50 against 30 deducts the merchant balance "30".
            float maxMoney = Float.valueOf(((TextView)findViewById(R.id.pay3)).getText().toString());
            if (money<=maxMoney)
                params.put("deduction", ((TextView)findViewById(R.id.pay4)).getText().toString());
            else
                params.put("deduction", merchantInfo.getString("balance"));

            // Joins the selected bills' fee_detail_id values with commas, e.g. ids a and b give
            // "a,b"; with nothing selected an empty string is sent.
            StringBuffer sb = new StringBuffer();
            int len = selectedFees.size();
            for(int i=0; i<len; i++) {
                if(sb.length() > 0) sb.append(",");
                sb.append(selectedFees.get(i).getString("fee_detail_id"));
            }
            params.put("fee_detail_id", sb.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the red-packet amount in whole units; 0 means none is used.
        params.put("redmoney", useredmoney);

        RestClient.post(ApiConfig.getOrderInfoUrl, params, responseHandler);
    }

    /**
     * The house picker's answer starts the payment for the picked house; any other returned Intent
     * is read as a payment result via its pay_result extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns are ignored when no Intent comes back, for both the house picker and the payment
        // plugin.
        if (data == null) {
            return;
        }
        // A picked house starts a payment for that house id, spending the full red-packet value.
        if (requestCode == REQUEST_HOUSE_CODE) {
            startPayment(redMoney, data.getStringExtra("houseid"));
            return;
        }

        String msg="";
        // Any other result must carry a pay_result extra. Values other than success, fail or
        // cancel leave the message empty.
        String payResult = data.getExtras().getString("pay_result");
        if( payResult.equalsIgnoreCase("success") ) {
            msg = "支付成功！";
        }
        else if( payResult.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        }
        else if( payResult.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful payment closes the screen when the dialog is confirmed; a
                // failure or cancel keeps it open for another try.
                if( payResult.equalsIgnoreCase("success")) {
                    MoneyWuyeActivity.this.finish();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the user's goods and totals the unused red packets into redMoney and the label.
     * Failures are not logged.
     */
    private void loadRedMoney(boolean show) {
        // The show flag is passed to the handler; onCreate passes false.
        DataResponseHandler responseHandler = new DataResponseHandler(this, show, false){

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.debug("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                if(resp.getState().equals("1")) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray array = object.getJSONArray("data");
                        int count = array.length();
                        // Resets the total before summing, so each successful response replaces
                        // the previous value.
                        redMoney = 0 ;
                        for (int i=0; i<count; i++) {
                            JSONObject item = array.getJSONObject(i);
                            // Counts only items with goods_type "1" and state 2. For example, two
                            // such items worth 5 and 10 give 15, and items in other states add
                            // nothing.
                            if ("1".equals(item.optString("goods_type")))
                            {
                                if (item.getInt("state") == 2) {
                                    redMoney += item.optInt("facevalue");
                                }

                            }
                        }
                        ((TextView)findViewById(R.id.redmoney)).setText("您当前有红包："+redMoney+"元");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void logFailure(Throwable error) {

            }
        };

        RequestParams params = new RequestParams();
        params.put("userid", PrefsUtil.getString(this, "user_id"));
        // Requests goods in every state from the first record onward; the state filter is applied
        // locally in the loop above.
        params.put("state", "-1");
        params.put("lastrecordid", 0);

        RestClient.post(ApiConfig.myGoodsUrl, params, responseHandler);

    }
}
