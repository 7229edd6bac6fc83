package com.velmelio.storems.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.storems.R;

/**
 * 加载中的对话框: 转动的图片加一行提示文字
 */
public class SFProgrssDialog extends Dialog {

	public SFProgrssDialog(Context context, int theme) {
		super(context, theme);
	}

	public static SFProgrssDialog createProgrssDialog(Context context) {
		SFProgrssDialog dialog = new SFProgrssDialog(context, R.style.SF_pressDialogCustom);
		dialog.setContentView(R.layout.sf_view_custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 图片是帧动画时让它转起来
		ImageView iv = (ImageView) findViewById(R.id.sf_iv_progress_dialog_loading);
		Drawable d = iv.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	/**
	 * 设置提示文字
	 */
	public SFProgrssDialog setMessage(String msg) {
		TextView tv = (TextView) findViewById(R.id.sf_tv_progress_dialog_loading);
		if (tv != null) {
			tv.setText(msg);
		}
		return this;
	}
}
