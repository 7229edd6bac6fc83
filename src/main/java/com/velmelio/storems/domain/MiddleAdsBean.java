/*
 * Response holder with retCode, msg and a list of entries. Each entry's picture, type and position
 * come with stores_id, goods_id and url strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class MiddleAdsBean {

    public String retCode;

    public String msg;

    public List<Data> data;

    public class Data {

        public String stores_id;

        public String id;

        public String title;

        public String picture;

        public String type;

        public String position;

        public String goods_id;

        public String url;

    }

}
