/*
 * Holds a data list of customer rows with name, money and mobile strings.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class Customerbean{

    public List<Data> data;

    public class Data
    {

        public String name;

        public String money;

        public String mobile;

    }

}
