/*
 * Asks whether a product is collected, using pid and the caller's req_token; the constructor fixes
 * funcName.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 查询商品是否已收藏【请求参数】
 */
public class HttpGoodsCollectStatus extends HttpRequest {

	private String pid;
	private String req_token;

	public HttpGoodsCollectStatus(){
		//请求路径
		funcName = "UserProductCollectStatus";
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}
}
