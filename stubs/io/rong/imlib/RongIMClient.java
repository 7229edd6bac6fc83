// Stand-in for the RongCloud chat SDK client (stubs/, not the real library): the conversation list
// is made from the chats started through RongIM.
package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RongIMClient {
	private static final RongIMClient instance = new RongIMClient();

	// never reported by this stand-in
	public enum ErrorCode {
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	// one conversation per target, the latest started first
	public List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>();
		Set<String> seen = new HashSet<String>();
		for (int i = RongIM.startedChats.size() - 1; i >= 0; i--) {
			Conversation c = RongIM.startedChats.get(i);
			if (seen.add(c.getTargetId())) {
				list.add(c);
			}
		}
		return list;
	}
}
