package com.velmelio.storems.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velmelio.storems.activity.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class Utils {

	/**
	 * 弹出短提示
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登录失效(retCode 4005): 提示, 清除req_token, 跳到登录界面
	 */
	public static void loginInvalid(Activity activity) {
		showToast(activity, "登录已失效,请重新登录");
		CacheUtils.clearReq_token(activity, "req_token");
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 同上, fromHome 作为登录界面的 "from_home" 传过去(从主界面打开登录时用)
	 */
	public static void loginInvalid(Activity activity, boolean fromHome) {
		showToast(activity, "登录已失效,请重新登录");
		CacheUtils.clearReq_token(activity, "req_token");
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("from_home", fromHome);
		activity.startActivity(intent);
	}

	/**
	 * 毫秒时间戳转成 "yyyy-MM-dd HH:mm"
	 */
	public static String timeStamp2Time(String millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
	}
}
