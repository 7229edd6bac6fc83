/*
 * Request parameters with funcName StoreQuery and a single id. HttpQueryStore uses the same
 * function name and field.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 门店详情 请求数据的Javabean.
 */
public class HttpGetStoreDetails extends HttpRequest {
	
	private String id;
	public HttpGetStoreDetails(){
		funcName = "StoreQuery";
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	

}
