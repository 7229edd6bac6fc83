/*
 * Response holder for one product's details: retCode, msg and a single DataBean whose values are
 * all strings.
 */
package com.velmelio.storems.domain;

public class GoodsDetailsBean {


    public String retCode;
    public String msg;
    public DataBean data;

    public class DataBean {


        /**
         * spe and specification are separate fields, and each is read on its own.
         */
        public String spe;
        public String specification;

        public String stock;

        public String introduction;

        public String goods_id;

        public String sid;

        public String buy_count;

        public String cate_id;

        public String goods_name;

        public String old_price;

        public String price;

        public String pictures;

    }

}
