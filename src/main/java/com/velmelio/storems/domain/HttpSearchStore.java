/*
 * Request parameters for StoresSearch, set as funcName in the constructor, with one keyword string
 * to search by.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 搜索店铺的JavaBean(请求参数)
 */
public class HttpSearchStore extends HttpRequest{

	private String keyword;

	public HttpSearchStore(){
		//请求路径
		funcName = "StoresSearch";
	}
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
}
