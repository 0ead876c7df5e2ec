/*
 * Finds a child view by id under a parent, with the return type inferred from the caller's target,
 * so a mismatched target type fails as ClassCastException at the call site.
 */
package com.sf.myhome.tools;

import android.view.View;

/**
 * 在父视图中按 id 查找子视图
 */
public class ViewFinder {

	public static <T extends View> T find(View parent, int id) {
		return parent.findViewById(id);
	}

	public static <T extends View> T findView(View parent, int id) {
		return find(parent, id);
	}
}
