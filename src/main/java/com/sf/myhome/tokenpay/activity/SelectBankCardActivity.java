/*
 * Lists the user's bank cards and the coupons fetched with state "0" in an expandable list that
 * cannot be collapsed, shows the wallet balance, and starts withdrawals. Loading runs as a chain.
 * loadBankCards fills the card group at index 0, always ending it with an add entry, and then
 * calls loadCoupons, which places the coupon group at index 1 with a history entry last. A
 * broadcast reruns this chain, and onResume refreshes the balance and the pay-password flag. A tap
 * on a card either returns it as the activity result or, when opened from the pocket screen, calls
 * BankCardManager.unbindBankCard. A long press on a card offers unbinding.
 */
package com.sf.myhome.tokenpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.PocketMoneyActivity;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.bean.Coupon;
import com.sf.myhome.bean.FamilyMember;
import com.sf.myhome.customview.SectionTitleListView;
import com.sf.myhome.customview.SlideView;
import com.sf.myhome.customview.AddBankCardDialog;
import com.sf.myhome.lifecharge.CouponHistoryActivity;
import com.sf.myhome.tools.BankCardUtils;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.withdrawals.WithdrawalsActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.JsonArray;
import unnamed.BankCardManager;
import unnamed.CouponRequests;
import unnamed.WalletLoader;
import unnamed.InviteManager;
import unnamed.BankCardService;
import unnamed.WithdrawPasswordDialog;
import unnamed.ExpandableCardAdapter;
import unnamed.BankCardPswPopup;
import unnamed.JsonObject;

public class SelectBankCardActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Group and child of the last long-pressed child row; the unbind dialog's confirm handler
	 * reads selectedChild to remove that row.
	 */
	private int selectedGroup;
	private int selectedChild;

	/**
	 * Holds BankCard objects followed by String entries, and is handed as the same list instance
	 * to the adapter's card group. It is set to null in onDestroy, and the load callbacks check
	 * for that to drop late results.
	 */
	private ArrayList<Object> bankCards = new ArrayList<Object>();
	private ArrayList<Object> coupons = new ArrayList<Object>();
	// a long press also delivers a child click, which is skipped
	private boolean suppressNextClick;

	private DecimalFormat decimalFormat;
	private Activity activity;
	private SectionTitleListView cardListView;
	private ExpandableCardAdapter cardAdapter;

	private TextView withdrawalsView;
	private TextView balanceView;
	/**
	 * Last balance reported by WalletLoader, 0 until the first load; it is passed to the
	 * withdrawal screen or dialog.
	 */
	private float balanceAmount = 0;

	private TextView frozenWithdrawalsView;
	private LinearLayout frozenWithdrawalsLayout;		
	private Button securityButton;
	private BankCardPswPopup securityHelper;		
	private SlideView slideView;
	private boolean openedFromPocket;
	private TextView detailView;
	/**
	 * False only when WalletLoader reports isfulfill "0"; it decides between WithdrawalsActivity
	 * and WithdrawPasswordDialog.
	 */
	private boolean hasPayPassword;
	private float frozenAmount = 0;

	/**
	 * Reloads the cards, and through them the coupons, when the bankcard_info broadcast arrives.
	 */
	private BroadcastReceiver bankCardReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.sf.myhome.bankcard_info".equals(intent.getAction())){
				loadBankCards();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_select_bankcard_layout);
		securityButton = (Button) findViewById(R.id.titleRight);
		securityButton.setVisibility(View.VISIBLE);

		securityButton.setText("支付安全");		
		securityButton.setOnClickListener(this);

		// When opened from the pocket screen, a card tap goes through BankCardManager instead of
		// returning a result.
		openedFromPocket = this.getIntent().getBooleanExtra("is_open_pocket", false);

		if(openedFromPocket){
			initTitleBar("我的钱包");
		}else{
			initTitleBar("银行卡");	
		}
		this.decimalFormat = new DecimalFormat("0.00");	
		securityHelper = new BankCardPswPopup(activity);		
		cardListView = (SectionTitleListView) findViewById(R.id.bankCard_listview);			
		withdrawalsView = (TextView) findViewById(R.id.withdrawals);
		balanceView = (TextView) findViewById(R.id.balance);
		detailView = (TextView) findViewById(R.id.detail);
		frozenWithdrawalsView = (TextView) findViewById(R.id.bankcard_freeze_withdralas);	
		frozenWithdrawalsLayout = (LinearLayout) findViewById(R.id.bankcard_freeze_withdralas_layout);			
		withdrawalsView.setOnClickListener(this);
		detailView.setOnClickListener(this);				
		loadBankCards();
		this.cardAdapter = new ExpandableCardAdapter(this,cardListView);
		cardListView.setAdapter(cardAdapter);		
		setListeners();
		// Expands the groups that exist at this point; group clicks are consumed in setListeners,
		// so tapping a header never collapses it.
		for (int i = 0; i < cardAdapter.getGroupCount(); i++) {			
			cardListView.expandGroup(i);
		}

		MobclickAgent.onEvent(this,((TextView)findViewById(R.id.tv_title)).getText().toString());

		IntentFilter bankCardFilter=new IntentFilter(); 
		bankCardFilter.addAction("com.sf.myhome.bankcard_info");
		bankCardFilter.setPriority(Integer.MAX_VALUE);
		activity.registerReceiver(bankCardReceiver, bankCardFilter);		
		// Long presses on the list reach onCreateContextMenu, which shows its own dialog and adds
		// no menu items.
		registerForContextMenu(cardListView);			
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Set first so that the child click that follows a long press is ignored; it is cleared
		// for non-child rows because no child click follows them.
		suppressNextClick = true;

		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		if (ExpandableListView.getPackedPositionType(info.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			suppressNextClick = false;
			return;
		}
		selectedGroup = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		selectedChild = ExpandableListView.getPackedPositionChild(info.packedPosition);		
		final Object obj = cardAdapter.groups.get(selectedGroup).getChildrenList().get(selectedChild);

		// Only BankCard rows react. A card with a non-empty number gets an unbind confirmation. A
		// card without a number calls InviteManager.updateFamilyMember when the stored volunteerid
		// is "1" and otherwise shows a no-permission toast. String and Coupon rows do nothing
		// here.
		if (obj instanceof BankCard)
			if(((BankCard)obj).getBankcard()!=null && !((BankCard)obj).getBankcard().equals("")){
				new AlertDialog.Builder(activity)  
				.setTitle("提醒")  
				.setMessage("您确定要解除绑定此卡?")  
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) {  								
						// Removes the row from cardGroup by the long-pressed index before calling
						// BankCardManager, so the row disappears at once whatever that call does.
						cardAdapter.cardGroup.getChildrenList().remove(selectedChild);
						cardAdapter.notifyDataSetChanged();
						BankCardManager.bindBankCard(activity,((BankCard)obj).getBankcard());
					}  							
				})  
				.setNegativeButton("取消", null)  
				.create().show();	
			}else if(PrefsUtil.getString(activity, "volunteerid").equals("1")){
				InviteManager.updateFamilyMember(activity,(FamilyMember)null);
			}else{
				Toast.makeText(activity, "家庭成员无此操作权限", Toast.LENGTH_LONG).show();
			}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	public void setListeners(){

		cardListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					final int groupPosition, final int childPosition, long arg4) {
				// Consumes the click that accompanies a long press and resets the flag for the
				// next tap.
				if (suppressNextClick) {
					suppressNextClick = false;
				} else {					
					final Object obj = cardAdapter.groups.get(groupPosition).getChildrenList().get(childPosition);
					if (obj instanceof BankCard) {
						if(!openedFromPocket){
							((BankCard) obj).setSelect(!((BankCard) obj).isSelect());
							Intent intent = new Intent();
							intent.putExtra("select_bank_card_datas",(BankCard)obj);
							activity.setResult(Activity.RESULT_OK,intent);
							finish();							
						}else{
							BankCardManager.unbindBankCard(activity,((BankCard)obj).getBankcard(), new BankCardManager.UpdateCallback(){
								@Override
								public void onSuccess() {
									// On success, clears the flag on every card in the tapped
									// group and then sets it on the tapped card, so exactly one
									// card is selected.
									for(int i = 0;i < cardAdapter.groups.get(groupPosition).getChildrenList().size();i++){
										if(cardAdapter.groups.get(groupPosition).getChildrenList().get(i) instanceof BankCard)
											((BankCard)cardAdapter.groups.get(groupPosition).getChildrenList().get(i)).setSelect(false);									
									}								

									((BankCard) obj).setSelect(true);
									cardAdapter.notifyDataSetChanged();		
								}							
							});
						}				
					}else if(obj instanceof String){						
						// The history entry opens CouponHistoryActivity; any other string, such as
						// the "add new bankcard" entry, opens AddBankCardDialog.
						if (((String)obj).equals("历史优惠券")) {
							Intent intent = new Intent(activity, CouponHistoryActivity.class);
							startActivity(intent);
						}

						else
							new AddBankCardDialog(activity);											
					}
				}
				return false;
			}
		});

		cardListView
		.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes every group click, so the groups stay expanded.
				return true;
			}
		});
	}

	public void loadBalance(){
		
		WalletLoader.loadWallet(activity,new WalletLoader.WalletCallback() {

			@Override
			public void onLoaded(float balance, float frozen_balances,
					String isfulfill) {
				balanceAmount = balance;
				// Any isfulfill value other than "0" counts as having a pay password.
				if(isfulfill.equals("0"))
					hasPayPassword = false;
				else
					hasPayPassword = true;

				balanceView.setText(decimalFormat.format(balance));
				balanceView.invalidate();
				// A frozen amount of 0 or less hides the notice; otherwise the amount is shown
				// with the "0.00" pattern, for example 12.5 becomes "12.50".
				if(frozen_balances <= 0){
					frozenWithdrawalsLayout.setVisibility(View.GONE);
				}else{
					frozenWithdrawalsLayout.setVisibility(View.VISIBLE);
					frozenWithdrawalsView.setText("您有一个正在进行中的订单，已使用零钱"+decimalFormat.format(frozen_balances)+"元");
				}
			}
		});		
	}

	public void loadBankCards(){
		BankCardService.loadBankCards(activity,new BankCardService.BankCardCallback() {

			@Override
			public void onBankCards(JsonArray bankCards) {
				// bankCards is null after onDestroy, so a response that arrives late is ignored.
				if (SelectBankCardActivity.this.bankCards == null)
					return;
				SelectBankCardActivity.this.bankCards.clear();
				// An empty or missing result still shows the card group with only the add entry,
				// and the chain continues to the coupons.
				if(bankCards == null || bankCards.size() <= 0){
					SelectBankCardActivity.this.bankCards.add("add new bankcard");	
					// The group is inserted at index 0 only when it is absent, so repeated loads
					// don't duplicate it.
					if(!cardAdapter.groups.contains(cardAdapter.cardGroup))
						cardAdapter.groups.add(0,cardAdapter.cardGroup);
					cardAdapter.cardGroup.setChildrenList(SelectBankCardActivity.this.bankCards);
					cardAdapter.notifyDataSetChanged();					
					loadCoupons();
					return;
				}

				for(int i = 0; i < bankCards.size(); i++){
					JsonObject o = bankCards.getJSONObject(i);
					BankCard bankCard = new BankCard();
					bankCard.setBankcard(o.getString("accNo"));
					bankCard.setPhone(o.getString("phoneNo"));
					// isDefaultPay seeds the selection flag that the withdrawal button later
					// searches for.
					bankCard.setSelect(o.getBooleanValue("isDefaultPay"));				
					BankCardUtils.fillBankInfo(bankCard);
					SelectBankCardActivity.this.bankCards.add(bankCard);	
				}
				SelectBankCardActivity.this.bankCards.add("add new bankcard");		
				if(!cardAdapter.groups.contains(cardAdapter.cardGroup))
					cardAdapter.groups.add(0,cardAdapter.cardGroup);
				cardAdapter.cardGroup.setChildrenList(SelectBankCardActivity.this.bankCards);
				cardAdapter.notifyDataSetChanged();						
				loadCoupons();
			}
		});
	}

	public void loadCoupons(){
			CouponRequests.fetchCouponsByState(activity, "0", new CouponRequests.CouponByStateCallback() {

				@Override
				public void onCoupons(ArrayList<Coupon> coupons) {
					if (SelectBankCardActivity.this.coupons == null)
						return;
					SelectBankCardActivity.this.coupons.clear();
					SelectBankCardActivity.this.coupons.addAll(coupons);

					// Index 1 relies on the card group already being at index 0; loadCoupons is
					// only called after loadBankCards has inserted that group.
					if(!cardAdapter.groups.contains(cardAdapter.couponGroup))
						cardAdapter.groups.add(1,cardAdapter.couponGroup);							

					// Appended after the coupons so that the history entry is always the last
					// child.
					SelectBankCardActivity.this.coupons.add("历史优惠券");											
					cardAdapter.couponGroup.setChildrenList(SelectBankCardActivity.this.coupons);
					cardAdapter.notifyDataSetChanged();										
				}
			});						
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the lists lets pending load callbacks detect that the activity is gone.
		bankCards.clear();
		bankCards = null;
		coupons.clear();
		coupons = null;
		activity.unregisterReceiver(bankCardReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.titleRight:
			securityHelper.toggleAtAnchor(securityButton);			
			break;	
		case R.id.detail:
			Intent intent = new Intent(activity, PocketMoneyActivity.class);
			activity.startActivity(intent);	
			break;
		case R.id.withdrawals:
			BankCard selectedCard = null;
			// Picks the last selected card in group 0. If no card is selected but the first child
			// is a card, that card is used. For example, with A unselected, B selected and the add
			// entry, B is chosen; with only the add entry, none is chosen and the toast is shown.
			if(cardAdapter != null && cardAdapter.groups != null && cardAdapter.groups.size() > 0 && cardAdapter.groups.get(0).getChildrenList() != null && cardAdapter.groups.get(0).getChildrenList().size() > 0){
				for(int i = 0; i< cardAdapter.groups.get(0).getChildrenList().size(); i++){
					if(cardAdapter.groups.get(0).getChildrenList().get(i) instanceof BankCard && ((BankCard)cardAdapter.groups.get(0).getChildrenList().get(i)).isSelect()){
						selectedCard = (BankCard) cardAdapter.groups.get(0).getChildrenList().get(i);
					}
				}

				if(selectedCard == null && cardAdapter.groups.get(0).getChildrenList().get(0) instanceof BankCard)
					selectedCard = (BankCard) cardAdapter.groups.get(0).getChildrenList().get(0);
			}

			if(selectedCard != null){
				// With a pay password the withdrawal screen opens directly; otherwise
				// WithdrawPasswordDialog receives the same card and balance.
				if(hasPayPassword){
					Intent intent2 = new Intent(activity,WithdrawalsActivity.class);
					intent2.putExtra("default_bankCard", selectedCard);
					intent2.putExtra("withdrawals_all_amount", balanceAmount);
					activity.startActivity(intent2);	
				}else{
					new WithdrawPasswordDialog(activity,selectedCard,balanceAmount);
				}
			}else{
				Toast.makeText(activity, "请先绑定银行卡!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
			// The balance and the pay-password flag are refreshed on every resume, not only at
			// creation.
			loadBalance();
	}
}
