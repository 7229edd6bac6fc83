// Stand-in for the WeChat share SDK (stubs/, not the real library): the share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		// scene: a friend's chat, or the friends' timeline (朋友圈)
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
