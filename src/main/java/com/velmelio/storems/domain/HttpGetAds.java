/*
 * Parameters for the ad query: funcName is fixed in the constructor, and the caller sets position.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 查询广告, position 0/1【请求参数】
 */
public class HttpGetAds extends HttpRequest {

	private String position;

	public HttpGetAds(){
		//请求路径
		funcName = "AdQuery";
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
