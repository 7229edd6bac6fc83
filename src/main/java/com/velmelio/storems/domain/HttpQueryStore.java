/*
 * Request parameters with funcName StoreQuery and an id field, matching HttpGetStoreDetails field
 * for field.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 查询店铺的javaBean（请求参数）
 */
public class HttpQueryStore extends HttpRequest {
	
	private String id;
	
	public HttpQueryStore(){
		funcName = "StoreQuery";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	

}
