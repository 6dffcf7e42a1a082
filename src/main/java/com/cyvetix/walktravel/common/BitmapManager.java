/*
 * Loads network images into ImageViews off the main thread, with a static in-memory cache shared
 * by all instances. loadBitmap shows a cached bitmap or the default one and downloads on a
 * four-thread pool. It then caches the result and posts it to the main thread, where imageViews
 * decides whether the view still wants it.
 */
package com.cyvetix.walktravel.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步线程加载图片工具类：先显示默认图片，下载完成后显示网络图片，并缓存在内存中
 */
public class BitmapManager {

	/**
	 * Synchronized because pool threads write while the main thread reads; entries stay until
	 * FreeBitmapByKey removes them.
	 */
	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static ExecutorService pool = Executors.newFixedThreadPool(4);
	// 每个ImageView最后一次请求的图片地址（不占用View的tag）
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片：内存缓存中有则直接显示，否则显示默认图片并在后台线程下载
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		// Recorded first, so an older download that finishes later sees a different url and leaves
		// the view alone.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = downloadBitmap(url);
				// A failed or undecodable download caches nothing and keeps the default image, so
				// the next call for that url tries again.
				if (bmp == null)
					return;
				cache.put(url, bmp);
				// Example: a reused row asks for A, then B. If A finishes first, the map holds B
				// for that view, so A is cached but not shown.
				handler.post(new Runnable() {
					public void run() {
						// 列表行复用时只显示该ImageView最后请求的图片
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	/**
	 * 释放缓存中的图片
	 */
	public static void FreeBitmapByKey(String url) {
		cache.remove(url);
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Only status 200 is decoded; any other status returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
