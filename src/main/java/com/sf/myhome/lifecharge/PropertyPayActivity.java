/*
 * Runs the payment screen for a property bill. initViews reads the totals, the discount entries,
 * the transaction number and the order number from the intent. It sorts the entries by
 * activity_type into subsidies ("10"), coupons ("30") and a life-credit amount ("40"), then sets
 * layout visibility and price text. onCreate builds the coupon and subsidy adapters over the lists
 * initViews filled. Tapping pay passes the transaction number to the UnionPay plugin, and
 * onActivityResult reads its pay_result, either returning result 102 and finishing or showing a
 * dialog.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.PayMentActivity;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.bean.Subsidy;
import com.sf.myhome.customview.TokenPayDialog;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PayInfoAdapter;
import unnamed.SubsidyAdapter;

/**
 * 物业费缴费
 * 
 */
public class PropertyPayActivity extends PayMentActivity implements View.OnClickListener{
	private Activity activity;
	private TextView costLabel;
	private TextView payButton;
	private TextView discountText;
	private TextView originalMoneyText;
	private TextView moneyText;
	private ListView subsidyListView;
	private ListView discountListView;
	private ListView orderListView;
	private LinearLayout discountEmptyLayout;
	private DecimalFormat priceFormat;
	// 账单的总额
	private double totalAmount;
	// 折扣总额
	private double discountAmount;
	// 优惠列表
	private ArrayList<HashMap<String, String>> activeList = new ArrayList<HashMap<String,String>>();
	// 优惠券列表
	private ArrayList<HashMap<String, String>> couponList = new ArrayList<HashMap<String,String>>();
	// 补贴列表
	private ArrayList<Subsidy> subsidyList = new ArrayList<Subsidy>();
	// 补贴适配器
	private SubsidyAdapter subsidyAdapter;
	// 优惠券适配器
	private CouponAdapter couponAdapter;
	// 补贴或优惠布局
	private LinearLayout subsidyDiscountLayout;
	private LinearLayout discountLayout;
	private LinearLayout orderLayout;
	// 交易流水号
	private String transactionNumber;
	private String orderNo;
	private String payPicUrl;
	private boolean hasLifeCredit;
	private float lifeCreditAmount = 0;
	private ArrayList<PayInfo> payInfoList = new ArrayList<PayInfo>();
	private PayInfoAdapter payInfoAdapter;
	// 收到银行卡信息后弹出支付对话框
	Handler bankCardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BankCard bankCard = (BankCard) msg.obj;
			new TokenPayDialog(activity, bankCard.getBankcard(), bankCard.getName(), bankCard.getPhone(), 1,
					orderNo, priceFormat.format(lifeCreditAmount));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Created before initViews because initViews formats prices with it; "0.00" always gives
		// two decimals, so 12.5 becomes "12.50".
		priceFormat = new DecimalFormat("0.00");
		setContentView(R.layout.property_pay_activity_layout);
		initTitleBar("支付");
		// Must run before the adapters below, which wrap couponList and subsidyList as initViews
		// fills them.
		initViews();
		
		loadBalance(new Handler());
		couponAdapter = new CouponAdapter(couponList);
		subsidyListView.setAdapter(couponAdapter);
		subsidyAdapter = new SubsidyAdapter(activity, subsidyList,
				null);
		discountListView.setAdapter(subsidyAdapter);
		couponAdapter.notifyDataSetChanged();
		subsidyAdapter.notifyDataSetChanged();
		// payInfoList here is the list read from the intent in initViews; with no entries,
		// payInfoAdapter stays null and the order list gets no adapter.
		if(payInfoList != null && payInfoList.size() >0){
			payInfoAdapter = new PayInfoAdapter(activity,payInfoList);
			orderListView.setAdapter(payInfoAdapter);
			payInfoAdapter.notifyDataSetChanged();
		}
		//友盟统计
		MobclickAgent.onEvent(PropertyPayActivity.this, "物业费支付界面");
	}
	/**
	 * 初始化控件 
	 * */
	public void initViews(){
		costLabel =(TextView)findViewById(R.id.property_pay_cost);
		costLabel.setText(PrefsUtil.getString(this, "commname")+"物业服务中心");
		payButton = (TextView)findViewById(R.id.property_activity_pay);
		discountText = (TextView)findViewById(R.id.property_pay_activity_discount);
		originalMoneyText = (TextView)findViewById(R.id.property_pay_activity_nomal_money);
		moneyText = (TextView)findViewById(R.id.property_pay_activity_money);
		originalMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		originalMoneyText.getPaint().setAntiAlias(true);//抗锯齿  
		discountEmptyLayout = (LinearLayout)findViewById(R.id.property_discount_empty_layout);
		subsidyListView = (ListView)findViewById(R.id.subsidy_discount_listview);
		discountListView = (ListView)findViewById(R.id.property_discount_listview);
		subsidyDiscountLayout = (LinearLayout)findViewById(R.id.subsidy_discount_layout);
		discountLayout = (LinearLayout)findViewById(R.id.property_discount_layout);
		orderLayout = (LinearLayout)findViewById(R.id.property_order_layout);
		orderListView = (ListView)findViewById(R.id.property_order_listview);
		payButton.setOnClickListener(this);
		
		//传值
		totalAmount = Double.parseDouble(getIntent().getStringExtra("property_totalAmount"));
		discountAmount = Double.parseDouble(getIntent().getStringExtra("property_discountAmount"));
		// Replaces the empty initial list with the intent's list, which must be present because
		// size() is called on it below.
		activeList = (ArrayList<HashMap<String, String>>)getIntent()
				.getSerializableExtra("property_activeList");
		transactionNumber = getIntent().getStringExtra("property_tn");
		orderNo = getIntent().getStringExtra("property_order_no");
		payPicUrl = PrefsUtil.getString(activity, "current_pay_pic_url");
		payInfoList = (ArrayList<PayInfo>)getIntent()
				.getSerializableExtra("property_subsidy_datas");
		if(payInfoList != null && payInfoList.size() >0){
			orderLayout.setVisibility(View.VISIBLE);
		}else{
			orderLayout.setVisibility(View.GONE);
		}
		// The empty state is shown only when there are no discount entries and no pay picture URL
		// is stored.
		if(activeList.size()<=0&&(payPicUrl==null || payPicUrl.equals(""))){
			discountEmptyLayout.setVisibility(View.VISIBLE);
			subsidyDiscountLayout.setVisibility(View.GONE);
		}else if(activeList.size()>0){
			// Each entry needs an activity_type. A later "40" entry overwrites an earlier credit
			// amount, and types other than 10, 30 and 40 are ignored.
			for(int i=0; i<activeList.size();i++){
				if(activeList.get(i).get("activity_type").equals("10")){
					Subsidy subsidy = new Subsidy();
					subsidy.setSubsidy_name(activeList.get(i).get("subsidy_name"));
					subsidy.setSubsidy_id(activeList.get(i).get("subsidy_id"));
					subsidy.setActivity_type(activeList.get(i).get("activity_type"));
					subsidyList.add(subsidy);
					discountLayout.setVisibility(View.VISIBLE);
					subsidyDiscountLayout.setVisibility(View.GONE);
				}else if(activeList.get(i).get("activity_type").equals("30")){
					couponList.add(activeList.get(i));
				}else if(activeList.get(i).get("activity_type").equals("40")){
					hasLifeCredit=true;
					lifeCreditAmount = Float.parseFloat(activeList.get(i).get("subsidy_amount"));
				}
			}
		}else{
			discountEmptyLayout.setVisibility(View.VISIBLE);
			subsidyDiscountLayout.setVisibility(View.GONE);
		}
		// Each pass overwrites the visibility, so only the last entry decides: types ["30","10"]
		// end with the coupon layout hidden and the empty layout shown. With no entries, the
		// earlier settings stand.
		for(int i=0; i<activeList.size();i++){
			if(activeList.get(i).get("activity_type").equals("30")){
				subsidyDiscountLayout.setVisibility(View.VISIBLE);
				discountEmptyLayout.setVisibility(View.GONE);
			}else{
				subsidyDiscountLayout.setVisibility(View.GONE);
				discountEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
		// With total 100, discount 30 and life credit 10, this shows "已优惠¥20.00元", original
		// "原价¥100.00" and payable "¥70.00". The shown discount leaves out the credit, while the
		// payable amount subtracts the whole discountAmount.
		discountText.setText("已优惠¥"+priceFormat.format(discountAmount-lifeCreditAmount)+"元");
		originalMoneyText.setText("原价¥"+priceFormat.format(totalAmount));
		moneyText.setText("¥"+priceFormat.format(totalAmount-discountAmount));
		// The credit is named on the button only when it is positive.
		if(lifeCreditAmount>0){
			payButton.setText("确认支付(已使用乐住零钱: ¥"+priceFormat.format(lifeCreditAmount)+")");
		}
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.property_activity_pay:
				// Without a transaction number the click does nothing.
				if(transactionNumber != null && !transactionNumber.equals("")){
					UPPayAssistEx.startPayByJAR(activity, com.unionpay.uppay.PayActivity.class, null, null, transactionNumber, "00");
				}
				break;
			default:
				break;
		}
	}
	
	/** 
	 * 
	 * 从支付控件获取值
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Without result data the screen stays as it is and no dialog is shown.
        if (data == null) {
            return;
        }
        String msg = "";
        // The extras must hold pay_result; it is compared case-insensitively.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
			// Result code 102 tells the caller the payment succeeded before this screen closes.
			setResult(102);
			finish();
        } else {
			// Any result other than fail or cancel leaves msg empty, so the dialog shows no
			// message.
			if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("支付结果通知");
	        builder.setMessage(msg);
	        builder.setInverseBackgroundForced(true);
	        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
  
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
		}
    }
	
	/**
	 * 优惠券适配器
	 * 
	 *
	 */
	public class CouponAdapter extends BaseAdapter
	{
		/**
		 * Holds the very list passed in, so entries added to couponList appear after
		 * notifyDataSetChanged.
		 */
		ArrayList<HashMap<String, String>> items;

		public CouponAdapter(ArrayList<HashMap<String, String>> data) {
			items = data;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取优惠券实例
			View view = LayoutInflater.from(activity).inflate(
					R.layout.coupon_item_view, null);
			ImageView layout = (ImageView) view.findViewById(R.id.coupon_backgroud);
			TextView share = (TextView) view.findViewById(R.id.coupon_share);
			share.setVisibility(View.GONE);
			if(payPicUrl != null  && !payPicUrl.equals("")){
				ImageLoader3.displayImage(R.drawable.water_subsidy,
						layout, payPicUrl);
			}
			return view;
		}

	}
}
