/*
 * Base class for tests that begin on the shell's life tab. It signs in, switches the TabHost to
 * index 1 and waits until LifeFragment's private activeItems list is no longer empty. The tall
 * screen qualifier lets whole lists be laid out as children, which row and tap need because they
 * search only child views.
 */
package com.sf.myhome;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.sf.myhome.life.LifeFragment;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;

import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** Tests that start on the main shell's life tab (生活), on a screen tall enough for whole lists. */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class LifeTabTest extends AppTest {

	/** Signs in and opens the main shell on its life tab. */
	static SlidingMenuActivity lifeTab(String mobile) {
		signIn(mobile);
		return lifeTab();
	}

	/** Opens the main shell of the user signed in on its life tab, once the tab's banner is loaded. */
	static SlidingMenuActivity lifeTab() {
		SlidingMenuActivity shell = start(SlidingMenuActivity.class);
		((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Object[] life = new Object[1];
		waitFor(() -> {
			// The fragment is searched for by type on every poll, because it may be added after
			// the tab switch.
			for (Object f : shell.getSupportFragmentManager().getFragments()) {
				life[0] = f instanceof LifeFragment ? f : life[0];
			}
			return life[0] != null && !((List<?>) field(life[0], "activeItems")).isEmpty();
		});
		// Intents started while the tab loads are drained.
		while (nextStarted() != null) {
		}
		return shell;
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField finds only fields declared on the exact runtime class, not
			// inherited ones. A missing field fails the test with an AssertionError.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start an Activity and gives its intent. */
	static Intent next() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Waits for the screen (an Activity or a view) to show these texts. */
	static void shows(Object screen, String... expected) {
		Supplier<List<String>> shown = () -> screen instanceof Activity ? texts((Activity) screen) : texts((View) screen);
		try {
			waitFor(() -> shown.get().containsAll(Arrays.asList(expected)));
		} catch (AssertionError e) {
			// On failure the error is rethrown carrying the texts that were actually shown.
			throw new AssertionError(shown.get().toString());
		}
	}

	/** The row of a list that shows this text, once shown. */
	static View row(AdapterView<?> list, String text) {
		View[] row = new View[1];
		waitFor(() -> {
			// Only laid-out children are searched, and the last child holding the text wins.
			for (int i = 0; i < list.getChildCount(); i++) {
				row[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : row[0];
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Taps the item of a list or grid that shows this text. */
	static void tap(AdapterView<?> list, String text) {
		View row = row(list, text);
		// Adding the first visible position to the child index gives the adapter position. For
		// example, child 2 with first visible 5 is position 7.
		int position = list.getFirstVisiblePosition() + ((ViewGroup) list).indexOfChild(row);
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
	}
}
