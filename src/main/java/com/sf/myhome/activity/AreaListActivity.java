/*
 * Lets the user pick a residential community from an alphabetically indexed list during
 * registration or third-party login. onCreate reads the registration details and an optional
 * search key and city from the launching intent, then builds the views and wait dialog. It then
 * loads communities through CommunityLoader, by search or by account, and the loader's callback
 * hands the list to showAreas. showAreas fills the shared areas list and the section data that the
 * adapter and right-side index bar use. Picking a row stores the community in the application
 * object and preferences, then either goes to the main menu or registers the account.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.Comm;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.widget.RightToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.CommunityLoader;
import unnamed.IndexedCommAdapter;
import unnamed.RegisterApi;
import unnamed.SearchCommDialogFragment;

public class AreaListActivity extends BaseActivity {

	private Activity activity;

	private ListView listView;
	private TextView titleView;
	private RightToolBarView rightToolBarView;

	private IndexedCommAdapter areaAdapter;
	private ArrayList<Comm> areas = new ArrayList<Comm>();

	/**
	 * Maps each upper-cased name key to the position of the first row that has it, for example
	 * {A=0, B=2}.
	 */
	private HashMap<String, Integer> sectionIndexes = new HashMap<String, Integer>();
	/**
	 * Positions of the rows that begin a new section, in list order, for example [0, 2].
	 */
	private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	private Dialog waitDialog;
	private String registerPhone;
	private String registerPassword;
	private String registerVerificode;
	private String searchKey;
	private String searchCity;
	private boolean isQqOrWeixinLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.area_list_activity_layout);

		Intent intent = this.getIntent();
		if (intent != null) {
			registerPhone = intent.getStringExtra("register_user_phone");
			registerPassword = intent.getStringExtra("register_user_password");
			registerVerificode = intent.getStringExtra("register_user_verificode");
			searchKey = intent.getStringExtra("value1");
			searchCity = intent.getStringExtra("value2");
		}
		// This flag decides both which account key is used for loading and what a row click does
		// afterwards.
		isQqOrWeixinLogin = PrefsUtil.getBoolean(this, "user_is_qq_or_weixin_login");
		// Must run before the dialog is shown and before the title is read for the analytics event
		// below, because it creates waitDialog and sets the title text.
		initViews();

		waitDialog.show();
		// A non-empty search key selects the city search; otherwise communities are loaded by
		// account.
		if (searchKey != null && !searchKey.equals("")) {
			loadAreasBySearch();
		} else {
			loadAreasByAccount();
		}
		waitDialog.dismiss();
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
	}
	
	public void initViews() {
		//右上角查询小区按钮
		Button mBtnRight = (Button) findViewById(R.id.titleRight);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setTextSize(15);
		mBtnRight.setText("查找小区");
		
		
		((TextView) findViewById(R.id.tv_title)).setText("游客选择小区");
		
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchCommDialogFragment fragment = SearchCommDialogFragment.newInstance(isQqOrWeixinLogin,registerPhone);
				fragment.show(getSupportFragmentManager(), "search");
				
			}
		});

		waitDialog = new Dialog(this, R.style.dialog);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait, null);
		waitDialog.setContentView(view);
		ImageView progress = (ImageView) view.findViewById(R.id.progress);

		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		progress.startAnimation(operatingAnim);

		// Cancelable, so a back press closes the wait dialog.
		waitDialog.setCancelable(true);

		listView = (ListView) findViewById(R.id.listview);
		areaAdapter = new IndexedCommAdapter(activity);
		listView.setAdapter(areaAdapter);

		// The index bar stays hidden until showAreas receives at least one community. An invisible
		// TextView is handed to it as its text dialog.
		rightToolBarView = (RightToolBarView) findViewById(R.id.rightToolBarView);
		rightToolBarView.setVisibility(View.GONE);
		titleView = new TextView(this);
		titleView.setVisibility(View.INVISIBLE);
		rightToolBarView.setTextDialog(titleView);
		rightToolBarView.setListView(listView);

		setItemClickListener();
	}

	public void setItemClickListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position indexes areas directly, so areas must match the adapter's rows,
				// which showAreas keeps in step by passing the same list to the adapter.
				Comm comm = areas.get(position);

				if (comm != null) {
					((DemoApp) getApplicationContext()).commId = comm.getCommid();
					((DemoApp) getApplicationContext()).commName = comm.getCommname();
					((DemoApp) getApplicationContext()).commType = comm.getCommtype();

					PrefsUtil.putString(activity, "commid", ((DemoApp) getApplicationContext()).commId);
					PrefsUtil.putString(activity, "commname", ((DemoApp) getApplicationContext()).commName);
					PrefsUtil.putString(activity, "commtype", ((DemoApp) getApplicationContext()).commType);

					PrefsUtil.putString(activity, "area_districtid", comm.getDistrictid());
					// The phone is saved as mobile only when registration supplied one.
					if (registerPhone != null && !registerPhone.equals("")) {
						PrefsUtil.putString(activity, "mobile", registerPhone);
					}
				}
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				// Third-party logins go straight to the main menu and close this screen. Other
				// users are registered with the phone, password and code from the launching intent
				// plus the chosen community id.
				if (isQqOrWeixinLogin) {
					Intent intent = new Intent(activity, SlidingMenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				} else {
					RegisterApi.register(activity, app,
							getIntent().getStringExtra("register_user_phone"),
							getIntent().getStringExtra("register_user_password"),
							getIntent().getStringExtra("register_user_verificode"), comm.getCommid());
				}

			}
		});
	}

	private void loadAreasByAccount() {
		// The name filter is empty, so the result depends only on the account: the stored openid
		// for third-party logins, otherwise the registration phone.
		CommunityLoader.searchCommunityByName(activity, "", (isQqOrWeixinLogin ? PrefsUtil.getString(activity, "openid") : registerPhone),
				new CommunityLoader.CommunityCallback() {

					@Override
					public void onResult(ArrayList<Comm> commList) {
						showAreas(commList);
					}
				});
	}

	public void loadAreasBySearch() {
		CommunityLoader.searchCommunityByCity(activity, searchKey, searchCity, new CommunityLoader.CommunityCallback() {

			@Override
			public void onResult(ArrayList<Comm> commList) {
				// Only search results are sorted, using Comm's natural ordering; account results
				// keep the order they arrive in.
				Collections.sort(commList);
				showAreas(commList);
			}
		});
	}

	/**
	 * Replaces the list contents and records where sections start. Each community's key is its py
	 * value upper-cased, or, when py is null, the upper-cased PinyinUtil result for its name. The
	 * first row with a new key opens a section, so keys A, A, B give positions [0, 2] and indexes
	 * {A=0, B=2}.
	 */
	public void showAreas(ArrayList<Comm> commList) {
		areas.clear();
		areas.addAll(commList);
		int size = areas.size();
		for (int x = 0; x < size; x++) {
			Comm comm = areas.get(x);
			String firstName;
			if (comm.getPy() == null) {
				String fullName = PinyinUtil.getPinyin(comm.getCommname());
				firstName = fullName.toUpperCase();
			} else {
				firstName = comm.getPy().toUpperCase();
			}
			if (!sectionIndexes.containsKey(firstName)) {
				sectionPositions.add(x);
				sectionIndexes.put(firstName, x);
				areaAdapter.setAlphaIndexer(sectionIndexes);// 设置AlphaIndexer的数据源
				areaAdapter.setSectionIndex(sectionPositions);
			}
		}
		areaAdapter.setComms(areas);
		areaAdapter.notifyDataSetChanged();
		// An empty result hides both the list and the index bar.
		if (areas.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			rightToolBarView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			rightToolBarView.setVisibility(View.GONE);
		}
	}

	/**
	 * Request code 1 opens the main menu with CLEAR_TOP without finishing this screen. Other
	 * request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int arg1, Intent arg2) {
		if (requestCode == 1) {
			Intent intent = new Intent(activity, SlidingMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
