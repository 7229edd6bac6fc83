/*
 * Parameters for collecting or uncollecting a product. The constructor fixes funcName, and callers
 * fill pid, req_token and status through the setters.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 收藏/取消收藏商品, status 1收藏 0取消【请求参数】
 */
public class HttpCollectGoods extends HttpRequest {

	private String pid;
	private String req_token;
	private String status;

	public HttpCollectGoods(){
		//请求路径
		funcName = "UserProductCollect";
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
