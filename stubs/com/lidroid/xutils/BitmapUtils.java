// Working replacement for xUtils' BitmapUtils (stubs/, not the real library): loads a picture over
// HTTP off the main thread and sets it on the view on the main thread. No cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final int TIMEOUT = 10 * 1000;
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});
	// the last url asked for each view (main thread only), so a recycled list row keeps its newest picture
	private static final Map<View, String> wanted = new WeakHashMap<View, String>();

	private final Context context;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int failedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	// shown when the picture cannot be loaded
	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	// no cache in this replacement
	public void configMemoryCacheEnabled(boolean enabled) {
	}

	// no cache in this replacement
	public void configDiskCacheEnabled(boolean enabled) {
	}

	public void display(final View view, final String url) {
		wanted.put(view, url);
		final Bitmap.Config config = bitmapConfig;
		final int failed = failedImage;
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, config);
				if (bitmap == null && failed == 0) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(wanted.get(view))) {
							return;
						}
						if (view instanceof ImageView) {
							if (bitmap != null) {
								((ImageView) view).setImageBitmap(bitmap);
							} else {
								((ImageView) view).setImageResource(failed);
							}
						} else {
							if (bitmap != null) {
								view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
							} else {
								view.setBackgroundResource(failed);
							}
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url, Bitmap.Config config) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
