/*
 * Holds one withdrawal request in data, with money and real_money as decimal strings and status as
 * a string code.
 */
package com.velmelio.storems.domain;

/**  
 * 查询用户的提现申请
 */
public class Withdbean {


	/**
	 * retCode : 000000
	 * msg : 获取成功
	 * data : {"extract_id":"1","real_money":"55.00","money":"56.00","add_time":"2015-07-08 08:45:30","status":"0"}
	 */

	public Data data;

	public class Data {
		public String extract_id;
		public String real_money;
		public String money;
		public String add_time;
		public String status;
	}
}
