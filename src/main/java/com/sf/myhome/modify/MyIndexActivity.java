/*
 * Hosts the main screen: a home fragment in the content area and a drawer menu whose entries open
 * the account screens. onCreate reads the login style, builds the drawer, fills the user header
 * from preferences and shows the home fragment. onNewIntent refreshes the header and swaps in a
 * fresh home fragment. Fragment switching goes through getFragmentForView, which tracks
 * currentView and returns null for a view already shown, and showFragment, which ignores null.
 * Results from child screens arrive in onActivityResult, while postActivityResult routes request
 * codes through the handler. Back presses close the drawer first, then need a second press within
 * two seconds to finish.
 */
package com.sf.myhome.modify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.AboutUsActivity;
import com.sf.myhome.CommonSettingsActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.customview.RoundImageView;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.DrawerLayoutMenu;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

import unnamed.CommunityLoginChecker;
import unnamed.ContactNumberLoader;
import unnamed.JsonUtil;

public class MyIndexActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * This is the only tab value selectTab maps; any other value falls back to defaultView.
	 */
	public static final int TAB_MAIN = 0; //首页
	

	private LinearLayout personInfoLinear;
	private LinearLayout myOrderLinear;
	private LinearLayout msgCenterLinear;
	private LinearLayout aboutUsLinear;
	private LinearLayout helpSuggestLinear;
	private LinearLayout settingLinear;
	private LinearLayout mainLinear;
	private LinearLayout inviteMemberLinear;
	private RoundImageView headImage;
	private TextView usernameText;
	private TextView addressText;
	private TextView callUsText;

	
	private DrawerLayoutMenu drawerMenu;
	private LinearLayout menuContainer;
	
	/**
	 * 默认的 tab
	 */
	private View defaultView = null;

	/**
	 * 当前的 view
	 */
	private View currentView = null;


	/**
	 * Created lazily by getFragmentForView and reused after that; onNewIntent sets it to null to
	 * force a new instance.
	 */
	private HomeFragment homeFragment;

	
	/**
	 * Read once in onCreate from the "user_login_style" preference; refreshUserInfo uses it to
	 * pick the qq or weixin profile keys when no user id is stored.
	 */
	private String loginStyle = "";
	
	/**
	 * Message 0 asks for the home fragment, but getFragmentForView returns null when the home view
	 * is already current, so showFragment then does nothing; the message is then posted again as
	 * what 10 with the same obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showFragment(getFragmentForView(mainLinear));
					Message message = new Message();
					message.what = 10;
					message.obj = msg.obj;
					handler.sendMessage(message);
				
					break;
			}
		}
	};
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshUserInfo();
		// Clearing homeFragment and currentView makes getFragmentForView build a new HomeFragment
		// and return it instead of null, so the replace always runs; the old instance is then
		// removed in its own transaction.
		Fragment oldHomeFragment = homeFragment;
		homeFragment = null;
		currentView = null;
		showFragment(getFragmentForView(defaultView));
		if (oldHomeFragment != null) {
			FragmentManager fgManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fgManager.beginTransaction();
			fragmentTransaction.remove(oldHomeFragment);
			fragmentTransaction.commit();
		}
		ContactNumberLoader.loadContactNumbers(this);
	}
	
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.my_index);  
		
		// Must be read before refreshUserInfo, which branches on it.
		loginStyle = PrefsUtil.getString(this, "user_login_style");
		
		// initDrawerMenu assigns the header views and mainLinear, so it must run before
		// refreshUserInfo and before defaultView is set.
		initDrawerMenu();
		refreshUserInfo();
		
		defaultView = mainLinear;
		showFragment(getFragmentForView(defaultView));
		
		
		// Turns off delta updates, then asks Umeng to check for an app update and fetch online
		// configuration.
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
	}

	private void initDrawerMenu() {
		drawerMenu = new DrawerLayoutMenu(this);
		drawerMenu.attachToWindow(this,true);
		drawerMenu.setMenuListener(new DrawerLayoutMenu.MenuListener() {

			@Override
			public void onMenuOpened() {
				
			}

			@Override
			public void onMenuClosed() {
				
			}
			
		});

		drawerMenu.setSwipeDirectionDisable(1);

		LayoutInflater mInflater = LayoutInflater.from(this);

		menuContainer = drawerMenu.getMenuLayout();

		//在容器中插入主页
		View convertView = mInflater.inflate(R.layout.my_home_activity_left, menuContainer);
		
		headImage = (RoundImageView) convertView.findViewById(R.id.user_head_img); //头像
		usernameText = (TextView) convertView.findViewById(R.id.username_tv); //用户名称
		addressText = (TextView) findViewById(R.id.useraddress_tv); //地址
		
		personInfoLinear = (LinearLayout) convertView.findViewById(R.id.person_info_linear); //个人信息
		personInfoLinear.setOnClickListener(this);
		
		myOrderLinear = (LinearLayout) convertView.findViewById(R.id.my_order_linear); //我的订单
		myOrderLinear.setOnClickListener(this);
		msgCenterLinear = (LinearLayout) convertView.findViewById(R.id.msg_center_linear);//消息中心
		msgCenterLinear.setOnClickListener(this);
		
		aboutUsLinear = (LinearLayout) convertView.findViewById(R.id.about_us_linear); //关于我们
		aboutUsLinear.setOnClickListener(this);
		helpSuggestLinear = (LinearLayout) convertView.findViewById(R.id.help_suggest_linear); //帮助建议
		helpSuggestLinear.setOnClickListener(this);
		
		settingLinear = (LinearLayout) convertView.findViewById(R.id.setting_linear);//设置
		settingLinear.setOnClickListener(this);
		
		callUsText = (TextView) convertView.findViewById(R.id.call_us_tv); //联系我们
		callUsText.setOnClickListener(this);
		
		mainLinear = (LinearLayout) convertView.findViewById(R.id.main_linear);//首页
		mainLinear.setOnClickListener(this);
		
		inviteMemberLinear = (LinearLayout) convertView.findViewById(R.id.invite_member_linear);
		inviteMemberLinear.setOnClickListener(this);
	}
	
	
	/**
	 * A stored non-empty user id wins: the header gets the server head image, the stored username
	 * and the current house name. Otherwise, for the qq or weixin style, nickname and avatar come
	 * from that style's keys. Any other non-null style leaves both empty and passes the empty
	 * avatar with the default drawable. A null style leaves the header untouched.
	 */
	private void refreshUserInfo() {
		String user_id = PrefsUtil.getString(this, "user_id");
		if(user_id!=null&&!user_id.equals("")){
			loadHeadImage(user_id);
			String username = PrefsUtil.getString(this, "username");
			usernameText.setText(username);
			addressText.setText(getCurrentHouseName());
		}else if(loginStyle!=null){
			String nickname = "";
			String avatar = "";
			if(loginStyle.equals("qq")){
				nickname = PrefsUtil.getString(this, "qq_user_nickname");
				avatar = PrefsUtil.getString(this, "qq_user_avatar");
			}else if(loginStyle.equals("weixin")){
				
				nickname = PrefsUtil.getString(this, "weixin_user_nickname");
				avatar = PrefsUtil.getString(this, "weixin_user_avatar");
				
			}
			usernameText.setText(nickname);
			ImageLoader3.display(R.drawable.default_design, headImage, avatar);
		}
		
	}
	
	/**
	 * Posts the user id to myDataUrl. On state "1" the raw response is parsed again as JSON to
	 * read "headurl". Any parse error or missing key is caught and printed, which leaves the
	 * current image.
	 */
	private void loadHeadImage(String user_id){
		DataResponseHandler responseHandler = new DataResponseHandler(this,true,true) {

			@Override
			public void handleResponse(String response) {


				try{
					
					Resp resp = JsonUtil.parseObject(response,Resp.class);
					if(resp.getState().equals("1")){
						
						JSONObject json = new JSONObject(response);
						String headUrl = json.getString("headurl"); //获取头像
		        		ImageLoader3.display(R.drawable.default_design, headImage, headUrl);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}

			@Override
			public void logFailure(Throwable error) {
				// Failures go only to the base handler's logFailure; no toast is shown here.
				super.logFailure(error);
			}
		};

		RequestParams params = new RequestParams();
		params.put("userid", user_id);
		RestClient.post(ApiConfig.myDataUrl, params, responseHandler);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event is handed to the drawer menu, and its return value becomes this
		// activity's result, so the drawer decides whether the content receives it.
		return drawerMenu.dispatchTouchEvent(ev);
	}

	

	/**
	 * Only mainLinear maps to a fragment; other views give null. For a view equal to currentView
	 * it returns null, so showFragment skips a redundant replace; otherwise currentView is
	 * updated. Example: after onCreate shows home, selectTab(TAB_MAIN) returns null and nothing
	 * changes.
	 */
	private Fragment getFragmentForView(View view) {
		
		Fragment fragment = null;
		if (view == mainLinear) {
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			fragment = homeFragment;
		}

		if (fragment != null) {
			if (currentView == view)
				return null;
			currentView = view;
		}
		return fragment;
	}

	public void selectTab(int tab) {
		View view = defaultView;

		switch (tab) {
			case TAB_MAIN:
				view = mainLinear;
				break;
		}

		showFragment(getFragmentForView(view));
		
	}

	@Override
	public void onClick(View view) {

		// Each entry opens its screen; after the switch the drawer closes for every click,
		// including ids with no case here such as main_linear.
		switch (view.getId()) {

			case R.id.person_info_linear:
				
				Intent intent = new Intent(this,MyPersonInfoActivity.class);
				// Request code 0: on RESULT_OK, onActivityResult refreshes the user info in the drawer menu.
				startActivityForResult(intent, 0);
				
				break;
			case R.id.my_order_linear:
				// The order page opens in H5Activity with a title, the order URL, and empty paras
				// and callback extras.
				Intent intent1 = new Intent(this,H5Activity.class);
				intent1.putExtra("title", "我的订单");
				intent1.putExtra("paras", "");
				intent1.putExtra("url", AppUrls.myOrderUrl);
				intent1.putExtra("callback", "");
				startActivity(intent1);

				break;
			case R.id.msg_center_linear:
				startActivity(new Intent(this,MyMessageActivity.class));
				
				break;
			case R.id.invite_member_linear:
				CommunityLoginChecker.checkCommunityLogin(this, PrefsUtil.getString(this, "mobile"), PrefsUtil.getString(this, "commid"), true);
				
				break;
			case R.id.about_us_linear:
				startActivity(new Intent(this,AboutUsActivity.class));
				
				break;
			case R.id.help_suggest_linear:
				startActivity(new Intent(this,HelpSuggestActivity.class));
				
				break;
			case R.id.setting_linear:
				Intent settingsIntent = new Intent(this,CommonSettingsActivity.class);
				// Request code 1: onActivityResult finishes this activity when settings returns
				// result code 2.
				startActivityForResult(settingsIntent,1);
				break;
			case R.id.call_us_tv:
				// ACTION_DIAL opens the dialer with the stored "propertycenter" number filled in;
				// it does not place the call.
				Intent intentDial = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + PrefsUtil.getString(this, "propertycenter"));
				intentDial.setData(data);
				startActivity(intentDial);
				
				break;
		}

		drawerMenu.closeMenu();
	}

	public void postActivityResult(int requestCode, Intent data) {
		// Request codes 0, 1 and 2 all post message 0 carrying {requestCode, data}, so each leads
		// the handler to the home fragment; other codes are dropped.
		switch (requestCode) {
			case 0:
				Message message = new Message();
				message.what = 0;
				message.obj = new Object[] { requestCode, data };
				handler.sendMessage(message);
				break;
				
			case 1:
			case 2:
				Message messageIndex = new Message();
				messageIndex.what = 0;
				messageIndex.obj = new Object[] { requestCode, data };
				handler.sendMessage(messageIndex);
				break;
		}

	}

	private void showFragment(Fragment targetFragment) {
		// A null target, which getFragmentForView returns for an unmapped or already shown view,
		// leaves the screen as it is.
		if (targetFragment != null) {
			drawerMenu.clearIgnoredViews();
			getSupportFragmentManager().beginTransaction().replace(R.id.index_fragment, targetFragment, "fragment")
					  .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					  .commit();
		}
	}

	public DrawerLayoutMenu getDrawerMenu() {
		return drawerMenu;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (true); every other key goes to the superclass.
		boolean result = true;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// defaultView is mainLinear, which has no case in onClick, so this branch only
				// closes the drawer.
				if(currentView != defaultView){
					onClick(defaultView);
				} else if(drawerMenu.isMenuOpen()){
					drawerMenu.closeMenu();
				} else {
					handleBackPress();
				}
				break;
			default:
				result = super.onKeyDown(keyCode,event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将新页面返回的内容进行逻辑处理
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					refreshUserInfo();
					break;
				// 999 is the request code startScanner uses; the scanned text comes back in the
				// "result" extra and is shown in a long toast.
				case 999:
					String result = data.getStringExtra("result");
					Toast.makeText(this, result, Toast.LENGTH_LONG).show();

					break;
				default:
					break;
			}
		} else if(requestCode == 1 && resultCode == 2){
			finish();
		}
	}

	public void startScanner() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, 999);
	}

	public void handleBackPress() {
		// Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A press
		// at 11500 gives 1500, not over 2000, and finishes. A press at 12500 instead gives 2500,
		// shows the toast again and restarts the window.
		if(System.currentTimeMillis() - exitTime > 2000){
			Toast.makeText(this,"再按一次退出 应用",Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the base activity's progress dialog before super, so a dialog still showing
		// does not leak its window when the activity is destroyed.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
