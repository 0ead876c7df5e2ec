/*
 * Opens every screen in SCREENS one after another and collects each throwable, so one run reports
 * all failing screens instead of stopping at the first. Each entry is a class name relative to
 * com.sf.myhome, followed by extras that are parsed into the launching intent before start.
 */
package com.sf.myhome;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every core screen opens for a signed-in user: with no extras, or, where its callers always hand
 * it some, with those; the test names each screen that throws.
 */
public class CoreScreensTest extends AppTest {
	/**
	 * Entry format: a name, then key=value extras separated by spaces, so values cannot hold
	 * spaces; key:map and key:list put an empty HashMap or ArrayList.
	 */
	private static final String[] SCREENS = { "AdWebviewActivity url=about:blank title=广告", "EasyListActivity type=1 title=超市",
			"HomeActivity", "HouseJuListActivity", "ImageTextActivity category=2 title=业主须知 type=2", "LentListActivity",
			"MyReportListActivity type=1", "NotifyActivity type=10000005 title=物业风采", "SelectHomeActivity house=[]",
			"SingleImageShowActivity url=about:blank", "SuperMarketActivity", "WebviewActivity url=about:blank type=1 title=通知 infoid=1",
			"WebviewContentActivity url=about:blank title=商家", "YikatongActivity", "activity.AreaListActivity",
			"activity.LoginActivity", "activity.MarketActivity", "activity.OnePicActivity url=about:blank title=二维码",
			"activity.PocketMoneyActivity", "activity.RedEnvelopActivity", "activity.TradeActivity",
			"activity.TradeSaleDetailActivity", "activity.WelcomeActivity", "h5.H5Activity", "h5.MarketAd2Activity",
			"invitemember.InviteActivity", "life.ActiveActivity", "life.ShareActivity", "lifecharge.CouponHistoryActivity",
			"lifecharge.LifeChargeActivity", "lifecharge.PropertyActivity", "lifecharge.PropertyBillActivity paymentType=4 houseId=30000001",
			"lifecharge.PropertyPayActivity property_order_no=1 property_tn=1 property_totalAmount=1 property_discountAmount=0 property_activeList:list",
			"lifecharge.RenterActivity pay_type=4", "lifecharge.SelectHouseActivity", "lifecharge.SubsidyInfoActivity",
			"login.ChangePasswordActivity", "login.LoginActivity", "login.RegisterOrFindPswActivity",
			"mainpage.EasyTabActivity", "mainpage.NotifyTabActivity", "slidingmenu.SlidingMenuActivity",
			"tokenpay.activity.SelectBankCardActivity", "tokenpay.activity.TokenPayActivity goodsList:map",
			"tokenpay.activity.WebActivity", "withdrawals.WithdrawalsActivity" };

	@Test
	@SuppressWarnings("unchecked")
	public void everyCoreScreenOpens() throws Exception {
		signIn("13900000001");
		List<String> failed = new ArrayList<>();
		for (String screen : SCREENS) {
			String[] parts = screen.split(" ");
			// A wrong class name throws here, outside the try, and fails the whole test instead of
			// being listed.
			Class<Activity> type = (Class<Activity>) Class.forName("com.sf.myhome." + parts[0]);
			Intent intent = new Intent(app(), type);
			for (int i = 1; i < parts.length; i++) {
				// The limit of 2 keeps any later '=' inside the value, as a url query would need.
				String[] extra = parts[i].split("=", 2);
				// The :map and :list cases are tested first because their parts have no '=' and
				// extra[1] would not exist.
				if (parts[i].endsWith(":map")) {
					intent.putExtra(extra[0].replace(":map", ""), new HashMap<String, Object>());
				} else if (parts[i].endsWith(":list")) {
					intent.putExtra(extra[0].replace(":list", ""), new ArrayList<Object>());
				} else if (extra[1].matches("\\d+") && extra[0].equals("category")) {
					intent.putExtra(extra[0], Integer.parseInt(extra[1]));
				} else {
					intent.putExtra(extra[0], extra[1]);
				}
			}
			try {
				start(type, intent);
				// An always-true wait lets queued work run once, so a throw from work the screen
				// posted is caught here too.
				waitFor(() -> true);
			} catch (Throwable e) {
				// Throwable rather than Exception, so errors such as a missing class during start
				// are listed too.
				failed.add(parts[0] + ": " + e);
			}
		}
		assertTrue("screens that throw: " + failed, failed.isEmpty());
	}
}
