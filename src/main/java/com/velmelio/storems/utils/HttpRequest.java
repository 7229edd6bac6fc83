package com.velmelio.storems.utils;

import net.tsz.afinal.http.AjaxParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 请求参数的基类. 子类在构造里设置 funcName, 把参数声明成字段(字段名即参数名)
 */
public class HttpRequest extends AjaxParams {

	private static final String BASE_URL = "http://203.0.113.10:8080/ms/";

	/** 接口名 */
	protected String funcName;

	/**
	 * 请求地址
	 */
	public String getFuncName() {
		return BASE_URL + funcName;
	}

	/**
	 * 把子类声明的字段放进参数里, 值为null的不放
	 */
	public void genParams() {
		try {
			for (Class<?> c = getClass(); c != HttpRequest.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					Object value = field.get(this);
					put(field.getName(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
