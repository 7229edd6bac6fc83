/*
 * Holds a data list of entries, each pairing a context text with a time string.
 */
package com.velmelio.storems.domain;

import java.util.List;

public class DeliveryQuerybean{

    public List<Data> data;

    public class Data
    {

        public String context;

        public String time;

    }

}
