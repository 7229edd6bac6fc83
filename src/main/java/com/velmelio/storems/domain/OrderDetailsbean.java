/*
 * Holds one order's details: a Data object with order, store and buyer fields plus a products
 * list. Each Products row describes one item of that order.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class OrderDetailsbean{

    public Data data;

    /**
     * One item of the order. number and price are strings, so a line total such as 2 × 9.90 =
     * 19.80 needs both parsed first.
     */
    public class Products
    {

        public String comment;

        public String og_id;

        public String sid;

        public String goods_id;

        public String picture;

        public String number;

        public String price;

        public String order_id;

        public String credit_value;

        public String spe;

        public String goods_name;

        public String comm_time;

    }

    /**
     * Shares most fields with MyOrderbean rows, but adds is_rem and the products list in place of
     * product_count.
     */
    public class Data
    {

        public String sid;

        public String address;

        public String store_comm;

        public String user_name;

        public String order_amount;

        public String store_cre;

        public String store_contact;

        public String name;

        public String order_sn;

        public String comm_time;

        public String store_name;

        public String contact;

        public String add_time;

        public String is_rem;

        public String uid;

        public String order_id;

        public String order_status;

        public List<Products> products;

    }

}
