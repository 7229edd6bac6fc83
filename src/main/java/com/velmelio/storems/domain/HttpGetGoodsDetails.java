/*
 * Request parameters for ProductQuery: the constructor sets funcName, and the caller supplies the
 * product id.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 商品的详情Javabean（请求参数）
 */
public class HttpGetGoodsDetails extends HttpRequest {
	
	private String id;
	
	public HttpGetGoodsDetails(){
		funcName = "ProductQuery";
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	

}
