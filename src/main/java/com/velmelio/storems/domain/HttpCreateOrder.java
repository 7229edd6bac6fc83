/*
 * Request parameters for creating an order. The constructor sets the inherited funcName to
 * UserOrderCreate, and the caller fills req_token, carts, addr_id and coupons through the setters.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

public class HttpCreateOrder extends HttpRequest {

    private String req_token;
    /**
     * carts and coupons each hold a single string value, not a list.
     */
    private String carts;
    private String addr_id;
    private String coupons;
	public HttpCreateOrder(){
		funcName = "UserOrderCreate";
	}

    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public String getReq_token() {
        return req_token;
    }

    public void setReq_token(String req_token) {
        this.req_token = req_token;
    }

    public String getCarts() {
        return carts;
    }

    public void setCarts(String carts) {
        this.carts = carts;
    }

    public String getAddr_id() {
        return addr_id;
    }

    public void setAddr_id(String addr_id) {
        this.addr_id = addr_id;
    }

    /**
     * Prints all four fields, req_token included, in declaration order.
     */
    @Override
    public String toString() {
        return "HttpCreateOrder [req_token=" + req_token + ", carts=" + carts + ", addr_id=" + addr_id + ", coupons=" + coupons + "]";
    }
}
