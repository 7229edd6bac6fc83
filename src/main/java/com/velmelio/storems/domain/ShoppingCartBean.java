/*
 * Response holder for the cart, grouped by store. Each DataBean is one store with its own coupons
 * and products lists, so items and coupons are reached through their store entry, not from the top
 * level. Every value, including prices, quantities and coupon amounts, is a string.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class ShoppingCartBean {


    public String retCode;
    public String msg;
    public List<DataBean> data;

    /**
     * One cart line. cart_id is the value HttpDelShoppingCart sends, and number is kept apart from
     * stock and buy_count.
     */
    public class ProductBean {

        public String spe;
        public String goods_id;

        public String sid;

        public String cart_id;

        public String buy_count;

        public String goods_name;

        public String stock;

        public String add_time;

        public String number;

        public String price;

        public String introduction;

        public String pictures;

        public String cate_id;

        public String old_price;

    }

    /**
     * Coupon listed under a store. Unlike CouponsTemplateQuerybean, its dates are start_time and
     * end_time, and it adds type, uid and create_time.
     */
    public class CouponsBean {

        public String coupon_name;
        public String sid;

        public String amount;

        public String type;

        public String limit_amount;

        public String start_time;

        public String status;

        public String uid;

        public String coupon_id;

        public String end_time;

        public String create_time;

        public String eff_time;


    }

    /**
     * One store group in the cart. Its store fields match MyCollectionbean rows, and coupons and
     * products hold what belongs to this store.
     */
    public class DataBean {

        public String sid;

        public String address;

        public String may_money;

        public String name;

        public String eva_count;

        public String cre_count;

        public String mobile;

        public String store_photo;

        public String share_count;

        public String all_money;

        public String already_money;

        public String card_number;

        public String bank_name;

        public String store_name;

        public String collect_count;

        public String cate_id;

        public List<CouponsBean> coupons;
        public List<ProductBean> products;

    }

}
