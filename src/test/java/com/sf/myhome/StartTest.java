/*
 * Drives the app's launch path under Robolectric: the welcome screen, then the three guide pages,
 * then login on a first start, the sliding-menu shell for a signed-in user, and the dialog shown
 * without a network. Each test opens a screen with start and then checks each hand-over to the
 * next screen with follow, so the steps run in the order the app opens its screens. The
 * FIRST_LOGIN preference is how the tests see that the guide has been passed.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.sf.myhome.activity.GuideActivity;
import com.sf.myhome.activity.WelcomeActivity;
import com.sf.myhome.login.LoginActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Open the app. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsSplashThenGuidePagesThenLogin() {
		// With nothing signed in, the welcome screen shows its animated gif and then hands over to
		// the guide.
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertTrue(welcome.findViewById(R.id.gif).isShown());
		GuideActivity guide = follow(GuideActivity.class);
		// The splash screen must be finishing once the guide is open.
		assertTrue(welcome.isFinishing());
		ViewPager pages = guide.findViewById(R.id.vpGuidePager);
		assertEquals(3, pages.getAdapter().getCount());
		// Index 2 is the third and last of the three pages; the test waits for the button text
		// rather than expecting it to appear at once.
		pages.setCurrentItem(2);
		waitFor(() -> texts(guide).contains("立即体验"));
		clickText(guide, "立即体验");
		follow(LoginActivity.class);
		// Leaving the guide records FIRST_LOGIN as true.
		assertTrue(PrefsUtil.getBoolean(app(), "FIRST_LOGIN"));
	}

	@Test
	public void onlyALeftSwipeOnTheLastGuidePageOpensLogin() {
		GuideActivity guide = start(GuideActivity.class);
		swipeLeft(guide);
		// A left swipe on the first page opens no screen; only the same swipe on page index 2
		// leads to login.
		assertNull(nextStarted());
		((ViewPager) guide.findViewById(R.id.vpGuidePager)).setCurrentItem(2);
		swipeLeft(guide);
		follow(LoginActivity.class);
		assertTrue(PrefsUtil.getBoolean(app(), "FIRST_LOGIN"));
	}

	@Test
	public void storedCommunityOpensTheMainShell() {
		// Signing in the seeded phone makes the welcome screen skip the guide and open the main
		// shell.
		signIn("13900000001");
		start(WelcomeActivity.class);
		follow(SlidingMenuActivity.class);
	}

	@Test
	public void withoutNetworkTheDialogClosesTheApp() {
		// A null active network makes the app see no connection, so the welcome screen shows its
		// dialog instead of moving on.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		WelcomeActivity welcome = start(WelcomeActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查您的网络环境是否打开！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(welcome::isFinishing);
		// The positive button only finishes the welcome screen and starts nothing after it.
		assertNull(nextStarted());
	}
}
