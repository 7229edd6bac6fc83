/*
 * Request parameters for removing a cart line. The constructor sets funcName to CartDelete, and
 * the caller supplies req_token and cart_id, the same cart_id that ShoppingCartBean product rows
 * carry.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 删除购物车的请求参数的封装类
 */
public class HttpDelShoppingCart extends HttpRequest {
	
	private String req_token;
	
	private String cart_id;

	public HttpDelShoppingCart(){
		funcName = "CartDelete";
	}

	public String getReq_token() {
		return req_token;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	/**
	 * Prints both fields, req_token included.
	 */
	@Override
	public String toString() {
		return "HttpDelShoppingCart [req_token=" + req_token + ", cart_id="
				+ cart_id + "]";
	}
	
	
}
