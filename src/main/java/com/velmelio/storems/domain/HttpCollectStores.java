/*
 * Parameters for collecting or uncollecting a store. The constructor fixes funcName, and callers
 * fill sid, req_token and status through the setters.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 收藏/取消收藏店铺, status 1收藏 0取消【请求参数】
 */
public class HttpCollectStores extends HttpRequest {

	private String sid;
	private String req_token;
	private String status;

	public HttpCollectStores(){
		//请求路径
		funcName = "UserStoreCollect";
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
