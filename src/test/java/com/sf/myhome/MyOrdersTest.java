/*
 * Drives the my-orders H5 page the way its script would, by handing command strings to the app's
 * JavaScript bridge and then reading back the URL or script the app last loaded into the WebView.
 * Each test starts with two seeded orders for user 20000001: 50000000 (state 0, unpaid) and
 * 50000002 (state 2, paid). The private helpers share one pattern: find the activity's WebView,
 * then drive or inspect it through its Robolectric shadow. Activity results never arrive on their
 * own here, so the tests pass them back with receiveResult. Page commands only take effect after
 * loaded() has fired the page callbacks.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sf.myhome.h5.AppUrls;
import com.sf.myhome.h5.H5Activity;
import com.sf.myhome.h5.WebViewBridge;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders: the H5 page the stand-in serves, played as the page plays it, by calling the
 * app's page bridge (_lzseller) with what its script sends.
 */
public class MyOrdersTest extends LifeTabTest {
	/**
	 * Turns the page address into the trade endpoint prefix by swapping its page path for the
	 * query stem; appending "getMyOrderList" gives the full list URL. If myOrderUrl lacks that
	 * suffix, replace leaves it unchanged.
	 */
	private static final String API = AppUrls.myOrderUrl.replace("h5/myOrder.html", "trade.do?act=");

	@Before
	public void twoOrders() {
		// Clearing first keeps order counts exact no matter what earlier tests left in the table.
		backend.table("orders").clear();
		for (String state : new String[] { "0", "2" }) {
			// The id is the prefix plus the state digit, so state "0" gives 50000000 and state "2"
			// gives 50000002.
			backend.table("orders").add(JSONObject.parseObject("{'order_id':'5000000" + state + "','userid':'20000001','commid':'10000001',"
					+ "'money':'700','state':'" + state + "','pay_mode':'0','address':'阳光花园1栋1单元101','created':'2016-03-20 10:00',"
					+ "'items':[{'goods_id':'101','goods_name':'青菜','count':2}]}"));
		}
	}

	@Test
	public void myOrdersFromTheLifeTab() {
		SlidingMenuActivity shell = lifeTab("13900000001");
		clickText(shell, "订单");
		H5Activity orders = follow(H5Activity.class);
		assertEquals(AppUrls.myOrderUrl, url(orders));
		// The page has to come from the configured server, not a fixed host.
		assertTrue(AppUrls.myOrderUrl.startsWith(System.getProperty("myhome.server")));
		loaded(orders);
		// Once the page finishes loading, the app calls initPage with the signed-in user's id.
		assertEquals("javascript:initPage({\"userid\":\"20000001\"});", url(orders));
		page(orders, "{fid:'doLoadData',server:'" + API + "getMyOrderList',ptype:'post',paras:{userid:'20000001',order_id:''},callback:'showOrders'}");
		waitFor(() -> url(orders).startsWith("javascript:showOrders("));
		// The order in this pattern matters: the paid order 50000002 must come before the unpaid
		// one. "青菜x2" is built from goods_name and count 2.
		assertTrue(url(orders), url(orders).matches(".*50000002.*青菜x2.*已付款.*50000000.*青菜x2.*待付款.*"));
		page(orders, "{fid:'updateTitle',title:'我的订单(2)'}");
		waitFor(() -> "我的订单(2)".equals(title(orders)));

		// A paid order is not paid again.
		page(orders, "{fid:'doLoadData',server:'" + API + "payOrder',ptype:'post',paras:{userid:'20000001',order_id:'50000002'},callback:'getOrderInfoRet'}");
		waitFor(() -> url(orders).startsWith("javascript:getOrderInfoRet("));
		assertTrue(url(orders), url(orders).contains("订单已支付"));
		page(orders, "{fid:'showMessage',type:0,text:'订单已支付'}");
		waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));

		// The order's detail is the page again, in a screen of its own.
		page(orders, "{fid:'toUI',ui:'H5',url:'" + AppUrls.myOrderUrl + "',callback:'initPage',paras:'{\"order_id\":\"50000000\"}',title:'订单详情'}");
		// next() returns the intent that toUI started; it is kept so the detail screen's result
		// can be matched to it later.
		Intent opened = next();
		H5Activity detail = start(H5Activity.class, opened);
		assertEquals("订单详情", title(detail));
		loaded(detail);
		// JSON key order is not fixed, so the group matches either key, allows an optional comma,
		// and must appear twice.
		assertTrue(url(detail), url(detail).matches("javascript:initPage\\(\\{(\"order_id\":\"50000000\",?|\"userid\":\"20000001\",?){2}\\}\\);"));
		page(detail, "{fid:'callPhone',phone:'0731-85000005'}");
		// callPhone removes the dash from the number: 0731-85000005 becomes tel:073185000005.
		assertEquals("tel:073185000005", next().getData().toString());
		page(detail, "{fid:'share',shareType:1,shareHttpUrl:'" + AppUrls.myOrderUrl + "',shareMessage:'我在邻里商店下单了',shareImgUrl:''}");
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		page(detail, "{fid:'finish',ret:{order_id:'50000000'}}");
		waitFor(detail::isFinishing);
		// Robolectric does not deliver activity results by itself, so the detail screen's code and
		// intent are handed to the list screen by hand. The list then passes ret to pageCallback.
		shadowOf(orders).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("javascript:pageCallback({\"order_id\":\"50000000\"});", url(orders));
	}

	@Test
	public void payAnOrderWithUnionPay() {
		signIn("13900000001");
		// The screen is built from extras instead of being reached through the tab; orderRet is
		// set only in this test.
		Intent intent = new Intent(app(), H5Activity.class).putExtra("orderRet", true).putExtra("url", AppUrls.myOrderUrl)
				.putExtra("title", "我的订单").putExtra("paras", "").putExtra("callback", "");
		H5Activity orders = start(H5Activity.class, intent);
		loaded(orders);
		String pay = "{fid:'doLoadData',server:'" + API + "payOrder',ptype:'post',paras:{userid:'20000001',order_id:'50000000'},callback:'getOrderInfoRet'}";
		page(orders, pay);
		Intent unionPay = next();
		// The payment number is read after payOrder, so it is the one the backend stored for this
		// attempt, and the UnionPay intent must carry it as tn.
		String tn = backend.row("orders", "order_id", "50000000").getString("payment_no");
		assertEquals(PayActivity.class.getName() + " " + tn, unionPay.getComponent().getClassName() + " " + unionPay.getStringExtra("tn"));
		pay(orders, unionPay, "cancel");
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());

		// A cancelled payment leaves the order unpaid, so sending the same command again starts a
		// new payment intent.
		page(orders, pay);
		unionPay = next();
		pay(orders, unionPay, "success");
		assertEquals("交易详情", title(orders));
		// After a successful payment the screen's title changes and the page gets the payment
		// number through getOrderInfoRet.
		assertTrue(url(orders), url(orders).startsWith("javascript:getOrderInfoRet(") && url(orders).contains(unionPay.getStringExtra("tn")));
	}

	@Test
	public void aPageOfAnotherSiteGetsNoAnswerFromTheBridge() {
		signIn("13900000001");
		Intent intent = new Intent(app(), H5Activity.class).putExtra("url", AppUrls.myOrderUrl).putExtra("title", "我的订单")
				.putExtra("paras", "").putExtra("callback", "");
		H5Activity orders = start(H5Activity.class, intent);
		loaded(orders);
		// doRefresh loads a page from a different host into the same WebView.
		page(orders, "{fid:'doRefresh',url:'https://pages.example.org/a.html',paras:{},callback:'_'}");
		assertEquals("https://pages.example.org/a.html", url(orders));
		loaded(orders);
		page(orders, "{fid:'callPhone',phone:'0731-85000005'}");
		// After the page is left for the other host, a bridge command starts no activity.
		assertNull(nextStarted());
	}

	/** The UnionPay screen answers with the outcome, handed back to the page's screen. */
	private static void pay(H5Activity orders, Intent unionPay, String outcome) {
		// The outcome is set before the screen starts, so PayActivity can finish with it right
		// away.
		PayActivity.setNextResult(outcome);
		Activity payScreen = start(PayActivity.class, unionPay);
		shadowOf(orders).receiveResult(unionPay, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
	}

	private static WebView web(Activity h5) {
		return h5.findViewById(R.id.h5_webview);
	}

	private static String url(Activity h5) {
		// Scripts the app injects go through the same load path, so this returns the latest
		// javascript: call as well as plain page addresses.
		return shadowOf(web(h5)).getLastLoadedUrl();
	}

	private static String title(Activity h5) {
		return ((TextView) h5.findViewById(R.id.tv_title)).getText().toString();
	}

	/** The page has loaded. */
	private static void loaded(Activity h5) {
		// Started comes before finished, as in a real load; both use the current URL, so loading
		// again after doRefresh reports the new address.
		shadowOf(web(h5)).getWebViewClient().onPageStarted(web(h5), url(h5), null);
		shadowOf(web(h5)).getWebViewClient().onPageFinished(web(h5), url(h5));
	}

	/** The page's script sends a command to the app. */
	private static void page(Activity h5, String command) {
		((WebViewBridge) shadowOf(web(h5)).getJavascriptInterface(WebViewBridge.INTERFACE_NAME)).send(command);
		// The condition is already true, so the test never blocks here; whatever waitFor does
		// before its check still runs once, so the bridge's effects are in place before the caller
		// reads them.
		waitFor(() -> true);
	}
}
