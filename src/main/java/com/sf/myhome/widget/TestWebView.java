/*
 * WebView that forwards each scroll offset change to one optional listener.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动位置变化的 WebView
 */
public class TestWebView extends WebView {
	/**
	 * Only one listener is held; setting another replaces it and null turns forwarding off.
	 */
	private OnCustomScroolChangeListener scrollListener;

	/** 滚动位置变化回调 */
	public interface OnCustomScroolChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public TestWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustomScroolChangeListener(OnCustomScroolChangeListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class runs first, so the listener sees offsets after WebView has done its own
		// handling; l and t are the new offsets, oldl and oldt the previous ones.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
