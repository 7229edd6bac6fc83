/*
 * Pays for an order through Alipay in two steps. getPrePay posts orderNumber, price and appToken
 * to the server. When the reply's retCode is 0, it passes the returned sign string to pay, which
 * runs the Alipay SDK's PayTask on a new thread. The SDK's result string comes back only as a
 * Message on the caller's Handler. Any other retCode, and any connection failure, ends in a long
 * Toast.
 */
package com.velmelio.storems.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ZFBPayUtil {
	
	/**
	 * Value put in Message.what for the payment result, so the caller's Handler can tell it apart
	 * from its other messages.
	 */
	public static final int SDK_PAY_FLAG = 19999;
	
	public static void getPrePay(final String orderNumber,final String price, final String appToken, final Activity context, final Handler handler) {		
		AjaxParams params = new AjaxParams();
		params.put("orderNumber", orderNumber);
		params.put("price", price);
		params.put("appToken", appToken);
		Log.e("TAG", "orderNumber --- "+ orderNumber + "   price   " + price);
		FinalHttp http = new FinalHttp();
		http.post("http://203.0.113.10:8080/ms/ZFBGetPrePayInfo", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				Log.e("TAG", "成功");
				// The reply is cast to String before Gson maps it. parseInt throws on a missing or
				// non-numeric retCode, so only text such as "0" reaches the pay branch below.
				ZFBPayResult bean = gson.fromJson((String) t, ZFBPayResult.class);
				int retCode = Integer.parseInt(bean.getRetCode());
				if (retCode == 0) {
					System.out.println("sign:" + bean.getSign());
					pay(bean.getSign(), context, handler);
				} else {
					String msg = bean.getMsg();
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.e("TAG", "失败");
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "连接服务器失败...请检查网络", Toast.LENGTH_LONG).show();
			}

		});
	}
	
	public static void pay(final String order,final Activity context,final Handler handler) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(order);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
}
