/*
 * Base for pages held by a FragmentActivity. The constructor stores the activity and then builds
 * rootView with initView, which inflates base_page and keeps its content FrameLayout in flContent
 * for subclasses to fill.
 */
package com.velmelio.storems.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.velmelio.storems.R;

public class BasePage {

	public View rootView;
	public FragmentActivity activity;
	public FrameLayout flContent;

	/**
	 * activity is assigned before initView runs because inflation needs it. An initView override
	 * also runs here, before subclass field initialisers.
	 */
	public BasePage(FragmentActivity activity) {
		this.activity = activity;
		rootView = initView();
	}
	/**
	 * 获取根布局并初始化视图；
	 */
	public View initView(){
		// 获取根布局
		View view = View.inflate(activity, R.layout.base_page, null);
		// 初始化基的本视图
		flContent = (FrameLayout) view.findViewById(R.id.fl_base_pager_content);
		return view;
	}

	/**
	 * 子类中需要初始化数据就重写这个方法
	 */
	public void initData(){

	}
}
