/*
 * Holds one home tab: id and title identify the category, and select marks the highlighted tab;
 * all three have getters and setters.
 */
package com.velmelio.storems.domain;

/**
 * 类描述: 首页分类标签(分类id、名称、是否选中)
 */
public class TabTitle {

	private String id;
	private String title;
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
