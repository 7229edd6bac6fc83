/*
 * Password change request: unlike the reset request, it needs the caller's req_token and
 * old_password along with the new password.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 修改密码【请求参数】
 */
public class HttpReqUserUpDatePssd extends HttpRequest {

	private String req_token;
	private String old_password;
	private String password;

	public HttpReqUserUpDatePssd(){
		//请求路径
		funcName = "UserUpdatePssd";
	}

	public void setReq_token(String req_token) {
		this.req_token = req_token;
	}

	public void setOld_password(String old_password) {
		this.old_password = old_password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
