/*
 * Response holder with msg, retCode and a list of CommentData rows. Each row pairs a comment and
 * comm_time with og_id, order_id, goods_id, number, price and credit_value strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class QueryGoodsComment {

    public String msg;

    public String retCode;

    public List<CommentData> data;

    public class CommentData {

        public String comment;

        public String goods_id;

        public String og_id;

        public String sid;

        public String number;

        public String price;

        public String credit_value;

        public String order_id;

        public String comm_time;

    }

}
