// Stand-in for the WeChat share SDK (stubs/, not the real library): registerApp does nothing and sendReq
// is only recorded; nothing is sent.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {
	// every request given to sendReq, oldest first
	public static final List<SendMessageToWX.Req> sentRequests = new ArrayList<SendMessageToWX.Req>();

	IWXAPI() {
	}

	public void registerApp(String appId) {
	}

	public void sendReq(SendMessageToWX.Req req) {
		sentRequests.add(req);
	}
}
