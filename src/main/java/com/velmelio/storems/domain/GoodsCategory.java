/*
 * Response holder for goods categories: retCode, msg and a list of rows with id, pid, title, icon
 * and sort. These rows have the same shape as Clissifbean's.
 */
package com.velmelio.storems.domain;

import java.util.List;

/**
 * 类描述: 商品分类的javabean
 */
public class GoodsCategory {

    public String retCode;
    public String msg;
    public List<DataBean> data;

    public class DataBean {

        public String id;

        public String pid;

        public String title;

        public String icon;

        public String sort;

    }

}
