/*
 * Login request with user_name, password and device_token. It has the same three fields as
 * HttpReqUserRegist and differs only in funcName.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 用户登录【请求参数】
 */
public class HttpReqUserLogin extends HttpRequest {

	private String user_name;
	private String password;
	private String device_token;

	public HttpReqUserLogin(){
		//请求路径
		funcName = "UserLogin";
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}
}
