/*
 * Registration request with user_name, password and device_token. It has the same three fields as
 * HttpReqUserLogin and differs only in funcName.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 用户注册【请求参数】
 */
public class HttpReqUserRegist extends HttpRequest {

	private String user_name;
	private String password;
	private String device_token;

	public HttpReqUserRegist(){
		//请求路径
		funcName = "UserRegist";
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
