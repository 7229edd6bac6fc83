/*
 * Request parameters for ProductsSearch, set as funcName in the constructor, with one keyword
 * string to search by.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 查询商品的JavaBean【请求参数】
 */
public class HttpSearchGoods extends HttpRequest{

	private String keyword;



	public HttpSearchGoods(){
		//请求路径
		funcName = "ProductsSearch";
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
}
