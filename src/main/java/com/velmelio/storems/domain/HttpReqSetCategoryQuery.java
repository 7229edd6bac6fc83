/*
 * Request parameters for SettingCategoryQuery carrying is_all and pid, both as strings. The
 * constructor, placed after the accessors, sets funcName.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 获取商品分类的JavaBean
 */
public class HttpReqSetCategoryQuery extends HttpRequest {

	private String is_all;
	private String pid;
	
	public String getIs_all() {
		return is_all;
	}
	public void setIs_all(String is_all) {
		this.is_all = is_all;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public HttpReqSetCategoryQuery(){
		funcName="SettingCategoryQuery";
	}
}
