/*
 * Request parameters for CartUpdate, whose funcName is set in the constructor. It carries
 * req_token, sid, goods_id, number and spe, the same sid, goods_id, number and spe names that
 * ShoppingCartBean product rows use.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 更新购物车
 */
public class HttpUpdateShoppingCart extends HttpRequest {
	
	private String req_token;
	private String sid;
	private String goods_id;
	/**
	 * number is a string, so a count such as 3 is set as "3".
	 */
	private String number;
	private String spe;

	public HttpUpdateShoppingCart(){
		funcName = "CartUpdate";
	}

	public String getSpe() {
		return spe;
	}

	public void setSpe(String spe) {
		this.spe = spe;
	}

	public String getReq_token() {
		return req_token;
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
	
	

}
