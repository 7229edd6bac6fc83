/*
 * SMS code request: funcName is fixed here, and the caller sets only mobile.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 获取短信验证码【请求参数】
 */
public class HttpReqGetCode extends HttpRequest {

	private String mobile;

	public HttpReqGetCode(){
		//请求路径
		funcName = "GetCode";
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
