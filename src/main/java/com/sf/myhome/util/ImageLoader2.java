/*
 * Answers image requests from its own URL-to-Drawable map and otherwise asks
 * Universal-Image-Loader, caching the result and calling the listener when the bitmap arrives.
 */
package com.sf.myhome.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;

/**
 * 图片异步加载：已加载的直接返回，否则返回 null，加载完成后回调
 */
public class ImageLoader2 {
	/**
	 * Never evicted, so it keeps one Drawable per distinct URL for the life of this object.
	 */
	private final HashMap<String, Drawable> loaded = new HashMap<String, Drawable>();

	/** 图片加载完成回调 */
	public interface ImageLoadListener {
		void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageLoadListener listener) {
		// A hit returns at once and the listener is not called.
		Drawable drawable = loaded.get(imageUrl);
		if (drawable != null) {
			return drawable;
		}
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// This constructor takes no Resources, so the bitmap is not scaled for screen
				// density.
				Drawable image = new BitmapDrawable(bitmap);
				// Stored before the listener runs, so a listener that asks again for the same URL
				// gets the cached Drawable.
				loaded.put(imageUrl, image);
				listener.onImageLoaded(image, imageUrl);
			}
		});
		return loaded.get(imageUrl); // a picture in the image loader's memory is answered at once
	}
}
