/*
 * Extends HttpRequest with a single private pid field and defines no constructor, so funcName
 * keeps whatever HttpRequest gives it.
 */
package com.velmelio.storems.domain;

import com.velmelio.storems.utils.HttpRequest;

/**
 * 类描述: 获取商品两级以下分类的JavaBean
 */
public class HttpReqTwoCategoryQuery extends HttpRequest {
	private String pid;
}
