/*
 * Abstract base for menu detail pages: the constructor keeps the Activity and stores the
 * subclass's initView result as rootView.
 */
package com.velmelio.storems.base;

import android.app.Activity;
import android.view.View;

/**
 * 菜单详情页基类；
 */
public abstract class MenuDetailBasePager {
	public Activity activity;
	public View rootView;
	/**
	 * initView runs before any subclass field initialisers have run.
	 */
	public MenuDetailBasePager(Activity activity) {
		this.activity=activity;
		rootView = initView();
	}
	/**
	 * 初始化布局文件；由子类实现；
	 */
	public abstract View initView();
	/**
	 * 初始化数据：当子类页面需要绑定数据时，重写该方法；
	 */
	public void initData() {
	}

}
