/*
 * Screen for paying a water or electricity bill: title_type "1" selects the electricity title and
 * any other value the water title, and the same value is passed on when loading subsidies and
 * submitting the order. Subsidies for the current house are loaded with messageHandler as the
 * callback. Message 0 fills the amount grid, one tile per subsidy expression, or six default
 * tiles. A tapped tile or a committed custom amount calls checkWithdrawals. onWithdrawalDecided
 * adds up subsidies, coupons and optional change balance and calls submitOrder. Typing an amount
 * posts message 2 to show the net price, and house picks and payment results return through
 * onActivityResult.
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

import com.sf.myhome.R;
import com.sf.myhome.activity.PayMentActivity;
import com.sf.myhome.bean.Expression;
import com.sf.myhome.bean.Subsidy;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

import unnamed.ChargeAmountAdapter;
import unnamed.JsonUtil;

/**
 * 水电费缴纳界面
 */
public class WaterChargeActivity extends PayMentActivity implements View.OnClickListener
{
    /**
     * Request code for SelectHouseActivity; onActivityResult treats every other request code as a
     * payment result.
     */
    public static final int REQUEST_PICK_HOUSE = 0x00;
    private Activity activity;
    private GridView amountGridView;
    private ChargeAmountAdapter amountAdapter;
    private TextView addressText;
    private TextView companyText;
    private TextView commitText;
    private TextView priceText;
    private TextView subsidyText;
    private TextView tipsText;
    private RelativeLayout addressLayout;
    private EditText amountEdit;// 自定义金额
    private Button paymentRecordButton;// 缴费记录
    private String titleType;// 类型
    /**
     * Set either from a tapped grid tile or from the custom amount field, and read by every
     * subsidy calculation.
     */
    private float paymentAmount;// 缴费金额
    /**
     * Running discount built up by the apply methods and the coupon loops; onWithdrawalDecided
     * resets it to 0 before and after each submission.
     */
    private float subsidyTotal;// 补贴总额
    /**
     * Id of the last non-time subsidy whose payment threshold the current amount reaches.
     */
    private String selectedSubsidyId;// 匹配到的缴费金额补贴ID
    private ArrayList<Object> pendingItems = new ArrayList<Object>();
    /**
     * Grid tiles map to this list by position, so position i is the expression parsed from
     * subsidies.get(i), or a default expression.
     */
    private ArrayList<Expression> expressions = new ArrayList<Expression>();// 缓存的补贴表达式
    /**
     * Index of the last expression whose threshold the typed amount reaches, or -1 if the first
     * threshold checked fails before any match.
     */
    private int selectedIndex = 0;// 选中的缴费列表项

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The adapter is attached before loadSubsidies, because message 0 writes the parsed
        // expressions into amountAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_charge_activity_layout);
        activity = this;
        initViews();
        amountAdapter = new ChargeAmountAdapter(this, false);
        amountGridView.setAdapter(amountAdapter);
        loadSubsidies(titleType, messageHandler, getCurrentHouseId());
        bindListeners();
        addressText.setText(getCurrentHouseName());
        companyText.setText("缴费单位：" + PrefsUtil.getString(this, "commname") + "物业服务中心");
    }

    public void initViews()
    {
        // Must run before loadSubsidies in onCreate, which passes titleType along.
        titleType = getIntent().getStringExtra("title_type");
        initTitleBar(titleType.equals("1") ? "电费缴纳" : "水费缴纳");
        paymentRecordButton = (Button) findViewById(R.id.titleRight);
        paymentRecordButton.setVisibility(View.VISIBLE);
        paymentRecordButton.setText("缴费记录");
        paymentRecordButton.setOnClickListener(this);
        amountGridView = (GridView) findViewById(R.id.charge_activity_amount_gridview);
        addressText = (TextView) findViewById(R.id.water_charge_activity_address);
        companyText = (TextView) findViewById(R.id.water_charge_activity_cost_text);
        commitText = (TextView) findViewById(R.id.charge_activity_amount_edit_commit);
        addressLayout = (RelativeLayout) findViewById(R.id.water_charge_activity_address_layout);
        amountEdit = (EditText) findViewById(R.id.charge_activity_amount_edit);
        priceText = (TextView) findViewById(R.id.charge_activity_amount_payment_commit);
        subsidyText = (TextView) findViewById(R.id.water_charge_active);
        tipsText = (TextView) findViewById(R.id.amount_tips);

    }

    public void bindListeners()
    {
        addressLayout.setOnClickListener(this);
        commitText.setOnClickListener(this);
        amountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // A lone "." is treated like empty input, so Float.parseFloat is never called on
                // it.
                if (s == null || s.length() <= 0 || s.toString().equals("."))
                {
                    commitText.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                }
                else
                {
                    commitText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                    boolean flag = false;
                    // Example with thresholds 50, 100, 200 and input 150: i=0 sets 0, i=1 sets 1,
                    // and at i=2 flag is already true so 1 stays. With input 30, i=0 sets -1, and
                    // no later entry can be reached either.
                    for (int i = 0; i < expressions.size(); i++)
                    {
                        if (Float.parseFloat(s.toString()) >= Float
                                .parseFloat(expressions.get(i).getPayment()))
                        {
                            selectedIndex = i;
                            flag = true;
                        }
                        else if (!flag)
                        {
                            selectedIndex = -1;
                        }
                    }
                    // Message 2 recomputes the net price from the text in amountEdit.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = selectedIndex;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        amountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3)
            {
                // The tile's threshold becomes the amount to pay; position indexes expressions
                // because the adapter was given that same list.
                paymentAmount = Float.parseFloat(expressions.get(position)
                        .getPayment());
                checkWithdrawals();
            }
        });
    }

    @Override
    public void onWithdrawalDecided(boolean isDoWithdrawals)
    {
        // Same subsidy and coupon tally as message 2, recomputed here so the submitted figures
        // match the current amount.
        subsidyTotal = 0;
        if (subsidies.size() > 0)
        {
            applyTimeSubsidies();
            applyPaymentSubsidies();
        }
        else
        {
            if (usableCoupons.size() > 0)
            {
                for (int i = 0; i < usableCoupons.size(); i++)
                {
                    String subsidyMoney = usableCoupons.get(i).checkUse(
                            decimalFormat.format(paymentAmount));
                    if (subsidyMoney != null && !subsidyMoney.equals(""))
                    {
                        subsidyTotal += Float.parseFloat(subsidyMoney);
                    }
                }
            }
            else
            {
                subsidyTotal = 0;
            }
        }
            // Example: paying 100 with a 10 subsidy and a balance of 200 gives 210 > 100, so 90
            // comes from change, subsidyTotal becomes 100 and 0 is left to pay. With a balance of
            // 50, 60 is not above 100, so all 50 is used, subsidyTotal is 60 and 40 is left.
            if (isDoWithdrawals)
            {
                if ((availableBalance + subsidyTotal) > paymentAmount)
                {
                    withdrawalsMoney = paymentAmount - subsidyTotal;
                    subsidyTotal = paymentAmount;
                }
                else
                {
                    withdrawalsMoney = availableBalance;
                    subsidyTotal += availableBalance;
                }

            }
            // Sends the gross amount, the net amount still to pay, and the combined discount, all
            // as decimalFormat strings.
            submitOrder(
                    getCurrentHouseId(),
                    decimalFormat.format(paymentAmount),
                    decimalFormat.format(paymentAmount - subsidyTotal),
                    decimalFormat.format(subsidyTotal),
                    titleType,
                    isDoWithdrawals);
            subsidyTotal = 0;
    }

    /**
     * 应用时段补贴
     */
    public void applyTimeSubsidies()
    {
        // Cleared first so an id picked for an earlier amount does not carry over.
        selectedSubsidyId = "";
        for (Subsidy subsidy : subsidies)
        {
            Expression expression = JsonUtil.parseObject(subsidy.getSubsidy_expression(), Expression.class);
            if (subsidy.getSubsidy_type().equals("1"))
            {
                // A type "1" subsidy applies when currentNum falls within startTime to endTime,
                // both ends included. Its money is parsed as an integer and added.
                if (Integer.parseInt(expression.getStartTime()) <= currentNum
                        && Integer.parseInt(expression.getEndTime()) >= currentNum)
                {
                    subsidyTotal += Integer.parseInt(expression
                            .getSubsidyMoney());
                    subsidy.setChecked(true);
                    subsidy.setMatch(true);
                }
                else
                {
                    subsidy.setChecked(false);
                    subsidy.setMatch(false);
                }
            }
            else
            {
                // Paying the threshold itself matches, as its tile shows. The id is overwritten
                // by each matching non-time subsidy, so the last match in the list decides the
                // result, and it stays "" when none matches.
                if (paymentAmount >= Float.parseFloat(expression.getPayment()))
                {
                    selectedSubsidyId = subsidy.getSubsidy_id();
                }
            }
        }

    }

    /**
     * 应用缴费金额补贴
     */
    public void applyPaymentSubsidies()
    {
        // Only the subsidy whose id equals selectedSubsidyId can be marked here. Every other
        // subsidy, time subsidies included, is unchecked and unmatched.
        for (Subsidy subsidy : subsidies)
        {
            if (subsidy.getSubsidy_id().equals(selectedSubsidyId))
            {
                Expression expression = JsonUtil.parseObject(subsidy.getSubsidy_expression(), Expression.class);
                if (subsidy.getSubsidy_type().equals("2"))
                {
                    // Assignment, not addition, so a type "2" match replaces any time-subsidy
                    // amount that applyTimeSubsidies added.
                    subsidyTotal = Float.parseFloat(expression
                            .getSubsidyMoney());
                    subsidy.setChecked(true);
                    subsidy.setMatch(true);
                }
            }
            else
            {
                subsidy.setChecked(false);
                subsidy.setMatch(false);
            }
        }
        // Coupons are added on top of subsidies. checkUse receives the formatted amount, and a
        // null or empty result means the coupon does not apply.
        if (usableCoupons.size() > 0)
        {
            for (int i = 0; i < usableCoupons.size(); i++)
            {
                String subsidyMoney = usableCoupons.get(i).checkUse(
                        decimalFormat.format(paymentAmount));
                if (subsidyMoney != null && !subsidyMoney.equals(""))
                {
                    subsidyTotal += Float.parseFloat(subsidyMoney);
                }
            }
        }
    }

    /*
     * 配置默认的补贴表达式
     */
    public void addDefaultExpressions()
    {
        // Six fixed tiles, 50 to 1000, each with a zero subsidy, used when no subsidy expressions
        // exist.
        Expression expression1 = new Expression();
        expression1.setPayment("50");
        expression1.setSubsidyMoney("0");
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
        expressions.add(expression1);
        expressions.add(expression2);
        expressions.add(expression3);
        expressions.add(expression4);
        expressions.add(expression5);
        expressions.add(expression6);
        amountAdapter.setExpressions(expressions);
        amountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.titleRight:
            // Opens PropertyBillActivity with the current house and the water or electricity type.
            Intent intent2 = new Intent(activity, PropertyBillActivity.class);
            intent2.putExtra("houseId", getCurrentHouseId());
            intent2.putExtra("paymentType", titleType);
            activity.startActivity(intent2);
            break;
        case R.id.water_charge_activity_address_layout:
            Intent intent = new Intent(activity, SelectHouseActivity.class);
            // The house list goes out and returns through onActivityResult, which replaces rooms
            // with the list sent back.
            intent.putExtra("house_list_data", rooms);
            activity.startActivityForResult(intent, REQUEST_PICK_HOUSE);
            break;
        case R.id.charge_activity_amount_edit_commit:
            // Rejects an empty field or a value below 10 before anything else runs.
            if (amountEdit.getText().toString() == null
                    || amountEdit.getText().toString().equals("")
                    || Integer.parseInt(amountEdit.getText().toString()) < 10)
            {
                Toast.makeText(activity, "缴费金额必须大于10元!",
                        Toast.LENGTH_LONG).show();
                return;
            }
            checkWithdrawals();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (messageHandler != null)
        {
            loadBalance(messageHandler);
        }
    }

    /**
     * Shared callback for loadSubsidies, loadBalance, house selection and custom input; the what
     * codes are 0, 1, 2 and 4.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 0:
                // 补贴数据加载完成,加载缴费表达式
                // 显示第一个补贴或优惠券的名称
                if (subsidies.size()> 0) 
                {
					// Shows the first subsidy's name or, if there are none, the first coupon's
					// title; with neither, the text is left as it was.
					subsidyText.setText(subsidies.get(0).getSubsidy_name());
				}
                else if (usableCoupons.size()>0) 
				{
                	subsidyText.setText(usableCoupons.get(0).getCoupon_title());
				}
			
                // Rebuilt in the same order as subsidies so grid positions line up with subsidy
                // entries.
                expressions.clear();
                for (int i = 0; i < subsidies.size(); i++)
                {
                    Subsidy subsidy = subsidies.get(i);
                    Expression expression = JsonUtil.parseObject(subsidy.getSubsidy_expression(), Expression.class);
                    expressions.add(expression);
                }
                if (expressions.size() == 0)
                {
                    // 如果没有补贴表达式,则配置默认的补贴表达式
                    addDefaultExpressions();
                }
                amountAdapter.setExpressions(expressions);
                amountAdapter.notifyDataSetChanged();
                break;
            case 1:
                // 房间选择返回
                addressText.setText(((String) msg.obj).trim());
                loadSubsidies(titleType, messageHandler, getCurrentHouseId());
                break;
            case 2:
                // 自定义缴费金额
                if (amountEdit.getText().toString() != null
                        && !amountEdit.getText().toString().equals(""))
                {
                    // If the field is empty, the previous paymentAmount is kept.
                    paymentAmount = Float.parseFloat(amountEdit.getText()
                            .toString());
                }
                subsidyTotal = 0;
                if (subsidies.size() > 0)
                {
                    applyTimeSubsidies();
                    applyPaymentSubsidies();
                }
                else
                {
                    if (usableCoupons.size() > 0)
                    {
                        for (int i = 0; i < usableCoupons.size(); i++)
                        {
                            String subsidyMoney = usableCoupons.get(i)
                                    .checkUse(
                                            decimalFormat
                                                    .format(paymentAmount));
                            if (subsidyMoney != null && !subsidyMoney.equals(""))
                            {
                                subsidyTotal += Float.parseFloat(subsidyMoney);
                            }
                        }
                    }
                }
                // Shows the amount minus subsidies and coupons only; change balance is applied
                // only in onWithdrawalDecided.
                priceText.setText("售价："
                        + decimalFormat.format((paymentAmount - subsidyTotal))
                        + "元");
                priceText.invalidate();
                break;
            case 4:
                // 零钱余额加载完成
                String balanceMessage = "我的零钱: " + decimalFormat.format(amount) + "元";
                if (frozenBalance > 0)
                {
                    balanceMessage += " (已冻结零钱" + decimalFormat.format(frozenBalance)
                            + "元)";
                }
                tipsText.setText(balanceMessage);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int arg1, Intent data)
    {
        // Any request code other than REQUEST_PICK_HOUSE is treated as returning a payment
        // result.
        if (requestCode == REQUEST_PICK_HOUSE)
        {
            // A null intent, as when the picker closes without a result, leaves the house
            // unchanged.
            if (data != null)
            {
                rooms = (ArrayList) data
                        .getSerializableExtra("house_list_data");
                Message message = new Message();
                // house_select_position defaults to 0, the first house in the returned list.
                message.obj = rooms
                        .get(data.getIntExtra("house_select_position", 0))
                        .getPathName().replace("->", "");
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        }
        else
        {
            if (data != null)
            {
                String msg = "";
                // Compared case-insensitively. "success" returns result code 102 and closes this
                // screen; every other value shows a dialog.
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success"))
                {
                    setResult(102);
                    finish();
                }
                else
                {
                    // A result other than "fail" or "cancel" leaves msg empty, so the dialog shows
                    // only its title.
                    if (str.equalsIgnoreCase("fail"))
                    {
                        msg = "支付失败！";
                    }
                    else if (str.equalsIgnoreCase("cancel"))
                    {
                        msg = "用户取消了支付";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("支付结果通知");
                    builder.setMessage(msg);
                    builder.setInverseBackgroundForced(true);
                    builder.setNegativeButton("确定",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }
    }
}
