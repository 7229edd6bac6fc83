package com.velmelio.storems.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 横向滑动时不让父控件(ListView, 下拉刷新)拦截事件的ViewPager
 */
public class HorizontalScrollViewPager extends ViewPager {

	private float startX;
	private float startY;

	public HorizontalScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向滑动自己处理, 竖向滑动交给父控件
			float dx = Math.abs(ev.getX() - startX);
			float dy = Math.abs(ev.getY() - startY);
			getParent().requestDisallowInterceptTouchEvent(dx > dy);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
