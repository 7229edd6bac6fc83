/*
 * Gson fills retCode, msg and sign from the server reply. The one-argument constructor parses only
 * resultStatus and result out of the raw SDK string, and other keys such as memo are dropped.
 */
package com.velmelio.storems.alipay;

/**
 * 1. 获取支付信息(ZFBGetPrePayInfo)的返回结果, 用Gson解析: retCode, msg, sign(签好名的订单信息)
 * 2. 支付宝SDK的支付结果: "resultStatus={..};memo={..};result={..}"
 */
public class ZFBPayResult {

	private String retCode;
	private String msg;
	private String sign;

	private String resultStatus;
	private String result;

	public ZFBPayResult() {
	}

	/**
	 * 解析支付宝返回的结果字符串
	 */
	public ZFBPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// e.g. "resultStatus={123};memo={};result={x}" gives resultStatus "123" and result "x"; a
		// null input leaves both null.
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus={");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result={");
			}
		}
	}

	/** key={value} 取出 value */
	private String getValue(String content, String prefix) {
		// The trailing "}" is removed only if present, so "result={abc" still gives "abc".
		int end = content.endsWith("}") ? content.length() - 1 : content.length();
		return content.substring(prefix.length(), end);
	}

	public String getRetCode() {
		return retCode;
	}

	public String getMsg() {
		return msg;
	}

	public String getSign() {
		return sign;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
