/*
 * Holds a data list of rows that tie an order_id to logis_id, logis_company, logis_number, status
 * and add_time, all strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class Logisbean{

    public List<Data> data;

    public class Data
    {

        public String logis_id;

        public String order_id;

        public String logis_company;

        public String logis_number;

        public String status;

        public String add_time;

    }

}
