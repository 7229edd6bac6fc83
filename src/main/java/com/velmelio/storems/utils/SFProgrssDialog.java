package com.velmelio.storems.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.velmelio.storems.R;

/**
 * 加载中的对话框: 一张图片加一行提示文字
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
