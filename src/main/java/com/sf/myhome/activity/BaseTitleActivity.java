/*
 * Base for plain Activity screens. It keeps BaseActivity's bookkeeping but has no push, analytics
 * or crash-handler setup: onCreate logs, registers with the DemoApp application object and reads
 * display metrics, and onDestroy unregisters. It also provides toast helpers, recursive text
 * scaling and dp/px conversion.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.TextSizeUtil;

public class BaseTitleActivity extends Activity {

	/** 屏幕宽 */
	public static int screenWidth;

	/** 屏幕高 */
	public static int screenHeight;

	/** 屏幕密度 */
	public static int screenDensityDpi;

	protected ImageButton backButton;

	private static final String TAG = "BaseActivity";

	protected DemoApp app;
	protected ProgressDialog progressDialog;
	protected float density = 1.0f;
	protected float scaledDensity;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    LogUtil.debug("hansen","====in  super  oncreate===");
		super.onCreate(savedInstanceState);

		app = ((DemoApp) getApplicationContext());
		// Paired with removeActivity in onDestroy, which must remove the same instance.
		app.addActivity(this);

		initDisplayMetrics();
		
	}

	
	@Override
	protected void onDestroy() {
		app.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * These static fields are separate from BaseActivity's. Each instance created here overwrites
	 * them, while density and scaledDensity stay per instance.
	 */
	public void initDisplayMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		screenDensityDpi = metric.densityDpi;
		density = metric.density;
		scaledDensity = metric.scaledDensity;
	}

	public void showToast(String mes) {
		// Builds the toast with the application context rather than this activity.
		Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
	}

	public void showToastRes(int resId) {
		Toast.makeText(getApplicationContext(),
				getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds dsize pixels to each text size in the tree, converts the result to sp with
	 * scaledDensity because setTextSize(float) takes sp, and recurses into ViewGroup children.
	 * Other views are left unchanged.
	 */
	public void scaleTextSize(View v, float dsize) {
		if (isSubclassOf(TextView.class, v.getClass())
				|| isSubclassOf(ViewGroup.class, v.getClass())) {
			if (v instanceof TextView) {
				((TextView) v).setTextSize(TextSizeUtil
						.pxToSp(((TextView) v).getTextSize() + dsize, scaledDensity));
			} else if (v instanceof EditText) {
				((EditText) v).setTextSize(TextSizeUtil
						.pxToSp(((EditText) v).getTextSize() + dsize, scaledDensity));
			} else if (v instanceof Button) {
				((Button) v).setTextSize(TextSizeUtil
						.pxToSp(((Button) v).getTextSize() + dsize, scaledDensity));
			} else {
				int vChildCount = ((ViewGroup) v).getChildCount();
				for (int i = 0; i < vChildCount; i++) {
					View v1 = ((ViewGroup) v).getChildAt(i);
					this.scaleTextSize(v1, dsize);
				}
			}
		}
	}

	/**
	 * Returns false when asSubclass throws ClassCastException, that is, when subClass is not
	 * assignable to superClass.
	 */
	private boolean isSubclassOf(Class superClass, Class subClass) {
		boolean isSubclass = false;
		try {
			subClass.asSubclass(superClass);
			isSubclass = true;
		} catch (ClassCastException e) {

		}
		return isSubclass;
	}

	public static int dpToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 5.0, so 5 px.
		return (int) (dipValue * scale + 0.5F);
	}

	public static int pxToDp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse: 25 px at density 1.5 gives 17.17, so 17 dp.
		return (int) (pxValue / scale + 0.5F);
	}
	
	
}
