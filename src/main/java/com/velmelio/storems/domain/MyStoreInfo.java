/*
 * Response holder for the user's own store: retCode, msg and one DataBean of store, company, bank,
 * money and counter fields, all strings.
 */
package com.velmelio.storems.domain;

/**
 * 我的店铺（json结果解析）
 */
public class MyStoreInfo {


    public String retCode;
    public String msg;
    public DataBean data;

    /**
     * Beyond the fields of SearchStoreBean rows, this also carries uid, reg_time, card_number,
     * bank_name, company_name, company_legal and password.
     */
    public class DataBean {

        public String all_money;

        public String sid;

        public String password;

        public String store_name;

        public String card_number;

        public String cate_id;

        public String company_legal;

        public String bank_name;

        public String address;

        public String eva_count;

        public String may_money;

        public String name;

        public String cre_count;

        public String mobile;

        public String reg_time;

        public String store_photo;

        public String share_count;

        public String already_money;

        public String uid;

        public String collect_count;

        public String company_name;

    }

}
