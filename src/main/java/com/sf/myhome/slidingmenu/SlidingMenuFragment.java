/*
 * Builds the side menu: a header with the user's name, house and avatar, a call button, and a list
 * of fixed rows whose clicks open other screens. onCreate registers a receiver for house and
 * nickname updates. onActivityCreated builds the rows, binds the adapter, fills the header and
 * wires the clicks, and onResume reloads the avatar from the server. Header updates from
 * refreshUserInfo and from the receiver both pass through infoHandler, which merges house name,
 * nickname and avatar into the views. A row click closes the drawer, and clickHandler handles it
 * 250 ms later, keyed by list position.
 */
package com.sf.myhome.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.AboutUsActivity;
import com.sf.myhome.CommonSettingsActivity;
import com.sf.myhome.DoThingsActivity;
import com.sf.myhome.GongYiActivity;
import com.sf.myhome.R;
import com.sf.myhome.customview.OtherLoginPhoneDialog;
import com.sf.myhome.customview.RoundImageView;
import com.sf.myhome.extension.ExtensionActivity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.modify.MyMessageActivity;
import com.sf.myhome.modify.MyPersonInfoActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.CommunityLoginChecker;
import unnamed.JsonUtil;
import unnamed.UserRequests;

public class SlidingMenuFragment extends Fragment {

	/**
	 * Cast in onCreate; the fragment only works inside SlidingMenuActivity, whose drawer, binding
	 * check and house name it calls.
	 */
	private SlidingMenuActivity activity;
	
	private ListView menuListView;
	
	public SlidingMenuAdapter menuAdapter;
	
	/**
	 * Shared by the adapter, the click handler and the enable callback; positions in this list are
	 * the positions clickHandler receives.
	 */
	private ArrayList<SlidingMenuItem> menuItems = new ArrayList<SlidingMenuItem>();
	
	/**
	 * Id of the row to mark selected at start; -1 selects none.
	 */
	private int selectId;
	
	private Handler clickHandler;
	
	private RoundImageView headImage;
	private TextView nameText;
	private TextView addressText;
	private LinearLayout personInfoLayout;
	private ImageView callUsView;
	
	private String nickname = "";
	private String headUrl = "";
	/**
	 * houseInfo is never reassigned here. The message from refreshUserInfo therefore carries an
	 * empty house name and only sets the unbound placeholder when the address is blank.
	 */
	private String houseInfo = "";
	
	/**
	 * Login channel read from preferences; "qq" or "weixin" picks which stored nickname and avatar
	 * refreshUserInfo uses.
	 */
	private String loginStyle;
	

	public static SlidingMenuFragment newInstance(int position) {
		SlidingMenuFragment slidingmenu = new SlidingMenuFragment();
		// Stored directly on the field, not in fragment arguments.
		slidingmenu.selectId = position;
		return slidingmenu;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (SlidingMenuActivity) getActivity();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sf.myhome.house_info");
		// The top priority ranks this receiver first for ordered broadcasts of this action.
		filter.setPriority(Integer.MAX_VALUE);
		// Registered on the activity, so onDestroy unregisters it from that same activity.
		activity.registerReceiver(houseInfoReceiver, filter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The rows must exist before the adapter is built over this same list.
		buildMenuItems();
		
		loginStyle = PrefsUtil.getString(getActivity(), "user_login_style");
		
		menuAdapter = new SlidingMenuAdapter(activity, menuItems);
		menuListView.setAdapter(menuAdapter);
		
		refreshUserInfo();
		
		// Matches by id, not position: selectId 2 marks "消息中心", which is the second row.
		if (selectId != -1) {
			for (int i = 0; i < menuItems.size(); i++) {
				if (menuItems.get(i).getId() == selectId) {
					menuItems.get(i).setSelected(true);
				}
			}
		}
		
		// Created once per instance on the main looper, so the delayed click messages are handled
		// there.
		if (clickHandler == null) {
			clickHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// Selection follows the clicked position, because msg.what is the ListView
					// position from onItemClick.
					for (int i = 0; i < menuItems.size(); i++) {
						menuItems.get(i).setSelected(false);
					}
					menuItems.get(msg.what).setSelected(true);
					menuAdapter.notifyDataSetChanged();
					
					// Rows are matched by label text, so a label renamed in buildMenuItems must
					// also change here. The wallet, community and order branches do nothing while
					// activity.isWechatBound() is false.
					if(menuItems.get(msg.what).getName().equals("我的钱包")) {
						if(!activity.isWechatBound()) {
							return;
						}else {
							Intent intent = new Intent(activity, SelectBankCardActivity.class);
							intent.putExtra("is_open_pocket", true);
							startActivity(intent);
						}
					} else if(menuItems.get(msg.what).getName().equals("我的公益")) {
						Intent intent7 = new Intent(activity, GongYiActivity.class);
						startActivity(intent7);
					}else if(menuItems.get(msg.what).getName().equals("我的社区")) {
						if(!activity.isWechatBound()) {
							return;
						} else {
							Intent intent1 = new Intent(activity, DoThingsActivity.class);
							startActivity(intent1);
						}
					} else if (menuItems.get(msg.what).getName().equals("我的订单")) {
						if(!activity.isWechatBound()) {
							return;
						}else {
							Intent intent2 = new Intent(activity, H5Activity.class);
							intent2.putExtra("title", "我的订单");
							intent2.putExtra("paras", "");
							intent2.putExtra("url", AppUrls.myOrderUrl);
							intent2.putExtra("callback", "");
							startActivity(intent2);
						}
					} else if (menuItems.get(msg.what).getName().equals("消息中心")) {
						Intent intent3 = new Intent(activity, MyMessageActivity.class);
						startActivity(intent3);
					}else if (menuItems.get(msg.what).getName().equals("推荐好友有奖")) {
						Intent intent3 = new Intent(activity, ExtensionActivity.class);
						startActivity(intent3);
					} else if (menuItems.get(msg.what).getName().equals("邀请家庭成员")) {
						// With no stored mobile, the login dialog opens; otherwise the community
						// check runs with the stored mobile and "commid".
						final String mobile = PrefsUtil.getString(activity, "mobile");
						if (mobile == null || mobile.equals("")) {
							new OtherLoginPhoneDialog(activity);
						} else {
							String family_session = PrefsUtil.getString(activity, "commid");
							CommunityLoginChecker.checkCommunityLogin(activity, mobile, family_session, true);
						}
					} else if (menuItems.get(msg.what).getName().equals("关于我们")) {
						Intent intent5 = new Intent(activity, AboutUsActivity.class);
						startActivity(intent5);
					} else if (menuItems.get(msg.what).getName().equals("设置")) {
						Intent intent6 = new Intent(activity, CommonSettingsActivity.class);
						// Started from the activity with request 1, so
						// SlidingMenuActivity.onActivityResult can finish when the result code is
						// 2.
						activity.startActivityForResult(intent6, 1);
					}
				}
				
			};
		}
		
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				activity.toggleDrawer();
				
				// The drawer starts closing first, and the 250 ms delay places the row's action
				// after the close has begun.
				Message message = clickHandler.obtainMessage(position);
				clickHandler.sendMessageDelayed(message, 250L);
			}
		});
		
		personInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.toggleDrawer();
				
				String user_id = PrefsUtil.getString(activity, "user_id");
				// With no stored user id, the login dialog opens instead of the profile screen.
				if (user_id == null || user_id.equals("")) {
					new OtherLoginPhoneDialog(activity);
				} else {
					Intent myInfoIntent = new Intent(activity, MyPersonInfoActivity.class);
					startActivityForResult(myInfoIntent, 0);
				}
			}
		});
		
		callUsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Dials the stored "propertycenter" number; ACTION_DIAL only fills in the dialer,
				// and the user still places the call.
				Uri data = Uri.parse("tel:" + PrefsUtil.getString(activity, "propertycenter"));
				intent.setData(data);
				startActivity(intent);
			}
		});
		
		UserRequests.checkEnabled(activity, new UserRequests.EnabledCallback() {
			
			@Override
			public void onResult(boolean enabled) {
				// The result is stored as "get_generalized"; a false result removes the row with
				// id 8, and the list is then redrawn.
				PrefsUtil.putBoolean(activity, "get_generalized", enabled);
				
				// Both the list and the adapter are nulled in onDestroy, so these checks let a
				// reply that arrives after teardown skip them.
				if(menuItems != null) {
					for (int i = 0; i < menuItems.size(); i++) {
						if(menuItems.get(i).getId() == 8 && !enabled) {
							menuItems.remove(i);
						}
					}
				}
				
				if (menuAdapter != null) {
					menuAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.slidingmenu_left_tab_layout, null);
		
		menuListView = (ListView) view.findViewById(R.id.left_tabitem_listview);
		
		headImage = (RoundImageView) view.findViewById(R.id.user_head_img);
		nameText = (TextView) view.findViewById(R.id.username_tv);
		addressText = (TextView) view.findViewById(R.id.useraddress_tv);
		personInfoLayout = (LinearLayout) view.findViewById(R.id.person_info_linear);
		callUsView = (ImageView) view.findViewById(R.id.left_tab_call_us);
		
		// A click listener on the root keeps taps on empty panel space from reaching the views
		// under the drawer.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 消费点击事件
			}
		});
		
		return view;
	}
	
	private void refreshUserInfo() {
		// Third-party names apply only when no user id is stored; otherwise nickname keeps its
		// earlier value, which starts empty.
		String user_id = PrefsUtil.getString(activity, "user_id");
		if (user_id == null || user_id.equals("")) {
			if (loginStyle != null) {
				if (loginStyle.equals("qq")) {
					nickname = PrefsUtil.getString(activity, "qq_user_nickname");
					headUrl = PrefsUtil.getString(activity, "qq_user_avatar");
				} else if (loginStyle.equals("weixin")) {
					nickname = PrefsUtil.getString(activity, "weixin_user_nickname");
					headUrl = PrefsUtil.getString(activity, "weixin_user_avatar");
				}
			}
		}
		
		// Fallback order is third-party nickname, then stored username, then mobile. For example,
		// an empty username with a stored mobile shows the mobile.
		if(nickname == null || nickname.equals("")) {
			if(PrefsUtil.getString(activity, "username") != null && !PrefsUtil.getString(activity, "username").equals("")) {
				nickname = PrefsUtil.getString(activity, "username");
			} else {
				nickname = PrefsUtil.getString(activity, "mobile");
			}
		}
		
		nameText.setText(nickname);
		// The address comes from the activity; the message below may then replace it or fill in
		// the placeholder.
		addressText.setText(activity.getCurrentHouseName());

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("user_invited_house_info", houseInfo);
		msg.setData(bundle);
		infoHandler.sendMessage(msg); 
	}
	
	private void loadUserInfo(String user_id) {
		DataResponseHandler responseHandler = new DataResponseHandler(activity, true, true) 
		{
			@Override
			public void handleResponse(final String response) {
				try {
					// Only state "1" updates the avatar, and the same response is parsed again as
					// raw JSON to read "headurl". A parse error or a missing key is printed and
					// ignored.
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					if (resp.getState().equals("1")) {
						JSONObject mJSONObject = new JSONObject(response);
						headUrl = mJSONObject.getString("headurl");
						ImageLoader3.displayImage(R.drawable.default_head_icon, headImage, headUrl);
						menuAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void logFailure(final Throwable error) {
				super.logFailure(error);
			}
		};
		RequestParams params = new RequestParams();
		params.put("userid", user_id);
		// Posted on each resume with the stored user id, which may be null or empty.
		RestClient.post(ApiConfig.myDataUrl, params, responseHandler);
	}
	
	/**
	 * Appends without clearing the list first. The order here sets the positions clickHandler
	 * sees: wallet, messages, referral, invite, settings.
	 */
	public void buildMenuItems() {

		SlidingMenuItem mypocketItem = new SlidingMenuItem();
		mypocketItem.setId(7);
		mypocketItem.setName("我的钱包");
		mypocketItem.setIcon(R.drawable.left_packge);
		menuItems.add(mypocketItem);
		
		SlidingMenuItem subscribeItem = new SlidingMenuItem();
		subscribeItem.setId(6);
		subscribeItem.setName("我的社区");
		subscribeItem.setIcon(R.drawable.left_socal);
		
		SlidingMenuItem orderItem = new SlidingMenuItem();
		orderItem.setId(1);
		orderItem.setName("我的订单");
		orderItem.setIcon(R.drawable.left_msg);
		
		SlidingMenuItem messageItem = new SlidingMenuItem();
		messageItem.setId(2);
		messageItem.setName("消息中心");
		messageItem.setIcon(R.drawable.left_voice);
		menuItems.add(messageItem);
		
		SlidingMenuItem extensionItem = new SlidingMenuItem();
		extensionItem.setId(8);
		extensionItem.setName("推荐好友有奖");
		extensionItem.setIcon(R.drawable.left_friends);
		menuItems.add(extensionItem);
		
		SlidingMenuItem inviteMenbers = new SlidingMenuItem();
		inviteMenbers.setId(3);
		inviteMenbers.setName("邀请家庭成员");
		inviteMenbers.setIcon(R.drawable.left_invite_member);
		menuItems.add(inviteMenbers);
		
		SlidingMenuItem item6 = new SlidingMenuItem();
		item6.setId(5);
		item6.setName("设置");
		item6.setIcon(R.drawable.left_setting);
		menuItems.add(item6);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		loadUserInfo(PrefsUtil.getString(activity, "user_id"));
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the fragment.
	 */
	Handler infoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle bundle = msg.getData();
			
			// Either key may be absent: refreshUserInfo sends only the house key, while the
			// receiver sends both.
			String infoName = bundle.getString("user_invited_house_info");
			String name = bundle.getString("modify_user_nickname");
			
			if (addressText != null) {
				// A non-empty house name wins. Otherwise the placeholder is set only when the
				// address is blank, so an existing address survives an empty update.
				if (infoName != null && !infoName.equals("")) {
					addressText.setText(infoName);
				} else if (addressText.getText().toString() == null || addressText.getText().toString().equals("")) {
					addressText.setText("未绑定房号");
				}
			}
			
			if (nameText != null) {
				// An empty or missing nickname falls back to the stored field, so a broadcast
				// without a name re-applies the current one.
				if (name != null && !name.equals("")) {
					nameText.setText(name);
				} else {
					nameText.setText(nickname);
				}
			}
			
			if (headImage != null) {
				// Reloads the avatar from headUrl on every message, passing the default head icon
				// resource.
				ImageLoader3.displayImage(R.drawable.default_head_icon, headImage, headUrl);
			}
		}
		
	};
	
	private BroadcastReceiver houseInfoReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies both extras into the message; an absent extra becomes null and is handled by
			// infoHandler's checks.
			if ("com.sf.myhome.house_info".equals(intent.getAction())) {
				Message msg = new Message();
				Bundle data = msg.getData();
				data.putString("user_invited_house_info", intent.getStringExtra("user_invited_house_info"));
				data.putString("modify_user_nickname", intent.getStringExtra("modify_user_nickname"));
				msg.setData(data);
				infoHandler.sendMessage(msg);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregisters from the activity used in onCreate before the views and the row list are
		// cleared.
		if (activity != null && houseInfoReceiver != null) {
			activity.unregisterReceiver(houseInfoReceiver);
		}
		menuListView = null;
		menuAdapter = null;
		menuItems.clear();
		menuItems = null;
		clickHandler = null;
		menuAdapter = null;
		headImage = null;
		nameText = null;
		addressText = null;
		personInfoLayout = null;
		callUsView = null;
	}

}
