/*
 * Response holder with retCode, msg and a list of coupon templates. Amounts, limits and dates are
 * all strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class CouponsTemplateQuerybean {


    public String retCode;

    public String msg;

    public List<Data> data;

    public class Data {

        /**
         * Integral is capitalised, unlike the other fields, so it must be matched exactly as
         * written.
         */
        public String Integral;

        public String store_name;

        public String amount;

        public String coupon_name;

        public String status;

        public String limit_amount;

        public String end_date;

        public String coupon_id;

        public String eff_time;

        public String start_date;

    }

}
