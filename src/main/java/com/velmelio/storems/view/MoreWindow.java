package com.velmelio.storems.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 底部弹出的"更多"窗口(目前没有内容)
 */
public class MoreWindow extends PopupWindow {

	private Activity activity;

	public MoreWindow(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void init() {
		setContentView(new FrameLayout(activity));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showMoreWindow(View anchor, int bottomMargin) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, bottomMargin);
	}
}
