/*
 * Steps the charge tests share, built on AppTest. openLifeCharge enters 缴费 from a fresh
 * WelcomeActivity. answered counts a screen's wait dialogs to know that its requests are done.
 * clickItem, views and the dialog form of clickText find views by their text, breadth-first.
 * payThrough and returnTo hand a finished screen's result to its parent after a Parcel round trip.
 */
package com.sf.myhome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sf.myhome.activity.WelcomeActivity;
import com.sf.myhome.lifecharge.LifeChargeActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.unionpay.uppay.PayActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the charge tests share: the way in, lists, dialogs, results between screens and UnionPay. */
abstract class ChargeScreens extends AppTest {

	/** Waits until the screen shows all these texts. */
	static void shows(Activity activity, String... wanted) {
		try {
			// Catches waitFor's timeout and rethrows it with the screen's current texts, so the
			// failure is readable.
			waitFor(() -> texts(activity).containsAll(List.of(wanted)));
		} catch (AssertionError e) {
			throw new AssertionError("wanted " + List.of(wanted) + " in " + texts(activity));
		}
	}

	/** Opens 缴费 from the home tab of the start's main screen, once its answers are in. */
	static LifeChargeActivity openLifeCharge() {
		start(WelcomeActivity.class);
		SlidingMenuActivity main = follow(SlidingMenuActivity.class);
		main.findViewById(R.id.life_activity_item2).performClick();
		LifeChargeActivity life = follow(LifeChargeActivity.class);
		// LifeChargeActivity counts as ready once two of its wait dialogs have been shown and
		// closed.
		answered(life, 2);
		return life;
	}

	/** Waits until this screen has made so many requests (each shows its wait dialog) and all are answered. */
	static void answered(Activity screen, int requests) {
		waitFor(() -> {
			// Dialogs are matched to the screen through their context's base context. Closed
			// dialogs are still counted, so the wait ends once at least that many exist and none
			// is showing. For example, with requests 2, one closed dialog and one still showing
			// keep it waiting.
			List<Dialog> waits = ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == screen).toList();
			return waits.size() >= requests && waits.stream().noneMatch(Dialog::isShowing);
		});
	}

	/** The UnionPay screen the app started answers; its result goes back to the app's screen. */
	static void payThrough(Activity from) {
		// PayActivity must be the next Activity started, and returnTo asserts that it has already
		// finished.
		PayActivity bank = follow(PayActivity.class);
		returnTo(from, bank);
	}

	/** A finished screen's result goes to the screen that started it, parcelled as Android does. */
	static void returnTo(Activity parent, Activity child) {
		assertTrue(child + " still open", child.isFinishing());
		Intent result = shadowOf(child).getResultIntent();
		if (result != null) {
			// The result is written to a Parcel and read back, so the parent receives the extras
			// in parcelled form.
			Parcel parcel = Parcel.obtain();
			result.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			result = Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
		}
		// The request is identified by the intent the child was started with, and the child's
		// result code goes with it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
	}

	/** Taps the row (of a list, a grid or a layout) that shows this text, once it shows. */
	static void clickItem(Activity activity, String text) {
		clickItem(activity.getWindow().getDecorView(), text);
	}

	static void clickItem(View root, String text) {
		// Waits on the visible texts, then scans the views breadth-first for the first TextView
		// with exactly this text.
		waitFor(() -> texts(root).contains(text));
		for (View v : views(root)) {
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				View row = v;
				// Climbs from the text to the nearest ancestor that has a click listener, or to
				// the child of an AdapterView, whichever comes first. That row is then clicked
				// directly, or through performItemClick with its position and id.
				while (!row.hasOnClickListeners() && !(row.getParent() instanceof AdapterView)) {
					row = (View) row.getParent();
				}
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int position = list.getPositionForView(row);
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
				}
				return;
			}
		}
	}

	static List<View> views(View root) {
		// Breadth-first: children are appended to the list while it is being walked. A group that
		// is not VISIBLE is listed itself, but its children are not added.
		List<View> out = new ArrayList<>(List.of(root));
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup && out.get(i).getVisibility() == View.VISIBLE) {
				for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++) {
					out.add(((ViewGroup) out.get(i)).getChildAt(j));
				}
			}
		}
		return out;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the view of a dialog that shows this text. */
	static void clickText(Dialog dialog, String text) {
		for (View v : views(dialog.getWindow().getDecorView())) {
			// isShown also requires every ancestor to be visible. The first match is clicked; if
			// there is none, the failure lists the dialog's texts.
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(dialog.getWindow().getDecorView()));
	}
}
