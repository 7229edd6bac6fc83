/*
 * Holds a data list of order summaries that combine store, buyer and order fields. Unlike
 * OrderDetailsbean, a row has no product list, only a product_count string.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class MyOrderbean{

    public List<Data> data;

    public class Data
    {

        public String sid;

        public String address;

        public String store_comm;

        public String user_name;

        /**
         * order_amount and product_count are strings, so they are parsed before use as numbers.
         */
        public String order_amount;

        public String store_cre;

        public String store_contact;

        public String name;

        public String product_count;

        public String order_sn;

        public String comm_time;

        public String store_name;

        public String contact;

        public String add_time;

        public String uid;

        public String order_id;

        public String order_status;

    }

}
