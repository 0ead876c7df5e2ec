/*
 * Keeps DemoApp's behaviour for every test but turns onTerminate into a no-op.
 */
package com.sf.myhome;

import com.sf.myhome.sys.DemoApp;

/**
 * The app under Robolectric: DemoApp as it is, except that the host's end of each test
 * (onTerminate) must not end the JVM through DemoApp.exitApp's System.exit.
 */
public class TestApp extends DemoApp {
	@Override
	public void onTerminate() {
	}
}
