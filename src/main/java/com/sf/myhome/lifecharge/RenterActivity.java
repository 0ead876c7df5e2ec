/*
 * Lets the user pay the electricity ("1"), water ("2") or property ("4") fee for a house chosen in
 * ChooseHouseActivity. onCreate reads pay_type and builds the amount grid: fixed amounts for types
 * 1 and 2, and bill totals from loadPayInfo for type 4 once a house is chosen. A grid tap or a
 * typed amount sets payAmount and goes to the inherited checkWithdrawals. The overridden
 * onWithdrawalDecided adds up coupon subsidies, applies the balance and calls submitOrder. The
 * fields this class shares with PayMentActivity, such as usableCoupons, payInfos, decimalFormat
 * and availableBalance, are read throughout, and payment results return through onActivityResult.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.PayMentActivity;
import com.sf.myhome.bean.Expression;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import unnamed.ChargeAmountAdapter;
import unnamed.JsonUtil;
import unnamed.PayInfoLoader;

public class RenterActivity extends PayMentActivity implements View.OnClickListener {

    /**
     * Result code set when a payment succeeds. A result from request code 2 that carries this
     * value is passed on to the caller the same way.
     */
    public static final int RESULT_PAID = 102;
    /**
     * Request code for ChooseHouseActivity. onActivityResult treats any code other than this one
     * and 2 as a payment result.
     */
    public static final int REQUEST_CHOOSE_HOUSE = 0x1;
    private ChargeAmountAdapter amountAdapter;
    private GridView amountGridView;
    private Button titleRightButton;
    private RelativeLayout addressLayout;
    private RelativeLayout activeLayout;
    private TextView addressText;
    private TextView activeText;
    private String payType;
    private EditText amountEdit;
    private TextView amountEditCommit;
    private TextView paymentCommit;
    private TextView driverText;

    /** 充值费用 */
    private float payAmount;
    private TextView costText;
    /**
     * Set only by checkCardBinding. Only non-property orders need it to be true before submitOrder
     * is called.
     */
    private boolean isCardBound;
    public float balance = 0f;
    /** 所选房间id */
    private String houseId;
    private TextView amountTipsText;
    private Activity activity;
    /**
     * For types 1 and 2 this holds the six fixed amounts shown in the grid. For type 4,
     * fillMonthExpressions uses it as a scratch list of the amount owed on each bill.
     */
    private ArrayList<Expression> expressions = new ArrayList<Expression>();
    /**
     * For type 4, one entry per month option that the loaded bills can cover, in ascending month
     * order. This is the list the grid shows.
     */
    private ArrayList<Expression> summaryExpressions = new ArrayList<Expression>();
    /**
     * Grid positions index this array when bills are loaded, so position 2 means the first 3
     * bills.
     */
    private int[] monthOptions = new int[] { 1, 2, 3, 6, 9, 12 };
    private RelativeLayout amountEditLayout;
    /**
     * The discount total. Both the text watcher and onWithdrawalDecided rebuild it from zero, and
     * after an order it is reset or reduced as onWithdrawalDecided shows.
     */
    private float subsidyAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The intent must carry pay_type, because onCreate and initViews call equals on it
        // directly.
        payType = this.getIntent().getStringExtra("pay_type");
        setContentView(R.layout.renter_activity_layout);
        // Must run before fillDefaultAmounts, which writes into the amountAdapter created here.
        initViews();

        // For type 4 the grid stays empty until a house is chosen and loadPayInfo fills it. Any
        // other value sets no title.
        if(payType.equals("1")){
            initTitleBar("电费缴纳");
            fillDefaultAmounts();
        }else if(payType.equals("2")){
            initTitleBar("水费缴纳");
            fillDefaultAmounts();
        }else if(payType.equals("4")){
            initTitleBar("物业费缴纳");
        }
        setListeners();
    }

    public void initViews() {
        titleRightButton = (Button) findViewById(R.id.titleRight);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("缴费记录");
        titleRightButton.setOnClickListener(this);
        // The flag tells the adapter whether it is showing property-fee month entries or plain
        // amounts.
        amountAdapter = new ChargeAmountAdapter(this,payType.equals("4"));
        amountGridView = (GridView) findViewById(R.id.renter_activity_amount_gridview);
        amountGridView.setAdapter(amountAdapter);
        addressLayout = (RelativeLayout) findViewById(R.id.renter_activity_address_layout);
        activeLayout = (RelativeLayout) findViewById(R.id.renter_activity_active_layout);
        addressLayout.setOnClickListener(this);
        activeLayout.setOnClickListener(this);

        amountEditLayout = (RelativeLayout) findViewById(R.id.amount_edit_layout);
        addressText = (TextView) findViewById(R.id.renter_activity_address);
        activeText = (TextView) findViewById(R.id.renter_activity_active);
        costText = (TextView) findViewById(R.id.renter_charge_activity_cost_text);
        amountEditCommit = (TextView) findViewById(R.id.renter_activity_amount_edit_commit);
        amountEdit = (EditText) findViewById(R.id.renter_activity_amount_edit);
        paymentCommit = (TextView) findViewById(R.id.renter_activity_amount_payment_commit);
        amountTipsText = (TextView) findViewById(R.id.amount_tips);
        driverText = (TextView) findViewById(R.id.driver);

        // The manual amount entry stays hidden until checkCardBinding reports a bound card.
        amountEditLayout.setVisibility(View.GONE);
        driverText.setVisibility(View.GONE);
        amountEditCommit.setOnClickListener(this);
    }

    public void setListeners() {
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                {
                    if(amountEdit.getText().toString() != null && !amountEdit.getText().toString().equals("")){
                        // An empty field leaves payAmount at its previous value, so a commit after
                        // clearing uses the last amount typed or tapped.
                        try {
                            // Text that does not parse returns here before any visibility or price
                            // label changes.
                            payAmount = Float.parseFloat(amountEdit.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                    // Only the first coupon is checked here, while onWithdrawalDecided sums all of
                    // them. Typing 100 with a coupon worth 10 shows "售价：90.0元".
                    subsidyAmount = 0;
                    if(s != null && s.length() > 0){
                        amountEditCommit.setVisibility(View.VISIBLE);
                        paymentCommit.setVisibility(View.VISIBLE);
                        if(usableCoupons != null && usableCoupons.size() > 0){
                            String subsidyMoney = usableCoupons.get(0).checkUse(s.toString());
                            if(subsidyMoney != null && !subsidyMoney.equals("")){
                                subsidyAmount += Float.parseFloat(subsidyMoney);
                            }
                            paymentCommit.setText("售价："+(Float.parseFloat(s.toString()) - subsidyAmount)+"元");
                            paymentCommit.invalidate();

                        }else{
                            paymentCommit.setText("售价："+s.toString()+"元");
                            paymentCommit.invalidate();
                        }

                    }else{
                        amountEditCommit.setVisibility(View.GONE);
                        paymentCommit.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        amountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                {
                if (payInfos != null && payInfos.size() > 0) {
                        // 勾选所选月数内的账单
                        for (int i = 0; i < payInfos.size(); i++) {
                            // With position 1, monthOptions gives 2, so only the first two bills
                            // are checked. payAmount then takes the summary total for those bills.
                            if (i < monthOptions[position]) {
                                payInfos.get(i).setChecked(true);
                            } else {
                                payInfos.get(i).setChecked(false);
                            }
                        }
                        payAmount = Float.parseFloat(amountAdapter.getExpressions().get(position).getSubsidyMoney());
                    } else {
                        // With no bills loaded, the tap takes the fixed amount. This path skips
                        // the minimum of 10 that the typed-amount commit enforces.
                        payAmount = Float.parseFloat(amountAdapter.getExpressions().get(position).getPayment());
                    }
                checkWithdrawals();
                }

            }
        });
    }
    @Override
    public void onWithdrawalDecided(boolean isDoWithdrawals) {
        // subsidyAmount is cleared before this loop. It sums what each coupon grants; a coupon
        // returning nothing adds nothing.
        subsidyAmount = 0f;
        // usableCoupons must be non-null here, unlike the null check in the text watcher.
        if (usableCoupons.size() > 0) {
            String subsidyMoney = null;
            for (int i = 0; i < usableCoupons.size(); i++) {
            subsidyMoney = usableCoupons.get(i).checkUse(decimalFormat.format(payAmount));
            if (subsidyMoney != null && !subsidyMoney.equals("")) {
                    subsidyAmount += Float.parseFloat(subsidyMoney);
                }
            }
        } else {
            subsidyAmount = 0f;
        }
        // The balance covers whatever the subsidy leaves. With payAmount 100, subsidy 10 and balance
        // 200, withdrawalsMoney is 90 and subsidyAmount becomes 100, so 0 is charged. With balance
        // 30, withdrawalsMoney is 30, subsidyAmount is 40, and 60 is charged.
        if (isDoWithdrawals) {
            // When balance plus subsidy exactly equals payAmount, the else branch gives the same
            // result: with pay 100, subsidy 10 and balance 90, 90 is withdrawn and the subsidy
            // becomes 100.
            if (availableBalance + subsidyAmount > payAmount) {
                withdrawalsMoney = payAmount - subsidyAmount;
                subsidyAmount = payAmount;
            } else {
                withdrawalsMoney = availableBalance;
                subsidyAmount += availableBalance;

            }
        }
        // Property-fee orders skip the house and card checks and go straight to submitOrder.
        if(payType.equals("4")){
            submitOrder(houseId, decimalFormat.format(payAmount),
                    decimalFormat.format(payAmount - subsidyAmount),
                    decimalFormat.format(subsidyAmount), payType,isDoWithdrawals);
            if (isDoWithdrawals) {
                // Takes the withdrawal back out so only the coupon part remains. With pay 100,
                // coupons 10 and balance 200, subsidyAmount goes from 100 back to 10.
                subsidyAmount = subsidyAmount - withdrawalsMoney;
            }
        }else{
            if(houseId != null && !houseId.equals("")){
                if(isCardBound){
                    submitOrder(houseId, decimalFormat.format(payAmount),
                            decimalFormat.format(payAmount - subsidyAmount),
                            decimalFormat.format(subsidyAmount), payType,isDoWithdrawals);
                    // Non-property orders clear the subsidy, so the next commit starts over from
                    // zero.
                    subsidyAmount = 0;
                }else{
                    showToast("您还没有绑定水电卡，请去物业办理绑定");
                }
            }else{
                showToast("请先选择房间");
            }
        }
    }

    /**
     * Builds six entries for 50, 100, 200, 300, 500 and 1000, each with a zero subsidy. The
     * adapter is given the expressions list itself.
     */
    public void fillDefaultAmounts() {
        Expression expression = new Expression();
        expression.setPayment("50");
        expression.setSubsidyMoney("0");
        Expression expression2 = new Expression();
        expression2.setPayment("100");
        expression2.setSubsidyMoney("0");
        Expression expression3 = new Expression();
        expression3.setPayment("200");
        expression3.setSubsidyMoney("0");
        Expression expression4 = new Expression();
        expression4.setPayment("300");
        expression4.setSubsidyMoney("0");
        Expression expression5 = new Expression();
        expression5.setPayment("500");
        expression5.setSubsidyMoney("0");
        Expression expression6 = new Expression();
        expression6.setPayment("1000");
        expression6.setSubsidyMoney("0");

        expressions.add(expression);
        expressions.add(expression2);
        expressions.add(expression3);
        expressions.add(expression4);
        expressions.add(expression5);
        expressions.add(expression6);
        amountAdapter.setExpressions(expressions);
        amountAdapter.notifyDataSetChanged();
    }

    public void loadPayInfo() {
        // Each load replaces the bill list and rebuilds every month summary, so repeated house
        // choices do not pile up entries.
        PayInfoLoader.loadPayInfo(activity, payType, houseId, new PayInfoLoader.PayInfoCallback() {
            @Override
            public void onLoaded(ArrayList<PayInfo> data) {
                expressions.clear();
                summaryExpressions.clear();
                payInfos.clear();
                payInfos.addAll(data);
                // Options larger than the number of bills add nothing, and those are the largest
                // ones. Grid positions therefore still line up with monthOptions indexes.
                for (int i = 0; i < monthOptions.length; i++) {
                    fillMonthExpressions(monthOptions[i]);
                }
            }
        });
    }

    /**
     * Each bill's owed value is amount minus prepay_amount. The summary entry stores the bill
     * count as payment and the sum as subsidyMoney.
     */
    public void fillMonthExpressions(int number) {
        expressions.clear();
        // With bills owing 20, 30, 25 and 40, options 1, 2 and 3 add summaries 20.0, 50.0 and
        // 75.0, and options 6, 9 and 12 are skipped.
        if (number <= payInfos.size()) {
            String amount, prepayAmount;
            for (int i = 0; i < number; i++) {
                amount = payInfos.get(i).getAmount();
                prepayAmount = payInfos.get(i).getPrepay_amount();
                float num1 = Float.parseFloat(amount);
                float num2 = Float.parseFloat(prepayAmount);
                float result = num1 - num2;
                Expression ex = new Expression();
                ex.setPayment(number + "");
                ex.setSubsidyMoney(result + "");
                expressions.add(ex);
            }
            Expression ex = new Expression();
            float total = 0f;
            for (int i = 0; i < expressions.size(); i++) {
                total += Float.parseFloat(expressions.get(i).getSubsidyMoney());
            }
            ex.setSubsidyMoney(total + "");
            ex.setPayment(expressions.size() + "");
            summaryExpressions.add(ex);
            amountAdapter.setExpressions(summaryExpressions);
            amountAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Refreshes the balance each time the screen comes back, for example after returning from the
     * payment flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (messageHandler != null) {
            loadBalance(messageHandler);
        }
    }

    /**
     * what 0 shows the coupon status from usableCoupons, and what 4 shows the balance fields
     * amount and frozenBalance. Other values are ignored.
     */
    Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if(usableCoupons != null && usableCoupons.size() > 0){
                        // An isUsed value of "1" shows the coupon title, and any other value shows
                        // the already-used notice.
                        if(usableCoupons.get(0).getIsUsed().equals("1")){
                            activeText.setText(usableCoupons.get(0).getCoupon_title());
                            activeText.invalidate();
                        }else{
                            activeText.setText("该房间已使用过优惠券");
                            activeText.invalidate();
                        }

                    }else{
                        activeText.setText("您无可用优惠券");
                        activeText.invalidate();
                    }
                    break;
                case 4:
                    String moneyInfo = "我的零钱: " + decimalFormat.format(amount) + "元";
                    // The frozen part is shown only when it is greater than zero.
                    if (frozenBalance > 0f) {
                        moneyInfo = moneyInfo + " (已冻结零钱" + decimalFormat.format(frozenBalance) + "元)";
                    }
                    amountTipsText.setText(moneyInfo);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleRight:
                // Bill history needs a chosen house, because houseId is passed along with the fee
                // type.
                if(houseId !=null && !houseId.equals("")){
                    Intent intent = new Intent(activity,PropertyBillActivity.class);
                    intent.putExtra("houseId", houseId);
                    intent.putExtra("paymentType", payType);
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(activity, "请先选择房号", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.renter_activity_address_layout:
            {
                Intent intent = new Intent(activity,ChooseHouseActivity.class);
                activity.startActivityForResult(intent, REQUEST_CHOOSE_HOUSE);
            }break;

            case R.id.renter_activity_amount_edit_commit:
                // A typed amount below 10 is rejected here. An empty field keeps the last
                // payAmount, as noted in the text watcher.
                if (payAmount >= 10) {
                    checkWithdrawals();
                }else {
                    Toast.makeText(activity, "缴费金额必须大于10元!", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the house id and fee type. A state of "1" marks the card as bound and shows the manual
     * amount entry. Any other state hides it and shows the server message.
     */
    private void checkCardBinding() {
        final RequestParams params = new RequestParams();
        params.put("houseid", houseId);
        params.put("fee_type", payType);
        RestClient.post(ApiConfig.getFeeYktUrl, params, new DataResponseHandler(this,true,false){

            @Override
            public void handleResponse(String response) {
                super.handleResponse(response);
                LogUtil.log("MgqDataHandler", "response=" + response);
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // getState must not return null, because equals is called on it directly.
                if(resp.getState().equals("1")){
                    isCardBound = true;
                    amountEditLayout.setVisibility(View.VISIBLE);
                    driverText.setVisibility(View.VISIBLE);
                }else{
                    amountEditLayout.setVisibility(View.GONE);
                    driverText.setVisibility(View.GONE);
                    isCardBound = false;
                    showToast(""+resp.getMessage());
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CHOOSE_HOUSE){
            // A null result, such as leaving the chooser without picking, keeps the previous
            // house.
            if(data != null){
                addressText.setText(data.getStringExtra("choose_house_name"));
                houseId = data.getStringExtra("choose_house_id");
                // The cost label joins the stored commname with the service-center suffix.
                costText.setText(PrefsUtil.getString(activity, "commname")+"物业服务中心");
                // Coupons are reloaded for each new house, and the result is shown through
                // messageHandler.
                loadSubsidies(payType,messageHandler,houseId);
                if(payType.equals("4")){
                    loadPayInfo();
                }else{
                    checkCardBinding();
                }
            }
        }else if(requestCode == 2){
            // Passes a paid result from request 2 on to the caller and closes this screen.
            if(resultCode == RESULT_PAID){
                setResult(RESULT_PAID);
                finish();
            }
        }else{
            // Any other request code is treated as a payment result carrying pay_result in its
            // extras.
            if (data != null) {
                String str = "";
                String payResult = data.getExtras().getString("pay_result");
                // 支付成功则带结果返回
                if (payResult.equalsIgnoreCase("success")) {
                    setResult(RESULT_PAID);
                    finish();

                } else {

                    // A result other than fail or cancel leaves str empty, so the dialog opens
                    // with no message.
                    if (payResult.equalsIgnoreCase("fail")) {
                        str = "支付失败！";
                    } else if (payResult.equalsIgnoreCase("cancel")) {
                        str = "用户取消了支付";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("支付结果通知");
                    builder.setMessage(str);
                    builder.setInverseBackgroundForced(true);
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }
        }

    }

}
