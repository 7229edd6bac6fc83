/*
 * Holds a store-details response: retCode and msg beside a DataBean of public string fields.
 * DataBean is a non-static inner class, so each instance needs an enclosing StoresDetailsBean.
 */
package com.velmelio.storems.domain;

public class StoresDetailsBean {

	/**
	 * retCode : 000000 msg : 获取成功
	 */

	public String retCode;
	public String msg;

	public DataBean data;

	public class DataBean {
		public String sid;
		public String cate_id;
		public String store_name;
		public String name;
		public String mobile;
		/*
		 * 商家头像
		 */
		public String store_photo;
		/*
		 * 地址
		 */
		public String address;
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
