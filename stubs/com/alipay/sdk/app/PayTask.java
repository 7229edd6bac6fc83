// Stand-in for the Alipay payment SDK (stubs/, not the real library; no payment is made): pay answers
// "cancelled by the user" unless a test asked for a paid answer, and records the order strings.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {
	// every order string given to pay, oldest first (pay runs on a worker thread)
	public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	// for tests only (no app code calls it): true makes pay answer paid (9000)
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo) {
		orders.add(orderInfo);
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={success=true}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
