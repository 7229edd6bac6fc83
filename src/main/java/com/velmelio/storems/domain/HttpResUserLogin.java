/*
 * Gson target for the data object of the login reply.
 */
package com.velmelio.storems.domain;

/**
 * 类描述: 用户登录【返回结果】 retCode/msg 用 HttpResult 读取
 */
public class HttpResUserLogin {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Data has getters only, so its values come only from parsing the reply.
	 */
	public static class Data {
		private String req_token;
		private String r_token;
		/** 会员标记 "0"/"1" */
		private String type;
		/** 支付宝姓名 */
		private String name;
		private String alipay;

		public String getReq_token() {
			return req_token;
		}

		public String getR_token() {
			return r_token;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getAlipay() {
			return alipay;
		}
	}
}
