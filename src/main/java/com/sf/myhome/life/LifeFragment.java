/*
 * Builds a life-services screen from two grids and a banner image. The service grid's tiles depend
 * on the stored community and district ids, the shop grid always has the same eight tiles, and
 * LifeActiveLoader fills the banner. onCreate caches the host activity and onCreateView finds the
 * three views. onActivityCreated then reads the ids, attaches one LifeAdapter per grid, fills both
 * lists and installs the click handlers. Service tiles open a category list by a type code chosen
 * from the tile title, shop tiles open a web page chosen by position, and the banner opens either
 * its link or a market screen.
 */
package com.sf.myhome.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sf.myhome.EasyListActivity;
import com.sf.myhome.HouseJuListActivity;
import com.sf.myhome.R;
import com.sf.myhome.WebviewContentActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.MarketActivity;
import com.sf.myhome.bean.ActiveItem;
import com.sf.myhome.bean.LifeItem;
import com.sf.myhome.customview.CustomGridView;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

import unnamed.BaseFragment;
import unnamed.LifeActiveLoader;

/**
 * 生活Fragment
 */
public class LifeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Cached in onCreate and used afterwards for every Intent, adapter and preference lookup.
	 */
	private Activity activity;

	// 两个gridview
	private CustomGridView itemGridView;
	private LifeAdapter itemAdapter;
	private CustomGridView shopGridView;
	private LifeAdapter shopAdapter;

	// 活动图片
	private ImageView activeImageView;
	/**
	 * Filled by the banner loader callback; until that arrives it is empty, and a banner click
	 * takes the fallback branch of onClick.
	 */
	private ArrayList<ActiveItem> activeItems = new ArrayList<ActiveItem>();
	// 上边条目
	public ArrayList<LifeItem> items = new ArrayList<LifeItem>();
	/**
	 * After setItems each list is also its adapter's own list, so a click position in a grid
	 * indexes straight into it.
	 */
	public ArrayList<LifeItem> shopItems = new ArrayList<LifeItem>();

	/**
	 * Read from preferences in onActivityCreated; loadItems calls methods on both ids directly, so
	 * they must be non-null by then.
	 */
	private String districtId; // 区域id
	private String communityId; // 社区id

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment LifeFragment.
	 */
	public static LifeFragment newInstance() {
		
		LifeFragment fragment = new LifeFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.life_activity_layout, null);

		itemGridView = (CustomGridView) view
				.findViewById(R.id.life_activity_item_gridview);
		shopGridView = (CustomGridView) view
				.findViewById(R.id.life_activity_shop_gridview);
		activeImageView = (ImageView) view
				.findViewById(R.id.life_activity_active_img);
		
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These reads must come before loadItems, which picks the service tiles from them.
		districtId = PrefsUtil.getString(activity, "area_districtid");
		communityId = PrefsUtil.getString(activity, "commid");

		// The adapters must exist before loadItems and loadShopItems, which call setItems on them.
		itemAdapter = new LifeAdapter(activity);
		itemGridView.setAdapter(itemAdapter);

		shopAdapter = new LifeAdapter(activity);
		shopGridView.setAdapter(shopAdapter);

		// 加载数据
		items.clear();
		// The lists are fields that outlive the view, so clearing them first stops a repeated
		// onActivityCreated from appending a second copy of every tile.
		shopItems.clear();
		loadItems();
		loadActiveBanner();
		loadShopItems();

		itemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The title, not the position, picks the action, because the tile order differs
				// between the branches of loadItems. Each title built there has a branch here; a
				// new title with no branch does nothing when tapped.
				String title = items.get(position).getTitle();

				if (title.equals("超市")) {
					openList("2", title);
				} else if (title.equals("生鲜")) {
					openList("17", title);
				} else if (title.equals("粮油")) {
					openList("19", title);
				} else if (title.equals("水果")) {
					openList("18", title);
				} else if (title.equals("家居")) {
					// This tile opens its own list screen instead of going through openList.
					Intent intent1 = new Intent(activity,
							HouseJuListActivity.class);
					intent1.putExtra("hometype", 0);
					startActivity(intent1);
				} else if (title.equals("干洗")) {
					openList("3", title);
				} else if (title.equals("餐饮")) {
					openList("1", title);
				} else if (title.equals("家政")) {
					openList("5", title);
				} else if (title.equals("维修")) {
					openList("-1", title);
				} else if (title.equals("社区金融")) {
					openList("14", title);
				} else if (title.equals("汽车美容")) {
					openList("9", title);
				} else if (title.equals("教育培训")) {
					openList("8", title);
				} else if (title.equals("快递")) {
					openList("10", title);
				} else if (title.equals("休闲")) {
					openList("4", title);
				} else if (title.equals("医疗")) {
					openList("13", title);
				} else if (title.equals("家装")) {
					openList("6", title);
				} else if (title.equals("母婴")) {
					openList("12", title);
				} else if (title.equals("宠物")) {
					openList("7", title);
				} else if (title.equals("酒店")) {
					openList("15", title);
				}
			}
		});

		shopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// The cases follow the add order in loadShopItems, so reordering that list means
				// reordering these cases; positions past 7 do nothing.
				String title = shopItems.get(position).getTitle();
				switch (position) {
				case 0:
					openWebPage(title,
							"http://wap.koudaitong.com/v2/showcase/homepage?kdt_id=1045177&spm=fake1045177");
					break;
				case 1:
					openWebPage(title, "http://m.suning.com");
					break;
				case 2:
					openWebPage(title, "http://m.tepin.com/");
					break;
				case 3:
					openWebPage(title, "http://m.tuniu.com/");
					break;
				case 4:
					openWebPage(title, "http://open.boc.cn");
					break;
				case 5:
					openWebPage(title, "www.ayibang.com");
					break;
				case 6:
					openWebPage(title, "http://27shuiguo.com/mobile/");
					break;
				case 7:
					// The URL carries the application's last known latitude and longitude, so
					// lastLocation must be non-null when this tile is tapped.
					openWebPage(
							title,
							"http://webapp.diditaxi.com.cn/?maptype=wgs&lat="
									+ ((DemoApp) activity.getApplication()).lastLocation
											.getLatitude()
									+ "&lng="
									+ ((DemoApp) activity.getApplication()).lastLocation
											.getLongitude());
					break;
				default:
					break;
				}
			}
		});

		activeImageView.setOnClickListener(this);
	}

	/**
	 * Builds all nineteen tiles, then adds twelve of them in an order chosen by the stored ids.
	 * Two groups of community ids get one set, a district id containing "4301" gets another, and
	 * every other place gets a default set. For example, a district id of "430105" matches the
	 * third branch, while "430200" falls through to the default.
	 */
	public void loadItems() {

		LifeItem marketItem = new LifeItem();
		marketItem.setDrawable(R.drawable.market_item_img);
		marketItem.setTitle("超市");

		LifeItem fishItem = new LifeItem();
		fishItem.setDrawable(R.drawable.fish);
		fishItem.setTitle("生鲜");

		LifeItem oilItem = new LifeItem();
		oilItem.setDrawable(R.drawable.oil);
		oilItem.setTitle("粮油");

		LifeItem appleItem = new LifeItem();
		appleItem.setDrawable(R.drawable.apple);
		appleItem.setTitle("水果");

		LifeItem clearItem = new LifeItem();
		clearItem.setDrawable(R.drawable.clear_item_img);
		clearItem.setTitle("干洗");

		LifeItem homeItem = new LifeItem();
		homeItem.setDrawable(R.drawable.home_item_img);
		homeItem.setTitle("家居");

		LifeItem expressItem = new LifeItem();
		expressItem.setDrawable(R.drawable.express_item_img);
		expressItem.setTitle("快递");

		LifeItem restaurantItem = new LifeItem();
		restaurantItem.setDrawable(R.drawable.restaurant_item_img);
		restaurantItem.setTitle("餐饮");

		LifeItem leisureItem = new LifeItem();
		leisureItem.setDrawable(R.drawable.leisure_item_img);
		leisureItem.setTitle("休闲");

		LifeItem housekeepItem = new LifeItem();
		housekeepItem.setDrawable(R.drawable.housekeep_item_img);
		housekeepItem.setTitle("家政");

		LifeItem medicalItem = new LifeItem();
		medicalItem.setDrawable(R.drawable.medical_item_img);
		medicalItem.setTitle("医疗");

		LifeItem repairItem = new LifeItem();
		repairItem.setDrawable(R.drawable.repair_item_img);
		repairItem.setTitle("维修");

		LifeItem communityItem = new LifeItem();
		communityItem.setDrawable(R.drawable.community_item_img);
		communityItem.setTitle("社区金融");

		LifeItem carItem = new LifeItem();
		carItem.setDrawable(R.drawable.car_item_img);
		carItem.setTitle("汽车美容");

		LifeItem educationItem = new LifeItem();
		educationItem.setDrawable(R.drawable.education_item_img);
		educationItem.setTitle("教育培训");

		LifeItem chongwuItem = new LifeItem();
		chongwuItem.setDrawable(R.drawable.chongwu_item_img);
		chongwuItem.setTitle("宠物");

		LifeItem jiazhuangItem = new LifeItem();
		jiazhuangItem.setDrawable(R.drawable.jiazhuang_item_img);
		jiazhuangItem.setTitle("家装");

		LifeItem muyingItem = new LifeItem();
		muyingItem.setDrawable(R.drawable.muying_item_img);
		muyingItem.setTitle("母婴");

		LifeItem jiudianItem = new LifeItem();
		jiudianItem.setDrawable(R.drawable.jiudian_item_img);
		jiudianItem.setTitle("酒店");

		// Community ids are checked before the district id, so a listed community gets its own set
		// even inside a matching district.
		if (communityId.equals("10005915") || communityId.equals("10033326")
				|| communityId.equals("10020755")) {

			items.add(marketItem); // 超市
			items.add(clearItem); // 干洗
			items.add(jiazhuangItem); // 家装
			items.add(chongwuItem); // 宠物
			items.add(restaurantItem); // 餐饮
			items.add(leisureItem); // 休闲
			items.add(housekeepItem); // 家政
			items.add(medicalItem); // 医疗
			items.add(muyingItem); // 母婴
			items.add(jiudianItem); // 酒店
			items.add(carItem); // 汽车美容
			items.add(educationItem); // 教育培训

			// 添加数据
			itemAdapter.setItems(items);
			itemAdapter.notifyDataSetChanged();

		}
		else if (communityId.equals("10033197")
				|| communityId.equals("10033339")) {

			// This group adds the same twelve tiles in the same order as the first one, so a
			// change meant for both must be made in both branches.
			items.add(marketItem); // 超市
			items.add(clearItem); // 干洗
			items.add(jiazhuangItem); // 家装
			items.add(chongwuItem); // 宠物
			items.add(restaurantItem); // 餐饮
			items.add(leisureItem); // 休闲
			items.add(housekeepItem); // 家政
			items.add(medicalItem); // 医疗
			items.add(muyingItem); // 母婴
			items.add(jiudianItem); // 酒店
			items.add(carItem); // 汽车美容
			items.add(educationItem); // 教育培训

			// 添加数据
			itemAdapter.setItems(items);
			itemAdapter.notifyDataSetChanged();

		}
		else if (districtId.contains("4301")) {

			// contains matches "4301" anywhere in the id, not only at its start.
			items.add(marketItem);
			items.add(fishItem);
			items.add(oilItem);
			items.add(appleItem);
			items.add(restaurantItem);
			items.add(clearItem);
			items.add(housekeepItem);
			items.add(homeItem);
			items.add(repairItem);
			items.add(communityItem);
			items.add(muyingItem);
			items.add(educationItem);

			// 添加数据
			itemAdapter.setItems(items);
			itemAdapter.notifyDataSetChanged();
		} else {

			items.add(marketItem);
			items.add(clearItem);
			items.add(homeItem);
			items.add(expressItem);
			items.add(restaurantItem);
			items.add(leisureItem);
			items.add(housekeepItem);
			items.add(medicalItem);
			items.add(repairItem);
			items.add(communityItem);
			items.add(carItem);
			items.add(educationItem);

			// 添加数据
			itemAdapter.setItems(items);
			itemAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * The eight shop tiles are the same for every place, and their add order fixes the position
	 * cases in the shop grid's click handler.
	 */
	public void loadShopItems() {
		LifeItem tongcheng = new LifeItem();
		tongcheng.setDrawable(R.drawable.aishangtongcheng);
		tongcheng.setTitle("爱尚通城");

		LifeItem suning = new LifeItem();
		suning.setDrawable(R.drawable.suningyigou);
		suning.setTitle("苏宁易购");

		LifeItem youa = new LifeItem();
		youa.setDrawable(R.drawable.tepinghui);
		youa.setTitle("友阿特品汇");

		LifeItem tuniu = new LifeItem();
		tuniu.setDrawable(R.drawable.tuniu);
		tuniu.setTitle("途牛旅游");

		LifeItem zhongyin = new LifeItem();
		zhongyin.setDrawable(R.drawable.zhongyinyishang);
		zhongyin.setTitle("中银易商");

		LifeItem ayibang = new LifeItem();
		ayibang.setDrawable(R.drawable.ayibang);
		ayibang.setTitle("阿姨帮");

		LifeItem shuiguo = new LifeItem();
		shuiguo.setDrawable(R.drawable.lvyeshuiguo);
		shuiguo.setTitle("绿叶水果");

		LifeItem didichuxing = new LifeItem();
		didichuxing.setDrawable(R.drawable.didichuxing);
		didichuxing.setTitle("滴滴出行");

		shopItems.add(tongcheng);
		shopItems.add(suning);
		shopItems.add(youa);
		shopItems.add(tuniu);
		shopItems.add(zhongyin);
		shopItems.add(ayibang);
		shopItems.add(shuiguo);
		shopItems.add(didichuxing);

		// 添加数据
		shopAdapter.setItems(shopItems);
		shopAdapter.notifyDataSetChanged();
	}

	/**
	 * The type code is passed as a string extra with the title; within this class the codes come
	 * only from the service grid's click handler.
	 */
	public void openList(String type, String title) {
		Intent intent = new Intent(activity, EasyListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Within this class only the shop grid calls this, giving the title and address for the tapped
	 * position.
	 */
	public void openWebPage(String title, String url) {
		// 打开网页
		Intent intent = new Intent(activity, WebviewContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Asks the loader with the "0" argument (the activity list screen uses "1") and shows only the
	 * first item's picture in the banner; an empty result leaves the banner untouched.
	 */
	private void loadActiveBanner() {

		// 加载显示banner图片
		LifeActiveLoader.loadLifeActives(activity, "0",
				new LifeActiveLoader.LifeActiveCallback() {
					@Override
					public void onLoaded(ArrayList<ActiveItem> list) {
						// The list is replaced in place because onClick reads this same list when
						// the banner is tapped.
						activeItems.clear();
						activeItems.addAll(list);

						if (activeItems != null && activeItems.size() > 0) {
							ImageLoader3.displayImage(
									R.drawable.life_activity_active_default_img,
									activeImageView, activeItems.get(0)
											.getPicUrl());
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// If the first item has a non-empty link, that link opens with the same three extras the
		// activity list screen sends. Otherwise a market screen opens, but only when
		// isWechatBound() returns true on the host, which must be a BaseActivity for the cast to
		// succeed.
		case R.id.life_activity_active_img:
			// 如果链接存在，那么打开生活活跃链接
			if (activeItems != null && activeItems.size() > 0 && activeItems.get(0).getLinkUrl() != null && !activeItems.get(0).getLinkUrl().equals("")) {
				Intent webIntent = new Intent(activity, ActiveWebActivity.class);

				webIntent.putExtra("url", activeItems.get(0).getLinkUrl());
				webIntent.putExtra("title", activeItems.get(0).getTitle());
				webIntent.putExtra("linkType", activeItems.get(0).getLinkType());

				startActivity(webIntent);
			} else {
				if (((BaseActivity) activity).isWechatBound()) {
					Intent intent = new Intent(activity, MarketActivity.class);

					// The fallback title is used when the loader has not delivered yet or
					// delivered nothing.
					if (activeItems != null && activeItems.size() > 0) {
						intent.putExtra("title", activeItems.get(0).getTitle());
					} else {
						intent.putExtra("title", "邻里商店");
					}

					startActivity(intent);
				}
			}

			break;
		default:
			break;
		}
	}

}
