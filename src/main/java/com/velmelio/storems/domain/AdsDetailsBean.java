/*
 * Response holder for a single item: retCode and msg as strings plus one DataBean, whose id,
 * title, picture, type and position come with lists of StoresBean and ProductBean. Every value,
 * including money amounts and counts, is a string, so callers parse before doing arithmetic.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class AdsDetailsBean {


    public String retCode;
    public String msg;
    public DataBean data;

    /**
     * Product row listed under DataBean. stock, price and old_price are strings, and all pictures
     * sit in one string field.
     */
    public class ProductBean {

        public String goods_id;

        public String sid;

        public String store_name;

        public String buy_count;

        public String cate_id;

        public String goods_name;

        public String stock;

        public String old_price;

        public String price;

        public String mobile;

        public String pictures;

    }


    /**
     * Store row listed under DataBean. It has the same sixteen fields as MyCollectionbean rows,
     * including three money totals and the eva, cre, share and collect counts.
     */
    public class StoresBean {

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

    /**
     * Payload object that links the other two nested types through its stores and products lists.
     * Like every nested class in this file, it is non-static, so building one in code needs an
     * enclosing instance.
     */
    public class DataBean {

        public String id;

        public String title;

        public String picture;

        public String type;

        public String position;

        public List<StoresBean> stores;

        public List<ProductBean> products;

    }

}
