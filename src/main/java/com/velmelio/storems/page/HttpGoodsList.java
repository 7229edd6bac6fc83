package com.velmelio.storems.page;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 按分类分页查询商品(每页10条)【请求参数】
 */
public class HttpGoodsList extends HttpRequest {

	private String cate_id;
	private String page;

	public HttpGoodsList(){
		//请求路径
		funcName = "ProductsQueryByCate";
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
