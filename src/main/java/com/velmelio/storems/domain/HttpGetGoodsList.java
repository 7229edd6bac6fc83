/*
 * Request parameters for StoreSalProductsQuery, set as funcName in the constructor, with the
 * store's sid as the only field.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 请求数据的JavaBean.
 */
public class HttpGetGoodsList extends HttpRequest {
	
	private String sid;

	public HttpGetGoodsList(){
		funcName = "StoreSalProductsQuery";
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	
	

}
