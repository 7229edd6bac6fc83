/*
 * Request parameters for CartQuery, set as funcName in the constructor; req_token is the only
 * value the caller fills in.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 查看购物车的请求参数的封装类
 */
public class HttpQueryShoppingCart extends HttpRequest {
	
	private String req_token;
	
	public HttpQueryShoppingCart(){
		funcName = "CartQuery";
	}

	public String getReq_token() {
		return req_token;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}
	
	

}
