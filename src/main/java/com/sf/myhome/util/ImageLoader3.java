/*
 * Displays network images through the shared Universal-Image-Loader, with optional placeholder and
 * rounded corners, behind several alias names, and saves one downloaded image to a fixed cache
 * path.
 */
package com.sf.myhome.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 网络图片加载（Universal-Image-Loader，由 DemoApp 配置）：加载中与失败时显示默认图，第四个参数为圆角半径
 */
public class ImageLoader3 {
	/**
	 * Built when the class loads; all other members are static, so the instance holds no state.
	 */
	private static final ImageLoader3 instance = new ImageLoader3();

	/** 图片下载完成回调 */
	public interface ImageCallback {
		void onDownloaded(String filePath);
	}

	public static ImageLoader3 getInstance() {
		return instance;
	}

	public static void display(int defaultResId, ImageView view, String url) {
		display(defaultResId, view, url, 0);
	}

	public static void display(int defaultResId, ImageView view, String url, int cornerRadius) {
		// Options are rebuilt on each call; memory and disk caching are always on.
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc();
		// 0 means no placeholder, so the view keeps whatever it showed while loading or after a
		// failure.
		if (defaultResId != 0) {
			options.showStubImage(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
		}
		// 0 or a negative radius uses the loader's default displayer with square corners.
		if (cornerRadius > 0) {
			options.displayer(new RoundedBitmapDisplayer(cornerRadius));
		}
		ImageLoader.getInstance().displayImage(url, view, options.build());
	}

	/**
	 * This and the overloads below it only forward to display with the same arguments, so they all
	 * behave the same.
	 */
	public static void displayImage(int defaultResId, ImageView view, String url) {
		display(defaultResId, view, url);
	}

	public static void displayImage(int defaultResId, ImageView view, String url, int cornerRadius) {
		display(defaultResId, view, url, cornerRadius);
	}

	public static void loadImage(int defaultResId, ImageView view, String url) {
		display(defaultResId, view, url);
	}

	public static void loadImage(int defaultResId, ImageView view, String url, int cornerRadius) {
		display(defaultResId, view, url, cornerRadius);
	}

	/**
	 * Same options as display; there is no separate two-level cache here.
	 */
	public static void loadTwoCache(int defaultResId, ImageView view, String url) {
		display(defaultResId, view, url);
	}

	/** 下载图片存为 FileCache.cachePath/imageCache/other_user_avatar.png，完成后回调文件路径 */
	public static void downloadImage(String url, Activity activity, final ImageCallback callback) {
		// Only onLoadingComplete is overridden, so a failed download never reaches the callback.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// The file name is fixed, so each download replaces the previous one and callers
				// must read the file before the next call.
				File file = new File(FileCache.cachePath + "imageCache/other_user_avatar.png");
				// Creates imageCache under FileCache.cachePath when it does not yet exist.
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					LogUtil.error("ImageLoader3", "save failed: " + e.getMessage());
					// Returning skips the callback, so the caller hears nothing when the write
					// fails.
					return;
				}
				callback.onDownloaded(file.getPath());
			}
		});
	}
}
