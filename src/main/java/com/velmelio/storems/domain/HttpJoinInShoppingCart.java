/*
 * Add-to-cart request whose five string fields, req_token, sid, goods_id, number and spe, are set
 * by the caller. The constructor fixes funcName, so every instance targets the cart insert
 * function.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 加入购物车【请求参数】
 */
public class HttpJoinInShoppingCart extends HttpRequest {

	private String req_token;
	private String sid;
	private String goods_id;
	private String number;
	private String spe;

	public HttpJoinInShoppingCart(){
		//请求路径
		funcName = "CartInsert";
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSpe(String spe) {
		this.spe = spe;
	}
}
