package com.velmelio.storems.utils;

/**
 * 服务器返回的公共部分: 返回码和提示信息
 */
public class HttpResult {

	private String retCode;
	private String msg;

	public String getRetCode() {
		return retCode;
	}

	public String getMsg() {
		return msg;
	}
}
