// Working replacement for xUtils' BitmapUtils (stubs/, not the real library): loads a picture over
// HTTP off the main thread and sets it on the view on the main thread (through the FinalBitmap
// replacement, which does the same work). No cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class BitmapUtils {
	private final Context context;
	private int failedImage;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	// pictures are decoded as ARGB_8888 in this replacement
	public void configDefaultBitmapConfig(Bitmap.Config config) {
	}

	// shown until the picture has come, and kept when it cannot be loaded
	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	// no cache in this replacement
	public void configMemoryCacheEnabled(boolean enabled) {
	}

	// no cache in this replacement
	public void configDiskCacheEnabled(boolean enabled) {
	}

	public void display(View view, String url) {
		if (failedImage != 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(failedImage);
			} else {
				view.setBackgroundResource(failedImage);
			}
		}
		FinalBitmap.create(context).display(view, url);
	}
}
