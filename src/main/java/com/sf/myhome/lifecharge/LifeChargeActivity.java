/*
 * Shows the fee categories for the user's community and sends each tap to a query, payment or
 * binding screen. On creation it reads the community, user and house from the application object
 * and preferences. It then starts two requests: one fills openedServices with the service codes
 * the community has enabled, and the other asks UtilityTypeRequests for the water and electric
 * modes. The click handler reads these fields at tap time, so taps made before the responses
 * arrive meet the defaults: an empty code string and null modes. Screens started with request code
 * 100 that finish with result 102 lead on to PayResultActivity.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.TabItem;
import com.sf.myhome.customview.BindHouseDialog;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonObject;
import unnamed.JsonUtil;
import unnamed.PropertyPayDialog;
import unnamed.TabAdapter;
import unnamed.UnfilledOrderChecker;
import unnamed.UtilityTypeRequests;

public class LifeChargeActivity extends BaseActivity {
	
	private Activity activity;
	private ListView listView;
	private TabAdapter adapter;
	private String communityId;
	private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
	/**
	 * Fee mode codes set by the fetchUtilityTypes callback. A value of "2" sends the matching tile
	 * through the online charge check, and null or any other value sends it to SearchCostActivity.
	 */
	private String waterState,electricState;
	/**
	 * Holds the data field returned by getPayTypeUrl. A tile counts as enabled when its code
	 * appears anywhere in this string: 1 electric, 2 water, 4 property, 5 parking. It stays empty
	 * until the response arrives, so early taps report the service as not opened.
	 */
	private String openedServices="";

	private String userId = "";
	private String username = "";
	private String houseId = "";
	private String houseName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		setContentView(R.layout.life_charge_activity_layout);
		initTitleBar("生活缴费");
		
		initTabItems();

		initData();

		// The callback may complete after the list is already shown; this works because the click
		// handler reads the two fields only when a row is tapped.
		UtilityTypeRequests.fetchUtilityTypes(activity,((DemoApp)this.getApplicationContext()).commId,new UtilityTypeRequests.UtilityTypeCallback(){
			@Override
			public void onTypes(String waterType,String electric){
				LifeChargeActivity.this.waterState=waterType;
				LifeChargeActivity.this.electricState=electric;
			}
		});

		listView = (ListView) findViewById(R.id.life_charge_listview);
		adapter = new TabAdapter(activity,tabItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes tabItems in the order initTabItems added them. The branches
				// below match on the title text, so changing a title string disables its branch.
				final TabItem item = tabItems.get(position);
				final String houses = PrefsUtil.getString(activity, "houses");
				if(item.getTitle().equals("电费")){
					if(electricState!=null&&electricState.equals("2")){
						if(openedServices.indexOf("1")==-1){
							ToastUtil.show("本小区暂未开通该功能");
						}else{
							if(isWechatBound()){
								// Only after both binding checks pass does checkChargeStatus ask
								// the server whether this house can pay electricity online, as fee
								// type 1.
								if (hasBoundHouse(activity, "1")) {
									checkChargeStatus(1);
								}
							}
						}
					}else{
						Intent intent = new Intent(activity, SearchCostActivity.class);
						intent.putExtra("life_charge_title", tabItems.get(position).getTitle());
						// The type sent is the row position plus one. With the fixed order 物业费,
						// 水费, 电费, 停车费, this gives 3 here and 2 for 水费.
						intent.putExtra("life_charge_type", position+1);
						activity.startActivity(intent);	
					}

				}else if(item.getTitle().equals("水费")){

					if(waterState!=null&&waterState.equals("2")){
						if(openedServices.indexOf("2")==-1){
							ToastUtil.show("本小区暂未开通该功能");
						}else{
							if(isWechatBound()){
                                if (hasBoundHouse(activity, "2")) {
                                	checkChargeStatus(2);
                                }
							}							
						}	
					}else{

						Intent intent = new Intent(activity, SearchCostActivity.class);
						intent.putExtra("life_charge_title", tabItems.get(position).getTitle());
						intent.putExtra("life_charge_type", position+1);
						activity.startActivity(intent);	
					}
				}else if(item.getTitle().equals("燃气费")){
					ToastUtil.show("本小区暂未开通该功能");
				}else if(item.getTitle().equals("物业费")){
					if(isUserLoggedIn(activity)){

						if(openedServices.indexOf("4")==-1){
							ToastUtil.show("本小区暂未开通该功能");
						}else{
							// The server check for an unfinished order runs first. If one exists,
							// PropertyPayDialog opens with that order instead of starting a new
							// payment.
							UnfilledOrderChecker.checkUnfilledOrder(activity,new UnfilledOrderChecker.UnfilledOrderCallback(){
								@Override
								public void onChecked(boolean isUnfilledOrder,JsonObject obj){
									if(isUnfilledOrder){
										new PropertyPayDialog(activity,obj);
									}else{
										// A missing or very short houses preference counts as no
										// bound house, for example "[]" with length 2. Three
										// listed community ids go to the renter screen with pay
										// type 4, and all others get the house-binding dialog.
										if(houses==null||houses.length()<5){
											if(communityId.equals("10031098")||communityId.equals("10033206") || communityId.equals("10000354")){
												//跳转自己的页面
												//租户界面
												Intent intent = new Intent(activity, RenterActivity.class);
												intent.putExtra("pay_type", "4");
												activity.startActivityForResult(intent, 100);
											}else{
												//跳转房屋绑定界面
												BindHouseDialog dialog = new BindHouseDialog(activity, false); 
											}
										}else{
											Intent intent = new Intent(activity, PropertyActivity.class);
											activity.startActivityForResult(intent, 100);
										}										
									}
								}

							});
						}
					}
				}else if(item.getTitle().equals("停车费")){
					// Parking needs both account checks to pass before the service code is
					// examined, and it needs code 5 in openedServices.
					if(isWechatBound()&&isUserLoggedIn(activity)){

						if(openedServices.indexOf("5")==-1){
							ToastUtil.show("本小区暂未开通该功能");
						}else{
							Intent intent = new Intent(activity, ParkingActivity.class);
							startActivity(intent);
						}
					}
				}else if(item.getTitle().equals("有线电视费")){
					ToastUtil.show("本小区暂未开通该功能");
				}
			}
		});
	}

	/**
	 * The order of the add calls at the end fixes the row positions that the click handler turns
	 * into a fee type.
	 */
	public void initTabItems() {
		TabItem powerItem = new TabItem();
		powerItem.setTitle("电费");
		powerItem.setShowIcon(true);
		powerItem.setShowRow(true);
		powerItem.setDrawable(R.drawable.power_icon);
		
		TabItem waterItem = new TabItem();
		waterItem.setTitle("水费");
		waterItem.setShowIcon(true);
		waterItem.setShowRow(true);
		waterItem.setDrawable(R.drawable.water_icon);
		
		TabItem gasItem = new TabItem();
		gasItem.setTitle("燃气费");
		gasItem.setShowIcon(true);
		gasItem.setShowRow(true);
		gasItem.setDrawable(R.drawable.gas_icon);
		
		TabItem propertyItem = new TabItem();
		propertyItem.setTitle("物业费");
		propertyItem.setShowIcon(true);
		propertyItem.setShowRow(true);
		propertyItem.setDrawable(R.drawable.property_icon);
		
		TabItem parkItem = new TabItem();
		parkItem.setTitle("停车费");
		parkItem.setShowIcon(true);
		parkItem.setShowRow(true);
		parkItem.setDrawable(R.drawable.park_icon);
		
		TabItem tvItem = new TabItem();
		tvItem.setTitle("有线电视费");
		tvItem.setShowIcon(true);
		tvItem.setShowRow(true);
		tvItem.setDrawable(R.drawable.tv_icon);
		
		tabItems.add(propertyItem);
		tabItems.add(waterItem);
		tabItems.add(powerItem);
		tabItems.add(parkItem);
	}

	private void initData(){
		// This must run before any click, because the property branch compares communityId and the
		// charge requests send the stored house id.
		communityId = ((DemoApp)this.getApplicationContext()).commId;

		userId = PrefsUtil.getString(this, "user_id");
		username = PrefsUtil.getString(this, "username");
		houseId = getCurrentHouseId();
		houseName = getCurrentHouseName();

		RequestParams params=new RequestParams();
		params.put("communityID", communityId);
		// Posts the community id. On state "1", the raw data field becomes openedServices;
		// otherwise the server message is shown. A body whose data field can't be read only logs
		// the JSONException and leaves openedServices empty.
		RestClient.post(ApiConfig.getPayTypeUrl, params, new DataResponseHandler(this, true, false) {
			@Override
			public void handleResponse(String content) {
				super.handleResponse(content);
				LogUtil.log("MgqDataHandler", "response=" + content);
				Resp resp = JsonUtil.parseObject(content,Resp.class);
				if(resp.getState().equals("1")){
					try {
						JSONObject jsonobj = new JSONObject(content);
						openedServices = jsonobj.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {

					showToast(""+resp.getMessage());
				}
			}
		});

	}

	/**
	 * Builds a JSON payload for the H5 payment page. Fee types 1 and 2 use sdFeeUrl, and type 4
	 * switches to propertyUrl. Any other type sends no fee_type and an empty title. The houses
	 * preference must parse as a JSON array; any failure while building the payload is caught, and
	 * no page opens.
	 */
	private void openPaymentPage(int feeType){	
		try {
			JSONObject json = new JSONObject();		
			String title = "";
			String url = AppUrls.sdFeeUrl;
			if(feeType==1){
				json.put("fee_type", feeType);
				title = "电费缴纳";
			}else if(feeType==2){
				json.put("fee_type", feeType);
				title = "水费缴纳";
			}else if(feeType==4){
				json.put("fee_type", feeType);
				title = "物业费缴纳";
				url = AppUrls.propertyUrl;
			}
			json.put("communityid", communityId);
			json.put("userid", userId);
			json.put("username", username);
			json.put("houseid", houseId);
			json.put("housename", houseName);
			String commname = PrefsUtil.getString(activity, "commname");
			json.put("commname", commname);

			String houses = PrefsUtil.getString(activity, "houses");
			json.put("houses", new JSONArray(houses));

			//H5参数
			Intent intent = new Intent(activity,H5Activity.class);
			intent.putExtra("orderRet", true);
			intent.putExtra("title", title);

			intent.putExtra("rightTitle", "缴费记录");
			intent.putExtra("rightTitleClick", "checkList");

			intent.putExtra("paras", json.toString());
			intent.putExtra("url", url);
			intent.putExtra("callback", "");

			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the row list and adapter. After this, tabItems is null, so nothing may read it
		// once the activity is destroyed.
		tabItems.clear();
		tabItems = null;
		adapter = null;
	}

	/**
	 * Asks getFeeYktUrl whether the current house can pay the given fee type online. State "1"
	 * opens WaterChargeActivity with title_type set to the type, under request code 100. Any other
	 * state shows the server message.
	 */
	private void checkChargeStatus(final int type){

		RequestParams params=new RequestParams();
		params.put("houseid", houseId);
		params.put("fee_type",type+"");
		RestClient.post(ApiConfig.getFeeYktUrl, params, new DataResponseHandler(this, true, false) {
			@Override
			public void handleResponse(String content) {
				super.handleResponse(content);
				LogUtil.log("MgqDataHandler", "response=" + content);
				Resp resp = JsonUtil.parseObject(content,Resp.class);
				if(resp.getState().equals("1")){
					Intent intent = new Intent(activity, WaterChargeActivity.class);
					intent.putExtra("title_type",type+"");
					activity.startActivityForResult(intent, 100);
					
				}else {
					showToast(""+resp.getMessage());
				}
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Request code 100 is shared by the renter, property and charge screens started above. A
		// 102 result from any of them opens PayResultActivity.
		if(requestCode == 100 && resultCode == 102) {
			Intent intent = new Intent(activity, PayResultActivity.class);
			activity.startActivity(intent);			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
