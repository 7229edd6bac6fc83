// Stand-in for the RongCloud chat SDK (stubs/, not the real library): a private chat started
// through RongIM.startPrivateChat.
package io.rong.imlib.model;

public class Conversation {
	private final String targetId;
	private final String conversationTitle;
	private final long sentTime;

	public Conversation(String targetId, String conversationTitle, long sentTime) {
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
		this.sentTime = sentTime;
	}

	// the other side's chat id (a mobile number in this app)
	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	// when the chat was started, in ms
	public long getSentTime() {
		return sentTime;
	}
}
