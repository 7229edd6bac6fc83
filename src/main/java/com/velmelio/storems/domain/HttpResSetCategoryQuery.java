/*
 * Gson fills one of these per category in the category query reply. Only id, title and icon have
 * getters, so pid and sort are parsed but not exposed.
 */
package com.velmelio.storems.domain;

/**
 * 类描述: 商品分类(SettingCategoryQuery 返回的一条)
 */
public class HttpResSetCategoryQuery {

	private String id;
	private String pid;
	private String title;
	private String icon;
	private String sort;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
}
