package com.velmelio.storems.domain;

/**
 * 用户信息查询
 */
public class UserQuerybean {

	/**
	 * Like most response beans here, it has no retCode or msg fields, only data.
	 */
	public Data data;

	/**
	 * A non-static inner class. Money, points and counts arrive as text and must be parsed before
	 * use.
	 */
	public class Data {
		public String sid;
		//VIP等级（普腾VIP，银腾VIP，金腾VIP）
		public String type;
		public String name;
		public String user_name;
		public String mobile;
		public String email;
		public String vip_rec_mobile;
		public String real_name;
		public String id_card;
		//红点
		public String points;
		//钻石
		public String jewels;
		//总资产
		public String all_money;
		//提取后
		public String already_money;
		public String may_money;
		public String alipay;
		//会员数
		public String user_rec;
		//团队
		public String team_count;
		public String user_rebate;
		public String device_token;
		public String head_pic;
	}
}
