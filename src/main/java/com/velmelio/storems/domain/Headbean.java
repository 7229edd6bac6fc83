/*
 * Holds one data object for a user header: user_name, real_name, head_pic, type, three money
 * totals, jewels and points, all as strings.
 */
package com.velmelio.storems.domain;

public class Headbean{

    public Data data;

    public class Data
    {

        public String already_money;

        public String may_money;

        public String head_pic;

        public String user_name;

        public String jewels;

        public String real_name;

        public String all_money;

        public String type;

        public String points;

    }

}
