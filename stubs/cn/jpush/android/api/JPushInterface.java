// Stand-in for the JPush push SDK (stubs/, not the real library; the push service is not rebuilt):
// init does nothing and the registration id is made up once per process.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
	// what the push receiver (TestReciever) reads
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static final String registrationId = UUID.randomUUID().toString().replace("-", "");

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	// 32 hex digits, the same for the whole process
	public static String getRegistrationID(Context context) {
		return registrationId;
	}
}
