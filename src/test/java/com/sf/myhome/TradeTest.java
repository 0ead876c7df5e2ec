/*
 * Exercises the second-hand market, supermarket, local selections, goods pages and market payment
 * against the backend tables: a test acts through the screens, then checks what the screens show
 * and the rows the backend kept. The tests rely on seeded rows such as the trades titled 九成新自行车
 * and 旧书一批, and on signIn with a seeded phone. The helpers at the end support this: shown gathers
 * a screen's texts together with every adapter row's texts, row climbs from a text to its
 * clickable ancestor, returnTo hands a finished screen's result back to its caller, toast waits
 * for and then clears a toast, and last reads a table's newest row. One test adds rows to the
 * seeded goods data and removes them again in a finally block.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sf.myhome.activity.BuyActivity;
import com.sf.myhome.activity.GivePriceActivity;
import com.sf.myhome.activity.MarketPayActivity;
import com.sf.myhome.activity.SaleActivity;
import com.sf.myhome.activity.TradeActivity;
import com.sf.myhome.activity.TradeSaleDetailActivity;
import com.sf.myhome.activity.TradeTypeActivity;
import com.sf.myhome.deal.DealMyActivity;
import com.sf.myhome.deal.MyNeibarActivity;
import com.sf.myhome.deal.TackleDetailActivity;
import com.sf.myhome.util.PrefsUtil;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EnjoyShopFragment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Second-hand market, supermarket, local selections and goods. */
public class TradeTest extends AppTest {

	@Test
	public void postedSaleShowsInTheMarketAndMyTradesAndTakesReplies() {
		signIn("13900000001");
		TradeActivity market = start(TradeActivity.class);
		// The list loads asynchronously; waiting for a seeded title makes sure it is filled before
		// the publisher menu is used.
		waitFor(() -> shown(market).contains("九成新自行车"));
		market.findViewById(R.id.publisher).performClick();
		market.findViewById(R.id.isale).performClick();
		SaleActivity sale = follow(SaleActivity.class);
		type(sale, R.id.title, "实木书桌");
		type(sale, R.id.desc, "搬家转让，八成新");
		type(sale, R.id.expectprice, "120");
		type(sale, R.id.originprice, "480");
		sale.findViewById(R.id.selecttype).performClick();
		TradeTypeActivity types = follow(TradeTypeActivity.class);
		waitFor(() -> shown(types).contains("全部"));
		// Opened from the sale form, the type screen is titled 转让; opened from the market filter
		// it is titled 筛选.
		assertEquals("转让", text(types, R.id.tv_title));
		clickText(types, "家具");
		clickText(types, "确定");
		// The type screen was started for a result, so the chosen type reaches the form only
		// through returnTo.
		returnTo(sale, types);
		shadowOf(sale).setCurrentFocus(sale.findViewById(R.id.title)); // the field last typed in
		sale.findViewById(R.id.img0).performClick();
		clickText(sale, "从相册中选择");
		// Choosing from the album starts a GET_CONTENT intent; answering it with a content URI
		// makes the form ask for a crop, whose answer carries a 60x60 bitmap in the extra "data".
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(sale).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(sale).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		// Once the first picture is set, the next picture slot img1 becomes visible.
		assertEquals(View.VISIBLE, sale.findViewById(R.id.img1).getVisibility());
		clickText(sale, "发布");
		toast("发布成功");
		assertTrue(sale.isFinishing());
		JSONObject posted = last("trades");
		// The type picked as 家具 is stored as category "4", and holderid is the signed-in user's
		// id.
		assertEquals("4", posted.getString("catagory"));
		assertEquals("20000001", posted.getString("holderid"));
		assertEquals(1, posted.getJSONArray("pics").size());

		// A new TradeActivity is started so that the list is loaded again from the backend and
		// includes the new sale.
		TradeActivity again = start(TradeActivity.class);
		waitFor(() -> shown(again).contains("实木书桌"));
		assertTrue(shown(again).contains("￥120元"));
		clickText(start(MyNeibarActivity.class), "我的交易");
		DealMyActivity mine = follow(DealMyActivity.class);
		waitFor(() -> shown(mine).contains("实木书桌"));
		// My trades lists the user's own trades, the new one and the seeded 旧书一批, and leaves out
		// 九成新自行车.
		assertTrue(shown(mine).contains("旧书一批"));
		assertFalse(shown(mine).contains("九成新自行车"));

		clickRow(again, "九成新自行车");
		TradeSaleDetailActivity detail = follow(TradeSaleDetailActivity.class);
		waitFor(() -> shown(detail).contains("还在吗？"));
		assertTrue(shown(detail).contains("地点: 阳光花园"));
		EditText reply = detail.findViewById(R.id.reply);
		reply.setText("周末可以看车吗");
		// The send action of the keyboard posts the reply.
		reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
		toast("发布成功");
		waitFor(() -> shown(detail).contains("周末可以看车吗"));
		// The reply row records the name of the signed-in user.
		assertEquals("张三", last("tradeReplies").getString("holdername"));
	}

	@Test
	public void offersCarryPriceAndPhotosAndTradesAreCollectedAndReported() {
		signIn("13900000001");
		TradeActivity market = start(TradeActivity.class);
		waitFor(() -> shown(market).contains("九成新自行车"));
		clickRow(market, "九成新自行车");
		TradeSaleDetailActivity detail = follow(TradeSaleDetailActivity.class);
		waitFor(() -> shown(detail).contains("还在吗？"));
		clickText(detail, "出价预订");
		GivePriceActivity offer = follow(GivePriceActivity.class);
		clickText(offer, "提交");
		// A submit without a price is refused before anything is sent.
		toast("请输入价格");
		type(offer, R.id.price, "180");
		type(offer, R.id.reply, "一百八可以吗");
		Uri photo = Uri.parse("content://media/external/images/9");
		// Registering bytes for the picture URI lets the offer screen read the picture through the
		// content resolver.
		shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		clickText(offer, "添加图片");
		// nextStarted is the picker that 添加图片 opened; its answer is the picture's URI.
		shadowOf(offer).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals("已选1张图片", text(offer, R.id.photo_count));
		clickText(offer, "提交");
		returnTo(detail, offer);
		toast("发布成功");
		waitFor(() -> shown(detail).contains("￥180"));
		JSONObject bid = last("tradeReplies");
		// An offer is kept in tradeReplies with reply_type "2" and a list holding its one picture.
		assertEquals("2", bid.getString("reply_type"));
		assertEquals(1, bid.getJSONArray("pics").size());

		detail.findViewById(R.id.collect).performClick();
		toast("收藏成功");
		// A second collect of the same trade is refused with its own toast.
		detail.findViewById(R.id.collect).performClick();
		toast("您已收藏过该交易");
		detail.findViewById(R.id.report).performClick();
		// The report dialog is the newest dialog; an empty report is refused and a filled one is
		// accepted.
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.ok).performClick();
		toast("举报内容不能为空");
		((EditText) report.findViewById(R.id.reply)).setText("虚假信息");
		report.findViewById(R.id.ok).performClick();
		toast("举报成功");
		TradeActivity again = start(TradeActivity.class);
		waitFor(() -> shown(again).contains("九成新自行车"));
		clickRow(again, "九成新自行车");
		TradeSaleDetailActivity reported = follow(TradeSaleDetailActivity.class);
		// After reloading, the detail screen shows the count of reports, here 1.
		waitFor(() -> shown(reported).contains("已被举报1次"));
	}

	@Test
	public void buyRequestsAreFilteredAndEndedOrCalledOff() {
		signIn("13900000001");
		TradeActivity market = start(TradeActivity.class);
		market.findViewById(R.id.ibuy).performClick();
		BuyActivity buy = follow(BuyActivity.class);
		type(buy, R.id.title, "求购电饭煲");
		type(buy, R.id.expectprice, "100");
		buy.findViewById(R.id.selecttype).performClick();
		TradeTypeActivity types = follow(TradeTypeActivity.class);
		waitFor(() -> shown(types).contains("全部"));
		clickText(types, "家电");
		clickText(types, "确定");
		returnTo(buy, types);
		clickText(buy, "发布");
		toast("发布成功");

		TradeActivity again = start(TradeActivity.class);
		clickText(again, "求购");
		// Before filtering, both the new request and the seeded one are listed under the 求购 tab.
		waitFor(() -> shown(again).contains("求购电饭煲") && shown(again).contains("求购婴儿推车"));
		again.findViewById(R.id.filter).performClick();
		TradeTypeActivity filter = follow(TradeTypeActivity.class);
		waitFor(() -> shown(filter).contains("全部"));
		assertEquals("筛选", text(filter, R.id.tv_title));
		clickText(filter, "家电");
		// With the appliance type and the own-community filter, the pram request drops out while
		// the new request stays.
		clickText(filter, "只看本小区");
		clickText(filter, "确定");
		returnTo(again, filter);
		waitFor(() -> !shown(again).contains("求购婴儿推车"));
		assertTrue(shown(again).contains("求购电饭煲"));

		TackleDetailActivity own = tackle("求购电饭煲");
		assertEquals("求购", text(own, R.id.tv_title));
		clickText(own, "取消交易");
		toast("操作成功");
		// Calling off sets the trade's status to "2", and a called-off request is no longer
		// listed.
		assertEquals("2", backend.row("trades", "title", "求购电饭煲").getString("status"));
		TradeActivity after = start(TradeActivity.class);
		clickText(after, "求购");
		waitFor(() -> shown(after).contains("求购婴儿推车"));
		assertFalse(shown(after).contains("求购电饭煲"));

		// The pram request is a trade of the second seeded user, so only after this sign-in does
		// it appear in my trades.
		signIn("13900000002");
		TackleDetailActivity pram = tackle("求购婴儿推车");
		clickText(pram, "交易完成");
		toast("操作成功");
		// Once a trade is completed, calling it off is refused.
		clickText(pram, "取消交易");
		toast("该交易已结束");
		TradeActivity ended = start(TradeActivity.class);
		clickText(ended, "求购");
		waitFor(() -> shown(ended).contains("求购婴儿推车"));
		View row = row(ended, "求购婴儿推车");
		// A completed request stays listed, with its finish marker shown.
		assertEquals(View.VISIBLE, row.findViewById(R.id.finish).getVisibility());
	}

	@Test
	public void postsAndRepliesFollowTheirRules() {
		// Without a signed-in user, posting is refused before the form is checked.
		SaleActivity guest = start(SaleActivity.class);
		type(guest, R.id.title, "台灯");
		clickText(guest, "发布");
		assertEquals("此功能只对注册用户开放，请登录后重试", ShadowToast.getTextOfLatestToast());

		signIn("13900000001");
		SaleActivity sale = start(SaleActivity.class);
		// The title is checked before the price, so a form with only a title is refused for its
		// price.
		clickText(sale, "发布");
		assertEquals("请输入宝贝标题", ShadowToast.getTextOfLatestToast());
		type(sale, R.id.title, "台灯");
		clickText(sale, "发布");
		toast("请输入正确的价格");
		assertFalse(sale.isFinishing());

		TradeActivity market = start(TradeActivity.class);
		waitFor(() -> shown(market).contains("旧书一批"));
		// The seeded 旧书一批 is a finished trade: its row shows the finish marker, and its detail
		// disables reply and offer.
		assertEquals(View.VISIBLE, row(market, "旧书一批").findViewById(R.id.finish).getVisibility());
		clickRow(market, "旧书一批");
		TradeSaleDetailActivity done = follow(TradeSaleDetailActivity.class);
		waitFor(() -> done.findViewById(R.id.nocomments).getVisibility() == View.VISIBLE);
		assertFalse(done.findViewById(R.id.reply).isEnabled());
		assertFalse(done.findViewById(R.id.giveprice).isEnabled());

		clickRow(market, "九成新自行车");
		TradeSaleDetailActivity open = follow(TradeSaleDetailActivity.class);
		((EditText) open.findViewById(R.id.reply)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supermarketListsItsGoodsByTypeAndPageAndShowsOne() throws Exception {
		signIn("13900000001");
		SuperMarketActivity market = start(SuperMarketActivity.class);
		// The first page and the default filter label 日用品 arrive together; 橙汁1L is only on a later
		// page.
		waitFor(() -> shown(market).contains("抽纸一提") && "日用品".equals(text(market, R.id.filter2)));
		assertFalse(shown(market).contains("橙汁1L"));
		// pullUp loads the next page, which adds 橙汁1L to the list.
		pullUp(market.findViewById(R.id.listview));
		waitFor(() -> shown(market).contains("橙汁1L"));
		clickText(market, "分类");
		waitFor(() -> shown(market).contains("花生油5L") && !shown(market).contains("矿泉水一箱"));
		// Picking a category replaces the list: 花生油5L leaves, and the drinks show.
		clickText(market, "饮料");
		waitFor(() -> shown(market).contains("橙汁1L") && !shown(market).contains("花生油5L"));
		clickRow(market, "橙汁1L");
		SuperMarketDetailActivity item = follow(SuperMarketDetailActivity.class);
		assertEquals("￥12.5", text(item, R.id.price));
		assertEquals("内容鲜榨", text(item, R.id.detail));
		// Phone consultation starts an intent for the shop's tel: address.
		clickText(item, "电话咨询");
		assertEquals("tel:0731-85001234", nextStarted().getDataString());
	}

	@Test
	public void localSelectionsOpenTheShopsOfACategory() {
		signIn("13900000001");
		LocalGoodActivity local = start(LocalGoodActivity.class);
		waitFor(() -> shown(local).contains("休闲"));
		clickText(local, "美食");
		LocalGoodDetailActivity food = follow(LocalGoodDetailActivity.class);
		assertEquals("美食", text(food, R.id.tv_title));
		View shop = row(food, "湘味小厨");
		// Only the first star is visible for this shop.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.star0).getVisibility());
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.star1).getVisibility());
		clickText(food, "地图");
		Intent map = nextStarted();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries the shop's latitude in "lat" and its address in "add".
		assertEquals(28.21, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals("阳光花园东门", map.getStringExtra("add"));
		shop.performClick();
		// Clicking the shop row starts a screen with the shop's address in "url".
		assertEquals("shop.example.com/xiangwei", nextStarted().getStringExtra("url"));
		clickText(local, "休闲");
		LocalGoodDetailActivity none = follow(LocalGoodDetailActivity.class);
		// A category with no shops shows the tip view.
		waitFor(() -> none.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
	}

	@Test
	public void goodsPulledInAreOnlyThoseNotYetLoaded() throws ReflectiveOperationException {
		signIn("13900000001");
		// A plain FragmentActivity hosts EnjoyShopFragment so that the fragment can be tested on
		// its own.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EnjoyShopFragment()).commit();
		waitFor(() -> host.findViewById(R.id.listview) != null);
		PullToRefreshListView list = host.findViewById(R.id.listview);
		ListView rows = list.getRefreshableView();
		// Header and footer views are subtracted so that only the goods rows are counted.
		waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2); // four goods, two a row
		pullUp(list);
		waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() > 2);
		// The count has to be exactly three rows: the pull adds only goods that are not yet in the
		// list.
		assertEquals(3, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void goodsPageShowsItsBannerAndGoodsAndEachGoodsPictures() {
		signIn("13900000001");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EnjoyShopFragment()).commit();
		// View id 10000 is the banner item the test clicks; the wait covers both the goods list
		// and the banner.
		waitFor(() -> shown(host).contains("床上四件套") && host.findViewById(10000) != null);
		assertFalse(shown(host).contains("竹炭枕头"));
		assertEquals(View.VISIBLE, host.findViewById(R.id.ivLaunchPageLogo).getVisibility());
		host.findViewById(10000).performClick();
		Intent ad = nextStarted();
		assertEquals(AdWebviewActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("url").endsWith("/ad/bedding"));
		clickRow(host, "床上四件套");
		GoodDetailActivity goods = follow(GoodDetailActivity.class);
		// The title follows the current picture's name: 正面 on page 0 and 细节 on page 1.
		waitFor(() -> "正面".equals(text(goods, R.id.tv_title)));
		// Three pictures show dots up to dot_2, and dot_3 stays gone.
		assertEquals(View.VISIBLE, goods.findViewById(R.id.dot_2).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.dot_3).getVisibility());
		((ViewPager) goods.findViewById(R.id.vp)).setCurrentItem(1);
		assertEquals("细节", text(goods, R.id.tv_title));
		clickText(goods, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		clickText(goods, "收藏");
		assertEquals("已收藏过", ShadowToast.getTextOfLatestToast());
		clickText(goods, "电话");
		assertEquals("tel:0731-85009999", nextStarted().getDataString());

		// more pictures than dots: each one is still shown
		JSONArray intros = backend.row("enjoyGoods", "goodsname", "床上四件套").getJSONArray("intros");
		// Eight more pictures, 图4 to 图11, join the three seeded ones, making 3 + 8 = 11 pages;
		// page index 10 is then titled 图11.
		JSONArray more = new JSONArray();
		for (int i = 4; i <= 11; i++) {
			more.add(JSONObject.parseObject("{\"introname\": \"图" + i + "\", \"introurl\": \"goods/4-0.jpg\"}"));
		}
		intros.addAll(more);
		// The added pictures change the shared seeded row, so they are removed in finally for the
		// tests that follow.
		try {
			clickRow(host, "床上四件套");
			GoodDetailActivity many = follow(GoodDetailActivity.class);
			ViewPager pages = many.findViewById(R.id.vp);
			waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 11);
			pages.setCurrentItem(10);
			assertEquals("图11", text(many, R.id.tv_title));
		} finally {
			intros.removeAll(more);
		}
	}

	@Test
	public void aroundDetailShowsTheShopAndItsDishes() {
		// around("80000001") opens the seeded shop; the dish pager shows one dish a page.
		FoodDetailActivity shop = start(FoodDetailActivity.class, around("80000001"));
		waitFor(() -> shown(shop).contains("湘菜馆，招牌剁椒鱼头"));
		assertTrue(shown(shop).containsAll(java.util.Arrays.asList("地址: 阳光花园东门", "米饭", "￥38")));
		assertEquals("剁椒鱼头", text(shop, R.id.name));
		((ViewPager) shop.findViewById(R.id.vp)).setCurrentItem(1);
		assertEquals("小炒肉", text(shop, R.id.name));
		clickText(shop, "电话");
		assertEquals("tel:0731-85007777", nextStarted().getDataString());
	}

	@Test
	public void marketOrderIsPaidOnDeliveryOrOnline() {
		signIn("13900000001");
		// The temporary history holds b and the history holds a, b; after the order the history
		// reads b, a, so the bought entry moves to the front without duplicating.
		PrefsUtil.putString(app(), "tempbuyhistory0", "[{\"id\":\"b\"}]");
		PrefsUtil.putString(app(), "buyhistory0", "[{\"id\":\"a\"},{\"id\":\"b\"}]");
		MarketPayActivity cash = start(MarketPayActivity.class, order());
		// The address joins the community name and the signed-in user's building and room.
		assertEquals("阳光花园阳光花园1栋1单元101", text(cash, R.id.address));
		clickText(cash, "货到付款");
		toast("生成订单成功，敬请期待送货");
		assertTrue(cash.isFinishing());
		JSONObject paid = last("marketOrders");
		assertEquals("货到付款", paid.getString("state"));
		// fee_detail_id is the order's "detail" extra, kept unchanged.
		assertEquals("3@2@3400", paid.getString("fee_detail_id"));
		assertEquals("[{\"id\":\"b\"},{\"id\":\"a\"}]", PrefsUtil.getString(app(), "buyhistory0"));

		MarketPayActivity online = start(MarketPayActivity.class, order());
		PayActivity.setNextResult("success");
		clickText(online, "在线支付");
		PayActivity pay = follow(PayActivity.class);
		// The payment screen receives the new order's payment_no as its "tn" extra.
		assertEquals(last("marketOrders").getString("payment_no"), pay.getIntent().getStringExtra("tn"));
		returnTo(online, pay);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付成功！", shadowOf(result).getMessage().toString());
		// The negative button of the result dialog finishes the payment screen.
		result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(online::isFinishing);
	}

	@Test
	public void goodsOrdersAndShopsAreRefusedWhenWrong() {
		// The order count taken first proves that neither refused order adds a row.
		int orders = backend.table("marketOrders").size();
		MarketPayActivity guest = start(MarketPayActivity.class, order());
		clickText(guest, "货到付款");
		// A guest is shown a dialog in place of an order.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		signIn("13900000001");
		MarketPayActivity cleared = start(MarketPayActivity.class, order());
		clickText(cleared, "修改");
		type(cleared, R.id.address, "");
		clickText(cleared, "货到付款");
		toast("请填写收货地址和电话");
		assertEquals(orders, backend.table("marketOrders").size());

		// Goods id 99 is not in the backend, so the goods page reports that the goods do not
		// exist.
		start(GoodDetailActivity.class, new Intent(app(), GoodDetailActivity.class).putExtra("info", "{\"goodsid\":99}"));
		toast("商品不存在");
		// Shop id 80000009 is not in the backend, so the shop page reports that the shop does not
		// exist.
		start(FoodDetailActivity.class, around("80000009"));
		toast("该商家不存在");
	}

	private static Intent order() {
		// The price is passed as 6800 and the detail as "3@2@3400", which the cash order stores as
		// fee_detail_id.
		return new Intent(app(), MarketPayActivity.class).putExtra("title", "确认订单").putExtra("price", 6800).putExtra("detail", "3@2@3400");
	}

	private static Intent around(String infoid) {
		return new Intent(app(), FoodDetailActivity.class).putExtra("title", "湘菜馆").putExtra("infoid", infoid);
	}

	/**
	 * Pulls a list at its end for the next page: what the pull-to-refresh list does when a finger
	 * lets go of it pulled far enough (its loading views take no size here, so a drag can't).
	 */
	static void pullUp(PullToRefreshBase<?> list) throws ReflectiveOperationException {
		// The private field of the pull-to-refresh base is read by name, so the pull works without
		// any drag; a missing field raises a ReflectiveOperationException.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) listener.get(list)).onRefresh(list);
	}

	/** The texts on the screen and those of every row of its lists, as scrolling would show them. */
	static List<String> shown(Activity activity) {
		List<String> out = texts(activity);
		rows(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void rows(View view, List<String> out) {
		// Only a shown adapter view with an adapter is read; each position is built with getView
		// and no recycled view, so rows off screen are included too, and rows already on screen
		// are collected twice, which the contains checks tolerate.
		if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.addAll(texts(adapter.getView(i, null, (ViewGroup) view)));
			}
		}
		// The recursion also goes into the children of list views, so a list nested in a row is
		// read as well.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			rows(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** Opens my trade with this title from 我的邻里 → 我的交易. */
	private static TackleDetailActivity tackle(String title) {
		// Each call opens my trades anew, so the list reflects the user signed in at that moment.
		clickText(start(MyNeibarActivity.class), "我的交易");
		DealMyActivity mine = follow(DealMyActivity.class);
		waitFor(() -> shown(mine).contains(title));
		clickRow(mine, title);
		TackleDetailActivity detail = follow(TackleDetailActivity.class);
		waitFor(() -> shown(detail).contains(title));
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for this toast, then clears the toasts so that the next wait sees only new ones. */
	static void toast(String text) {
		// Clearing after the match keeps an earlier toast with the same text, such as 发布成功 at 157
		// and again at 180, from satisfying the next wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static JSONObject last(String table) {
		JSONArray rows = backend.table(table);
		// On an empty table the index is -1, and the read fails.
		return rows.getJSONObject(rows.size() - 1);
	}

	/** Hands the result of a screen started for a result back to the screen that started it. */
	static void returnTo(Activity caller, Activity child) {
		// The child must have finished, and its result code and data go to the caller together
		// with the child's own intent.
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The clickable row (or cell) that shows this text. */
	static View row(Activity activity, String text) {
		View[] found = new View[1];
		// waitFor repeats the search until the text is on screen; the array carries the found view
		// out of the lambda.
		waitFor(() -> (found[0] = findAny(activity.getWindow().getDecorView(), text)) != null);
		View view = found[0];
		// If no ancestor has a click listener, the climb reaches a parent that is not a View, and
		// the cast fails.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	static void clickRow(Activity activity, String text) {
		row(activity, text).performClick();
	}
}
