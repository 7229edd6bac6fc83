/*
 * Response holder with retCode, msg and a list of entries carrying id, title, sub_title, picture
 * and type. Unlike most beans here, retCode is an int.
 */
package com.velmelio.storems.bean;

import java.util.List;

public class EarnPageBean {


    public int retCode;
    public String msg;
    public List<DataBean> data;


    public class DataBean {

        public String id;

        public String title;

        public String sub_title;

        public String picture;

        public String type;

    }

}
