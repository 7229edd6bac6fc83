package com.velmelio.storems.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 缓存工具, 所有数据存在同一个文件 "config" 里
 */
public class CacheUtils {

	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 取出token, 没有登陆时返回空字符串
	 */
	public static String getReq_token(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	/**
	 * 删除token(退出登录或登录失效时)
	 */
	public static void clearReq_token(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}
}
