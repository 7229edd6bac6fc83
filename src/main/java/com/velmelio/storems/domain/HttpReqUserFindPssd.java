/*
 * Password reset request carrying mobile and the new password. Unlike HttpReqUserUpDatePssd it
 * sends no token.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 找回密码【请求参数】
 */
public class HttpReqUserFindPssd extends HttpRequest {

	private String mobile;
	private String password;

	public HttpReqUserFindPssd(){
		//请求路径
		funcName = "UserFindPssd";
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
