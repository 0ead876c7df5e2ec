/*
 * Hosts the main screen: a drawer layout whose left panel holds the side menu fragment and whose
 * content area shows one BaseFragment at a time. onCreate sets up the first-run tip images, the
 * drawer toggle, the menu and a MainGroupFragment, then starts contact loading and the update and
 * analytics agents. As the drawer slides, the toggle swaps options-menu groups 0 and 9, which
 * relies on onCreateOptionsMenu having stored optionsMenu. Back closes an open drawer, or else
 * needs a second press within two seconds to finish. Each onResume fetches coupons and user info
 * again.
 */
package com.sf.myhome.slidingmenu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.Coupon;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import unnamed.BaseFragment;
import unnamed.ContactNumberLoader;
import unnamed.CouponRequests;
import unnamed.MainGroupFragment;
import unnamed.SubsidyDialog;
import unnamed.UserRequests;

public class SlidingMenuActivity extends BaseActivity implements View.OnClickListener, DrawerController {

	/**
	 * Holds the last coupon dialog built in onResume, so that a newer list can dismiss it before
	 * replacing it.
	 */
	private SubsidyDialog couponAdapter;
	
	/**
	 * 菜单选择id 
	 */
	private int selectedMenuId = -1;
	
	/**
	 * 当前左侧菜单fragment
	 */
	private Fragment currentFragment;

	/**
	 * 当前内容fragment
	 */
	private BaseFragment currentContentFragment;
	
	/**
	 * Cleared in onDestroy; isMenuVisible and toggleDrawer check it for null before use.
	 */
	public DrawerLayout drawerLayout;
	
	/**
	 * 左侧菜单容器
	 */
	private RelativeLayout menuLayout;

	/**
	 * 侧滑动画控件
	 */
	private ActionBarDrawerToggle drawerToggle;
	
	/**
	 * Menu视图
	 */
	private Menu optionsMenu;
	
	/**
	 * 启动提示图片
	 */
	private ImageView startTipsView;
	
	/**
	 * 启动提示是否已看过
	 */
	private boolean startTipsShown;
	
	/**
	 * 图片计数
	 */
	private int tipIndex = 1;
	
	/**
	 * 图片资源
	 */
	private int[] tipDrawables = {R.drawable.start_tip1, R.drawable.start_tip2, R.drawable.start_tip3, R.drawable.start_tip4, R.drawable.start_tip5};
	
	/**
	 * 上次点击返回的时间
	 */
	private long lastBackPressTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_view);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
		
		startTipsView = (ImageView) findViewById(R.id.start_tips);
		
		// The first tip image is set even when tips are hidden, which is why onClick starts
		// counting from index 1.
		startTipsView.setBackgroundDrawable(getResources().getDrawable(tipDrawables[0]));
		
		startTipsView.setOnClickListener(this);
		
		// The preference becomes true only after the last tip is dismissed in onClick, so the tips
		// show on every launch until then.
		startTipsShown = PrefsUtil.getBoolean(this, "show_start_tips_img");
		
		if (!startTipsShown) {
			startTipsView.setVisibility(View.VISIBLE);
		} else {
			startTipsView.setVisibility(View.GONE);
		}
		
		
		// Any exception inside, for example from a missing action bar, is swallowed, so the menu
		// and content still load.
		setupDrawerToggle();
		
		// selectedMenuId is still -1 here, so no menu row starts selected; isRefresh true forces a
		// new menu fragment.
		showMenuFragment(selectedMenuId, true);
		
		showContentFragment(new MainGroupFragment(), true);
		
		ContactNumberLoader.loadContactNumbers(this);
		
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.update(this);
		
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onEvent(this, "首页");
	}
	
	private void setupDrawerToggle() {
		try {
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0, 0) {
				
				private float lastOffset = 0;
				
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					// A growing offset means the drawer is opening, so group 0 hides and group 9
					// shows. Only a shrink that lands exactly on 0 restores them: 0.3 to 0.1
					// changes nothing, while 0.1 to 0 swaps the groups back.
					if (slideOffset > lastOffset) {
						optionsMenu.setGroupVisible(0, false);
						optionsMenu.setGroupVisible(9, true);
					} else if (slideOffset < lastOffset && slideOffset == 0) {
						optionsMenu.setGroupVisible(9, false);
						optionsMenu.setGroupVisible(0, true);
					}
					lastOffset = slideOffset;
				}
				@Override
				public void onDrawerClosed(View view) {
					invalidateOptionsMenu();
					// The baseline is reset to the settled position, 0 when closed and 1 when
					// open, so that the next slide compares against it.
					lastOffset = 0;
				}
				@Override
				public void onDrawerOpened(View drawerView) {
					invalidateOptionsMenu();
					lastOffset = 1;
				}
				
			};
			drawerLayout.setDrawerListener(drawerToggle);
			drawerToggle.syncState();
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 加载左侧菜单内容
	 * @param position 菜单选项
	 */
	public void showMenuFragment(int position, boolean isRefresh) {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// A new menu fragment is built when none exists, when a refresh is asked for, or when
			// its tag (its hash code) is no longer in the manager. Otherwise the existing one is
			// only shown.
			if (currentFragment == null || isRefresh || getSupportFragmentManager().findFragmentByTag(String.valueOf(currentFragment.hashCode())) == null) {
				
				currentFragment = SlidingMenuFragment.newInstance(position);
				ft.replace(R.id.menu_layout, currentFragment, String.valueOf(currentFragment.hashCode()));
				// Each newly placed menu fragment re-enables swiping the drawer open.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			} else {
				ft.show(currentFragment);
			}
			// commitAllowingStateLoss lets this run even after state is saved; such a change is
			// not kept if the activity is restored.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	public void refreshMenuDelayed(int delay) {
		// Posts an options-menu rebuild 500 ms later on the calling thread's looper, and only on
		// Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Handler menuHandler = new Handler();
			menuHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					invalidateOptionsMenu();
				}
			}, 500);
		}
	}
	
	public void showContentFragment(BaseFragment fragment, boolean isAnimated) {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Only a non-null fragment passes this check; with null, an empty transaction is
			// committed and the menu is still invalidated.
			if (fragment instanceof BaseFragment) {
				if (currentContentFragment == null) {
					ft.replace(R.id.fragment_layout, fragment, String.valueOf(fragment.hashCode()));
				} else {
					// Fragments are looked up by their hash-code tag. One already attached is
					// shown over the hidden current fragment; any other first replaces the
					// container.
					if (getSupportFragmentManager().findFragmentByTag(String.valueOf(fragment.hashCode())) != null) {
						ft.hide(currentContentFragment);
						ft.show(fragment);
					} else {
						ft.replace(R.id.fragment_layout, fragment, String.valueOf(fragment.hashCode()));
						ft.hide(currentContentFragment);
						ft.show(fragment);
					}
				}
				
				// Remembered so that the next call knows which fragment to hide.
				currentContentFragment = fragment;
			}
			ft.commitAllowingStateLoss();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				invalidateOptionsMenu();
			}
		} catch (Exception e) {
			// Any failure while building or committing the transaction closes the activity.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stored for the drawer-slide callback, which toggles groups 0 and 9 of this menu.
		optionsMenu = menu;
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean isMenuVisible() {
		// Returns false before setup and after onDestroy has nulled the views.
		if (drawerLayout != null && menuLayout != null) {
			return drawerLayout.isDrawerVisible(menuLayout);
		}
		return false;
	}

	@Override
	public void prepareMenu(Menu menu) {
	}

	@Override
	public void toggleDrawer() {
		if (drawerLayout != null && menuLayout != null) {
			if (drawerLayout.isDrawerOpen(menuLayout)) drawerLayout.closeDrawer(menuLayout);
			else drawerLayout.openDrawer(menuLayout);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open drawer first and otherwise goes to the double-press exit. Either
			// way the key counts as handled, so super only sees other keys.
			if (drawerLayout.isDrawerOpen(menuLayout)) {
				drawerLayout.closeDrawer(menuLayout);
				isConsumed = true;
			} else {
				isConsumed = true;
				exitOnDoubleBack();
			}
		}
		
		if (!isConsumed) {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		
		return isConsumed;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 999 is the scanner started by openCaptureScanner; its "result" extra is shown as
		// a long toast.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 999:
				String result = data.getStringExtra("result");
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		} else {
			// Request 1 is the settings screen that the menu fragment starts; a non-OK result with
			// code 2 closes this activity.
			if (requestCode == 1 && resultCode == 2) {
				finish();
			}
		}
		
	}
	
	/**
	 * 启动二维码扫描
	 */
	public void openCaptureScanner() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 999);
	}
	
	/**
	 * 做双击返回保护
	 */
	public void exitOnDoubleBack() {
		// The first press always warns, because lastBackPressTime starts at 0. Presses at 0 ms and
		// 1500 ms exit; presses at 0 ms and 2500 ms only warn twice, since each warning restarts
		// the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
			Toast.makeText(this, "再按一次退出 应用", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_tips:
			// Clicks one to four show images 1 to 4 and raise tipIndex to 5. The fifth click hides
			// the view and records the tips as seen.
			if (tipIndex < 5) {
				startTipsView.setBackgroundDrawable(getResources().getDrawable(tipDrawables[tipIndex]));
				tipIndex ++;
			} else {
				startTipsView.setVisibility(View.GONE);
				PrefsUtil.putBoolean(this, "show_start_tips_img", true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume; a null or empty list leaves any existing dialog as it is.
		CouponRequests.fetchCoupons(this, new CouponRequests.CouponListCallback() {
			
			@Override
			public void onCoupons(ArrayList<Coupon> list) {
				// The first non-empty list only constructs the dialog. Later non-empty results
				// dismiss that instance and construct (and so show) a dialog from the new list.
				if (list != null && list.size() > 0) {
					if (couponAdapter == null) {
						couponAdapter = new SubsidyDialog(SlidingMenuActivity.this, list);
					} else {
						couponAdapter.dismissDialog();
						couponAdapter = new SubsidyDialog(SlidingMenuActivity.this, list);
					}
				}
			}
		});
		
		UserRequests.fetchUserInfo(this);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the view, menu and fragment references after super; currentContentFragment and
		// couponAdapter are not touched.
		super.onDestroy();
		currentFragment = null;
		drawerLayout = null;
		menuLayout = null;
		drawerToggle = null;
		optionsMenu = null;
		startTipsView = null;
		tipDrawables = null;
	}
	
}
