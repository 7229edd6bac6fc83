/*
 * Response holder for the goods of a store: retCode, msg and a list of rows. Each row repeats the
 * store's sid, store_name and store_photo next to its goods fields.
 */
package com.velmelio.storems.domain;

import java.util.List;

/**
 * 类描述:门店所有商品
 */
public class GoodsListBean {


    public String retCode;
    public String msg;
    public List<DataBean> data;

    public class DataBean {

        public String sid;

        public String store_name;

        public String goods_name;

        /**
         * price, old_price, stock, number and buy_count are strings, so they must be parsed before
         * any comparison or sum.
         */
        public String price;

        public String add_time;

        public String buy_count;

        public String number;

        public String stock;

        public String old_price;

        public String goods_id;

        public String pictures;

        public String introduction;

        public String specification;

        public String store_photo;

        public String cate_id;

    }

}
