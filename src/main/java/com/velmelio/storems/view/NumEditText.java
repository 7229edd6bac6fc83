package com.velmelio.storems.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velmelio.storems.R;

/**
 * 商品数量输入框: "-" 输入框 "+"
 * 数字每次变化(加减, 输入, setNum)都通过 numchanged 通知, 最小为1, 没有上限
 */
public class NumEditText extends LinearLayout {

	private View iv_des;
	private EditText et_num;
	private View iv_add;
	private NumChangedListener numChangedListener;

	public interface NumChangedListener {
		void numchanged(int num);
	}

	public NumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iv_des = findViewById(R.id.iv_product_num_des);
		et_num = (EditText) findViewById(R.id.et_product_num);
		iv_add = findViewById(R.id.iv_product_num_add);

		// 减, 不能小于1
		iv_des.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = getNum();
				if (num > 1) {
					setNum(num - 1);
				}
			}
		});
		// 加
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNum(getNum() + 1);
			}
		});
		// 内容变化时通知, 空的或小于1的不通知
		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int num = getNum();
				if (num >= 1 && numChangedListener != null) {
					numChangedListener.numchanged(num);
				}
			}
		});
	}

	/** 输入框里的数字, 空的或不是数字时为0 */
	private int getNum() {
		try {
			return Integer.parseInt(et_num.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setNumChangedListener(NumChangedListener listener) {
		numChangedListener = listener;
	}

	/**
	 * 点击输入框的监听. 设置后输入框不再获取焦点, 点击直接回调(购物车列表里弹出编辑对话框)
	 */
	public void setNumEditClickListener(View.OnClickListener listener) {
		et_num.setFocusable(false);
		et_num.setOnClickListener(listener);
	}

	public void setNum(int num) {
		et_num.setText(String.valueOf(num));
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(et_num.getText());
	}
}
