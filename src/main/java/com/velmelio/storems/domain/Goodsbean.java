/*
 * Holds a data list of goods rows. Besides the product fields, each row carries token and status
 * strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class Goodsbean{

    public List<Data> data;

    public class Data
    {

        public String goods_id;

        public String sid;

        public String goods_name;

        public String introduction;

        public String old_price;

        public String stock;

        public String buy_count;

        public String specification;

        public String add_time;

        public String token;

        /**
         * price, old_price, stock and buy_count are strings and need parsing before arithmetic.
         */
        public String price;

        public String pictures;

        public String status;

    }

}
