/*
 * Holds a data list of store rows with the same sixteen fields as AdsDetailsBean.StoresBean,
 * including bank details and counters, all as strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class MyCollectionbean{

    public List<Data> data;

    public class Data
    {

        /**
         * all_money, may_money and already_money are strings and need parsing before any sum or
         * comparison.
         */
        public String all_money;

        public String sid;

        public String store_name;

        public String card_number;

        public String cate_id;

        public String bank_name;

        public String address;

        public String eva_count;

        public String may_money;

        public String name;

        public String cre_count;

        public String mobile;

        public String store_photo;

        public String share_count;

        public String already_money;

        public String collect_count;

    }

}
