package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.MyReportListActivity;
import com.sf.myhome.R;
import com.sf.myhome.bean.Coupon;
import com.sf.myhome.bean.TabViewItem;
import com.sf.myhome.customview.CallPhoneDialog;
import com.sf.myhome.customview.CustomViewPager;
import com.sf.myhome.extension.ExtensionActivity;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.life.ActiveActivity;
import com.sf.myhome.life.LifeFragment;
import com.sf.myhome.life.ShareActivity;
import com.sf.myhome.lifecharge.LifeChargeActivity;
import com.sf.myhome.mainpage.NotifyTabActivity;
import com.sf.myhome.modify.HomeFragment;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

public class MainGroupFragment  extends BaseFragment implements OnClickListener{
	private TabHost tabHost;
    public CustomViewPager pager;
    
    private HomeFragment  propertyFragment;
    private LifeFragment  lifeFragment;
    private TabPagerAdapter pagerAdapter;
    private ImageView topActionImg;
    private LinearLayout leftMenuLayout,rightMenuLayout;
    private TextView item1Text,item2Text,item3Text,item4Text;
	private boolean complaintShowing;
    private MainGroupTabPopup complaintPopup;
	private SlidingMenuActivity activity;
	private ImageView  unreadImg;
	private TextView titleText;
    private boolean hasUnread;
	private String commId;
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private boolean generalized;
    public int currentTab = 0;
    
    Handler unreadHandler =  new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hasUnread = (Boolean)msg.obj;
			if(hasUnread&&unreadImg!=null&&currentTab==TabPagerAdapter.HOME_TAB){
				unreadImg.setVisibility(View.VISIBLE);
			}else{
				unreadImg.setVisibility(View.GONE);
			}
		};
    };


	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if("com.sf.myhome.total_no_read".equals(arg1.getAction())) {
				Message msg = new Message();
				msg.obj = arg1.getBooleanExtra("hasUnread", false);
				unreadHandler.sendMessage(msg);
			}
		}
	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (SlidingMenuActivity)getActivity();
		IntentFilter f = new IntentFilter();
		f.addAction("com.sf.myhome.total_no_read");
		f.setPriority(Integer.MAX_VALUE);
		activity.registerReceiver(unreadReceiver,f);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTabs();
    	updateTabLabels();
	    commId = PrefsUtil.getString(getActivity(), "commid");
	    
	    leftMenuLayout.setOnClickListener(this);
	    rightMenuLayout.setOnClickListener(this);
	    item1Text.setOnClickListener(this);
	    item2Text.setOnClickListener(this);
	    item3Text.setOnClickListener(this);
	    item4Text.setOnClickListener(this);
	    titleText.setText(PrefsUtil.getString(activity, "commname"));
	    generalized = PrefsUtil.getBoolean(activity, "get_generalized");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View viewTabActivity = inflater.inflate(R.layout.maingroup_tab_activity_layout,null);
		pager = (CustomViewPager)viewTabActivity.findViewById(R.id.pager);
		
		pager.setPagingEnabled(false);
		
		tabHost = (TabHost)viewTabActivity.findViewById(android.R.id.tabhost);
		
		
		
		topActionImg=(ImageView)viewTabActivity.findViewById(R.id.main_top_action_img);
		leftMenuLayout = (LinearLayout)viewTabActivity.findViewById(R.id.left_menu_layout);
		rightMenuLayout = (LinearLayout)viewTabActivity.findViewById(R.id.right_menu_layout);
		item1Text =(TextView) viewTabActivity.findViewById(R.id.life_activity_item1);
		item2Text =(TextView) viewTabActivity.findViewById(R.id.life_activity_item2);
		item3Text =(TextView) viewTabActivity.findViewById(R.id.life_activity_item3);
		item4Text =(TextView) viewTabActivity.findViewById(R.id.life_activity_item4);
		unreadImg = (ImageView)viewTabActivity.findViewById(R.id.unread_img);
		titleText = (TextView)viewTabActivity.findViewById(R.id.title_tv);
		
		return viewTabActivity;
	}
	
	
	public void updateTabLabels() {
		if(currentTab==TabPagerAdapter.HOME_TAB){
			//设置底部菜单
			item1Text.setText("通知");
			item2Text.setText("缴费");
			item3Text.setText("报修");
			item4Text.setText("更多");
			
			// 通知
			Drawable noticeicon = getResources().getDrawable(R.drawable.life_ann_item_img);
			noticeicon.setBounds(0, 0, noticeicon.getMinimumWidth(),noticeicon.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			// 缴费
			Drawable paymenticon = getResources().getDrawable(R.drawable.life_pay_item_img);
			paymenticon.setBounds(0, 0, paymenticon.getMinimumWidth(),paymenticon.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			// 报修
			Drawable repairicon = getResources().getDrawable(R.drawable.life_repair_item_img);
			repairicon.setBounds(0, 0, repairicon.getMinimumWidth(),repairicon.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			// 更多
			Drawable moreicon = getResources().getDrawable(R.drawable.life_more_item_img);
			moreicon.setBounds(0, 0,moreicon.getMinimumWidth(),moreicon.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			
			item1Text.setCompoundDrawables(null, noticeicon, null, null);
			item2Text.setCompoundDrawables(null, paymenticon, null, null);
			item3Text.setCompoundDrawables(null, repairicon, null, null);
			item4Text.setCompoundDrawables(null, moreicon, null, null);
			
			topActionImg.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.home_frg_tel));
			
    		if(hasUnread&&unreadImg!=null) {
    			unreadImg.setVisibility(View.VISIBLE);
    		}
		}else{
			item1Text.setText("钱包");
			item2Text.setText("订单");
			if(commId.equals("10000354")){
				item3Text.setText("充电");
			}else{
				item3Text.setText("缴费");
			}
			item4Text.setText("活动");
			
			// 钱包
			Drawable wallet = getResources().getDrawable(R.drawable.life_wallet_item_img);
			wallet.setBounds(0, 0, wallet.getMinimumWidth(),wallet.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			// 订单
			Drawable myorder = getResources().getDrawable(R.drawable.life_order_item_img);
			myorder.setBounds(0, 0, myorder.getMinimumWidth(),myorder.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			// 缴费
			Drawable myproperty = getResources().getDrawable(R.drawable.life_pay_item_img);
			myproperty.setBounds(0, 0, myproperty.getMinimumWidth(),myproperty.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			// 活动
			Drawable event = getResources().getDrawable(R.drawable.life_active_item_img);
			event.setBounds(0, 0, event.getMinimumWidth(),event.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			// 充电桩
			Drawable charge = getResources().getDrawable(R.drawable.life_charge_item_img);
			charge.setBounds(0, 0, charge.getMinimumWidth(),charge.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			
			
			item1Text.setCompoundDrawables(null, wallet, null, null);
			item2Text.setCompoundDrawables(null, myorder, null, null);
			if(commId.equals("10000354")){
				item3Text.setCompoundDrawables(null, charge, null, null);
			}else{
				item3Text.setCompoundDrawables(null, myproperty, null, null);
			}
			item4Text.setCompoundDrawables(null, event, null, null);
			
			topActionImg.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.home_frg_share));
			
			if(unreadImg!=null)
				unreadImg.setVisibility(View.GONE);
		}
		
		
	}
	
    public void setupTabs() {
    	if (tabHost != null) {
    		tabHost.setup();
    		tabHost.getTabWidget().setDividerDrawable(null);
    		tabHost.getTabWidget().setStripEnabled(false);
    	}
    	
    	if (pager != null && tabHost != null) {
    		pager.setOffscreenPageLimit(3);
    		pagerAdapter = new TabPagerAdapter(activity, tabHost, pager);
    		pager.setAdapter(pagerAdapter);
    		pagerAdapter.notifyDataSetChanged();
    	}
    	
    	
    	addTabs();
    }
    
    public void addTabs() {
    	TabViewItem homeTabItem = new TabViewItem();
		homeTabItem.setName("物业");
		homeTabItem.setItemBg(getResources().getDrawable(R.drawable.main_group_property_item_selector));
		
		TabViewItem lifeTabItem = new TabViewItem();
		lifeTabItem.setName("生活");
		lifeTabItem.setItemBg(getResources().getDrawable(R.drawable.main_group_life_item_selector));

		
		
    	pagerAdapter.addTab(homeTabItem,tabHost.newTabSpec("物业").setIndicator("物业"),propertyFragment,null);
    	pagerAdapter.addTab(lifeTabItem,tabHost.newTabSpec("生活").setIndicator("生活"),lifeFragment,null);
	}
    
    public TabSpec createTabSpec(TabViewItem tabItem) {
        TabSpec tabSpec = tabHost.newTabSpec(tabItem.getName());
        tabSpec.setIndicator(tabItem.createTabView(activity));
        tabSpec.setContent(tabItem.getIntent());
        return tabSpec;
    }
	
    
	@Override
	public void onDestroy() {
		if (activity!=null && unreadReceiver!=null) {
			activity.unregisterReceiver(unreadReceiver);
        }
		super.onDestroy();
		tabHost.removeAllViews();  
		tabHost = null;
		pager = null;
		propertyFragment = null;
		lifeFragment = null;
		pagerAdapter = null;
		topActionImg = null;
		leftMenuLayout = null;
		rightMenuLayout = null;
		item1Text = null;
		item2Text = null;
		item3Text = null;
		item4Text = null;
	    complaintPopup = null;
		unreadImg = null;
		titleText = null;
	}
	
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity!=null) {
			UnreadChecker.checkUnread(activity , new UnreadChecker.UnreadCallback() {

				@Override
				public void onResult(boolean hasUnread) {
					Intent intent1 = new Intent("com.sf.myhome.total_no_read");
					intent1.putExtra("hasUnread", hasUnread);
					activity.sendBroadcast(intent1);
				}
			});
		}
     }


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_menu_layout:
			hideComplaintPopup();
			activity.toggleDrawer();
			break;
		case R.id.right_menu_layout:
			if(currentTab==TabPagerAdapter.HOME_TAB){
				final String property= PrefsUtil.getString(activity, "propertycenter");
				final String servicetele = PrefsUtil.getString(activity, "servicetele");
				final String watertele = PrefsUtil.getString(activity, "watertele");
				final String electtele = PrefsUtil.getString(activity, "electtele");
				final String gastele = PrefsUtil.getString(activity, "gastele");
				if((property == null || property.equals("")) 
						&& (servicetele == null || servicetele.equals("")) 
						&& (watertele == null || watertele.equals("")) 
						&& (electtele == null || electtele.equals("")) 
						&& (gastele == null || gastele.equals(""))) {
					Toast.makeText(activity, "暂没查到相关电话!", Toast.LENGTH_LONG).show();
					return;
				}
				new CallPhoneDialog(activity);
			}else{
				if(generalized){
					startActivity(new Intent(activity,ExtensionActivity.class));
				}else{
					startActivity(new Intent(activity, ShareActivity.class));
				}
			}
			break;
		case R.id.life_activity_item1:
			hideComplaintPopup();
			//通知
			if(currentTab==TabPagerAdapter.HOME_TAB){
				startActivity(new Intent(activity, NotifyTabActivity.class));
			}else {
				if (activity.isWechatBound()) {
					Intent i =  new Intent(activity,SelectBankCardActivity.class);
					i.putExtra("is_open_pocket", true);
					startActivity(i);
				}
			}
			
			break;
		case R.id.life_activity_item2:
			hideComplaintPopup();
			//缴费功能
			if(currentTab==TabPagerAdapter.HOME_TAB){
				startActivity(new Intent(activity, LifeChargeActivity.class));
			}else {
				if (activity.isWechatBound()) {
					Intent i1 =  new Intent(activity,H5Activity.class);
			    	i1.putExtra("title", "我的订单");
			    	i1.putExtra("paras", "");
			    	i1.putExtra("url", AppUrls.myOrderUrl);
			    	i1.putExtra("callback", "");
					startActivity(i1);
				}
			}
			
			break;
		case R.id.life_activity_item3:
			hideComplaintPopup();
			//报修
			if(currentTab==TabPagerAdapter.HOME_TAB){
				if(activity.isWechatBound())
				{
					Intent intent = new Intent(activity, MyReportListActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				}
			}else {
				//充电
				if(commId.equals("10000354")){
					//打开特来电app
				try {
			        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.qdtevc.teld.app");
						startActivity(intent); 
					} catch (Exception e) {
						Toast.makeText(activity, "未安装特来电", Toast.LENGTH_LONG).show();
					}
				}else{
					startActivity(new Intent(activity, LifeChargeActivity.class));
				}
			}
			
			break;
		case R.id.life_activity_item4:
			if(currentTab==TabPagerAdapter.HOME_TAB){
				if(!complaintShowing) {
					complaintShowing = true;
					complaintPopup = new MainGroupTabPopup(this,
					new MainGroupTabPopup.ShowMoreCallback() {
						
						@Override
						public void onVisibilityChanged(boolean isShow) {
							complaintShowing =isShow;
						}
					});
					complaintPopup.toggle(item4Text);
			 		item4Text.setText("投诉");
					// 投诉
					Drawable complainticon = getResources().getDrawable(R.drawable.life_complaint_item_img);
					complainticon.setBounds(0, 0, complainticon.getMinimumWidth(),complainticon.getMinimumHeight());// 这一步必须要做,否则不会显示.  
					item4Text.setCompoundDrawables(null, complainticon, null, null);
				} else {
					if(activity.isWechatBound())
					{
						Intent intent = new Intent(activity, MyReportListActivity.class);
						intent.putExtra("type", "2");
						startActivity(intent);
						hideComplaintPopup();
					}
				}
			}else {
				hideComplaintPopup();
				startActivity(new Intent(activity, ActiveActivity.class));
			}
			
			break;
		}
		
	}

	public void hideComplaintPopup() {		
		if (complaintPopup!=null) {
			complaintPopup.dismiss() ;
		}
		if(currentTab==TabPagerAdapter.HOME_TAB){
			//更多
			Drawable moreicon = activity.getResources().getDrawable(R.drawable.life_more_item_img);
			moreicon.setBounds(0, 0,moreicon.getMinimumWidth(),moreicon.getMinimumHeight());// 这一步必须要做,否则不会显示.  
			item4Text.setCompoundDrawables(null, moreicon, null, null);
			item4Text.setText("更多");
			complaintShowing =  false;
		}
	} 
	
	public class TabPagerAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener, OnPageChangeListener 
	{
		public final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
		private final Context context;
	    private final TabHost tabHost;
	    private final ViewPager viewPager;
	    public static final int HOME_TAB = 0;
	    public static final int LIFE_TAB = 1;
	    
	    final class TabInfo {
	        private final String tag;
	        private final Fragment fragment;
	        private final Bundle args;

	        TabInfo(String _tag,Fragment _tabfragment, Bundle _args) {
	            tag = _tag;
	            fragment = _tabfragment;
	            args = _args;
	        }
	    }	   
	    
	    class BlankTabContentFactory implements TabHost.TabContentFactory {
	        private final Context context;

	        public BlankTabContentFactory(Context ctx) {
	            context = ctx;
	        }

	        public View createTabContent(String tag) {
	            View v = new View(context);
	            v.setMinimumWidth(0);
	            v.setMinimumHeight(0);
	            return v;
	        }
	    }
		
		public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) 
		{
			super(activity.getSupportFragmentManager());
			this.context = activity;
			this.tabHost = tabHost;
			this.viewPager = pager;
			this.tabHost.setOnTabChangedListener(this);
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}
		
		public void addTab(TabViewItem item, TabSpec tabSpec, Fragment fragment, Bundle args)
		{
	        tabSpec.setContent(new BlankTabContentFactory(context));
	        View view = item.createTabView(MainGroupFragment.this.activity);
	        tabSpec.setIndicator(view);
	        String tag = tabSpec.getTag();

	        TabInfo info = new TabInfo(tag,fragment, args);
	        tabInfos.add(info);
	        tabHost.addTab(tabSpec);
	        this.notifyDataSetChanged();
		}

		@Override
		public int getCount() 
		{
			return tabInfos.size();
		}

		@Override
		public Fragment getItem(int position) 
		{
			TabInfo info = tabInfos.get(position);
			Fragment fragment = null;
			switch (position)
			{
			   case HOME_TAB:
				   propertyFragment = (HomeFragment) info.fragment;
					if (propertyFragment == null) 
					{
						propertyFragment = HomeFragment.newInstance();
					}
					fragment = propertyFragment;
					break;
			   case LIFE_TAB:
				   lifeFragment = (LifeFragment) info.fragment;
					if (lifeFragment == null) 
					{
						lifeFragment = LifeFragment.newInstance();
					}
					fragment = lifeFragment;
					break;
			   default:
				   break;
			}
					
			return fragment;
		}

		@Override
		public void onTabChanged(String tabId) {
		     if (tabHost == null) return;
		     int position = tabHost.getCurrentTab();
		     if (viewPager == null) return;
		     viewPager.setCurrentItem(position, false);	
		     currentTab = position;
				                      
		     updateTabLabels();
		     this.notifyDataSetChanged();
		     activity.invalidateOptionsMenu();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				activity.invalidateOptionsMenu();
			}
		}

		@Override
	    public void onPageSelected(int pageSelected) {
			currentTab = pageSelected;
			activity.invalidateOptionsMenu();
	        try {
		        TabWidget widget = tabHost.getTabWidget();
		        int oldFocusability = widget.getDescendantFocusability();
		        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		        tabHost.setCurrentTab(pageSelected);
		        this.viewPager.setOffscreenPageLimit(3);
		        widget.setDescendantFocusability(oldFocusability);	
	        } catch ( Exception e) {
	        	e.printStackTrace();
	        }
	        
	    }
		
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	
}
