/*
 * Shared base for FragmentActivity screens. onCreate registers the activity with the DemoApp
 * application object, reads display metrics, starts the push agent and installs the crash handler;
 * onDestroy unregisters it. The gate methods isUserLoggedIn, hasBoundHouse and isWechatBound read
 * login and house data through PrefsUtil, and open a dialog or screen when a step is missing.
 * House data goes through loadHouses, which prefers the FileCache copy and otherwise parses the
 * "houses" preference, marks a default selection and caches the result. getCurrentHouseName and
 * getCurrentHouseId read the selected room from that list.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.customview.InviteBindHouseDialog;
import com.sf.myhome.customview.OtherLoginPhoneDialog;
import com.sf.myhome.h5.JsonUtils;
import com.sf.myhome.lifecharge.RenterActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.CrashHandlerInstaller;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.TextSizeUtil;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Room;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import unnamed.BaseFragment;

public class BaseActivity extends FragmentActivity {

	/** 屏幕宽 */
	public static int screenWidth;

	/** 屏幕高 */
	public static int screenHeight;

	/** 屏幕密度 */
	public static int screenDensityDpi;

	/**
	 * Request code 100 that hasBoundHouse uses when it starts RenterActivity, so the caller's
	 * onActivityResult has to compare against this value.
	 */
	public final static int REQUEST_SELECT_HOUSE = 0x64;
	
	protected DemoApp app;
	public ProgressDialog progressDialog;
	/**
	 * Holds 1.0 until initDisplayMetrics replaces it with the real density during onCreate.
	 */
	protected float density = 1.0f;
	/**
	 * Font scale factor that scaleTextSize uses to turn pixel sizes back into sp. It is zero until
	 * initDisplayMetrics runs.
	 */
	protected float scaledDensity;
	public BaseFragment pendingTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ((DemoApp) getApplicationContext());
		// Adds this instance to the application-wide list; onDestroy removes the same instance.
		app.addActivity(this);
		// Writes the static screen fields, which all instances share, so the values from the most
		// recently created activity win.
		initDisplayMetrics();
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		CrashHandlerInstaller.installCrashHandler(this);
	}

	public void initTitleBar(String title){
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
			
		});
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	/**
	 * Stores the caller's class name in app.locationText. A missing or empty "user_id" preference
	 * counts as logged out: the method constructs OtherLoginPhoneDialog and returns false. Any
	 * non-empty id returns true.
	 */
	public boolean isUserLoggedIn(Activity act) {

		((DemoApp) getApplicationContext()).locationText = act.getClass().getName();

		String userId = PrefsUtil.getString(this, "user_id");

		if(userId == null || userId.length() == 0){
			new OtherLoginPhoneDialog(this);
			return false;
		}else{
			return true;
		}
	}

	public boolean hasBoundHouse(Activity act, String type) {

		((DemoApp) getApplicationContext()).locationText = act.getClass().getName();
		String house = PrefsUtil.getString(this, "houses");
		// A null value, an empty string or the literal "[]" all mean that no house is bound. Both
		// reactions below then return false.
		if ( house == null || house.length() == 0 || house.equals("[]")) {
			// For the three listed community ids, the user is sent to RenterActivity with type as
			// the "pay_type" extra. It is started from act, so the result goes back to act. Every
			// other community gets the invite-to-bind dialog.
			if(((DemoApp) getApplicationContext()).commId.equals("10031098")
					|| ((DemoApp) getApplicationContext()).commId.equals("10033206")
					|| ((DemoApp) getApplicationContext()).commId.equals("10000354")){
				Intent intent = new Intent(act, RenterActivity.class);
				intent.putExtra("pay_type", type);
				act.startActivityForResult(intent, REQUEST_SELECT_HOUSE);
			}else{
				new InviteBindHouseDialog(this);
			}
			return false;
		} else{
			return true;
		}
	}

	/**
	 * Fails only when "openid" is non-empty and "mobile" is missing or empty: it then opens the
	 * phone dialog and returns false. With no openid, or with both values set, it returns true.
	 */
	public boolean isWechatBound(){
		String openId = PrefsUtil.getString(this, "openid");
		String mobile = PrefsUtil.getString(this, "mobile");
		if(openId != null && !openId.equals("")){
			if(mobile == null || mobile.equals("")){
				// 跳转绑定手机界面
				new OtherLoginPhoneDialog(this);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		app.removeActivity(this);
		super.onDestroy();
	}

	public void initDisplayMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		screenDensityDpi = metric.densityDpi;
		density = metric.density;
		scaledDensity = metric.scaledDensity;
	}

	public void showToast(String mes) {
		ToastUtil.show(mes);
	}

	public void showToastRes(int resId) {
		ToastUtil.show(getResources().getString(resId));
	}

	/**
	 * Adds dsize pixels to the text size of v, or to every text view nested in v when v is a
	 * ViewGroup. getTextSize returns pixels and setTextSize(float) takes sp, so the sum is
	 * converted back with pxToSp and scaledDensity. Views that are neither a TextView nor a
	 * ViewGroup are left unchanged.
	 */
	public void scaleTextSize(View v, float dsize) {
		
		if (isSubclassOf(TextView.class, v.getClass()) || isSubclassOf(ViewGroup.class, v.getClass())) {
			if (v instanceof TextView) {
				((TextView) v).setTextSize(TextSizeUtil.pxToSp(((TextView) v).getTextSize() + dsize, scaledDensity));
			} else if (v instanceof EditText) {
				((EditText) v).setTextSize(TextSizeUtil.pxToSp(((EditText) v).getTextSize() + dsize, scaledDensity));
			} else if (v instanceof Button) {
				((Button) v).setTextSize(TextSizeUtil.pxToSp(((Button) v).getTextSize() + dsize, scaledDensity));
			} else {
				int vChildCount = ((ViewGroup) v).getChildCount();
				for (int i = 0; i < vChildCount; i++) {
					View v1 = ((ViewGroup) v).getChildAt(i);
					this.scaleTextSize(v1, dsize);
				}
			}
		}
	}

	/**
	 * asSubclass throws ClassCastException when subClass is not assignable to superClass, and the
	 * catch turns that into false.
	 */
	private boolean isSubclassOf(Class superClass, Class subClass) {
		boolean isSubclass = false;
		try {
			subClass.asSubclass(superClass);
			isSubclass = true;
		} catch (ClassCastException e) {

		}
		return isSubclass;
	}

	public static int dpToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5 px.
		return (int) (dipValue * scale + 0.5F);
	}

	public static int pxToDp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, so 17
		// dp.
		return (int) (pxValue / scale + 0.5F);
	}
	
	// Load houses
	public ArrayList<Room> loadHouses(){
	
		// Starts empty, so a missing cache together with a null "houses" preference returns an
		// empty list.
		ArrayList<Room> mDatas = new ArrayList<Room>();
		
		// Once the cache file exists it is the only source, and the "houses" preference is not
		// read here again.
		if(FileCache.cacheExists("user_home_datas")){
			mDatas =  (ArrayList<Room>) FileCache.loadObject("user_home_datas");
		}else{
			String houses = PrefsUtil.getString(this, "houses");
			if(houses != null){
				try{
					mDatas = JsonUtils.parseList(houses, Room.class);
					// If no room is flagged as selected, the first room is flagged so the
					// current-house lookups find one. The adjusted list is then cached for the
					// next call.
					if(mDatas.size() > 0){
						boolean isSelect = false;
						for(Room room : mDatas){
							if(room.isSelect())
								isSelect = true;
						}
						if(!isSelect)
							mDatas.get(0).setSelect(true);
							
						saveHouses(mDatas);
					}
					
					return mDatas;
				}catch (Exception e){
					// A failure while parsing or saving prints the stack trace and falls through
					// to the final return with whatever mDatas held at that moment.
					e.printStackTrace();
				}
			}
		}
		
		return mDatas;
	}
	
	public void saveHouses(ArrayList<Room> mDatas){
		
		// Skips null or empty lists, so an empty list never overwrites an existing cache file.
		if(mDatas != null && mDatas.size() > 0)
			FileCache.saveObject("user_home_datas", mDatas);
	}
	
	/**
	 * Returns the selected room's path name with every "->" removed, so "A->B->101" becomes
	 * "AB101". If several rooms are selected the last one wins. With no selection or no rooms the
	 * result is "".
	 */
	public String getCurrentHouseName() {
		String curName = "";
		ArrayList<Room> homeData = loadHouses();

		if (homeData.size() > 0) {
			for (Room r : homeData) {
				if (r.isSelect()) {
					curName = r.getPathName().replace("->", "");
				}
			}
	
			return curName;
		} else {
	
			return curName;
		}
	
	}
	
	/**
	 * Uses the same search as getCurrentHouseName but returns the selected room's house id, or ""
	 * when no room is selected.
	 */
	public String getCurrentHouseId() {
		String ret = "";
		ArrayList<Room> homeData = loadHouses();

		if (homeData.size() > 0) {
			for (Room r : homeData) {
				if (r.isSelect()) {
					ret = r.getHouseid();
				}
			}
	
			return ret;
		} else {

			return ret;
		}

	}
}
