package com.velmelio.storems.utils;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 融云用户信息提供者。聊天 id 即手机号；应用里没有按聊天 id 查询他人资料的接口，
 * 所以名字就用 id，不给头像。
 */
public class MyUserInfoProvider implements RongIM.UserInfoProvider {

	public MyUserInfoProvider(Context context) {
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		return new UserInfo(userId, userId, null);
	}
}
