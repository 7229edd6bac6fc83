/*
 * Request parameters for StoreQueryInfo: the constructor sets funcName, and req_token is the only
 * field the caller fills in.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 我的店铺（请求参数）
 */
public class HttpMyStoreInfo extends HttpRequest {
	
	private String req_token;

	public HttpMyStoreInfo() {
        funcName = "StoreQueryInfo";
    }

	public String getReq_token() {
		return req_token;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}
	

}
