/*
 * Runs the app from a chosen first screen and follows each screen it opens, up to eight image
 * numbers, saving each as a PNG and printing its texts. start() drives the loop. next() waits up
 * to five seconds for the next started Intent and launches its target with that Intent. capture()
 * renders the window's decor view into a bitmap and writes it to disk. On a screen holding the
 * guide pager, the loop jumps to the last page, saves it under an extra number and taps its button
 * before moving on.
 */
package com.sf.myhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sf.myhome.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): launches WelcomeActivity, or the Activity that the system property
 * start.activity names, against the backend stand-in; follows the screens it opens, writes each
 * to target/screens/ as a PNG and prints its texts. On the guide it taps through to login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The property must hold a fully qualified Activity class name, or Class.forName throws
		// ClassNotFoundException.
		String name = System.getProperty("start.activity", WelcomeActivity.class.getName());
		Activity activity = start((Class<Activity>) Class.forName(name));
		// screen numbers the images and stops at 8, and the guide branch uses up a second number:
		// welcome 1, guide 2, last guide page 3, login 4. The loop also ends when next() returns
		// null.
		for (int screen = 1; activity != null && screen <= 8; screen++) {
			capture(activity, screen);
			ViewPager guide = activity.findViewById(R.id.vpGuidePager);
			if (guide != null) {
				// Item count minus one is the last page, so three pages give item 2.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				// The lambda needs an effectively final copy, because activity is reassigned at
				// the end of each pass.
				Activity shown = activity;
				waitFor(() -> texts(shown).contains("立即体验"));
				capture(activity, ++screen);
				clickText(activity, "立即体验");
			}
			activity = next();
		}
	}

	/** The next screen the app opens within a few seconds, started as Android would, or null. */
	@SuppressWarnings("unchecked")
	private static Activity next() throws ClassNotFoundException {
		long end = System.currentTimeMillis() + 5000;
		// A one-element array lets the lambda hand the found Intent out of the wait.
		Intent[] next = new Intent[1];
		try {
			// The condition also turns true once the deadline passes, with next[0] still null, so
			// the wait ends either way. An AssertionError from waitFor is treated as running out
			// of time.
			waitFor(() -> (next[0] = nextStarted()) != null || System.currentTimeMillis() > end);
		} catch (AssertionError timedOut) {
			return null;
		}
		// An Intent without a component, such as one made only from an action, names no class to
		// start, so the walk ends there.
		if (next[0] == null || next[0].getComponent() == null) {
			return null;
		}
		return start((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
	}

	private static void capture(Activity activity, int screen) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// Until layout the decor has width 0, and drawing it would give an empty image.
		waitFor(() -> decor.getWidth() > 0);
		// Math.max keeps both sides at least 1, since a bitmap can't have a zero side.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Names look like "2-GuideActivity.png", and a later run with the same number and class
		// overwrites the file.
		File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getName() + " -> " + file);
		for (String text : texts(activity)) {
			System.out.println("   " + text);
		}
	}
}
