/*
 * Pairs mobile with the code the user entered so the server can verify it; funcName is fixed in
 * the constructor.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 校验短信验证码【请求参数】
 */
public class HttpReqSmsVerify extends HttpRequest {

	private String mobile;
	private String code;

	public HttpReqSmsVerify(){
		//请求路径
		funcName = "SmsVerify";
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
