/*
 * Response holder for a store search: retCode, msg and a list of store rows. The rows have the
 * fields of MyCollectionbean rows except card_number and bank_name.
 */
package com.velmelio.storems.domain;

import java.util.List;

/**
 * 类描述:搜索店铺返回的数据
 */
public class SearchStoreBean {


    public String retCode;
    public String msg;
    public List<DataBean> data;

    public class DataBean {

        public String all_money;

        public String sid;

        public String store_name;

        public String cate_id;

        public String address;

        public String eva_count;

        public String may_money;

        /**
         * Money totals and counts are strings and must be parsed before any arithmetic or sorting.
         */
        public String mobile;

        public String name;

        public String cre_count;

        public String store_photo;

        public String share_count;

        public String already_money;

        public String collect_count;

    }

}
