/*
 * Request parameters for AdQueryInfo, the funcName set in the constructor; id is the only value to
 * supply.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

public class HttpGetAdsQureyInfo extends HttpRequest {
	
	
	private String id;

	public HttpGetAdsQureyInfo(){
		funcName = "AdQueryInfo";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	
	

}
