package com.velmelio.storems.utils;

import android.app.Dialog;
import android.content.Context;

import com.velmelio.storems.R;

/**
 * 无标题的自定义对话框, 内容由调用者 setContentView
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.ShoppingCarDialog);
	}
}
