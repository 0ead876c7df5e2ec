/*
 * Lets content check, prepare and toggle the side menu drawer.
 */
package com.sf.myhome.slidingmenu;

import android.view.Menu;

public interface DrawerController {
	public abstract boolean isMenuVisible();

	public abstract void prepareMenu(Menu menu);

	public abstract void toggleDrawer();
}
