/*
 * Holds a data list of category rows, each with id, pid, title, icon and sort kept as strings.
 */
package com.velmelio.storems.bean;

import java.util.List;

public class Clissifbean{

    public List<Data> data;

    public class Data
    {

        public String id;

        public String pid;

        public String title;

        public String icon;

        public String sort;

    }

}
