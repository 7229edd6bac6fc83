package com.velmelio.storems.domain;

/**
 * retCode and msg sit beside data, as in the sample below. Field names follow the response's
 * snake_case keys.
 */
public class StoreDetails {

	/**
	 * 我的信息
	 */

	/**
	 * retCode : 000000 msg : 获取成功
	 */

	public String retCode;
	public String msg;

	public DataBean data;

	/**
	 * A non-static inner class, so each instance needs an enclosing StoreDetails.
	 */
	public class DataBean {
		public String cate_id;
		public String store_name;
		public String name;
		public String mobile;
		public String store_photo;
		public String address;
		public String password;
		public String collect_count;
		public String share_count;
		public String eva_count;
		public String cre_count;
		public String all_money;
		public String may_money;
		public String already_money;
		public String card_number;
		public String bank_name;
	}
}
