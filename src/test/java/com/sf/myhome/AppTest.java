package com.sf.myhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Runs the app under Robolectric against the backend stand-in, started once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() {
		backend = Backend.start();
	}

	/**
	 * A frame posted does not move the clock on: the app's endless animations (background
	 * slideshows, the wait dialog's spinner) would otherwise keep idling the looper for ever.
	 */
	@Before
	public void holdFrameClock() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Closes the dialogs a test leaves up (a wait dialog whose answer is still on its way): the
	 * looper's reset drops their pending frame, and a late dismiss would then lift the next test's.
	 */
	@After
	public void closeDialogs() {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
	}

	/**
	 * Signs the seed user with this mobile in to its first community, as login and SelectHome
	 * leave the preferences (and an earlier user's cached houses gone, as logging out does),
	 * without going through the login screen.
	 */
	/** A finger drawn 200 px to the left across the screen. */
	protected static void swipeLeft(Activity activity) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** Whether a request to the act carried a password in its address, which servers and proxies log. */
	protected static boolean passwordInAddress(String act) {
		return backend.queries.stream().anyMatch(q -> q.startsWith("act=" + act + "&") && q.contains("&password="));
	}

	protected static JSONObject signIn(String mobile) {
		new java.io.File(com.sf.myhome.util.FileCache.cachePath, "user_home_datas").delete(); // as logging out does
		JSONObject user = backend.row("users", "mobile", mobile);
		JSONObject comm = backend.row("communities", "commid", user.getJSONArray("commids").getString(0));
		JSONArray houses = new JSONArray();
		for (Object house : backend.rows("houses", "holderid", user.getString("userid"))) {
			if (comm.getString("commid").equals(((JSONObject) house).getString("commid"))) {
				houses.add(house);
			}
		}
		String[][] prefs = { { "mobile", mobile }, { "password", user.getString("password") },
				{ "user_id", user.getString("userid") }, { "username", user.getString("username") },
				{ "sex", user.getString("sex") }, { "commid", comm.getString("commid") },
				{ "commname", comm.getString("commname") }, { "commtype", comm.getString("commtype") },
				{ "area_districtid", comm.getString("districtid") }, { "houses", houses.toJSONString() },
				{ "property", user.getString("property") }, { "volunteerid", user.getString("property") } };
		for (String[] pref : prefs) {
			PrefsUtil.putString(app(), pref[0], pref[1]);
		}
		PrefsUtil.putBoolean(app(), "FIRST_LOGIN", true);
		DemoApp demoApp = (DemoApp) app();
		demoApp.commId = comm.getString("commid");
		demoApp.commName = comm.getString("commname");
		demoApp.commType = comm.getString("commtype");
		return user;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, its clock moving on with the wall clock, until the condition holds:
	 * answers arrive from other threads, and the app's timers take real time.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next Activity that the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the app to start an Activity and starts it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
		}
		return start(expected, next[0]);
	}

	/** The visible texts under a view (none under a view not there yet), in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Types into a text field of a screen. */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the visible view showing this text. */
	protected static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text + " in " + texts(activity));
		}
		view.performClick();
	}

	/** The view showing this text, shown or not (a list row scrolled out, a hidden panel). */
	protected static View findAny(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findAny(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
