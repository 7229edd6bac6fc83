/*
 * Holds a list of return orders, each a Data entry whose public string fields carry order,
 * payment, contact and refund details.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class TuiOrderbean {

	/**
	 * 退货订单列表
	 */

	public List<Data> data;
	
	/**
	 * Data is a non-static inner class, so every entry must be created through an enclosing
	 * TuiOrderbean instance.
	 */
	public class Data {
		public String order_id;

		public String user_name;
		public String order_sn;
		public String store_name;
		public String order_status;
		public String order_amount;
		public String product_count;
		public String pay_type;
		public String contact;
		public String add_time;
		public String pay_time;
		public String is_rem;
		public String comm_time;
		public String goods_amount;
		public String store_contact;
		public String address;

		public String refund_reason;
		public String refund_company;
		public String refund_logis;
		public String store_cre;
		public String name;

	}
}
