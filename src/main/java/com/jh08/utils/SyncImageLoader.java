package com.jh08.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures for list rows off the main thread: http(s) URLs are fetched, file:// URLs and
 * plain paths are read from storage. The result (or the failure) is handed to the listener on the
 * main thread together with the key the row was given, so the row can be found again. Pictures
 * already loaded are kept as long as memory allows. Three loads run at a time.
 */
public class SyncImageLoader {

	private static final int TIMEOUT_MS = 10000;

	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Shared by all loaders; daemon threads, so a pending load never keeps the process alive. */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SyncImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

	/**
	 * Starts loading url for the row keyed t; the listener hears back on the main thread.
	 */
	public void loadImage(final Integer t, final String url, final OnImageLoadListener listener) {
		if (url == null || url.trim().equals("")) {
			post(t, null, listener);
			return;
		}
		Drawable cached = null;
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(url);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			post(t, cached, listener);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					Bitmap bitmap = load(url.trim());
					if (bitmap != null) {
						drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
						synchronized (imageCache) {
							imageCache.put(url, new SoftReference<Drawable>(drawable));
						}
					}
				} catch (Exception e) {
					drawable = null;
				}
				post(t, drawable, listener);
			}
		});
	}

	private void post(final Integer t, final Drawable drawable, final OnImageLoadListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (drawable != null) {
					listener.onImageLoad(t, drawable);
				} else {
					listener.onError(t);
				}
			}
		});
	}

	private static Bitmap load(String url) throws Exception {
		String lower = url.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoInput(true);
			InputStream in = null;
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
				conn.disconnect();
			}
		}
		String path = lower.startsWith("file://") ? url.substring("file://".length()) : url;
		if (!new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

}
