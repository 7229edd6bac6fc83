/*
 * Holds a data list of message rows with id, sys_type, add_time, status, title and content
 * strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class Messagebean{

    public List<Data> data;

    public class Data
    {

        public String id;

        public String sys_type;

        public String add_time;

        public String status;

        public String title;

        public String content;

    }

}
