/*
 * Lets the user pick billing periods for property fees on the current house, works out subsidies,
 * coupons and balance use, and submits the order through methods inherited from PayMentActivity.
 * payInfos is filtered into displayList, which the PayDetailAdapter shows with a trailing
 * "moreview" entry; that entry toggles whether entries with a state other than 0 appear. Each
 * change to the selected sum reaches the shared handler as message 1 carrying adapter.total. That
 * message resets discountAmount and recomputes time-limited subsidies, the matched full-amount
 * subsidy and coupons. House and discount choices come back through onActivityResult, which clears
 * subsidy state before sending message 2 or 1.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.activity.PayMentActivity;
import com.sf.myhome.bean.Expression;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.bean.Subsidy;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.JsonUtil;
import unnamed.PayDetailAdapter;
import unnamed.PayInfoLoader;

public class PropertyActivity extends PayMentActivity implements View.OnClickListener{

	/**
	 * Request codes that onActivityResult branches on for the house picker, the discount picker
	 * and the payment result.
	 */
	public static final int REQUEST_HOUSE = 0;
	public static final int REQUEST_DISCOUNT = 1;
	public static final int REQUEST_PAY_RESULT = 2;
	private TextView addressText;
	private RelativeLayout addressLayout,activeLayout;
	private ListView listView;
	private Button recordButton;
	private ArrayList<Object> displayList = new ArrayList<Object>();
	private PayDetailAdapter adapter;
	private Activity context;
	private TextView payButton,normalMoneyText,activeText,payMoneyText,discountText;
	private ArrayList<PayInfo> collapsedItems = new ArrayList<PayInfo>();
	private boolean allSelected=false;
	/**
	 * Total of subsidy and coupon deductions for the current selection, plus balance use while an
	 * order is submitted. Message 1 recomputes it from zero.
	 */
	private float discountAmount;
	/**
	 * Payment type code sent with every subsidy, pay-list, bill and order request from this
	 * screen.
	 */
	private String paymentType="4";
	/**
	 * Id of the full-amount subsidy chosen by applyTimeSubsidies and read by
	 * applyMatchedSubsidies; an empty string means none.
	 */
	private String matchedSubsidyId;
	private CheckBox selectAllCheckBox;
	/**
	 * Set from the discount picker's result; when false, a matched full-amount subsidy is not
	 * applied.
	 */
	public boolean hasDiscount = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.property_activity_layout);
		initTitleBar("物业费");
		// initViews must run first because it creates the adapter that buildDisplayList adds to.
		// buildDisplayList uses whatever payInfos holds at this point, and loadPayList replaces it
		// when its callback fires.
		initViews();
		buildDisplayList();
		loadSubsidies(paymentType,handler, getCurrentHouseId());
		loadBalance(handler);
		loadPayList();
		setupItemClick();
		MobclickAgent.onEvent(this, "物业缴费界面");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRight:
			Intent intent = new Intent(context,PropertyBillActivity.class);
			intent.putExtra("houseId", getCurrentHouseId());
			intent.putExtra("paymentType", paymentType);
			context.startActivity(intent);
			break;
		case R.id.property_activity_address_layout:
			Intent i = new Intent(context,SelectHouseActivity.class);
			i.putExtra("house_list_data", rooms);
			context.startActivityForResult(i, REQUEST_HOUSE);
			break;
		case R.id.property_activity_active_layout:
			// The discount picker opens only when fetchedItems holds at least one Subsidy; the
			// current selected total is passed along.
			boolean has = false;
			for (int j = 0; j < fetchedItems.size(); j++) {
				if (fetchedItems.get(j) instanceof Subsidy) {
					has = true;
				}
			}
			if (has) {
				Intent subsidyIntent = new Intent(context,DiscountActivity.class);
				subsidyIntent.putExtra("property_active_list_data",fetchedItems);
				subsidyIntent.putExtra("property_total_amount", adapter.total);
				context.startActivityForResult(subsidyIntent, REQUEST_DISCOUNT);
			}
			break;
		case R.id.property_activity_pay:
			// Paying requires a positive selected total before checkWithdrawals runs.
			if (adapter.total>0) {
				checkWithdrawals();
			}else{
				Toast.makeText(context, "您还没有选择缴费周期!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.property_activity_list_title_check:
			// Each click flips allSelected and alternates the two bulk actions: the first click
			// calls deselectAll, the next calls selectAll.
			if (!allSelected) {
				allSelected = true;
				deselectAll();
			}else {
				allSelected = false;
				selectAll();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks every unchecked PayInfo with state 0 and adds its amount to adapter.total; rows that
	 * are already checked are not counted twice. It then sends message 1 to recompute discounts
	 * and prices.
	 */
	public void selectAll(){
		for (int i = 0; i < displayList.size(); i++) {
			if (displayList.get(i) instanceof PayInfo) {
				PayInfo info=(PayInfo)displayList.get(i);
				if (info.getState()==0&&!info.isChecked()) {
					info.setChecked(true);
					adapter.total+=(Float.parseFloat(info.getAmount()));
				}
			}
		}
		Message msg = new Message();
		msg.obj=adapter.total;
		msg.what=1;
		handler.sendMessage(msg);
		adapter.setItems(displayList);					
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Unchecks every checked PayInfo, whatever its state, and subtracts its amount, so
	 * adapter.total drops to the sum of the rows still checked. It then refreshes the list and
	 * recomputes.
	 */
	public void deselectAll(){
		for (int i = 0; i < displayList.size(); i++) {
			if (displayList.get(i) instanceof PayInfo) {
				PayInfo info=(PayInfo)displayList.get(i);
				if (info.isChecked()) {
					info.setChecked(false);
					adapter.total-=(Float.parseFloat(info.getAmount()));
				}
			}
		}		
		adapter.setItems(displayList);					
		adapter.notifyDataSetChanged();
		Message msg = new Message();
		msg.obj=adapter.total;
		msg.what=1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Balance use is folded into discountAmount only for the order submission. Example with total
	 * 100 and discount 10: with balance 50, 60 is not above 100, so 50 is withdrawn, the discount
	 * becomes 60 and 40 is paid. With balance 200, 210 exceeds 100, so 90 is withdrawn, the
	 * discount becomes 100 and 0 is paid. Afterwards the withdrawn part is subtracted again,
	 * leaving the discount at 10 in both cases.
	 */
	@Override
	public void onWithdrawalDecided(boolean isWithdrawals){
		float paidFee;
		if (isWithdrawals) {
			if ((availableBalance+discountAmount)>adapter.total) {
				withdrawalsMoney=adapter.total-discountAmount;
				discountAmount=adapter.total;
			}else{
				withdrawalsMoney=availableBalance;
				discountAmount+=availableBalance;
			}
		}
		paidFee=adapter.total-discountAmount;
		submitOrder(getCurrentHouseId(), decimalFormat.format(adapter.total), decimalFormat.format(paidFee), decimalFormat.format(discountAmount),paymentType,isWithdrawals);
		if (isWithdrawals) {
			discountAmount-=withdrawalsMoney;
		}
	}

	/**
	 * Rebuilds displayList from payInfos: all entries when expanded, only state 0 entries when
	 * collapsed, and always ending with "moreview". adapter.total is not changed here; it is only
	 * resent as message 1.
	 */
	public void toggleMoreView(){
		displayList.clear();
		if (adapter.expanded) {
			displayList.addAll(payInfos);
		}else {
			for (PayInfo pay : payInfos) {
				if (pay.getState()==0) {
					displayList.add(pay);
				}
			}
		}
		Message msg = new Message();
		msg.obj=adapter.total;
		msg.what=1;
		handler.sendMessage(msg);
		displayList.add("moreview");
		adapter.setItems(displayList);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shared message dispatcher: 0 sets the offer label, 1 recomputes prices from the Float in
	 * obj, 2 applies a house change whose name is in obj, 3 shows a subsidy name, and 4 shows the
	 * available balance on the pay button.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (usableCoupons.size()>0) {
					// Label priority: the first usable coupon, then the first subsidy, then a
					// no-offers text.
					activeText.setText(usableCoupons.get(0).getCoupon_title());
				}else{
					if (subsidies.size() > 0) {
						activeText.setText(subsidies.get(0).getSubsidy_name());
					}else {
						activeText.setText("暂无优惠活动!");
					}
				}
				break;
			case 1:
				// Discounts are rebuilt from zero each time, so repeated messages do not pile up.
				// obj must be a Float, since it is cast here.
				discountAmount = 0;
				float sum=(Float)msg.obj;
				normalMoneyText.setText("原价"+decimalFormat.format(sum));
				// A sum below 1, such as 0.5 where (int)sum is 0, is treated like nothing selected
				// and clears all offers.
				if (sum==0||(int)sum==0) {
					resetDiscount();
				}else{
					// Order matters: time-limited subsidies add to discountAmount and pick
					// matchedSubsidyId. A matched full-amount subsidy then replaces the total with
					// its own amount, and coupons add on top.
					applyTimeSubsidies();
					applyMatchedSubsidies();
					discountText.setText("已优惠¥"+decimalFormat.format(discountAmount)+"元");
					payMoneyText.setText("¥"+decimalFormat.format(sum-discountAmount));
				}
				break;
			case 2:
				addressText.setText((String)msg.obj);
				// After a house change, subsidies and the pay list are fetched again for the new
				// house id.
				loadSubsidies(paymentType,handler, getCurrentHouseId());
				loadPayList();
				if (adapter == null) {
					adapter = new PayDetailAdapter(context, handler);
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:
				activeText.setText((String)msg.obj);
				break;
			case 4:
				// The balance text is added to the pay button only while amount is positive.
				if (amount > 0) {
					payButton.setText("立即缴费  (我的可用零钱: ¥"+decimalFormat.format(availableBalance)+"元)");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unchecks every subsidy and, when any exist, resets fetchedItems to the subsidy list so the
	 * discount picker shows them again. All displayed prices go to zero.
	 */
	public void resetDiscount(){
		for (Subsidy subsidy : subsidies) {
			subsidy.setChecked(false);
			subsidy.setMatch(false);
		}
		if (subsidies.size()>0) {
			fetchedItems.clear();
			fetchedItems.addAll(subsidies);
		}
		discountText.setText("已优惠¥0.00元");
		payMoneyText.setText("¥0.00");
		normalMoneyText.setText("原价0.0");
	}

	public void applyTimeSubsidies(){
		matchedSubsidyId = "";
		for (Subsidy subsidy : subsidies) {
			Expression exp = JsonUtil.parseObject(subsidy.getSubsidy_expression(), Expression.class);
			if (subsidy.getSubsidy_type().equals("1")) { //限时优惠
				// A time-limited subsidy applies when currentNum lies within its inclusive start
				// and end values; for example, start 8 and end 20 match 8, 15 and 20. Its money is
				// parsed as an integer and added.
				if (Integer.parseInt(exp.getStartTime())<=currentNum && Integer.parseInt(exp.getEndTime())>=currentNum) {
					discountAmount+=Integer.parseInt(exp.getSubsidyMoney());
					subsidy.setChecked(true);
					subsidy.setMatch(true);
				}else{
					subsidy.setChecked(false);
					subsidy.setMatch(false);
				}
			}else{ //满额优惠
				// Every matching full-amount subsidy overwrites matchedSubsidyId, so the last match in
				// the list decides it. A later one that does not match leaves it as it is.
				if (adapter.total>Integer.parseInt(exp.getPayment())){
					// The total must strictly exceed the threshold: with payment 100, a total of
					// exactly 100 does not match.
					matchedSubsidyId = subsidy.getSubsidy_id();
				}
			}
		}
	}
	
	public void applyMatchedSubsidies(){
		for (Subsidy subsidy : subsidies) {
			// Only the subsidy whose id equals matchedSubsidyId is considered, and it applies only
			// if it is type 2 and hasDiscount is true. Every subsidy with another id is unchecked.
			// The matched amount is assigned, not added, and the subsidy's name goes to the label
			// via message 3.
			if (subsidy.getSubsidy_id().equals(matchedSubsidyId)) {
				Expression exp = JsonUtil.parseObject(subsidy.getSubsidy_expression(), Expression.class);
				if (subsidy.getSubsidy_type().equals("2") && hasDiscount) {
					discountAmount=Integer.parseInt(exp.getSubsidyMoney());
					subsidy.setChecked(true);
					subsidy.setMatch(true);
					Message msg=new Message();
					msg.what=3;
					msg.obj=subsidy.getSubsidy_name();
					handler.sendMessage(msg);
				}
			}else {
				subsidy.setChecked(false);
				subsidy.setMatch(false);
			}
		}
		// Each usable coupon is asked, with the two-decimal total, how much it takes off. A null
		// or empty answer means it does not apply; every coupon that answers adds to the discount.
		if (usableCoupons.size()>0) {
			for (int i=0;i<usableCoupons.size();i++) {
				String amount=usableCoupons.get(i).checkUse(decimalFormat.format(adapter.total));
				if(amount!=null&&!amount.equals("")){
					discountAmount+=Float.parseFloat(amount);
				}
			}
		}
	}
	
	public void initViews(){
		recordButton = (Button)findViewById(R.id.titleRight);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setText("缴费记录");
		recordButton.setOnClickListener(this);
		addressText = (TextView)findViewById(R.id.property_activity_address);
		addressLayout = (RelativeLayout)findViewById(R.id.property_activity_address_layout);
		addressLayout.setOnClickListener(this);
		activeLayout = (RelativeLayout)findViewById(R.id.property_activity_active_layout);
		activeLayout.setOnClickListener(this);
		selectAllCheckBox = (CheckBox) findViewById(R.id.property_activity_list_title_check);
		selectAllCheckBox.setOnClickListener(this);
		payMoneyText = (TextView) findViewById(R.id.property_activity_pay_money);
		normalMoneyText = (TextView) findViewById(R.id.property_activity_nomal_money);
		discountText = (TextView) findViewById(R.id.property_activity_pay_discount);
		// The strike-through marks the original price shown beside the discounted one.
		normalMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		normalMoneyText.getPaint().setAntiAlias(true);
		payButton = (TextView) findViewById(R.id.property_activity_pay);
		activeText = (TextView) findViewById(R.id.property_activity_active);
		payButton.setOnClickListener(this);
		addressText.setText(getCurrentHouseName());
		listView = (ListView) findViewById(R.id.property_activity_listview);
		adapter = new PayDetailAdapter(this, handler);
		listView.setAdapter(adapter);
	}

	/**
	 * Adds only state 0 PayInfo entries and their amounts, adding onto adapter.total without
	 * clearing it. The house-change path zeroes the total before the list reloads.
	 */
	public void buildDisplayList(){
		int total=payInfos.size();
		for (int i = 0; i < total; i++) {
			if (payInfos.get(i).getState()==0) {
				displayList.add(payInfos.get(i));
				adapter.total+=Float.parseFloat((payInfos.get(i)).getAmount());
			}
		}
		// "moreview" always sits last, and the item click listener recognises it by this exact
		// text.
		displayList.add("moreview");
		adapter.setItems(displayList);
		adapter.notifyDataSetChanged();
	}
	
	public void setupItemClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// Positions map directly onto displayList. A click on the trailing "moreview"
				// entry flips adapter.expanded and rebuilds the list; PayInfo rows are not handled
				// here.
				Object o=displayList.get(position);
				if (o instanceof String){
					if (((String) o).equals("moreview")){
						if (!adapter.expanded){
							adapter.expanded=true;
						}else{
							adapter.expanded=false;
							displayList.remove(collapsedItems);
						}
						toggleMoreView();
					}
				}
			}
		});
	}
	
	public void loadPayList(){
		PayInfoLoader.loadPayInfo(context, paymentType, getCurrentHouseId(), new PayInfoLoader.PayInfoCallback() {
			@Override
			public void onLoaded(ArrayList<PayInfo> payInfoList) {
				// Both lists are emptied so the rebuilt list holds only the freshly loaded
				// entries; message 1 then recomputes prices.
				displayList.clear();
				payInfos.clear();
				payInfos.addAll(payInfoList);
				buildDisplayList();
				Message msg = new Message();
				msg.obj=adapter.total;
				msg.what=1;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A house result clears totals, expansion, subsidies, coupons and rooms, then replaces
		// rooms with the returned list. Message 2 carries the chosen room's path with "->"
		// removed, so "A->B" becomes "AB".
		if (requestCode == REQUEST_HOUSE) {
			if (data != null) {
				matchedSubsidyId = "";
				discountAmount = 0;
				adapter.total = 0;
				adapter.expanded = false;
				subsidies.clear();
				fetchedItems.clear();
				usableCoupons.clear();
				rooms.clear();
				rooms = (ArrayList)data.getSerializableExtra("house_list_data");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = (rooms.get(data.getIntExtra("house_select_position", 0)).getPathName()).replace("->", "");
				handler.sendMessage(msg);
			}
		}else if (requestCode == REQUEST_DISCOUNT) {
			// A discount result replaces fetchedItems with the picker's list and keeps its Subsidy
			// entries as the new subsidies. It then resends the returned total as message 1, so
			// prices are recomputed with the chosen offers.
			if (data != null) {
				matchedSubsidyId ="";
				discountAmount=0;
				subsidies.clear();
				fetchedItems.clear();
				float sum = data.getFloatExtra("property_total_amount", 0);
				fetchedItems = (ArrayList) data.getSerializableExtra("property_active_list_data");
				hasDiscount = data.getBooleanExtra("property_active_hasdiscount", false);
				for (int i = 0; i < fetchedItems.size(); i++) {
					if (fetchedItems.get(i) instanceof Subsidy) {
						Subsidy sub = (Subsidy) fetchedItems.get(i);
						subsidies.add(sub);
					}
				}
				Message msg = new Message();
				msg.obj = sum;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}else if (requestCode == REQUEST_PAY_RESULT) {
			// Result code 102 from the payment result screen is passed on to this screen's caller,
			// and this screen closes.
			if (resultCode == 102) {
				setResult(102);
				finish();
			}
		}
	}
}
