package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 查询店铺是否已收藏【请求参数】
 */
public class HttpStoresCollectStatus extends HttpRequest {

	private String sid;
	private String req_token;

	public HttpStoresCollectStatus(){
		//请求路径
		funcName = "UserStoreCollectStatus";
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}
}
