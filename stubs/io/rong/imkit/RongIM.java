// Stand-in for the RongCloud chat SDK (stubs/, not the real library; the chat service is not
// rebuilt): connect answers success with the token as the user id, and started chats are only
// recorded (no screen opens).
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongIM {
	// every startPrivateChat call, oldest first
	public static final List<Conversation> startedChats = new ArrayList<Conversation>();
	// the provider last given to setUserInfoProvider
	public static UserInfoProvider userInfoProvider;

	private static final RongIM instance = new RongIM();

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public static RongIM getInstance() {
		return instance;
	}

	// the token is the user's chat id: reported back as the connected user id, on the main thread
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token);
			}
		});
	}

	// no pushes arrive here, so the listener is never called
	public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startedChats.add(new Conversation(targetUserId, title, System.currentTimeMillis()));
	}
}
